/*
 * Pairs an int request code with a string payload. The sync classes send it to report which pass
 * ended and, for holters, the chosen holter as JSON.
 */
package com.evbetor.suckhoe24h.CustormViews;

public class MessageEvent {

    private int RequestCode;
    private String Data;

    public int getRequestCode() {
        return RequestCode;
    }

    public void setRequestCode(int requestCode) {
        RequestCode = requestCode;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public MessageEvent(int requestCode, String data){
        this.RequestCode = requestCode;
        this.Data = data;
    }

}

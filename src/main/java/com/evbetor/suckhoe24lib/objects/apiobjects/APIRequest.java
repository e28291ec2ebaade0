package com.evbetor.suckhoe24lib.objects.apiobjects;

import android.content.Context;

/**
 * Body of every API call: {"Data": payload}. The Context is not kept, so Gson writes only Data.
 */
public class APIRequest<T> {
    private T Data;

    public APIRequest(Context context) {
    }

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }
}

package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request of the dictionaries; LastUpdateTime is "dd/MM/yyyy HH:mm:ss".
 */
public class GetDictionaries {
    private String LastUpdateTime = "";

    public String getLastUpdateTime() {
        return LastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        LastUpdateTime = (lastUpdateTime == null) ? "" : lastUpdateTime;
    }
}

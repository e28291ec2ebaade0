package com.evbetor.suckhoe24lib.sqlite;

/**
 * A row of the local holter table: the holter as JSON, its server id (0 until synced) and its
 * client id.
 */
public class HolterLocal {
    private String ClientId = "";
    private int HolterId;
    private String HolterData = "";

    public HolterLocal(String clientId, int holterId, String holterData) {
        ClientId = (clientId == null) ? "" : clientId;
        HolterId = holterId;
        HolterData = (holterData == null) ? "" : holterData;
    }

    public String getClientId() {
        return ClientId;
    }

    public int getHolterId() {
        return HolterId;
    }

    public String getHolterData() {
        return HolterData;
    }
}

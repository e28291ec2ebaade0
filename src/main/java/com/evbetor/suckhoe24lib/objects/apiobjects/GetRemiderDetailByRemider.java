package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request of the occurrences of one reminder.
 */
public class GetRemiderDetailByRemider {
    private int RemiderId;

    public int getRemiderId() {
        return RemiderId;
    }

    public void setRemiderId(int remiderId) {
        RemiderId = remiderId;
    }
}

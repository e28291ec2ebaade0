/*
 * Links a local notification row to a reminder through RemiderId, and can also carry the Remider
 * object itself in mRemider.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * A local record of a reminder notification waiting for acceptance.
 */
public class ReminderNotify {
    private int Id;
    private int RemiderId;
    private int StatusId;
    /**
     * Null until setmRemider is called; RemiderId and mRemider are set separately, so nothing
     * makes them name the same reminder.
     */
    private Remider mRemider;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getRemiderId() {
        return RemiderId;
    }

    public void setRemiderId(int remiderId) {
        RemiderId = remiderId;
    }

    public int getStatusId() {
        return StatusId;
    }

    public void setStatusId(int statusId) {
        StatusId = statusId;
    }

    public Remider getmRemider() {
        return mRemider;
    }

    public void setmRemider(Remider mRemider) {
        this.mRemider = mRemider;
    }
}

package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Answer of every API call. Status 1 = success (other codes as the callers test them), Message says
 * why; RowsCounter is the total of a paged list, Prev/NextRowsCounter the rows left before/after a
 * page by date. A new instance has Status 0 (failure).
 */
public class APIResponse<T> {
    private int Status;
    private String Message = "";
    private T Data;
    private int RowsCounter;
    private int PrevRowsCounter;
    private int NextRowsCounter;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = (message == null) ? "" : message;
    }

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }

    public int getRowsCounter() {
        return RowsCounter;
    }

    public void setRowsCounter(int rowsCounter) {
        RowsCounter = rowsCounter;
    }

    public int getPrevRowsCounter() {
        return PrevRowsCounter;
    }

    public void setPrevRowsCounter(int prevRowsCounter) {
        PrevRowsCounter = prevRowsCounter;
    }

    public int getNextRowsCounter() {
        return NextRowsCounter;
    }

    public void setNextRowsCounter(int nextRowsCounter) {
        NextRowsCounter = nextRowsCounter;
    }
}

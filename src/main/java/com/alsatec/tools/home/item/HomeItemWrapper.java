/*
 * A mutable pair whose type can change after creation; data is null until setData, so a view must
 * cope with an entry without data.
 */
package com.alsatec.tools.home.item;

/**
 * One entry of the home list: its view type and the data its view shows.
 */
public class HomeItemWrapper<T> {
    private int type;
    private T data;

    public HomeItemWrapper(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

/*
 * Holds only an int type, set once at construction and never changed.
 */
package com.alsatec.tools.home.msg;

/**
 * A message shown as an item of the home list; its type picks the handler that makes its view.
 */
public class HomeMsg {
    private final int type;

    public HomeMsg(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

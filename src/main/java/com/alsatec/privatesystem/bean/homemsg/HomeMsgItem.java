/*
 * Holds one row of HOME_MSG_ITEM: the message type, the time it was added and its state.
 */
package com.alsatec.privatesystem.bean.homemsg;

/**
 * A message shown on the home list. state is 0 while it waits to be shown, 1 once it was clicked
 * and 2 once it was dismissed; only state 0 items are offered by HomeMsgFactory.
 */
public class HomeMsgItem {
    /**
     * Null until the row is inserted; HomeMsgItemDao then writes the new row id back.
     */
    private Long id;
    private int msgType;
    /**
     * Milliseconds from System.currentTimeMillis, set by HomeMsgFactory.addMsg and used to order
     * messages newest first.
     */
    private long time;
    private int state;

    public HomeMsgItem() {
    }

    public HomeMsgItem(Long id, int msgType, long time, int state) {
        this.id = id;
        this.msgType = msgType;
        this.time = time;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

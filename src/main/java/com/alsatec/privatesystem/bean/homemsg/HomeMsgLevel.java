/*
 * Holds one row of HOME_MSG_LEVEL, pairing a message type with its priority.
 */
package com.alsatec.privatesystem.bean.homemsg;

/**
 * The priority of one message type: of the waiting messages, the one whose type has the highest
 * level is shown first.
 */
public class HomeMsgLevel {
    private Long id;
    private int msgType;
    /**
     * Compared across waiting messages; a type with no row counts as level 0 in
     * HomeMsgFactory.getLevel.
     */
    private int level;

    public HomeMsgLevel() {
    }

    public HomeMsgLevel(Long id, int msgType, int level) {
        this.id = id;
        this.msgType = msgType;
        this.level = level;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

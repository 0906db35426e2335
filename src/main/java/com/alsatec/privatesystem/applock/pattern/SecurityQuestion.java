/*
 * Pairs a question's database id with its display text, as read by SecurityQuestionDao.
 */
package com.alsatec.privatesystem.applock.pattern;

public class SecurityQuestion {
    private long id;
    private String description;

    public SecurityQuestion(long id, String description) {
        this.id = id;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}

/*
 * Holds one stored lock record: a numeric id, the stored password string, a security question id
 * with its text, and the answer. A record built through the public constructor is non-empty.
 * createEmpty marks the case where no record exists, and callers test that with isEmpty before
 * trusting the other fields.
 */
package com.alsatec.privatesystem.applock.pattern;

public class LockSettings {
    private String password;
    private String questionText;
    private String answer;
    private int id;
    private long questionId;
    private boolean empty;

    public LockSettings(int id, String password, long questionId, String questionText, String answer) {
        this.id = id;
        this.password = password;
        this.questionId = questionId;
        this.questionText = questionText;
        this.answer = answer;
        this.empty = false;
    }

    /**
     * Every other field stays at its default (null strings, zero ids), so isEmpty is the only
     * meaningful value on such an object.
     */
    private LockSettings() {
        this.empty = true;
    }

    public static LockSettings createEmpty() {
        return new LockSettings();
    }

    public boolean isEmpty() {
        return empty;
    }

    public int getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public long getQuestionId() {
        return questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getAnswer() {
        return answer;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}

/*
 * Plain holder for one notes row: its _id, the detail text in the encrypted form that NotesAdapter
 * decrypts for display, and the date as a long.
 */
package com.alsatec.plugin.notes.data;

public class Note {
    private int id;
    private String detail;
    /**
     * NotesAdapter formats this with FormatUtils.formatDateTime.
     */
    private long date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "PrivacyNotes{" +
                "id=" + id +
                ", detals='" + detail + '\'' +
                ", date=" + date +
                '}';
    }
}

/*
 * Process-wide holder for a list of notes, created lazily by getInstance using double-checked
 * locking on the volatile field. The list is handed out and replaced by reference, so every caller
 * shares the same list object and sees each other's changes.
 */
package com.alsatec.plugin.notes.data;

import java.util.ArrayList;
import java.util.List;

public class NotesCache{
        private volatile static NotesCache instance;

        private List<Note> notes = new ArrayList<>();

        public List<Note> getNotes() {
                return notes;
        }

        public void setNotes(List<Note> notes) {
                this.notes = notes;
        }

        public static NotesCache getInstance(){
                if (instance == null) {
                        synchronized (NotesCache.class) {
                                if (instance == null) {
                                        instance = new NotesCache();
                                }
                        }
                }
                return instance;
        }
        

}

/*
 * Hosts the notes screen and chooses at launch, from the "Start_Type" intent extra, whether the
 * list fragment or the edit fragment goes into the notes_main_activity container. It also keeps a
 * small shared state, a mode string and a notes list. showNote and resetMode change this state,
 * and getMode, getNotes and getStartType read it. Back presses go to a registered
 * BackPressListener instead of the default handling. onResume and onPause pass lifecycle events on
 * to the two analytics helpers.
 */
package com.alsatec.plugin.notes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.alsatec.plugin.notes.data.Note;
import com.alsatec.plugin.notes.ui.NotesDisplayFragment;
import com.alsatec.plugin.notes.ui.NotesEditFragment;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NotesMainActivity extends BaseActivity {

    /**
     * Holds at most one note: showNote puts the previewed note here and resetMode empties it.
     */
    private List<Note> notes = new ArrayList<>();
    private String startType = "self_editnote";
    /**
     * Only two values are ever assigned: "note__add" at start and after resetMode, and
     * "note_preview" after showNote.
     */
    private String mode = "note__add";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_main_activity);

        Intent intent = getIntent();
        if (intent != null) {
            // A shortcut launch opens the editor without a back stack entry and a plugin launch
            // opens it with one. Any other or missing extra shows the list.
            if ("shutcut_editnote".equals(intent.getStringExtra("Start_Type"))){
                startType = "shutcut_editnote";
                startedFromShortcut = true;
                showEditFragment(false);
            }else  if ("plugin_editnote".equals(intent.getStringExtra("Start_Type"))) {
                startType = "plugin_editnote";
                showEditFragment(true);
            }else {
                startType = "self_editnote";
                showDisplayFragment();
            }
        }else{
            startType = "self_editnote";
            showDisplayFragment();

        }
    }

    private void showDisplayFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = createDisplayFragment();
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.add(R.id.notes_main_activity, fragment);
            transaction.commit();
        }
    }

    private void showEditFragment(boolean needBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.notes_main_activity, NotesEditFragment.newInstance());
        if (needBackStack){
            // Only the plugin launch records this transaction, so a back stack pop can remove the
            // editor; after a shortcut launch there is nothing to pop.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private Fragment createDisplayFragment() {
        return NotesDisplayFragment.newInstance();
    }


    public void showNote(int pos, Note note) {
        mode = "note_preview";
        this.notes.clear();
        this.notes.add(note);
    }

    public void resetMode() {
        mode = "note__add";
        this.notes.clear();
    }

    public String getStartType() {
        return startType;
    }

    public interface BackPressListener {
        void onBack();
    }

    public String getMode() {
        return mode;
    }

    public List<Note> getNotes() {
        return notes;
    }

    private BackPressListener backPressListener;

    @Override
    public void onBackPressed() {
        Log.d("NotesMainActivity", "onBackPressed: ");
        if (backPressListener != null) {
            backPressListener.onBack();
        }
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Automatic per-activity duration tracking is switched off before the Umeng session is
        // resumed.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.onResume(this);
        AnalyticsHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AnalyticsHelper.onPause(this);
    }
}

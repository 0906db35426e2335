/*
 * Lets the user write a new note, or view and edit an existing one, and stores the text encrypted
 * through NotePresenter. onCreateView sets up the views first. loadMode then copies the mode, and
 * in preview mode the first note, from the hosting NotesMainActivity. After that applyThemeColors
 * and updateTitle fill in the screen. The activity's start type decides where the user goes after
 * saving or closing: back down the fragment stack, to a freshly swapped-in NotesDisplayFragment,
 * or out of the activity.
 */
package com.alsatec.plugin.notes.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.plugin.notes.NotesMainActivity;
import com.alsatec.plugin.notes.R;
import com.alsatec.plugin.notes.data.Note;
import com.alsatec.plugin.notes.presenter.NoteContract;
import com.alsatec.plugin.notes.presenter.NotePresenter;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Must be hosted by NotesMainActivity, because getActivity() is cast to it without a check in
 * several places.
 */
public class NotesEditFragment extends Fragment implements View.OnClickListener,NotesMainActivity.BackPressListener,NoteContract.NoteView{

    /**
     * Holds "note__add" until loadMode runs, then whatever the activity's getMode() returns;
     * saveNote only acts on "note__add" and "note_preview".
     */
    private String mode;
    private EditText editText;
    private TextView titleView,finishView;

    private FragmentActivity activity;
    private NotePresenter presenter;
    private List<Note> notes;
    /**
     * Set only in preview mode, to the first entry of notes; saveNote modifies this same object
     * and passes it back to the presenter.
     */
    private Note note;
    private Toolbar toolbar;
    private LinearLayout bgLayout;
    private ScrollView rootLayout;


    public NotesEditFragment() {
    }


    /**
     * Takes no arguments, because all state comes from the hosting activity during onCreateView.
     */
    public static NotesEditFragment newInstance() {
        NotesEditFragment fragment = new NotesEditFragment();
        return  fragment;
    }

    {
        mode = "note__add";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews sets the views and the mode that applyThemeColors and
        // updateTitle read.
        View rootView = inflater.inflate(R.layout.notes_edit_fragment, container, false);
        initViews(rootView);
        applyThemeColors();
        updateTitle();
        return rootView;
    }


    private void initViews(View rootView){

        activity = getActivity();
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the ScrollView can still
        // reach the text being typed.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The presenter reports back through this fragment as its NoteView, but the onComplete,
        // onError and setData callbacks below ignore what they receive.
        presenter = new NotePresenter(activity, this);

        rootLayout= (ScrollView) rootView.findViewById(R.id.edit_root_layout);
        bgLayout= (LinearLayout) rootView.findViewById(R.id.edit_bg_layout);
        toolbar= (Toolbar) rootView.findViewById(R.id.toolbar);
        editText= (EditText) rootView.findViewById(R.id.note_edittext);
        titleView = (TextView) rootView.findViewById(R.id.toolbar_title);
        finishView = (TextView) rootView.findViewById(R.id.toolbar_finish);
        titleView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        ((NotesMainActivity)activity).setBackPressListener(this);
        // Must run before the mode and start-type checks below, since it replaces the default
        // mode.
        loadMode();

        if("shutcut_editnote".equals(((NotesMainActivity)activity).getStartType())){
            titleView.setCompoundDrawables(null, null, null, null);  //remove the title's drawables
        }

        // Only a new note gets focus and the keyboard; a previewed note opens without the
        // keyboard.
        if ("note__add".equals(mode)) {
            editText.requestFocus();
            // The 100 ms delay gives the freshly inflated EditText time to attach to the window
            // before the keyboard is requested.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, 0);
                }
            }, 100);
        }
    }


    /**
     * Each colour is optional: a null ThemeColor leaves the layout's own colour in place. The
     * toolbar colour is also applied to the status bar.
     */
    public void applyThemeColors(){


       ThemeColor toolbarBgColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.TOOLBAR_BG_COLOR);
        if(toolbarBgColor != null){
            StatusBarUtils.setStatusBarColor(getActivity(),toolbarBgColor.getColor());
            toolbar.setBackgroundColor(toolbarBgColor.getColor());
        }

        ThemeColor cardBgColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.ACTIVITY_CARD_BG_COLOR);
        if(cardBgColor != null){
            rootLayout.setBackgroundColor(cardBgColor.getColor());
        }

        ThemeColor bodyBgColor= ThemeManager.getInstance(getContext()).getThemeColor(ColorType.BODY_BG_COLOR);
        if(bodyBgColor != null){
            bgLayout.setBackgroundColor(bodyBgColor.getColor());
        }


        ThemeColor itemTitleTextColor= ThemeManager.getInstance(getContext()).getThemeColor(ColorType.ITEM_TITLE_COLOR);
        if(itemTitleTextColor != null){
            editText.setTextColor(itemTitleTextColor.getColor());
        }
    }


    /**
     * Only the first note of the activity's list is edited; a null or empty list leaves note null.
     * The mode is read from the activity after the note is picked, even if it is null.
     */
    private String loadMode(){
        if("note_preview".equals(((NotesMainActivity) activity).getMode())){

            notes = ((NotesMainActivity) activity).getNotes();
            if (notes != null && notes.size() > 0) {
                note = notes.get(0);
            }
        }

        mode =((NotesMainActivity) activity).getMode();
        return mode;
    }

    /**
     * Any mode other than "note__add" shows the preview title and loads the note. The detail is
     * decrypted with the same TextCipher.create arguments that saveNote uses to encrypt, so the
     * two calls must change together.
     */
    private void updateTitle(){
        if ("note__add".equals(mode)) {
            titleView.setText(getString(R.string.notes_new_add_title));
        } else {
            titleView.setText(getString(R.string.notes_preview_title));

            String text = crypto.text.cipher.TextCipher.create("Key", "Salt", new byte[16]).decrypt(note.getDetail());
            editText.setText(text);
        }
    }


    @Override
    public void onComplete(String msg) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void setData(List<Note> notes) {

    }

    /**
     * The toolbar title doubles as a close button, and the finish view saves.
     */
    @Override
    public void onClick(View v) {
        Log.d("NotesEditFragment", "onClick: ");
        int id = v.getId();
        if (id == R.id.toolbar_finish) {
            saveNote();
        } else if (id == R.id.toolbar_title) {
            closeEditor();
        }
    }

    /**
     * The trimmed text is used only to spot empty input; the untrimmed origin is what gets
     * encrypted. For example, "  hi " is stored as "  hi ", while "   " is rejected.
     */
    private void saveNote(){

        String text = editText.getText().toString().trim();
        String origin = editText.getText().toString();

        if ("note__add".equals(mode)){
            // A blank new note is never saved. A plugin or shortcut launch finishes the activity,
            // a self launch pops back, and any other start type stays in the editor without a
            // toast.
            if (TextUtils.isEmpty(text)||TextUtils.isEmpty(origin)) {
                if("plugin_editnote".equals(((NotesMainActivity)activity).getStartType())||"shutcut_editnote".equals(((NotesMainActivity)activity).getStartType()) ){
                    Toast.makeText(activity, getString(R.string.notes_details_empt_toast), Toast.LENGTH_SHORT).show();
                    activity.finish();
                }else if("self_editnote".equals(((NotesMainActivity)activity).getStartType())){
                    Toast.makeText(activity, getString(R.string.notes_details_empt_toast), Toast.LENGTH_SHORT).show();

                    getFragmentManager().popBackStack();
                }

            }else{
                // Only the encrypted form reaches the Note; its date is the save time in epoch
                // milliseconds.
                String encryptedMsg = crypto.text.cipher.TextCipher.create("Key", "Salt", new byte[16]).encrypt(origin);

                Note newNote = new Note();
                newNote.setDetail(encryptedMsg);
                newNote.setDate(System.currentTimeMillis());

                presenter.saveNote(newNote);

                if("self_editnote".equals(((NotesMainActivity)activity).getStartType())){
                    getFragmentManager().popBackStack();
                }else if("plugin_editnote".equals(((NotesMainActivity)activity).getStartType())) {

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // Replaces the editor in the activity's container with the note list rather
                    // than popping the back stack.
                    transaction.replace(R.id.notes_main_activity, NotesDisplayFragment.newInstance());
                    transaction.commit();

                }else if("shutcut_editnote".equals(((NotesMainActivity)activity).getStartType())){
                    activity.finish();
                }
            }
        }else if("note_preview".equals(mode)){
            // A blank edit is refused with a toast and leaves the stored note untouched; either
            // way the editor pops back at the end.
            if (TextUtils.isEmpty(text)||TextUtils.isEmpty(origin)) {
                Toast.makeText(activity, getString(R.string.notes_details_empt_toast), Toast.LENGTH_SHORT).show();
            }else{
                String encryptedMsg = crypto.text.cipher.TextCipher.create("Key", "Salt", new byte[16]).encrypt(origin);

                // Updates the Note object taken from the activity's list in place, then hands it
                // to the presenter.
                note.setDetail(encryptedMsg);
                note.setDate(System.currentTimeMillis());

                presenter.saveNote(note);
            }

            getFragmentManager().popBackStack();
        }
    }


    @Override
    public void onBack() {
        Log.d("NotesEditFragment", "OnBackKeyListener: ");
        closeEditor();
    }

    /**
     * Only a launch from inside the app has a fragment to return to; every other start type
     * finishes the activity.
     */
    private void closeEditor(){

        if("self_editnote".equals(((NotesMainActivity)activity).getStartType())){
            getFragmentManager().popBackStack();
        }else{
            activity.finish();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // presenter is null if the view was never created, because it is built in initViews.
        if(presenter != null){
            presenter.destroy();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPause so the analytics library can pair the start
        // and end calls.
        MobclickAgent.onPageStart("NoteEditFragmentScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NoteEditFragmentScreen");
    }

}

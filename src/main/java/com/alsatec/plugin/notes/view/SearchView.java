/*
 * Provides the notes search bar. Typed text filters the cached notes against each note's decrypted
 * detail, and emptied text reloads every note through the presenter. Both paths end in
 * OnQueryListener.onMatchesFound, so the listener gets results the same way, whether from the
 * local filter or from the presenter's setData callback. Focus changes of the input go to the same
 * listener, and the hint and clear icon follow whether the input is empty.
 */
package com.alsatec.plugin.notes.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.plugin.notes.R;
import com.alsatec.plugin.notes.data.Note;
import com.alsatec.plugin.notes.data.NotesCache;
import com.alsatec.plugin.notes.presenter.NoteContract;
import com.alsatec.plugin.notes.presenter.NotePresenter;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import crypto.text.cipher.TextCipher;
import rx.Subscription;

/**
 * 搜索内容
 */

public class SearchView extends FrameLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, NoteContract.NoteView {
    private TextView tv_search_hint;
    private EditText ed_search_input;
    private ImageView search_mask;
    private ImageView iv_search_clear;
    /**
     * Created in the constructor with this view as its NoteView, so the presenter's loaded notes
     * come back through setData.
     */
    private NotePresenter presenter;
    private OnQueryListener queryListener;
    /**
     * Holds the latest presenter load so the next empty-text load can unsubscribe it first.
     */
    private Subscription loadSubscription;

    public SearchView(Context context) {
        super(context);
        initViews();
        presenter = new NotePresenter(context, this);
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.searchview_layout, this, true);
        tv_search_hint = (TextView) view.findViewById(R.id.tv_search_hint);
        ed_search_input = (EditText) view.findViewById(R.id.ed_search_input);
        iv_search_clear = (ImageView) view.findViewById(R.id.iv_search_clear);
        search_mask = (ImageView) view.findViewById(R.id.search_mask);
        ed_search_input.addTextChangedListener(this);
        iv_search_clear.setOnClickListener(this);
        ed_search_input.setOnFocusChangeListener(this);
    }

    /**
     * When shown, the mask is clickable and focusable, so it takes taps meant for the views under
     * it. Hiding it also drops both flags, so it catches no input while gone.
     */
    public void setSearchMaskVisible(boolean visible){
        if (visible){
            search_mask.setVisibility(VISIBLE);
            search_mask.setClickable(true);
            search_mask.setFocusable(true);
        }else{
            search_mask.setVisibility(GONE);
            search_mask.setClickable(false);
            search_mask.setFocusable(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_search_clear) {
            clearText();
        }
    }

    public void applyTheme() {
        ThemeColor color = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.ITEM_TITLE_COLOR);
        if (color != null) {
            ed_search_input.setTextColor(color.getColor());
        }
        ThemeColor colorHintSearch = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.EDIT_HINT_COLOR);
        if (colorHintSearch != null) {
            tv_search_hint.setTextColor(colorHintSearch.getColor());
        }
    }

    public void focusInput() {
        // Posting defers requestFocus to the input's message queue, so it runs after the current
        // pass rather than during it. clearInputFocus does the same for clearFocus.
        ed_search_input.post(new Runnable() {
            @Override
            public void run() {
                ed_search_input.requestFocus();
            }
        });
    }

    public void clearInputFocus() {
        ed_search_input.post(new Runnable() {
            @Override
            public void run() {
                ed_search_input.clearFocus();
            }
        });
    }

    /**
     * Opens the search for typing: the hint goes and the input takes the focus.
     */
    public void expandSearch() {
        tv_search_hint.setVisibility(INVISIBLE);
        focusInput();
    }

    /**
     * Closes the search for typing: the input loses the focus, and an empty input shows the hint
     * again. The query is kept.
     */
    public void collapseSearch() {
        clearInputFocus();
        if (ed_search_input.length() == 0) {
            tv_search_hint.setVisibility(VISIBLE);
        }
    }

    public void clearText() {
        // Setting empty text triggers afterTextChanged, which shows the hint, hides the clear icon
        // and reloads all notes.
        ed_search_input.setText("");
    }


    public void resetInput() {
        ed_search_input.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, typing "ab" filters the cache for notes whose decrypted detail contains
        // "ab". Deleting back to "" brings back the hint and reloads the full list.
        if (s.length() > 0) {
            tv_search_hint.setVisibility(INVISIBLE);
            iv_search_clear.setVisibility(VISIBLE);
            matchKeywords(s.toString());
        } else {
            tv_search_hint.setVisibility(VISIBLE);
            iv_search_clear.setVisibility(INVISIBLE);
            //查询全部 (the previous load is released first, so one subscription stays)
            if (loadSubscription != null) {
                loadSubscription.unsubscribe();
            }
            // The loaded list arrives later through setData, which passes it to the listener.
            loadSubscription = presenter.loadPrivacyNotes();
        }
    }

    /**
     * The match is a case-sensitive substring test on each decrypted detail. It runs synchronously
     * on the calling thread over the whole cache, and an empty list is still delivered to the
     * listener.
     */
    private void matchKeywords(String keywords) {
        List<Note> listDatas = NotesCache.getInstance().getNotes();
        List<Note> matchPrivacyNotes = new ArrayList<>();
        Log.d("MySearchView", "matchKeywords: listDatas=" + listDatas.size());
        // The cipher is built once per search and reused for every note in the loop.
        TextCipher cipher = TextCipher.create("Key", "Salt", new byte[16]);
        for (Note note : listDatas) {
            Log.d("MySearchView", "matchKeywords: keywords=" + keywords);
            String decryptedDetails = cipher.decrypt(note.getDetail());
            Log.d("MySearchView", "matchKeywords: decrypted note id=" + note.getId());
            if (decryptedDetails.contains(keywords)) {
                matchPrivacyNotes.add(note);
            }
        }
        Log.d("MySearchView", "matchKeywords: matchPrivacyNotes=" + matchPrivacyNotes.size());
        if (queryListener!=null) queryListener.onMatchesFound(matchPrivacyNotes);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the search input's focus is forwarded, and the listener learns whether the field
        // gained or lost focus.
        if (v.getId() == R.id.ed_search_input) {
            Log.d("MySearchView", "onFocusChange: hasFocus=" +hasFocus);
            if (queryListener!=null) {
                queryListener.onFocusChanged(hasFocus);
            }
        }
    }

    @Override
    public void onComplete(String msg) {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void setData(List<Note> list) {
        Log.d("MySearchView", "setData: ");
        if (queryListener!=null) queryListener.onMatchesFound(list);
    }

    public void setOnQueryListener(OnQueryListener queryListener) {
        this.queryListener = queryListener;
    }

    /**
     * Implemented by the host to show results and to react to input focus. Results and focus
     * changes are dropped while no listener is set, so setOnQueryListener must come before the
     * first search.
     */
    public interface OnQueryListener {
        void onMatchesFound(List<Note> notes);
        void onFocusChanged(boolean hasFocus);
    }
}

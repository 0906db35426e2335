/*
 * Search bar that filters a caller-supplied list of PrivacyFile entries by title as the user types
 * and reports each result to an OnQueryListener. Matching is a case-insensitive substring test on
 * the title. Blank input hands back the original list and hides the clear button. While the list
 * is null or empty, non-blank input reports nothing. The same filteredFiles object is cleared and
 * refilled for every query, so a listener that keeps the reference sees it change.
 */
package com.alsatec.privacyfile.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsatec.plugin_file.R;
import com.alsatec.privacyfile.database.PrivacyFile;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PrivacySearchView extends FrameLayout implements TextWatcher, View.OnClickListener {

    private EditText searchInput;
    private ImageView clearButton;
    private List<PrivacyFile> privacyFiles;
    /**
     * Reused result buffer, cleared at the start of every non-blank filter and on blank input.
     */
    private ArrayList<PrivacyFile> filteredFiles = new ArrayList<>();
    private OnQueryListener queryListener;

    public PrivacySearchView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View fileSearchView = LayoutInflater.from(getContext()).inflate(R.layout.privacy_search_view, this, true);
        searchInput = (EditText) fileSearchView.findViewById(R.id.ed_search_input);
        clearButton = (ImageView) fileSearchView.findViewById(R.id.iv_search_clear);
        searchInput.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        applyThemeColors();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming only decides whether the input is blank; the untrimmed text is what gets
        // matched below.
        if (TextUtils.isEmpty(s.toString().trim())) {
            filteredFiles.clear();
            if (queryListener != null) {
                // Passes the original list reference, which is null if setPrivacyFiles was never
                // called.
                queryListener.onQueryResult(privacyFiles);
            }
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            // The query keeps its surrounding spaces: "pdf " matches only titles containing "pdf"
            // followed by a space.
            filterFiles(s.toString().toLowerCase());
        }
    }

    private void filterFiles(String query) {
        // With no source list nothing is reported, so the listener keeps whatever result it last
        // received.
        if (privacyFiles != null && !privacyFiles.isEmpty()) {
            filteredFiles.clear();
            for (PrivacyFile item : privacyFiles) {
                // Every title must be non-null; "Report.PDF" matches the query "pdf" because both
                // sides are lowercased.
                if (item.getTitle().toLowerCase().contains(query)) {
                    filteredFiles.add(item);
                }
            }
            if (queryListener != null) {
                queryListener.onQueryResult(filteredFiles);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_search_clear) { // clear search text
            clearText();
        }
    }

    public void applyThemeColors() {
        ThemeColor color = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.ITEM_TITLE_COLOR);
        if (color != null) {
            searchInput.setTextColor(color.getColor());
        }
        // This colour is used without a null check, so EDIT_HINT_COLOR must resolve to a theme
        // colour.
        ThemeColor themeColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.EDIT_HINT_COLOR);
        searchInput.setHintTextColor(themeColor.getColor());
    }

    public void requestSearchFocus() {
        // Deferred through post, so the focus request runs on the UI thread after the messages
        // already queued.
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
            }
        });
    }


    public void clearSearchFocus() {
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                searchInput.clearFocus();
            }
        });
    }

    /**
     * Setting empty text fires afterTextChanged, which restores the original list and hides the
     * clear button.
     */
    public void clearText() {
        searchInput.setText("");
    }

    public void resetQuery() {
        searchInput.setText("");
    }

    public boolean hasSearchFocus() {
        return searchInput.hasFocus();
    }

    /**
     * Stores the reference only; no filter reruns, so the current results stay until the text next
     * changes.
     */
    public void setPrivacyFiles(List<PrivacyFile> privacyFiles) {
        this.privacyFiles = privacyFiles;
    }

    public void setSearchEnable(boolean enable) {
        searchInput.setEnabled(enable);
        clearButton.setEnabled(enable);
    }

    public void setOnQueryListener(OnQueryListener listener) {
        queryListener = listener;
    }

    public interface OnQueryListener {
        public void onQueryResult(List<PrivacyFile> result);
    }
}

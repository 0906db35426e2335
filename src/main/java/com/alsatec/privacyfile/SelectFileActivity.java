/*
 * Lets the user pick documents from a list that FilePresenter loads, then hands them to the
 * presenter in one batch. onCreate builds the adapter with the search view as its header, shows a
 * waiting indicator and calls loadFiles. showFiles gives the full list to the search view and then
 * shows it through onQueryResult, the same method the search view calls with its filtered results.
 * Taps toggle selection and fade the bottom bar in or out. Its add button passes a copy of the
 * selection to addFiles, whose progress comes back through showProgress and onItemUpdated until
 * onOperationComplete closes the screen.
 */
package com.alsatec.privacyfile;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.plugin_file.R;
import com.alsatec.privacyfile.adapter.PrivacyFileDetailAdapter;
import com.alsatec.privacyfile.callback.OnItemSelectListener;
import com.alsatec.privacyfile.database.PrivacyFile;
import com.alsatec.privacyfile.mvp.FilePresenter;
import com.alsatec.privacyfile.mvp.PrivacyFileContract;
import com.alsatec.privacyfile.view.FadeAnimator;
import com.alsatec.privacyfile.view.PrivacySearchView;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;
import com.alsatec.tools_privacyspacy.widget.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's documents with a search header; the chosen ones are hidden by
 * FilePresenter.addFiles, and the screen closes when that is done.
 */
public class SelectFileActivity extends BaseActivity implements PrivacyFileContract.View,
        OnItemSelectListener, PrivacySearchView.OnQueryListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private PrivacySearchView searchView;
    private PrivacyFileDetailAdapter adapter;
    private FadeAnimator bottomAnimator;
    private FilePresenter presenter;
    private LoadingIndicator waitingDialog;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.file_select_title);
        // onClick treats every click other than the add button as a close, so tapping the title
        // finishes the activity.
        toolbarTitle.setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.empty_view);
        // The bottom bar starts in whatever state the layout gives it; onItemSelected checks
        // isShown so show and hide run only when the state changes.
        bottomAnimator = new FadeAnimator(findViewById(R.id.select_file_bottom));
        findViewById(R.id.select_file_add).setOnClickListener(this);

        searchView = new PrivacySearchView(this);
        searchView.setOnQueryListener(this);
        adapter = new PrivacyFileDetailAdapter(this, this);
        adapter.setHeaderView(searchView);
        adapter.setItemClickListener(this);
        adapter.refreshColors();
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        ThemeColor toolbarColor = ThemeManager.getInstance(this).getThemeColor(ColorType.TOOLBAR_BG_COLOR);
        // With no theme color, the toolbar and status bar keep their layout defaults.
        if (toolbarColor != null) {
            toolbar.setBackgroundColor(toolbarColor.getColor());
            StatusBarUtils.setStatusBarColor(this, toolbarColor.getColor());
        }

        // The indicator stays up until showFiles or hideProgress dismisses it.
        waitingDialog = new LoadingIndicator(this);
        waitingDialog.show();
        // The presenter is built only after every view field is set, because its callbacks use
        // them.
        presenter = new FilePresenter(this, this);
        presenter.loadFiles();
    }

    @Override
    public void showFiles(List<PrivacyFile> files) {
        if (waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        // A null list becomes an empty one, so the search view never gets null and the empty view
        // shows.
        List<PrivacyFile> items = files == null ? new ArrayList<PrivacyFile>() : files;
        // The search view keeps the full list to filter later queries; onQueryResult then shows it
        // unfiltered.
        searchView.setPrivacyFiles(items);
        onQueryResult(items);
    }

    @Override
    public void onQueryResult(List<PrivacyFile> result) {
        adapter.setItems(result);
        adapter.updateSelectionMode();
        // The empty text shows for a null or empty result, for the first load and for a search
        // with no match alike.
        emptyView.setVisibility(result == null || result.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemSelected(View view, int position) {
        if (adapter.isSelected(position)) {
            adapter.deselectItem(position);
        } else {
            adapter.selectItem(position);
        }
        adapter.updateSelectionMode();
        // For example, selecting the first item shows the bar, and deselecting the last one hides
        // it again.
        boolean hasSelection = !adapter.getSelectedItems().isEmpty();
        if (hasSelection && !bottomAnimator.isShown()) {
            bottomAnimator.show();
        } else if (!hasSelection && bottomAnimator.isShown()) {
            bottomAnimator.hide();
        }
    }

    @Override
    public void onItemLongClicked(View view, int position) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_file_add) {
            // A copy goes to the presenter, so later changes to the adapter's selection don't
            // alter the list it works on.
            presenter.addFiles(new ArrayList<>(adapter.getSelectedItems()));
        } else {
            finish();
        }
    }

    @Override
    public void showProgress(int total, String msg) {
        // Each call builds a new dialog sized to total; onItemUpdated then refreshes it step by
        // step.
        progressDialog = new LoadingDialog(this, total);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // The waiting indicator is dismissed here too, so an error during the first load also
        // clears it.
        if (waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(String msg) {
        // Only the dialogs are closed; msg is not shown.
        hideProgress();
    }

    @Override
    public void onOperationComplete(String operation) {
        // Any completed operation closes the screen, whatever its name.
        finish();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void shareFiles(List<Uri> uris) {
    }

    @Override
    public void showOpenedFile(PrivacyFile file, Uri openingUri) {
    }

    @Override
    public void onItemUpdated() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Refresh happens only while the progress dialog is showing.
            progressDialog.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs go first, while the window still exists, then the presenter is unsubscribed and
        // the adapter released.
        hideProgress();
        presenter.unsubscribe();
        adapter.release();
        super.onDestroy();
    }
}

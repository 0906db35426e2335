/*
 * Gives the hidden photo and video lists their shared screen behavior. onCreateView inflates the
 * layout, wires the title, add button and bottom action buttons to this fragment's onClick, colors
 * every view and shows a loading indicator that stays up until hideProgress runs. Selection goes
 * through a SelectionBarController built on either a bar the host passed to setSelectionBar before
 * the view existed, or the layout's own bar. onClick turns each button into an overridable hook.
 * Presenter callbacks such as showProgress, updateProgress, onOperationComplete and
 * onMediaOperationDone drive the progress dialog and end the selection.
 */
package com.alsatec.privatesystem.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.privatesystem.media.Photo.SelectionBarController;
import com.alsatec.privatesystem.media.base.LoadCallback;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;
import com.alsatec.tools_privacyspacy.widget.LoadingIndicator;

/**
 * Base of the hidden photo and video lists: the list, its empty view, the add button, the
 * selection bar and the delete / unhide / share bar shown while selecting. filterKey is the
 * album name (empty for the whole list) and sourceTag the album's folder.
 */
public abstract class PrivacyMediaFragment extends Fragment implements View.OnClickListener {

    /**
     * When this is non-empty, the add button is not brought back after selection ends.
     */
    protected String filterKey;
    protected String sourceTag;

    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    protected TextView emptyView;
    protected RecyclerView recyclerView;
    protected FloatingActionButton fabAdd;
    protected View bottomBar;
    /**
     * Built again on every initViews, so it always wraps the bar of the current view hierarchy.
     */
    protected SelectionBarController photoSelection;
    protected LoadingIndicator loadingView;
    /**
     * Replaced on each showProgress; hideProgress only dismisses it and keeps the reference.
     */
    protected LoadingDialog progressDialog;

    /**
     * Must be set before onCreateView for the host's bar to be used; once initViews has run it is
     * never null again.
     */
    private View selectionBarView;
    /**
     * Host listener that the wrapper installed in initViews forwards every selection-mode change
     * to.
     */
    private LoadCallback selectionCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_media, container, false);
        initViews(view);
        applyColors(view);
        // The indicator object outlives view recreation; it is shown on every new view and closed
        // by hideProgress, which onDestroyView also calls.
        if (loadingView == null) {
            loadingView = new LoadingIndicator(getActivity());
        }
        loadingView.show();
        return view;
    }

    protected void initViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        toolbarTitle.setOnClickListener(this);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        fabAdd = (FloatingActionButton) view.findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(this);
        bottomBar = view.findViewById(R.id.media_bottom_bar);
        view.findViewById(R.id.media_bottom_delete).setOnClickListener(this);
        view.findViewById(R.id.media_bottom_show).setOnClickListener(this);
        view.findViewById(R.id.media_bottom_share).setOnClickListener(this);

        // Inside the main screen the selection bar lies over the main toolbar, and this
        // fragment's own toolbar is not shown; alone (one album) it uses its own.
        View ownBar = view.findViewById(R.id.selection_bar);
        if (selectionBarView == null) {
            selectionBarView = ownBar;
        } else {
            view.findViewById(R.id.top_bar).setVisibility(View.GONE);
            // The toolbar is looked up next to the host's selection bar, so the host layout must
            // hold an R.id.toolbar under the same parent as that bar.
            toolbar = (Toolbar) ((View) selectionBarView.getParent()).findViewById(R.id.toolbar);
        }
        photoSelection = new SelectionBarController(selectionBarView);
        photoSelection.setToolbar(toolbar);
        photoSelection.setBottomBar(bottomBar);
        photoSelection.setModeListener(new LoadCallback() {
            @Override
            public void onResult(boolean selectionMode) {
                if (selectionCallback != null) {
                    selectionCallback.onResult(selectionMode);
                }
                // The add button, hidden while selecting, comes back on the whole list.
                if (!selectionMode && TextUtils.isEmpty(filterKey)) {
                    fabAdd.setVisibility(View.VISIBLE);
                }
            }
        });
        // The bar's select-all and cancel buttons report to onClick through this listener.
        photoSelection.setActionClickListener(this);

        // Runs last, so subclasses can use every field set above, including photoSelection and the
        // toolbar.
        initContentView(view);
    }

    /**
     * Needs initViews to have run, because selectionBarView, bottomBar, fabAdd and emptyView must
     * already be set. A bar borrowed from the host is recolored here as well.
     */
    private void applyColors(View view) {
        ThemeColors colors = ThemeManager.getThemeColors(getActivity());
        view.findViewById(R.id.top_bar).setBackgroundColor(colors.getPrimaryColor());
        selectionBarView.setBackgroundColor(colors.getPrimaryColor());
        view.setBackgroundColor(colors.getBackgroundColor());
        bottomBar.setBackgroundColor(colors.getBottomBarColor());
        fabAdd.setBackgroundTintList(ColorStateList.valueOf(colors.getAccentColor()));
        emptyView.setTextColor(colors.getEmptyTextColor());
        for (int id : new int[]{R.id.media_bottom_delete, R.id.media_bottom_show, R.id.media_bottom_share}) {
            ((ImageView) view.findViewById(id)).setColorFilter(colors.getActionColor());
        }
    }

    /**
     * Subclass hook that sets up the list and anything else in the content area.
     */
    protected abstract void initContentView(View view);

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored. button_select_all and button_cancel arrive through the
        // selection bar's action listener and do not come from this layout.
        switch (v.getId()) {
            case R.id.toolbar_title:
                // The title works as a back button and goes through the activity's own back
                // handling.
                getActivity().onBackPressed();
                break;
            case R.id.fab_add:
                onAddClick();
                break;
            case R.id.media_bottom_delete:
                onDeleteClick();
                break;
            case R.id.media_bottom_show:
                onShowClick();
                break;
            case R.id.media_bottom_share:
                onShareClick();
                break;
            case R.id.button_select_all:
                photoSelection.toggleSelectAll();
                break;
            case R.id.button_cancel:
                photoSelection.exitSelectionMode();
                break;
        }
    }

    /**
     * Empty hooks; each subclass overrides only the actions it supports.
     */
    protected void onAddClick() {
    }

    protected void onDeleteClick() {
    }

    protected void onShowClick() {
    }

    /**
     * The share button. The app lock is told first, so that leaving for the share target does
     * not lock the private space; the subclass then shares the selection.
     */
    protected void onShareClick() {
        Intent startUnlock = new Intent(getActivity(), AppLockBootService.class);
        startUnlock.setAction("ACTION_START_UNLOCK_ACTIVITY");
        startUnlock.putExtra("start_type", "privacysystem");
        getActivity().startService(startUnlock);
    }

    /**
     * Only the OK button calls the listener.
     */
    protected void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        // Because the dialog cannot be cancelled, it closes only through OK or Cancel. Cancel has
        // no listener and just dismisses.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgress(int total, String msg) {
        // Closes the loading indicator and any earlier dialog first, so only one progress dialog
        // shows at a time. total goes to the new LoadingDialog, and each updateProgress refreshes
        // it.
        hideProgress();
        progressDialog = new LoadingDialog(getActivity(), total);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void updateProgress() {
        // Has no effect when no dialog is showing, for example after hideProgress has run.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.refresh();
        }
    }

    public void hideProgress() {
        // Each view is checked on its own, so repeated calls do nothing more.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A finished delete, unhide or share ends the selection.
     */
    public void onOperationComplete(String message) {
        // Does nothing outside selection mode. message is not used here.
        if (photoSelection != null && photoSelection.isSelectionMode()) {
            photoSelection.exitSelectionMode();
        }
    }

    /**
     * A failed job: the progress closes and its message is shown.
     */
    public void onMediaOperationDone(String message) {
        hideProgress();
        // A null or empty message closes the progress without showing a toast.
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }

    /**
     * True lets the activity go back; false when back only left the selection.
     */
    public boolean handleBackPressed() {
        // Example: in selection mode the first back press only leaves the selection and returns
        // false; a second press returns true.
        if (photoSelection != null && photoSelection.isSelectionMode()) {
            photoSelection.exitSelectionMode();
            return false;
        }
        return true;
    }

    public void setSelectionBar(View selectionBar) {
        // Must be called before onCreateView; after that, the controller has already been built on
        // the layout's own bar.
        this.selectionBarView = selectionBar;
    }

    public void setSelection(LoadCallback callback) {
        this.selectionCallback = callback;
        // Before the view exists, the wrapper in initViews forwards to this callback. Once the
        // view exists, the callback becomes the controller's listener directly and replaces that
        // wrapper.
        if (photoSelection != null) {
            photoSelection.setModeListener(callback);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No loading indicator or progress dialog stays up after the view is gone.
        hideProgress();
    }
}

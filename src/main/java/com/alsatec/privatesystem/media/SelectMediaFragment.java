/*
 * Base for media selection screens: it builds and themes the shared toolbar, empty-state text and
 * ok/cancel bottom bar, and leaves the list to the subclass through initContent. Clicks on these
 * views are routed to back navigation, onTakeMedia, onOkClicked or cancelSelection. A loading
 * indicator is shown as soon as the view is made and stays until hideProgress or pauseDialogs,
 * while a second, counted LoadingDialog reports the progress of longer work. The hosting activity
 * asks handleBackPress before going back, so an open selection is cancelled first.
 */
package com.alsatec.privatesystem.media;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.ui.BottomBarController;
import com.alsatec.tools_privacyspacy.recycler.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;
import com.alsatec.tools_privacyspacy.widget.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectMediaFragment extends Fragment implements View.OnClickListener {
    protected RecyclerView recyclerView;

    protected TextView titleView;
    protected ImageView takeMediaView;
    protected Toolbar toolbar;
    protected TextView emptyView;

    protected View bottomLayout;
    protected TextView okView;
    protected TextView cancelView;

    protected List<String> selectedItems = new ArrayList<>();

    protected BottomBarController bottomBar;
    protected LoadingDialog progressDialog;
    protected LoadingIndicator loadingDialog;
    protected View contentView;
    protected String enterFrom = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_media, container, false);
        // initViews must come before applyTheme, which colors the toolbar, bottom bar, empty view
        // and recyclerView that initViews finds.
        initViews(view);
        applyTheme();
        // The indicator is kept across view creation, so a fragment whose view is made again shows
        // the same one.
        if (loadingDialog == null) {
            loadingDialog = new LoadingIndicator(getActivity());
        }
        loadingDialog.show();

        return view;
    }

    private void applyTheme() {
        ThemeColors colors = ThemeManager.getThemeColors(getActivity());
        int toolbarColor = colors.getPrimaryColor();
        toolbar.setBackgroundColor(toolbarColor);
        StatusBarUtils.setStatusBarColor(getActivity(), toolbarColor);

        bottomLayout.setBackgroundColor(colors.getBottomBarColor());
        okView.setTextColor(colors.getActionColor());
        cancelView.setTextColor(colors.getActionColor());

        recyclerView.setBackgroundColor(colors.getBackgroundColor());
        contentView.setBackgroundColor(colors.getBackgroundColor());
        emptyView.setTextColor(colors.getEmptyTextColor());
        // Index 1 of the relative compound drawables is the top one, the icon above the empty
        // text. SRC_IN keeps its shape and replaces its color with the theme's empty icon color.
        Drawable coverDrawable = emptyView.getCompoundDrawablesRelative()[1];
        if (coverDrawable != null) {
            coverDrawable.setColorFilter(colors.getEmptyIconColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initViews(View view) {
        initToolbar(view);

        contentView = view;
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        okView = (TextView) view.findViewById(R.id.media_bottom_ok);
        cancelView = (TextView) view.findViewById(R.id.media_bottom_cancel);

        emptyView.setOnClickListener(this);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // initContent runs after the shared views are found and must assign recyclerView, since
        // configure right after it and applyTheme both use it.
        initContent(view);

        RecyclerViewHelper.configure(recyclerView, 0);
    }

    protected void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.top_bar);

        titleView = (TextView) view.findViewById(R.id.toolbar_title);
        takeMediaView = (ImageView) view.findViewById(R.id.toolbar_take_media);

        titleView.setOnClickListener(this);
        takeMediaView.setOnClickListener(this);

        bottomLayout = view.findViewById(R.id.media_select_bottom);
        // bottomBar wraps the bottom layout, and its showing state decides what back does.
        bottomBar = new BottomBarController(bottomLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_title:
                // The title acts as a back button and goes through the activity, so
                // handleBackPress is consulted just as for the system back key.
                getActivity().onBackPressed();
                break;
            case R.id.toolbar_take_media:
                onTakeMedia();
                break;
            case R.id.media_bottom_ok:
                onOkClicked();
                break;
            case R.id.media_bottom_cancel:
                cancelSelection();
                break;
        }
    }

    protected abstract void initContent(View view);

    protected void onTakeMedia() {
    }

    protected void showBottomBar() {
        bottomBar.show();
    }

    protected abstract void onOkClicked();

    protected abstract void onCancelClicked();

    /**
     * The subclass undoes its selection first, then the bar hides; afterwards handleBackPress
     * returns true again.
     */
    protected void cancelSelection() {
        onCancelClicked();
        bottomBar.hide();
    }

    protected void onSelectionChanged(List<String> paths) {
        // hook for subclass
    }

    /**
     * Returns whether the caller should go on with the default back: false when the bottom bar was
     * showing and this press cancelled the selection.
     */
    public boolean handleBackPress() {
        if (bottomBar.isShowing()) {
            cancelSelection();
            return false;
        } else {
            return true;
        }
    }

    public void showProgressDialog(int total, String msg) {
        // Any visible dialog is dismissed first, so the isShowing check below passes and the same
        // dialog is reused with the new total and message.
        hideProgress();
        if (progressDialog == null) {
            // The dialog is made with the first total passed in; later calls change it through
            // setTotal instead.
            progressDialog = new LoadingDialog(getActivity(), total);
        }

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setTotal(total);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The counted dialog is hidden, not dismissed, so it stays attached and can be shown again;
     * the loading indicator is dismissed.
     */
    public void pauseDialogs() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only a dialog that is showing is dismissed and dropped here; one that is not showing
        // keeps its reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void showAlertDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        // The dialog cannot be cancelled, so the user must tap one of the two buttons. Both
        // buttons go to the same listener, which tells them apart by the button argument.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener);
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
}

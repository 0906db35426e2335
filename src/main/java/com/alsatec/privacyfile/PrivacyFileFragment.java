/*
 * Shows the user's stored private files in a list and lets them open, share, restore, delete,
 * rename or add files, acting as the view side of a presenter contract. onCreateView binds and
 * themes the views, then onViewCreated shows a waiting indicator and asks FilePresenter to load;
 * results come back through showFiles, showProgress, onItemUpdated, onOperationComplete, showError
 * and the share and open callbacks. Row taps arrive in onItemSelected, long presses start a
 * selection mode held by SelectionManager, and toolbar, selection bar and bottom bar clicks arrive
 * in onClick. Multi-row actions gather files and their positions through getSelectedFiles, and
 * those positions later drive the removal animation when the presenter sends a shorter list.
 */
package com.alsatec.privacyfile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.plugin_file.R;
import com.alsatec.privacyfile.adapter.PrivacyFileAdapter;
import com.alsatec.privacyfile.callback.OnItemSelectListener;
import com.alsatec.privacyfile.database.PrivacyFile;
import com.alsatec.privacyfile.helpers.PrivacyFileHelper;
import com.alsatec.privacyfile.mvp.FilePresenter;
import com.alsatec.privacyfile.mvp.PrivacyFileContract;
import com.alsatec.privacyfile.view.RecyclerDividerDecoration;
import com.alsatec.privacyfile.view.SelectionManager;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.recycler.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.recycler.animator.DecelerateItemAnimator;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;
import com.alsatec.tools_privacyspacy.widget.LoadingIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One instance takes user input from its own widgets and from the adapter's item callbacks, and
 * also receives the presenter's results through the contract.
 */
public class PrivacyFileFragment extends Fragment implements View.OnClickListener,
        OnItemSelectListener, PrivacyFileContract.View {
    private View rootView;
    private View selectionBar;
    private View bottomLayout;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView emptyView;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView restoreButton;
    /**
     * Inflated anew for each rename dialog; the rename buttons and input fields below always point
     * into the latest one.
     */
    private View renameDialogView;
    private EditText renameInput;
    private TextView cancelButton;
    private TextView okButton;
    private RecyclerView recyclerView;
    private RecyclerDividerDecoration itemDecoration;
    private FloatingActionButton addButton;
    /**
     * Built on the first showProgress call with that call's max and reused afterwards.
     */
    private LoadingDialog progressDialog;
    /**
     * Shown from onViewCreated until showFiles, hideProgress or showError dismisses it.
     */
    private LoadingIndicator waitingDialog;
    private android.support.v7.app.AlertDialog renameDialog;
    private PrivacyFileAdapter adapter;
    private SelectionManager selectionManager;
    private FilePresenter presenter;
    /**
     * Toolbar theme color last applied, possibly null; onResume compares it with the current theme
     * to decide whether to theme again.
     */
    private ThemeColor themeColor;
    /**
     * Adapter positions of the files gathered by the last getSelectedFiles call;
     * refreshRemovedItems consumes and clears them when the next list is shorter.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    public static PrivacyFileFragment newInstance() {
        return new PrivacyFileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views must be bound before applyTheme, which writes to rootView, the toolbar, the
        // buttons and the divider created in setupRecyclerView.
        View root = inflater.inflate(R.layout.fragment_privacy_file, container, false);
        bindViews(root);
        applyTheme();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An existing indicator is reused rather than built again.
        if (waitingDialog == null) {
            waitingDialog = new LoadingIndicator(getActivity());
        }
        waitingDialog.show();
        // A new presenter is made for each created view; checkAndReload starts the load whose
        // result arrives through showFiles.
        presenter = new FilePresenter(getActivity(), this);
        presenter.checkAndReload();
    }

    @Override
    public void onResume() {
        super.onResume();
        ThemeManager manager = ThemeManager.getInstance(getContext());
        // Themes again only when ThemeManager reports a change against the stored toolbar color,
        // so returning to this screen after a theme change updates it.
        if (manager.isColorChanged(themeColor)) {
            applyTheme();
        }
    }

    private void bindViews(View rootView) {
        this.rootView = rootView;
        addButton = (FloatingActionButton) rootView.findViewById(R.id.fab_add);
        addButton.setOnClickListener(this);
        // View elevation exists only from Lollipop, so older devices keep the layout's look.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            addButton.setElevation(6f);
        }
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.fragment_privacy_file_title);
        toolbarTitle.setOnClickListener(this);
        bottomLayout = rootView.findViewById(R.id.privacy_file_bottom);
        shareButton = (ImageView) rootView.findViewById(R.id.select_bottom_share);
        deleteButton = (ImageView) rootView.findViewById(R.id.select_bottom_delete);
        restoreButton = (ImageView) rootView.findViewById(R.id.select_bottom_restore);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        selectionBar = rootView.findViewById(R.id.layout_selection_bar);
        // Clicks on the selection bar's cancel and select-all buttons reach onClick through this
        // listener.
        selectionManager = new SelectionManager(selectionBar);
        selectionManager.setClickListener(this);
        selectionManager.setToolbar(toolbar);
        selectionManager.setBottomView(bottomLayout);
        setupRecyclerView(rootView);
    }

    private void setupRecyclerView(View rootView) {
        // The adapter and the selection manager are linked both ways, and row taps and long
        // presses come back to this fragment as the item listener.
        adapter = new PrivacyFileAdapter(getActivity());
        adapter.setSelectionController(selectionManager);
        adapter.setItemClickListener(this);
        selectionManager.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        itemDecoration = new RecyclerDividerDecoration();
        // Initial divider color; applyTheme replaces it when the theme defines DIVIDER_COLOR.
        itemDecoration.setColor(getResources().getColor(R.color.bottom_seperator));
        itemDecoration.setDividerSize(1);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        // The insert and change animations that showFiles triggers run for 150 ms and 200 ms.
        recyclerView.setItemAnimator(new DecelerateItemAnimator(new DecelerateInterpolator()));
        recyclerView.getItemAnimator().setAddDuration(150);
        recyclerView.getItemAnimator().setChangeDuration(200);
        RecyclerViewHelper.configure(recyclerView, 0);
    }

    public void applyTheme() {
        // Each theme color is applied only when the lookup returns one; a null leaves that view's
        // current color in place.
        ThemeManager themeManager = ThemeManager.getInstance(getContext());

        // Set root background color.
        ThemeColor bgColor = themeManager.getThemeColor(ColorType.ACTIVITY_BG_COLOR);
        if (bgColor != null) {
            rootView.setBackgroundColor(bgColor.getColor());
        }

        ThemeColor toolbarBgColor = themeManager.getThemeColor(ColorType.TOOLBAR_BG_COLOR);
        if (toolbarBgColor != null) {
            // Set status bar color.
            StatusBarUtils.setStatusBarColor(getActivity(), toolbarBgColor.getColor());

            // Set toolbar background color.
            toolbar.setBackgroundColor(toolbarBgColor.getColor());

            // Set contextual background color.
            selectionBar.setBackgroundColor(toolbarBgColor.getColor());
        }
        // Stored even when null, so onResume compares against what was actually applied.
        this.themeColor = toolbarBgColor;

        ThemeColor floatBgColor = themeManager.getThemeColor(ColorType.FLOAT_LAYOUT_BG_COLOR);
        if (floatBgColor != null) {
            bottomLayout.setBackgroundColor(floatBgColor.getColor());
        }

        ThemeColor floatIconColor = themeManager.getThemeColor(ColorType.FLOAT_LAYOUT_ICON_COLOR);
        if (floatIconColor != null) {
            deleteButton.setColorFilter(floatIconColor.getColor());
            restoreButton.setColorFilter(floatIconColor.getColor());
            shareButton.setColorFilter(floatIconColor.getColor());
        }

        ThemeColor floatBtnColor = themeManager.getThemeColor(ColorType.WIDGET_COLOR);
        if (floatBtnColor != null) {
            addButton.setBackgroundTintList(ColorStateList.valueOf(floatBtnColor.getColor()));
        }

        // Set empty textview theme color.
        ThemeColor emptyTextColor = themeManager.getThemeColor(ColorType.EMPTY_TEXT_COLOR);
        if (emptyTextColor != null) {
            emptyView.setTextColor(emptyTextColor.getColor());
        }
        ThemeColor emptyIconColor = themeManager.getThemeColor(ColorType.EMPTY_ICON_COLOR);
        if (emptyIconColor != null) {
            // Index 1 of getCompoundDrawables is the top drawable (order left, top, right,
            // bottom); SRC_IN recolors its shape with the icon color and keeps its alpha.
            Drawable drawable = emptyView.getCompoundDrawables()[1];
            if (drawable != null) {
                drawable.setColorFilter(emptyIconColor.getColor(), PorterDuff.Mode.SRC_IN);
            }
        }

        // Set RecyclerView's divider theme color.
        ThemeColor dividerColor = themeManager.getThemeColor(ColorType.DIVIDER_COLOR);
        if (dividerColor != null) {
            itemDecoration.setColor(dividerColor.getColor());
        }

        if (adapter != null) {
            // Rows that are already bound pick up the new colors through the adapter.
            adapter.refreshColors();
        }
    }

    @Override
    public void onItemSelected(View itemView, int position) {
        // Dispatches on the id of the clicked view: action buttons inside a row share ids with the
        // bottom bar and act on that one row, while a tap elsewhere toggles selection in selection
        // mode or opens the file otherwise.
        int id = itemView.getId();
        if (id == R.id.select_bottom_delete) {
            PrivacyFile fileItem = adapter.getItem(position);
            // Single-row actions reuse the list-based paths but, unlike getSelectedFiles, record
            // no positions in selectedPositions.
            List<PrivacyFile> fileItemList = new ArrayList<>();
            fileItemList.add(fileItem);
            confirmDelete(fileItemList);
        } else if (id == R.id.select_bottom_share) {
            PrivacyFile fileItem = adapter.getItem(position);
            // shareFiles takes an ArrayList, hence the concrete type here.
            ArrayList<PrivacyFile> fileItemList = new ArrayList<>();
            fileItemList.add(fileItem);
            shareFiles(fileItemList);
        } else if (id == R.id.select_bottom_restore) {
            PrivacyFile fileItem = adapter.getItem(position);
            List<PrivacyFile> fileItemList = new ArrayList<>();
            fileItemList.add(fileItem);
            confirmRestore(fileItemList);
        } else if (id == R.id.select_bottom_rename){
            PrivacyFile fileItem = adapter.getItem(position);
            showRenameDialog(fileItem);
        } else if (selectionManager.isSelectionMode()) {
            toggleSelection(position);
        } else {
            openFile(adapter.getItem(position));
        }
    }

    private void openFile(PrivacyFile fileItem) {
        // A null item is ignored, so the tap does nothing.
        if (fileItem != null) {
            presenter.openFile(fileItem);
        }
    }

    private void showRenameDialog(PrivacyFile fileItem) {
        // initRenameDialog must run first, since it inflates renameDialogView and binds the
        // buttons and input the dialog shows.
        initRenameDialog(fileItem);
        renameDialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setView(renameDialogView).show();
        // Asks for the soft keyboard as soon as the dialog appears, so typing can start in the
        // prefilled input.
        renameDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void initRenameDialog(final PrivacyFile fileItem) {
        renameDialogView = LayoutInflater.from(getActivity()).
                inflate(R.layout.privacy_dialog_rename, null);
        final TextView fileFormatView = (TextView) renameDialogView.
                findViewById(R.id.rename_dialog_file_format);
        // The extension is kept in its own view and appended to whatever is typed, so the user
        // edits only the base name.
        fileFormatView.setText(PrivacyFileHelper.getFileExtension(fileItem.getSourcePath()));
        cancelButton = (TextView) renameDialogView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renameDialog != null && renameDialog.isShowing()) {
                    renameDialog.dismiss();
                }
            }
        });
        okButton = (TextView) renameDialogView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typing "report" with extension text E gives the name "report" followed by E; the
                // path becomes the old file's parent folder, a separator and that name, and both
                // title and path change on the shared item before presenter.updateRecord is
                // called.
                String newName = renameInput.getText().toString() + fileFormatView.getText();
                File file = new File(fileItem.getSourcePath());
                fileItem.setSourcePath(file.getParent() + File.separator + newName);
                fileItem.setTitle(newName);
                presenter.updateRecord(fileItem);
                // The row shows the new title only when it is bound again.
                adapter.notifyDataSetChanged();
                if (renameDialog != null && renameDialog.isShowing()) {
                    renameDialog.dismiss();
                }
            }
        });
        renameInput = (EditText) renameDialogView.findViewById(R.id.name_input_edit);
        // The prefilled text is everything before the title's last dot, e.g. "a.b.txt" gives "a.b";
        // a title without a dot is prefilled whole.
        int dotIndex = fileItem.getTitle().lastIndexOf(".");
        String oldName = dotIndex < 0 ? fileItem.getTitle()
                : fileItem.getTitle().substring(0, dotIndex);
        renameInput.setText(oldName);
        // Puts the cursor at the end of the prefilled name.
        renameInput.setSelection(oldName.length());
        // Added after setText, so the prefill does not run the check; the OK button keeps its
        // layout state until the first edit.
        renameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // OK is disabled for an empty input or when the input plus extension matches a
                // title already in the list.
                if (TextUtils.isEmpty(s)) {
                    okButton.setEnabled(false);
                } else {
                    if (isNameExists(s.toString() + fileFormatView.getText())) {
                        okButton.setEnabled(false);
                    } else {
                        okButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Exact, case-sensitive match against the titles the adapter holds; a null or empty list means
     * no clash.
     */
    private boolean isNameExists(String name) {
        List<PrivacyFile> fileList = adapter.getItems();
        if (fileList == null || fileList.isEmpty() == true) {
            return false;
        }
        for (PrivacyFile file : fileList) {
            if (file.getTitle().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemLongClicked(View itemView, int position) {
        // A long press only starts selection mode; while it is active, long presses are ignored
        // and taps toggle rows. The add button stays hidden meanwhile.
        if (!selectionManager.isSelectionMode()) {
            selectionManager.enterSelectionMode(position);
            addButton.setVisibility(View.GONE);
        }
    }

    protected void toggleSelection(int position) {
        if (selectionManager.isItemSelected(position)) {
            selectionManager.deselectItem(position);
        } else {
            selectionManager.selectItem(position);
        }
        // The add button reappears once nothing is selected; this method does not itself leave
        // selection mode.
        if (selectionManager.getSelectedItems().isEmpty()) {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fab_add) {
            openSelectFileActivity();
        } else if (id == R.id.toolbar_title) {
            getActivity().onBackPressed();
        } else if (id == R.id.selection_cancel) {
            getActivity().onBackPressed();
        } else if (id == R.id.selection_select_all) {
            selectionManager.toggleSelectAll();
        } else if (id == R.id.select_bottom_share) {
            // Bottom bar actions cover every selected row; getSelectedFiles also records their
            // positions for the removal animation.
            shareFiles(getSelectedFiles());
        } else if (id == R.id.select_bottom_delete) {
            confirmDelete(getSelectedFiles());
        } else if (id == R.id.select_bottom_restore) {
            confirmRestore(getSelectedFiles());
        }
    }

    private void shareFiles(final ArrayList<PrivacyFile> files) {
        // An empty list only shows a toast and the presenter is not called.
        if (files.size() <= 0) {
            Toast.makeText(getActivity(), getString(R.string.file_toast_no_item_selected),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // When consumeShareTip returns true, a confirm dialog with the tip appears and sharing
        // runs only on OK, whatever the count; otherwise more than 10 files gives a toast and no
        // share, and 1 to 10 files go straight to the presenter.
        if (PrivacyFileHelper.consumeShareTip(getActivity())) {
            String showTip = this.getString(R.string.file_dialog_msg_share_tip);
            showConfirmDialog(showTip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        presenter.shareFiles(files);
                    }
                }
            });
        } else if (files.size() > 10) {
            String shareTip = this.getString(R.string.file_dialog_msg_share_max_tip);
            showToast(shareTip);
        } else {
            presenter.shareFiles(files);
        }
    }

    private void confirmDelete(final List<PrivacyFile> files) {
        if (files.size() <= 0) {
            Toast.makeText(getActivity(), getString(R.string.file_toast_no_item_selected),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Deletion runs only on OK; cancel closes the dialog with no action.
        showConfirmDialog(getString(R.string.file_dialog_msg_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteFiles(files);
                        }
                    }
                });
    }

    private void deleteFiles(List<PrivacyFile> files) {
        // Selection mode is left before the presenter works; the files, and for multi-row actions
        // their positions, were captured already, so clearing the selection does not change what
        // is deleted.
        selectionManager.exitSelectionMode();
        presenter.deleteFiles(files);
    }

    private void confirmRestore(final List<PrivacyFile> files) {
        if (files.size() <= 0) {
            Toast.makeText(getActivity(), getString(R.string.file_toast_no_item_selected),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Restoring runs only on OK; cancel closes the dialog with no action.
        showConfirmDialog(getString(R.string.file_dialog_msg_restore),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            restoreFiles(files);
                        }
                    }
                });
    }

    private void restoreFiles(List<PrivacyFile> files) {
        // Leaves selection mode first, as deleteFiles does, with the files already captured.
        selectionManager.exitSelectionMode();
        presenter.restoreFiles(files);
    }

    private ArrayList<PrivacyFile> getSelectedFiles() {
        // Rebuilt from scratch on each call, in the order SelectionManager returns the positions,
        // alongside the matching adapter items.
        selectedPositions.clear();
        ArrayList<PrivacyFile> files = new ArrayList<>();
        for(Integer position : selectionManager.getSelectedItems()) {
            files.add(adapter.getItem(position));
            // store selected positions
            selectedPositions.add(position);
        }
        return files;
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons do.
        // Cancel has no listener, and callers test for BUTTON_POSITIVE before acting.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.file_dialog_title_confirm)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    @Override
    public void showFiles(final List<PrivacyFile> files) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        // A null list shows the empty view without touching the adapter, while an empty list also
        // replaces its items.
        if (files == null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        // Read before setItems so the size difference picks the animation: 3 rows becoming 5
        // scrolls to the top, reports 2 rows inserted at position 0, then marks rows 0 to 4
        // changed so older rows rebind; 5 becoming 3 goes through refreshRemovedItems; equal sizes
        // only rebind every row.
        int oldCount = adapter.getItemCount();
        int newCount = files.size();
        adapter.setItems(files);
        if (newCount > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (oldCount < newCount) {
                recyclerView.smoothScrollToPosition(0);
                int count = newCount - oldCount;
                adapter.notifyItemRangeInserted(0, count);
                adapter.notifyItemRangeChanged(0, newCount);
            }else if(oldCount > newCount){
                refreshRemovedItems();
            }else {
                adapter.notifyItemRangeChanged(0, newCount);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Notifies the adapter of the removed selected positions, highest first,
     * or of a full data change when none were stored.
     */
    private void refreshRemovedItems() {
        if (selectedPositions.isEmpty()) {
            adapter.notifyDataSetChanged();
        } else {
            // Highest first so each removal leaves lower positions valid: stored [1, 4] notifies
            // 4, then 1, whereas notifying 1 first would shift the old row 4 to 3.
            Collections.sort(selectedPositions);
            Collections.reverse(selectedPositions);
            for (Integer position : selectedPositions) {
                adapter.notifyItemRemoved(position);
            }
            // Cleared so a later shrink does not reuse these positions.
            selectedPositions.clear();
        }
    }

    @Override
    public void showProgress(int max, String message) {
        // Closes the waiting indicator and any showing progress dialog first, so only one dialog
        // is visible.
        hideProgress();
        // max takes effect only when the dialog is first built; later calls change just the
        // message.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity(), max);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onItemUpdated() {
        // Each processed item advances the progress dialog; updates arriving while it is hidden
        // are dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.refresh();
        }
    }

    @Override
    public void shareFiles(final List<Uri> uriList) {
        // A null or empty list does nothing. One URI uses ACTION_SEND with a single stream extra;
        // several use ACTION_SEND_MULTIPLE, whose extra is put as an ArrayList, so the list must
        // be an ArrayList at runtime.
        if (uriList != null && !uriList.isEmpty()) {
            final String intentAction;
            final Intent shareIntent = new Intent();
            if (uriList.size() == 1) {
                intentAction = Intent.ACTION_SEND;
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            } else {
                intentAction = Intent.ACTION_SEND_MULTIPLE;
                shareIntent.putExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uriList);
            }
            shareIntent.setAction(intentAction);
            // A wildcard type lets any app that accepts streams appear in the chooser whatever the
            // file types.
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent,
                    getString(R.string.file_dialog_title_share)));
        }
    }

    @Override
    public void showOpenedFile(PrivacyFile file, Uri openingUri) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String type = file.getMimeType();
            String sourcePath = file.getSourcePath();
            // The stored MIME type wins; only when it is empty is one looked up from the text
            // after the path's last dot, e.g. "/a/photo.jpg" gives "jpg". A path without a dot
            // passes the whole path, since lastIndexOf returns -1 and the substring starts at 0.
            if (TextUtils.isEmpty(type) && !TextUtils.isEmpty(sourcePath)) {
                String fileExtensionName = sourcePath.substring(sourcePath.lastIndexOf(".") + 1);
                type = PrivacyFileHelper.getMimeTypeForExtension(fileExtensionName);
            }
            intent.setDataAndType(openingUri, type);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.file_toast_open_file_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOperationComplete(String msgCode) {
        // This code leaves the selection and list state as they are. Every other code exits
        // selection mode, shows the add button again and collapses the expanded row.
        if (!TextUtils.equals(msgCode, "restore_share_complete")) {
            if (selectionManager.isSelectionMode()) {
                selectionManager.exitSelectionMode();
            }
            addButton.setVisibility(View.VISIBLE);
            adapter.closeExpanded(recyclerView);
        }
    }

    @Override
    public void showError(String err) {
        // A failure resets the screen: selection mode is left, the add button shown and any open
        // dialogs closed.
        if (selectionManager.isSelectionMode()) {
            selectionManager.exitSelectionMode();
        }
        addButton.setVisibility(View.VISIBLE);
        hideProgress();
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void openSelectFileActivity() {
        // Adding files happens in SelectFileActivity, started without asking for a result.
        startActivity(new Intent(getActivity(), SelectFileActivity.class));
    }

    /**
     * @return Whether finish the activity.
     */
    public boolean handleBackPressed() {
        // Leaving selection mode consumes the press and returns false; outside selection mode
        // nothing changes and true is returned.
        boolean finishActivity = true;
        if (selectionManager.isSelectionMode()) {
            finishActivity = false;
            selectionManager.exitSelectionMode();
            addButton.setVisibility(View.VISIBLE);
        }
        return finishActivity;
    }

    @Override
    public void onDetach() {
        // Releases the adapter and unsubscribes the presenter; dialogs that are showing are
        // dismissed and dropped, so a later attach builds new ones for the new activity.
        if (adapter != null) {
            adapter.release();
        }
        presenter.unsubscribe();
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDetach();
    }
}

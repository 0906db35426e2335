/*
 * Displays the saved notes and acts as the view for NotePresenter. onCreateView starts a load, and
 * each resulting list enters through setData. It is pushed into NotesAdapter and NotesCache, and
 * the row animations are chosen by comparing the old and new list sizes. A long press puts
 * SelectionManager into selection mode. Confirmed deletions go to the presenter, and the adapter
 * positions recorded beforehand are used to animate the rows out when the shorter list arrives.
 * Tapping a note hands it to NotesMainActivity and swaps in NotesEditFragment. Search results from
 * SearchView replace the adapter contents without touching the presenter.
 */
package com.alsatec.plugin.notes.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.plugin.notes.NotesMainActivity;
import com.alsatec.plugin.notes.R;
import com.alsatec.plugin.notes.adapter.NotesAdapter;
import com.alsatec.plugin.notes.data.Note;
import com.alsatec.plugin.notes.data.NotesCache;
import com.alsatec.plugin.notes.listener.ItemClickListener;
import com.alsatec.plugin.notes.presenter.NoteContract;
import com.alsatec.plugin.notes.presenter.NotePresenter;
import com.alsatec.plugin.notes.utils.AnalyticsUtils;
import com.alsatec.plugin.notes.utils.SelectionManager;
import com.alsatec.plugin.notes.utils.ShortcutUtils;
import com.alsatec.plugin.notes.view.SearchView;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;
import com.alsatec.tools_privacyspacy.recycler.animator.DecelerateItemAnimator;
import com.alsatec.tools_privacyspacy.recycler.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectUtils;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotesDisplayFragment extends Fragment implements View.OnClickListener, NotesMainActivity.BackPressListener, ItemClickListener, NoteContract.NoteView, SearchView.OnQueryListener {

    private NotePresenter presenter;
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    private SelectionManager selectionHelper;
    private FloatingActionButton addButton;
    private View bottomBar;
    private ImageView deleteButton;
    private View selectionTopBar;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView emptyView;
    /**
     * Adapter positions of the notes last collected by getSelectedNotes. They are kept until
     * showNotesList sees the list shrink, then used to animate those removals.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Adapter positions are shifted by this many rows relative to indexes into adapter.getNotes().
     * Adapter position 3 is note index 2, and a new first note is inserted at adapter position 1.
     */
    private int positionOffset = 1;
    private NotesAdapter adapter;
    private SearchView searchView;
    private RelativeLayout rootLayout;
    /**
     * Mirrors the search input's focus from onFocusChanged. It decides whether back closes the
     * search or finishes the activity, and whether results expand the search view.
     */
    private boolean searchMode;

    public static NotesDisplayFragment newInstance() {
        return new NotesDisplayFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("NotesDisplayFragment", "onCreate: ");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("NotesDisplayFragment", "onCreateView: ");
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.notes_display_fragment, container, false);
        activity = getActivity();
        // Pans the window instead of resizing it when the keyboard appears, so the list layout
        // keeps its size while searching.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Passes the application context, because NotesModelImpl keeps the first context in a
        // static instance. The view is made again after the editor is popped off the back stack;
        // the previous presenter's load is released first.
        if (presenter != null) {
            presenter.destroy();
        }
        presenter = new NotePresenter(activity.getApplicationContext(), this);
        // Results reach setData from a main-thread callback after the debounce, by which time
        // initViews below has created the adapter that showNotesList uses.
        presenter.loadPrivacyNotes();
        initViews(rootLayout);
        // Uses the window token of searchView, so it has to follow initViews, which creates
        // searchView.
        hideKeyboard();
        // Must run after initViews, because every themed view and the adapter are assigned there.
        applyTheme();
        return rootLayout;
    }

    private void initViews(View view) {
        addButton = (FloatingActionButton) view.findViewById(R.id.fab_add);
        addButton.setOnClickListener(this);
        emptyView = (TextView) view.findViewById(R.id.empty_view);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.fragment_privacy_notes_title);
        toolbarTitle.setOnClickListener(this);
        toolbar.inflateMenu(R.menu.notes_pop);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);

        bottomBar = view.findViewById(R.id.privacy_file_bottom);
        deleteButton = (ImageView) view.findViewById(R.id.select_bottom_delete);
        deleteButton.setOnClickListener(this);
        selectionTopBar = view.findViewById(R.id.selection_mode_top_bar);
        selectionHelper = new SelectionManager(selectionTopBar);
        selectionHelper.setClickListeners(this);
        selectionHelper.setToolbar(toolbar);
        selectionHelper.setBottomBar(bottomBar);
        ((NotesMainActivity) activity).setBackPressListener(this);
        initRecyclerView(view);
    }

    private void initRecyclerView(View view) {
        // Created before the adapter so that showNotesList can later install it as the list's
        // header row.
        searchView = new SearchView(activity);
        searchView.setOnQueryListener(this);
        adapter = new NotesAdapter(activity);
        adapter.setItemClickListener(this);
        adapter.setSelectionManager(selectionHelper);
        // The adapter and the SelectionManager reference each other, so selection changes can
        // redraw rows and rows can query their selected state.
        selectionHelper.setAdapter(adapter);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        int spaceInPixels = getResources().getDimensionPixelSize(R.dimen.notes_list_space);
        recyclerView.setItemAnimator(new DecelerateItemAnimator(new DecelerateInterpolator()));
        // Adds the configured dimension as top spacing to every row except the first; see
        // SpaceItemDecoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(spaceInPixels));
        RecyclerViewHelper.configure(recyclerView, 0);
    }

    @Override
    public void onBack() {
        if (selectionHelper.isSelectionMode()) {
            exitSelectionMode();
        } else {
            closeSearchOrActivity();
        }
    }

    /**
     * Each color is applied only when the theme supplies one, so a missing entry leaves the
     * layout's default color.
     */
    public void applyTheme() {
    //root
    ThemeColor rootBgColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.ACTIVITY_CARD_BG_COLOR);
        if(rootBgColor!=null){
            rootLayout.setBackgroundColor(rootBgColor.getColor());
        }
    //toolbars
    ThemeColor toolbarColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.TOOLBAR_BG_COLOR);
        if(toolbarColor!=null){
            StatusBarUtils.setStatusBarColor(getActivity(),toolbarColor.getColor());
            toolbar.setBackgroundColor(toolbarColor.getColor());
            selectionTopBar.setBackgroundColor(toolbarColor.getColor());
        }
    //float_button_layout
    ThemeColor floatLayoutColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.FLOAT_LAYOUT_BG_COLOR);
        if(floatLayoutColor!=null){
            bottomBar.setBackgroundColor(floatLayoutColor.getColor());
        }
    //float_button_icon_color
    ThemeColor floatIconColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.FLOAT_LAYOUT_ICON_COLOR);
        if(floatIconColor!=null){
            deleteButton.setColorFilter(floatIconColor.getColor());
        }
    //select_fab
    ThemeColor selectFab = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.WIDGET_COLOR);
        if(selectFab!=null){
            addButton.setBackgroundTintList(ColorStateList.valueOf(selectFab.getColor()));
        }
    //empty_view_text
    ThemeColor emptyTextColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.EMPTY_TEXT_COLOR);
        if(emptyTextColor!=null){
            emptyView.setTextColor(emptyTextColor.getColor());
        }

    //edge_effect
    final ThemeColor edgeEffectColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.EDGE_EFFECT_COLOR);
        if(edgeEffectColor!=null){
            // The edge glow color is reapplied on every scroll-state change, not once.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    EdgeEffectUtils.setEdgeEffectColor(NotesDisplayFragment.this.recyclerView, edgeEffectColor.getColor());
                }
            });
        }
        //search_view
        searchView.applyTheme();
        // Guards the refresh in case this is called before initRecyclerView has created the
        // adapter.
        if (adapter != null) {
            adapter.refreshColors();
        }
    }

    /**
     * Completion messages from load and delete are ignored, so nothing is shown when a delete
     * finishes.
     */
    @Override
    public void onComplete(String s) {

    }

    /**
     * Error messages are ignored as well; on a load failure the presenter also sends
     * setData(null), which shows the empty state.
     */
    @Override
    public void onError(String s) {

    }

    @Override
    public void setData(List<Note> notesList) {
        showNotesList(notesList);
        NotesCache.getInstance().setNotes(notesList);
    }

    private void showNotesList(List<Note> notes) {
        // Lists can arrive after the fragment has left its activity, or before onCreateView has
        // set activity; both cases are dropped.
        if (activity == null || !isAdded()) {
            return;
        }
        // This is the adapter's size before the new list is set, so the branches below compare old
        // and new sizes.
        int lastSize = adapter.getNotes().size();
        int currentSize = (notes != null) ? notes.size() : 0;

        // Compares the new list with the adapter's current notes. Example: 3 before and 5 now
        // means 2 rows are announced as inserted at positionOffset, where the newest notes sort.
        if (currentSize > 0) {
            adapter.addHeader(searchView);
            adapter.setNotes(notes);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (lastSize < currentSize) {
                recyclerView.smoothScrollToPosition(0);
                adapter.notifyItemRangeInserted(positionOffset, currentSize - lastSize);
            } else if (lastSize > currentSize) {
                removeSelectedItems();
            } else {
                // Same size means notes were edited rather than added or removed. With 4 notes,
                // positions 1 to 4 are redrawn in place.
                adapter.notifyItemRangeChanged(positionOffset, currentSize);
            }
        } else {
            // A null or empty list hides the list and shows the empty text with the default icon,
            // tinted when the theme has an empty-icon color.
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.privacy_notes_empty_text));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_notes_default);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ThemeColor emptyIconColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.EMPTY_ICON_COLOR);
            if(emptyIconColor!=null) {
                drawable.setColorFilter(emptyIconColor.getColor(), PorterDuff.Mode.SRC_IN);
            }
            emptyView.setCompoundDrawables(null, drawable, null, null);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Search matches replace the adapter's notes wholesale and redraw every row. The presenter and
     * NotesCache are not updated.
     */
    private void showQueryResults(List<Note> notes) {
        int currentSize = (notes != null) ? notes.size() : 0;
        Log.d("NotesDisplayFragment", "showQueryNotesList: currentSize=" + currentSize);

        adapter.setNotes(notes);
        if (currentSize > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            // With results, the search view stays expanded while the input has focus and collapses
            // otherwise.
            if (searchMode) {
                searchView.expandSearch();
            } else {
                searchView.collapseSearch();
            }
        } else if (emptyView.getVisibility() == View.GONE) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.search_notes_result_empt));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_notes_no_search_results);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ThemeColor emptyIconColor = ThemeManager.getInstance(getContext()).getThemeColor(ColorType.EMPTY_ICON_COLOR);
            if(emptyIconColor!=null) {
                drawable.setColorFilter(emptyIconColor.getColor(), PorterDuff.Mode.SRC_IN);
            }
            emptyView.setCompoundDrawables(null, drawable, null, null);
            adapter.notifyDataSetChanged();
            searchView.expandSearch();
        }
    }

    /**
     * Gives every row except the one at adapter position 0 a top gap of spacing pixels; with
     * spacing 8 the first row sits flush and each later row gets 8 px above it.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) != 0)
                outRect.top = spacing;
        }
    }

    /**
     * Positions are sorted descending so that each notifyItemRemoved leaves the positions still to
     * be removed unshifted: [2, 5, 3] is sent as 5, 3, 2. With no recorded positions, such as when
     * the list shrank for another reason, the whole list is redrawn.
     */
    private void removeSelectedItems() {
        if (selectedPositions.isEmpty()) {
            adapter.notifyDataSetChanged();
        } else {
            Collections.sort(selectedPositions);
            Collections.reverse(selectedPositions);
            for (Integer position : selectedPositions) {
                adapter.notifyItemRemoved(position);
            }
            selectedPositions.clear();
        }
    }

    /**
     * Creates the home-screen shortcut only when ShortcutUtils reports that none exists. Any
     * exception is logged and swallowed so the menu action cannot crash the screen.
     */
    private void addShortcut() {
        try {
            String shortcutName = this.getString(R.string.notes_shortcut_name);
            int shortcutResId = R.mipmap.notes;
            if (!ShortcutUtils.shortcutExists(getActivity(), "com.alsatec.privatesystem", "shutcut_editnote")) {

                ShortcutUtils.createShortcut(activity, shortcutName, shortcutResId);
            }
        } catch (Exception e) {
            Log.d("xxx", "addPhotoShortcut Exception " + e);
            e.printStackTrace();
        }
    }

    /**
     * The item is not inspected, so every toolbar menu entry logs the shortcut event to both
     * analytics loggers and adds the shortcut.
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
                AnalyticsUtils.logEvent(getContext(),"notes_add_shotcut","mode","notes_shotcut");
                AnalyticsEventLogger.logEvent(getContext(),"notes_add_shotcut","mode","notes_shotcut");
                NotesDisplayFragment.this.addShortcut();
            return true;
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fab_add) {
            AnalyticsUtils.logEvent(getContext(),"notes_write","button_enter","main_button");
            AnalyticsEventLogger.logEvent(getContext(),"notes_write","button_enter","main_button");
            openNewNoteEditor(true);
        } else if (id == R.id.selection_cancel) {
            exitSelectionMode();
        } else if (id == R.id.selection_select_all) {
            selectionHelper.toggleSelectAll();
        } else if (id == R.id.select_bottom_delete) {
            // getSelectedNotes also records the selected adapter positions, which later animate
            // the removals.
            confirmDelete(getSelectedNotes());
        } else if (id == R.id.toolbar_title) {
            closeSearchOrActivity();
        }
    }

    /**
     * Tapping the toolbar title follows the same path as back outside selection mode: an active
     * search is closed first, otherwise the activity finishes.
     */
    private void closeSearchOrActivity() {
        hideKeyboard();
        if (searchMode) {
            searchView.clearInputFocus();
            searchView.collapseSearch();
        } else {
            activity.finish();
        }
    }
    /**
     * Outside selection mode this does nothing; otherwise it also restores the add button and
     * unmasks the search header hidden by onItemLongClick.
     */
    public void exitSelectionMode() {
        if (selectionHelper.isSelectionMode()) {
            selectionHelper.exitSelectionMode();
            searchView.setSearchMaskVisible(false);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns each selected adapter position into a note index by subtracting positionOffset, so
     * position 1 is the first note. The previous record is cleared first, so only the current
     * selection is remembered.
     */
    private ArrayList<Note> getSelectedNotes() {
        selectedPositions.clear();
        ArrayList<Note> selectedNotes = new ArrayList<>();
        for (Integer position : selectionHelper.getSelectedPositions()) {
            selectedNotes.add(adapter.getNotes().get(position - positionOffset));
            selectedPositions.add(position);
        }
        return selectedNotes;
    }
    /**
     * The screen leaves selection mode and clears the search before the asynchronous delete
     * starts. The shorter list later reaches setData, where showNotesList animates the removal.
     */
    private void deleteSelectedNotes(final List<Note> selectedItems) {
        if (selectedItems.size() <= 0) {
            Toast.makeText(getActivity(), getString(R.string.notes_toast_no_item_selected), Toast.LENGTH_SHORT).show();
        } else {
            selectionHelper.exitSelectionMode();
            searchView.clearText();
            searchView.setSearchMaskVisible(false);
            presenter.deleteNotes(selectedItems);
            addButton.setVisibility(View.VISIBLE);
        }
    }
    private void confirmDelete(final List<Note> selectedItems) {
        // Only an empty selection is rejected here; any other list goes through the confirmation
        // dialog, and only OK calls deleteSelectedNotes.
        if (selectedItems != null && selectedItems.size() <= 0) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.notes_toast_no_item_selected), Toast.LENGTH_SHORT).show();
        } else {
            showConfirmDialog(getString(R.string.notes_dialog_msg_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                        deleteSelectedNotes(selectedItems);
                    }
                }
            });
        }
    }

    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener) {
        // Not cancelable, so the dialog closes only through a button. Cancel has no listener and
        // just dismisses it.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null).create().show();
    }

    /**
     * Calls NotesMainActivity.resetMode before replacing this fragment with a fresh
     * NotesEditFragment. With addToBackStack, back returns here and onCreateView builds a new
     * presenter and load.
     */
    private void openNewNoteEditor(boolean addToBackStack) {
        ((NotesMainActivity) activity).resetMode();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.notes_main_activity, NotesEditFragment.newInstance());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * The chosen note is handed over through NotesMainActivity.showNote, not fragment arguments.
     * It takes the adapter position and the note at position - positionOffset, so position 1
     * passes the first note.
     */
    private void openNoteEditor(int position, boolean addToBackStack) {
        ((NotesMainActivity) activity).showNote(position, adapter.getNotes().get(position - positionOffset));
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.notes_main_activity, NotesEditFragment.newInstance());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * Flips the tapped row between selected and not selected in SelectionManager.
     */
    protected void toggleSelection(int position) {
        if (selectionHelper.isSelected(position)) {
            selectionHelper.deselect(position);
        } else {
            selectionHelper.select(position);
        }

        // An empty selection has left selection mode (SelectionManager.deselect): the add button
        // comes back and the search header is unmasked.
        if (selectionHelper.getSelectedPositions().isEmpty()) {
            addButton.setVisibility(View.VISIBLE);
            searchView.setSearchMaskVisible(false);
        }

    }

    /**
     * Hides the soft keyboard using the search view's window token, so searchView must already
     * exist.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    //=========item click==========//
    @Override
    public void onItemClick(View view, int position) {
        Log.d("NotesDisplayFragment", "onItemClick: position=" + position);
        if (selectionHelper.isSelectionMode()) {
            toggleSelection(position);
        } else {
            openNoteEditor(position, true);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (!selectionHelper.isSelectionMode()) {
            selectionHelper.enterSelectionMode(position);
            searchView.setSearchMaskVisible(true);
            addButton.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    @Override
    public void onMatchesFound(List<Note> notes) {
        showQueryResults(notes);
    }

    @Override
    public void onFocusChanged(boolean focus) {
        this.searchMode = focus;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page-view tracking, paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("NoteDisplayFragmentScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NoteDisplayFragmentScreen");
    }
}

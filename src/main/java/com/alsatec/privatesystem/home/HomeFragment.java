/*
 * Shows the home list: a RecyclerView fed by HomeItemAdapter, whose plugin entries and optional
 * home message come from HomePresenter through the HomeContract.HomeView callbacks. onCreate
 * builds the presenter, onCreateView wires up the list and asks for data, and each onResume
 * reloads the message, registers for EventBus if needed and refreshes theme colors. ProgressEvent
 * posts drive one reused LoadingDialog and, on completion, refresh the media items in the list.
 */
package com.alsatec.privatesystem.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.util.ProgressEvent;
import com.alsatec.tools.home.msg.HomeMsg;
import com.alsatec.tools.theme.ColorType;
import com.alsatec.tools.theme.ThemeColor;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.recycler.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements HomeContract.HomeView {

    private RecyclerView recyclerView;

    private HomeItemAdapter adapter;
    LoadingDialog progressDialog;
    private HomePresenter presenter;

    /**
     * Cached theme colors. A null toolbar color makes the first refreshColors load both.
     */
    private ThemeColor toolbarBgColor;
    private ThemeColor edgeEffectColor;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before onCreateView calls loadData on it.
        presenter = new HomePresenter(this, HomeDataProvider.getInstance(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_home, container, false);
        adapter = new HomeItemAdapter(getChildFragmentManager());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The item_divid dimension, in pixels, sets the spacing between list items.
        int halfPadding = (int) getResources().getDimension(R.dimen.item_divid);
        recyclerView.addItemDecoration(new HomeItemAdapter.SpaceItemDecoration(halfPadding));
        presenter.loadData();
        RecyclerViewHelper.configure(recyclerView, 0);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.loadHomeMsg();
        }
        // Registration is checked first because onResume runs many times while onDetach
        // unregisters only once. Events can therefore still arrive while the fragment is paused.
        registerEventBus();
        hideProgress();
        refreshColors();
        refreshView();
    }

    private void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        hideProgress();
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void showHomeMsg(HomeMsg homeMsg) {
        // A null message removes the message entry from the adapter.
        if (homeMsg != null) {
            adapter.addHomeMsg(homeMsg);
        } else {
            adapter.removeHomeMsg();
        }
    }

    @Override
    public void showPlugins(List<PluginItem> pluginItems) {
        if (adapter != null) {
            adapter.updatePlugins(pluginItems);
        }
    }

    @Override
    public void refreshView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshColors() {
        ThemeManager themeManager = ThemeManager.getInstance(getContext());
        // Only the cached toolbar color is checked for change, and the edge effect color is
        // reloaded along with it.
        if (toolbarBgColor == null || themeManager.isColorChanged(toolbarBgColor)) {
            toolbarBgColor = themeManager.getThemeColor(ColorType.TOOLBAR_BG_COLOR);
            edgeEffectColor = themeManager.getThemeColor(ColorType.EDGE_EFFECT_COLOR);
            refreshView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onStop();
    }

    @Override
    public boolean isViewActive() {
        // Reports active whatever the lifecycle state.
        return true;
    }

    private void showProgress(int total, String message) {
        // Show requests that arrive while the fragment is not resumed are dropped. One dialog
        // instance is reused, and its total and message are updated on each show.
        if (isResumed()) {
            hideProgress();
            if (progressDialog == null) {
                // The total passed to the constructor is set again through setTotal just below.
                progressDialog = new LoadingDialog(getActivity(), total);
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setTotal(total);
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void updateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.refresh();
        }
    }

    /**
     * Runs on the main thread whatever thread posts, since it touches the dialog and the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressEvent progressEvent) {

        String event = progressEvent.type;

        // TextUtils.equals accepts null, so an event with no type matches no branch and is
        // ignored.
        if (TextUtils.equals(event, "show_progress")) {
            showProgress(progressEvent.count, progressEvent.message);
        } else if (TextUtils.equals(event, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(event, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(event, "show_complete")) {
            hideProgress();
            if (adapter !=null){
                adapter.refreshMediaItems();
            }
        }else if (TextUtils.equals(event, "show_error")) {
            hideProgress();
            if (progressEvent.message != null) {
                // Only this one error text gets a toast. Other errors just close the dialog.
                if (progressEvent.message.contains("Error access SD card, permission denied")) {
                    Toast.makeText(getActivity(), R.string.msg_sdcard_no_permission, Toast.LENGTH_LONG).show();
                }
            }
        } else if (TextUtils.equals(event, "update_home_msg")) {
            if (presenter != null) {
                presenter.loadHomeMsg();
            }
        }
    }

}

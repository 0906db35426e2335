/*
 * A settings screen that changes the icon and entry the app shows on the home screen. A switch,
 * saved as "enable_app_magic", shows or hides a three-column grid of choices. Picking a choice
 * enables exactly one of six launcher components and disables the rest, stores the id, shows a
 * toast naming the choice and kills the home apps' background processes so they reload the icon.
 * Turning the switch off falls back to the default component and stores -1 as the grid selection.
 * A first-run guide dialog opens while its flag is still true.
 */
package com.alsatec.privatesystem.setting;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.setting.magic.MagicActivity1;
import com.alsatec.privatesystem.setting.magic.MagicActivity2;
import com.alsatec.privatesystem.setting.magic.MagicActivity3;
import com.alsatec.privatesystem.setting.magic.MagicActivity4;
import com.alsatec.privatesystem.setting.magic.MagicActivity5;
import com.alsatec.privatesystem.setting.magic.MagicActivityDefault;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.privatesystem.widget.GuidePage;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectUtils;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MagicFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MagicAppAdapter.OnMagicSelectedListener {

    private RecyclerView recyclerView;
    private PackageManager packageManager;
    /**
     * Read once when the view is created, and used only for the switch's starting state and the
     * grid's visibility.
     */
    private boolean enabled;
    private MagicAppAdapter adapter;
    private Context context;
    private View topBar;
    private LinearLayout rootLayout;
    private LinearLayout appListTitle;
    private TextView appTitle;
    private TextView appName;

    public MagicFragment() {

    }

    public static MagicFragment newInstance() {
        MagicFragment fragment = new MagicFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_magic, container, false);
        // The host activity serves as the context for preferences, the package manager and the
        // theme.
        context = getActivity();
        packageManager = context.getPackageManager();
        // Must be loaded before initViews, which sets the switch from it.
        enabled = getActivity().getSharedPreferences("PrivateSystemPrefs", Context.MODE_PRIVATE).getBoolean("enable_app_magic", false);
        initViews(rootView);
        applyTheme();
        showGuideIfFirstRun();
        return rootView;
    }

    public void showGuideIfFirstRun() {
        SharedPreferences sp = getActivity().getSharedPreferences("magic_guide", Context.MODE_PRIVATE);
        boolean firstRun = sp.getBoolean("first_run", true);
        // The tag lookup stops a second guide from stacking when the view is rebuilt and the
        // fragment manager has already restored the dialog. The first_run flag is never changed
        // here.
        if (firstRun && getFragmentManager().findFragmentByTag("magicGuide") == null) {
            GuidePage guidePage = GuidePage.newInstance();
            guidePage.setShowsDialog(true);
            // Not cancelable, so back presses and outside taps do not close the guide.
            guidePage.setCancelable(false);
            guidePage.show(getFragmentManager(), "magicGuide");
        }
    }

    private void initViews(View rootView) {
        rootLayout = (LinearLayout) rootView.findViewById(R.id.magic_rootlayout);
        appListTitle = (LinearLayout) rootView.findViewById(R.id.magic_app_list_title);
        appTitle = (TextView) rootView.findViewById(R.id.magic_app_title);
        appName = (TextView) rootView.findViewById(R.id.magic_app_name);

        TextView title = (TextView) rootView.findViewById(R.id.toolbar_title);
        title.setText(R.string.setting_magic);
        title.setOnClickListener(this);

        // Three columns, so the six choices form two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        adapter = new MagicAppAdapter(getActivity());
        adapter.setOnMagicSelectedListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.magic_app_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);

        Switch magicSwitch = (Switch) rootView.findViewById(R.id.magic_app_switch);
        // The listener is attached before setChecked. When the stored value is true, setChecked
        // fires onCheckedChanged once, which rewrites the same preference and shows the grid. When
        // it is false, the switch is already unchecked and no callback fires.
        magicSwitch.setOnCheckedChangeListener(this);
        magicSwitch.setChecked(enabled);
        // INVISIBLE, unlike GONE, keeps the grid's space in the layout.
        recyclerView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        topBar = rootView.findViewById(R.id.top_bar);
    }

    private void applyTheme() {
        final ThemeColors theme = ThemeManager.getThemeColors(context);
        int statusBarColor = theme.getPrimaryColor();
        StatusBarUtils.setStatusBarColor(getActivity(), statusBarColor);
        topBar.setBackgroundColor(statusBarColor);
        rootLayout.setBackgroundColor(theme.getBackgroundColor());
        appListTitle.setBackgroundColor(theme.getBackgroundColor());
        recyclerView.setBackgroundColor(theme.getBackgroundColor());
        appTitle.setTextColor(theme.getTextColor());
        appName.setTextColor(theme.getSecondaryTextColor());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The edge colour is applied again on every scroll-state change and targets the
                // fragment's own list field.
                EdgeEffectUtils.setEdgeEffectColor(MagicFragment.this.recyclerView, theme.getEdgeEffectColor());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_title:
                // The toolbar title works as a back control: it closes the host activity.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("MagicFragment", "onCheckedChanged: value:" + isChecked);
        SharedPreferences sp = getActivity().getSharedPreferences("PrivateSystemPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("enable_app_magic", isChecked);
        edit.commit();
        if (isChecked) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            // When the switch is turned off, this resets to the default component, which also
            // shows a toast, kills the launchers and logs an event. Then -1 is stored so the
            // adapter marks nothing at its next bind.
            setMagicIcon(0);
            adapter.saveSelection(context, -1);
        }
    }

    @Override
    public void onMagicSelected(int magicId) {
        setMagicIcon(magicId);
    }

    /**
     * For magicId 2, for example, MagicActivity2 is enabled while the default and activities 1, 3,
     * 4 and 5 are disabled, so one id enables one component. DONT_KILL_APP keeps this app's
     * process alive while its components change.
     */
    private void setMagicIcon(int magicId) {
        Log.d("MagicFragment", "magicAppIconName: magicId:" + magicId);
        packageManager.setComponentEnabledSetting(new ComponentName(context, MagicActivityDefault.class), magicId == 0 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(new ComponentName(context, MagicActivity1.class), magicId == 1 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(new ComponentName(context, MagicActivity2.class), magicId == 2 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(new ComponentName(context, MagicActivity3.class), magicId == 3 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(new ComponentName(context, MagicActivity4.class), magicId == 4 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(new ComponentName(context, MagicActivity5.class), magicId == 5 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // The id is stored under "magicId" in the separate "theme" preferences, not with the
        // adapter's grid position in "PrivateSystemPrefs".
        SharedPreferences sp = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("magicId", magicId);
        edit.commit();

        showMagicToast(magicId);

        // Runs after the component switches, so the restarted launchers read the new enabled
        // state.
        restartLauncher();

        EventLogger.logEvent(getContext(), "flank_magic", "magic_id", String.valueOf(magicId));
        AnalyticsEventLogger.logEvent(getContext(), "flank_magic", "magic_id", String.valueOf(magicId));
    }

    private void showMagicToast(int magicId) {
        Resources resources = getResources();
        // The array is indexed by magicId, so it needs an entry for each of the six ids. Id 0 uses
        // the default-toast wording and the other ids use the selection wording.
        String[] magicAppNames = resources.getStringArray(R.array.magic_selection_app_name);
        if (magicId == 0) {
            String magicDefaultToast = resources.getString(R.string.magic_default_toast, magicAppNames[magicId]);
            // Uses the application context, so the toast does not hold on to the activity.
            Toast.makeText(getActivity().getApplicationContext(), magicDefaultToast, Toast.LENGTH_SHORT).show();
        } else {
            String magicToast = resources.getString(R.string.magic_selecttion_toast, magicAppNames[magicId]);
            Toast.makeText(getActivity().getApplicationContext(), magicToast, Toast.LENGTH_SHORT).show();
        }
    }

    private void restartLauncher() {
        // Finds every activity that answers the home intent, meaning the installed launchers, and
        // asks the system to kill their background processes. A launcher running in the foreground
        // is not a background process and keeps running.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

        // Kill every home app so the launcher reloads the changed icon
        for (ResolveInfo resolveInfo : resolveInfoList) {
            // Entries with no activityInfo have no package to kill and are skipped.
            if (resolveInfo.activityInfo != null) {
                Log.d("MagicFragment", "updateLauncher: packageName:" + resolveInfo.activityInfo.packageName);
                activityManager.killBackgroundProcesses(resolveInfo.activityInfo.packageName);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page-duration tracking under the same screen name that onPause ends, so each
        // visit is counted as one paired span.
        MobclickAgent.onPageStart("MagicFragmentScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MagicFragmentScreen");
    }
}

/*
 * Shows the launchable apps with a lock toggle on each, saves each toggle to the lock content
 * provider, and keeps the on/off switch and the relock delay in the "AppLockPrefs" preferences. On
 * create, the views and a blocking loading indicator are set up, the preferences are read, and a
 * background task rebuilds the list: lock rows from the provider, then home-screen packages, then
 * filtered and sorted launcher entries. After that the adapter is filled and handler message 1
 * dismisses the indicator. Toggles come in through onCheckChanged and reach saveCheckState on the
 * main thread via handler message 2, which writes the provider and keeps lockedCount in step. The
 * lock service is started when the Home key closes system dialogs and again on destroy, in both
 * cases only while locking is enabled.
 */
package com.alsatec.privatesystem.applock.ui;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.data.LockableApp;
import com.alsatec.privatesystem.applock.data.LockProvider;
import com.alsatec.privatesystem.applock.service.LockModeManager;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.plugin.notes.utils.AnalyticsUtils;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsHelper;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectUtils;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.widget.LoadingIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AppLockActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "AppLockActivity";
	private LoadingIndicator loadingView;
	private ListView listView;
	private Button protectButton;
	private ImageView moreIcon;
	private AppLockAdapter mAdapter;
	private ContentResolver resolver;
	private Context context;
	private int unlockMode;
	
	/**
	 * Labels for the relock-delay dialog; the row index maps to the stored values 0, 1, 3 and 15
	 * in createLockTimeDialog and lockTimeListener.
	 */
	String[] lockTimeOptions;
	
	// Lock time
	private int lockTime = 0;
	
	/**
	 * Mirrors "enable_app_lock". It is set to true only by enableAppLock, and it decides
	 * protect-button visibility, which menu is inflated, and whether the lock service is started.
	 */
	private boolean lockEnabled;
	
	/**
	 * Package name to cached provider row (id, state, priority). It is filled by loadLockInfo and
	 * replaced on each toggle, so it matches what was last written.
	 */
	private ArrayMap<String, LockEntry> lockInfoMap = new ArrayMap<>();

    /**
     * These packages are left out of the lockable list, together with home apps, plugin packages
     * and this app itself.
     */
    private List<String> systemPackages = Arrays.asList(
            "com.android.settings", "com.android.deskclock"
    );

	/**
	 * Filled by loadHomeApps and read by loadLauncherApps, so it must be loaded first.
	 */
	private ArrayList<String> homePackages = new ArrayList<>();

	/**
	 * The list handed to the adapter; positions carried by CheckMessage index into this list.
	 */
	private ArrayList<LockableApp> appInfos = new ArrayList<>();

	/**
	 * Number of listed entries whose state is above zero. Enabling protection is refused while it
	 * is zero.
	 */
	private int lockedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appmanager_applock_activity);
		context = this;
		resolver = context.getContentResolver();
		initViews();
		readPrefs();
		// Loading runs asynchronously, so the rest of onCreate continues while the list is still
		// empty.
		loadAppList();
		lockTimeOptions = getResources().getStringArray(R.array.applock_lock_time);
		// Listens for system-dialog closes; a "reason" extra of "homekey" starts the lock service
		// as the user leaves with Home.
		IntentFilter screenIntentFilter = new IntentFilter();
		screenIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(screenReceiver, screenIntentFilter);
		// When protection is already on, usage access is checked again on every launch; if it is
		// missing, the dialog either opens settings or closes this screen.
		if (lockEnabled) {
			checkUsagePermission();
		}
	}
	
	/**
	 * Access is inferred from whether usage records from time zero up to now come back. An empty
	 * or null result reads as no permission, including on a device that has no usage history yet.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean hasUsageStatsPermission() {
		long endTime = System.currentTimeMillis();
		UsageStatsManager usageStatsManager = (UsageStatsManager) getApplicationContext().
				getSystemService(Context.USAGE_STATS_SERVICE);
		List<UsageStats> lists = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, endTime);
		if (lists == null || lists.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns true before Lollipop. Otherwise it returns the current state at once, without
	 * waiting for the user. When access is missing, the dialog's positive button opens
	 * usage-access settings with request code 1, handled in onActivityResult, and cancel finishes
	 * the activity.
	 */
	private boolean checkUsagePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			boolean hasPermission = hasUsageStatsPermission();
			Log.d(TAG, "checkUsagePermission hasPermission: " + hasPermission);
			if (!hasPermission) {
				new AlertDialog.Builder(context)
						.setMessage(R.string.permission_tips)
						.setPositiveButton(R.string.permit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
								startActivityForResult(intent, 1);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Activity) context).finish();
							}
						})
						.create()
						.show();
			}
			return hasPermission;
		} else {
			return true;
		}
	}

	/**
	 * Result is true if any enabled accessibility service id starts with this app's package
	 * prefix. If no services are enabled at all, the stored "enable_accessibility" flag decides
	 * instead. Any exception leaves the initial true.
	 */
	private boolean isAccessibilityEnabled() {
		boolean accessEnable = true;
		try {
			AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			List<AccessibilityServiceInfo> services = am.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);
			Iterator<AccessibilityServiceInfo> iterator = services.iterator();
			if (iterator.hasNext()) {
				boolean found = false;
				while(iterator.hasNext()) {
					AccessibilityServiceInfo service = iterator.next();
					if (service.getId().startsWith("com.alsatec.privatesystem")) {
						found = true;
						break;
					}
				}
				accessEnable = found;
			} else {
				Log.d(TAG, "isAccessibilityEnabled: hasNext empty");
				accessEnable = context.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE)
						.getBoolean("enable_accessibility", false);
			}
		} catch (Exception e) {
			// keep the last known value
		}

        Log.d(TAG, "isAccessibilityEnabled: accessEnable:" + accessEnable);
		return accessEnable;
	}
	
	/**
	 * Offers to open the system accessibility settings; cancel does nothing. It always returns
	 * false, and the only caller ignores the value.
	 */
	private boolean showPowerSavingDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.applock_power_saving)
                .setMessage(R.string.applock_power_saving_tips)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
                .create()
                .show();
        return false;
    }

	@Override
	public void onResume() {
		super.onResume();
        // lockEnabled may have changed while the user was in settings (see onActivityResult), so
        // the button is refreshed on every resume.
        updateFirstEnterView();
		MobclickAgent.onResume(this);
		AnalyticsHelper.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		AnalyticsHelper.onPause(this);
	}

	private void readPrefs() {
		SharedPreferences shared = context.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
		this.lockEnabled = shared.getBoolean("enable_app_lock", false);
		// A default of 0 means no relock delay, which matches the first dialog row.
		this.lockTime = shared.getInt("lock_time", 0);
		unlockMode = LockModeManager.getInstance().getUnlockMode(context);
		Log.d(TAG, "readPrefs: mUnlockMode:" + unlockMode);
	}
	
	private void updateFirstEnterView() {
		Log.d(TAG, "updateFirstEnterView: mLockEnable:" + lockEnabled);
		if (lockEnabled) {
			protectButton.setVisibility(View.GONE);
		} else {
			protectButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The clicked position is shifted down by one before it reaches the adapter, so row 1
		// becomes index 0.
		int pos = position - 1;
		if (mAdapter != null) {
			mAdapter.toggleLock(pos, v);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before the default back handling finishes the activity, so the caller
		// always receives RESULT_OK.
		setBackResult();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Acts only while protection is off and at least one app is locked; otherwise a toast
			// is shown. If usage access is already granted, protection is enabled and the screen
			// closes. If not, the permission dialog takes over and onActivityResult finishes the
			// job.
			case R.id.open_protection:
				if (!lockEnabled) {
					if (lockedCount > 0) {
						if (checkUsagePermission()) {
							Log.d(TAG, "onClick: Open protection");
							enableAppLock();
							onBackPressed();
						}
					} else {
						Toast.makeText(context, R.string.not_pro_click_msg,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.toolbar_title:
				setBackResult();
				finish();
				break;
			case R.id.toolbar_take_media:
				showMoreMenu();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d(TAG, "onActivityResult requestCode: " + requestCode);
		switch (requestCode) {
			// Request 1 comes back from usage-access settings. Protection is turned on only if
			// access is now granted; the screen stays open and onResume then hides the protect
			// button.
			case 1:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (hasUsageStatsPermission()) {
						enableAppLock();
					}
				}
				break;
		}
	}
	
	private void enableAppLock() {
		Log.d(TAG, "enableAppLock: ");
		SharedPreferences shared = getSharedPreferences(
				"AppLockPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("enable_app_lock", true);
		// commit writes synchronously, so the flag is stored before lockEnabled changes and the
		// service can be started.
		editor.commit();
		lockEnabled = true;
		AnalyticsUtils.logEvent(getApplicationContext(), "app_lock_openProtection", "mode", String.valueOf(lockEnabled));
		AnalyticsEventLogger.logEvent(getApplicationContext(), "app_lock_openProtection", "mode", String.valueOf(lockEnabled));
	}
	
	private void setBackResult() {
		Log.d(TAG, "setBackResult: ");
		setResult(Activity.RESULT_OK);
	}
	
	private void showMoreMenu() {
		final PopupMenu popupMenu = new PopupMenu(context, moreIcon);//初始化 menu
		// While protection is on but this app's accessibility service is not found, the alternate
		// menu resource is used. The listener below handles the items of both menus.
		if (lockEnabled && !isAccessibilityEnabled()) {
			popupMenu.inflate(R.menu.lockactivity_more_options);//修改加载的 menu 类型
		} else {
			popupMenu.inflate(R.menu.lockactivity_options);//修改加载的 menu 类型
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menu_set_lock_time:
						createLockTimeDialog().show();
						break;
					case R.id.menu_power_save_mode:
						showPowerSavingDialog();
						break;
				}
				// Returning false leaves any further default menu handling in place.
				return false;
			}
		});
		popupMenu.show();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "AppLockActivity onStart:");
		if (this.listView != null) {
			// Scrolls back to the first row each time the screen becomes visible.
			this.listView.setSelection(0);
		}
		invalidateOptionsMenu();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "AppLockActivity onStop:");
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "AppLockActivity onDestroy mLockEnable:" + lockEnabled);
		// Cached data is cleared and the receiver unregistered before startLockService, so the
		// lock service is started whenever the screen goes away with protection on.
		clearData();
		unregisterReceiver(screenReceiver);
		startLockService();
		super.onDestroy();
	}
	
	/**
	 * Resets all derived state so that a reload does not append duplicates. lockedCount returns to
	 * zero so the recount made while loading starts fresh. It is also called on the worker thread
	 * by LoadDataTask.
	 */
	private void clearData() {
		if (lockInfoMap != null) {
			lockInfoMap.clear();
		}
		if (appInfos != null) {
			appInfos.clear();
		}
		if (homePackages != null) {
			homePackages.clear();
		}
        if (homePackages != null) {
            homePackages.clear();
        }
		lockedCount = 0;
	}

	private void loadAppList() {
		new LoadDataTask().execute();
	}

	private void initViews() {
		ThemeColors themeColors = ThemeManager.getThemeColors(this);

		Toolbar topBar = (Toolbar) findViewById(R.id.top_bar);
		TextView textView = (TextView) findViewById(R.id.toolbar_title);
		int toolbarColor = themeColors.getPrimaryColor();
		StatusBarUtils.setStatusBarColor(this, toolbarColor);
		topBar.setBackgroundColor(toolbarColor);
		textView.setText(R.string.applock);
		textView.setOnClickListener(this);
		moreIcon = (ImageView) findViewById(R.id.toolbar_take_media);
		moreIcon.setImageResource(R.drawable.ic_more_normal);
		moreIcon.setVisibility(View.VISIBLE);
		moreIcon.setOnClickListener(this);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(themeColors.getBackgroundColor());
		listView.setDivider(new ColorDrawable(themeColors.getDividerColor()));
		listView.setDividerHeight(1);
		this.mAdapter = new AppLockAdapter(this);
		listView.setAdapter(this.mAdapter);

		initScrollListener();

		protectButton = (Button) findViewById(R.id.open_protection);
		protectButton.setOnClickListener(this);

		// The indicator cannot be cancelled; it stays up until handler message 1 after loading.
		loadingView = new LoadingIndicator(this);
		loadingView.setCancelable(false);
		loadingView.show();
	}

	private void initScrollListener() {
		final ThemeColors themeColors = ThemeManager.getThemeColors(this);
		// The theme's edge-effect color is reapplied on every scroll-state change.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(TAG, "onScrollStateChanged: themeData.getEdgeEffectColor()=" + themeColors.getEdgeEffectColor());
				EdgeEffectUtils.setEdgeEffectColor(listView, themeColors.getEdgeEffectColor());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Heavy queries run in doInBackground on a worker thread; the lists filled there are handed to
	 * the adapter in onPostExecute on the main thread.
	 */
	private final class LoadDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(Void apps) {
			onLoadFinished(apps);
		}

		/**
		 * Order matters: lock rows and home packages must be loaded before launcher entries, which
		 * look up both.
		 */
		protected Void loadInBackground(Void... params) {
			// Reload the lock info and homeApps, launch apps.
			clearData();
			loadLockInfo();
			loadHomeApps();
			loadLauncherApps();
			return null;
		}

		protected void onLoadFinished(Void apps) {
			super.onPostExecute(apps);
			// The adapter is filled first, then message 1 hides the loading indicator.
			updateAdapter(true);

			Message message = handler.obtainMessage(1);
			handler.sendMessage(message);
		}
	}

	private void updateAdapter(boolean loaded) {
		if (loaded) {
			mAdapter.setApps(appInfos);
		} else {
			// Passing false gives the adapter an empty list instead of appInfos.
			mAdapter.setApps(new ArrayList<LockableApp>());
		}
	}

	/**
	 * One map entry per provider row, keyed by the "appname" column; a later row with the same
	 * name overwrites an earlier one. The id is read as an int and widened to long.
	 */
	private void loadLockInfo() {
		Cursor infoCursor = resolver.query(LockProvider.CONTENT_URI, null, null, null, null);
		if (infoCursor != null && infoCursor.getCount() > 0) {
			while (infoCursor.moveToNext()) {
				long infoId = infoCursor.getInt(
						infoCursor.getColumnIndex("_id"));
				String packageName = infoCursor.getString(
						infoCursor.getColumnIndex("appname"));
				int state = infoCursor.getInt(
						infoCursor.getColumnIndex("state"));
				int priority = infoCursor.getInt(
						infoCursor.getColumnIndex("priority"));
				lockInfoMap.put(packageName, new LockEntry(infoId, state, priority));
			}
		}
		if (infoCursor != null) {
			infoCursor.close();
		}
	}

	/**
	 * Collects every package that answers the HOME intent, so launchers are kept off the lockable
	 * list.
	 */
	private void loadHomeApps() {
		PackageManager mPackageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfos = mPackageManager.queryIntentActivities(intent, 0);
		if (resolveInfos != null && !resolveInfos.isEmpty()) {
			for (ResolveInfo resolveInfo : resolveInfos) {
				homePackages.add(resolveInfo.activityInfo.packageName);
			}
		} else {
			Log.e(TAG, "ErrnoException load home activity is null");
		}
	}
	
	/**
	 * Creates one entry per launcher activity, so a package with two launcher activities appears
	 * twice; saveCheckState keeps such duplicates in step. Packages without a provider row get
	 * infoId -1, state 0 and priority 0.
	 */
	private void loadLauncherApps() {
		PackageManager mPackageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> launcherApps = mPackageManager.queryIntentActivities(intent, 0);
		if (launcherApps != null && !launcherApps.isEmpty()) {
			for (ResolveInfo launcherApp : launcherApps) {
				final String packageName = launcherApp.activityInfo.packageName;
				if (packageName == null
						|| systemPackages.contains(packageName)
						|| homePackages.contains(packageName)
						|| packageName.startsWith("com.alsatec.plugin")
						|| packageName.equals(context.getPackageName())) {
					continue;
				}
				final LockableApp app = new LockableApp();
				app.setPackageName(packageName);
				app.setLabel(launcherApp.
						loadLabel(mPackageManager).toString());
				app.setIcon(launcherApp.loadIcon(mPackageManager));
				long infoId;
				int state = 0;
				int priority = 0;
				if (lockInfoMap.containsKey(packageName)) {
					state = lockInfoMap.get(packageName).getState();
					infoId = lockInfoMap.get(packageName).getId();
					priority = lockInfoMap.get(packageName).getPriority();
				} else {
					infoId = -1;
				}
				// A stored state above zero means locked. For example, a row with state 1 is shown
				// checked and adds one to lockedCount.
				app.setLocked(state > 0);
				app.setInfoId(infoId);
				app.setPriority(priority);
				if (state > 0) {
					lockedCount ++;
				}
				appInfos.add(app);
			}
			Log.d(TAG, "queryFilterAppInfo lockedCount:" + lockedCount);

			Log.d(TAG, "Collections.sort list size:" + appInfos.size());
			Collections.sort(appInfos, new AppInfoComparator());
		} else {
			Log.e(TAG, "ErrnoException load launcher activity is null");
		}
	}
	
	/**
	 * Orders locked apps first, then higher priority first, then label ascending. Example: locked
	 * A against unlocked B gives 0 - 1 = -1, so A comes first. Two unlocked apps with priorities 2
	 * and 5 give 5 - 2 = 3, so the priority-5 app comes first.
	 */
	public class AppInfoComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			LockableApp appInfo1 = (LockableApp) object1;
			LockableApp appInfo2 = (LockableApp) object2;
			return compareItems(appInfo1, appInfo2);
		}
		
		public final int compareItems(LockableApp item1, LockableApp item2) {
			int cmp = (item2.isLocked() ? 1 : 0) - (item1.isLocked() ? 1 : 0);
			if (cmp == 0) {
				if (item2.getPriority() - item1.getPriority() == 0) {
					cmp = item1.getLabel().compareTo(item2.getLabel());
				} else {
					cmp = item2.getPriority() - item1.getPriority();
				}
			}
			return cmp;
		}
	}
	
	/**
	 * Upserts by package name: the first matching row has its state updated through its id URI;
	 * otherwise a new row with state and name is inserted. Either way the row id is returned.
	 */
	private long updateAppLockDb(String packageName, int state) {
		String where = "appname=?";
		long infoId;
		Cursor infoCursor = resolver.query(LockProvider.CONTENT_URI, null, where, new String[]{packageName}, null);
		if (infoCursor != null && infoCursor.getCount() > 0) {
			infoCursor.moveToFirst();
			infoId = infoCursor.getInt(
					infoCursor.getColumnIndex("_id"));
			Log.d(TAG, "updateAppLockDB update id:" + String.valueOf(infoId));
			ContentValues values = new ContentValues();
			values.put("state", state);
			Uri rowUri = ContentUris.withAppendedId(LockProvider.CONTENT_URI, infoId);
			resolver.update(rowUri, values, null, null);
		} else {
			ContentValues values = new ContentValues();
			values.put("state", state);
			values.put("appname", packageName);
			Uri insertUri = resolver.insert(LockProvider.CONTENT_URI, values);
			infoId = ContentUris.parseId(insertUri);
			Log.d(TAG, "updateAppLockDB insert id:" + String.valueOf(infoId));
		}
		return infoId;
	}
	
	/**
	 * Runs on the main thread through handler message 2. The message position indexes appInfos,
	 * and the state stored is 1 for checked and 0 for unchecked.
	 */
	private void saveCheckState(CheckMessage checkMessage) {
		if (checkMessage != null) {
			LockableApp info = appInfos.get(checkMessage.getPosition());
			info.setLocked(checkMessage.isChecked());
			Log.d(TAG, "saveOnClick info pkg:" + info.getPackageName() + " state" + info.isLocked() + " infoId:" + info.getInfoId());
			int state = checkMessage.isChecked() ? 1 : 0;
			long infoId = updateAppLockDb(info.getPackageName(), state);
			// The two-argument LockEntry sets priority to 0 in the cached entry.
			lockInfoMap.put(info.getPackageName(), new LockEntry(infoId, state));
			// lockedCount moves by one per toggle, in step with the per-row count made while loading.
			if (checkMessage.isChecked()) {
				lockedCount ++;
			} else {
				lockedCount --;
			}
			AnalyticsUtils.logEvent(getApplicationContext(), "app_lock_addapp", "modify_mode", String.valueOf(state)
					, "package_name", info.getPackageName());
			AnalyticsEventLogger.logEvent(getApplicationContext(), "app_lock_addapp", "modify_mode", String.valueOf(state)
					, "package_name", info.getPackageName());

			// Other entries with the same package are flipped to match the toggled one. The
			// adapter is refreshed only when at least one entry actually changed.
			if (mAdapter != null) {
				boolean hasDuplicate = false;
				for (int i=0; i<appInfos.size(); i++) {
					if (appInfos.get(i).getPackageName().equals(info.getPackageName())) {
						Log.d(TAG, "check duplicate package: " + appInfos.get(i).getPackageName() + " lock:" + appInfos.get(i).isLocked());
						if (appInfos.get(i).isLocked() != info.isLocked()) {
							appInfos.get(i).setLocked(info.isLocked());
							hasDuplicate = true;
						}
					}
				}
				Log.d(TAG, "check duplicate package, hasDuplicate: " + hasDuplicate);
				if (hasDuplicate) {
					mAdapter.setApps(appInfos);
				}
			}
		}
	}
	
	public void onCheckChanged(int position, boolean isChecked) {
		Log.d(TAG, "saveOnClick postion--ischeck:" + position + "--" + isChecked);
		// A toggle still queued and not yet handled is dropped, so only the newest queued one is
		// saved.
		handler.removeMessages(2);
		Message checkMsg = handler.obtainMessage(2);
		checkMsg.obj = new CheckMessage(position, isChecked);
		handler.sendMessage(checkMsg);
	}

	/**
	 * In-memory copy of one provider row.
	 */
	private static class LockEntry {
		private long id;
		private int state;
		private int priority = 0;
		public LockEntry(long id, int state, int priority) {
			this.id = id;
			this.state = state;
			this.priority = priority;
		}
		public LockEntry(long id, int state) {
			this(id, state, 0);
		}
		public long getId() {
			return id;
		}
		public int getState() {
			return state;
		}
		public int getPriority() {
			return priority;
		}
	}
	
	/**
	 * Payload of handler message 2: list position and new checked state.
	 */
	private class CheckMessage {
		private int position;
		private boolean checked;
		public CheckMessage(int position, boolean checked) {
			this.position = position;
			this.checked = checked;
		}
		public int getPosition() {
			return position;
		}
		public boolean isChecked() {
			return checked;
		}
	}
	
	/**
	 * Main-thread dispatcher: 1 dismisses the loading indicator, 2 saves a toggle, 3 re-checks
	 * usage access.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (loadingView != null && loadingView.isShowing()) {
						loadingView.dismiss();
					}
					break;
				case 2:
					CheckMessage checkMessage = (CheckMessage) msg.obj;
					saveCheckState(checkMessage);
					break;
				case 3:
					checkUsagePermission();
					break;
			}
		}
	};
	
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive: " + action);
			// The action is compared against the constant it was registered for; only the
			// "homekey" reason starts the service.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if (reason != null && reason.equals("homekey")) {
					startLockService();
				}
			}
		}
	};
	
	/**
	 * Maps the stored value to a dialog row: 1 to row 1, 3 to row 2, 15 to row 3, and anything
	 * else, including 0, to row 0.
	 */
	private Dialog createLockTimeDialog() {
		int selected = 0;
		switch (lockTime) {
			case 1:
				selected = 1;
				break;
			case 3:
				selected = 2;
				break;
			case 15:
				selected = 3;
				break;
		}
		return new AlertDialog.Builder(context)
				.setTitle(R.string.lock_time_dialog_title)
				.setSingleChoiceItems(lockTimeOptions, selected, lockTimeListener)
				.create();
	}
	
	/**
	 * A value of 0 only shows a toast. Any other value shows it in a toast and starts the lock
	 * service with the value in the "latertime" extra.
	 */
	private void startLaterLock() {
		if (this.lockTime == 0) {
			Toast.makeText(this.context, this.getResources().getString(R.string.lock_time_toast1), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this.context, this.getResources().getString(R.string.lock_time_toast2,this.lockTime), Toast.LENGTH_SHORT).show();
			Log.d(TAG, "AppLockActivity startLaterLockService");
			Intent intent = new Intent();
			intent.setAction("com.alsatec.privatesystem.APP_LOCK_BOOT_SERVICE");
			intent.setPackage("com.alsatec.privatesystem");
			intent.putExtra("latertime", this.lockTime);
			intent.putExtra("packagename", "applock");
			intent.putExtra("isfromboot", false);
			this.startService(intent);
		}
	}

	/**
	 * Does nothing while protection is off. The explicit package lets the service be started
	 * through an implicit action.
	 */
	private void startLockService() {
		if (this.lockEnabled) {
			Intent intent = new Intent();
			intent.setAction("com.alsatec.privatesystem.APP_LOCK_BOOT_SERVICE");
			intent.setPackage("com.alsatec.privatesystem");
			intent.putExtra("packagename", "applock");
			intent.putExtra("isfromboot", false);
			context.startService(intent);
		}
	}
	
	/**
	 * Inverse of createLockTimeDialog's mapping. Example: choosing row 2 stores 3 under
	 * "lock_time", and reopening the dialog preselects row 2. The value is committed before the
	 * dialog is dismissed and startLaterLock is called.
	 */
	final DialogInterface.OnClickListener lockTimeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case 1:
					lockTime = 1;
					break;
				case 2:
					lockTime = 3;
					break;
				case 3:
					lockTime = 15;
					break;
				default:
					lockTime = 0;
					break;
			}
			AnalyticsUtils.logEvent(getApplicationContext(), "app_lock_time", "UnlockTime", String.valueOf(lockTime));
			AnalyticsEventLogger.logEvent(getApplicationContext(), "app_lock_time", "UnlockTime", String.valueOf(lockTime));
			SharedPreferences shared = getSharedPreferences(
					"AppLockPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt("lock_time", lockTime);
			editor.commit();
			dialog.dismiss();
			startLaterLock();
		}
	};
}

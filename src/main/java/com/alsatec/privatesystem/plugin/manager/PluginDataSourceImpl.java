/*
 * Keeps a plugin catalog in a SQLite table reached through StorIO and merges it with the server
 * list and with what the package manager reports on the device. fetchRemotePlugins downloads the
 * list, turns each entry into a PluginItem, marks its install state and local version, and writes
 * it to the table. loadAllPluginsAsync then reads the table, and classifyPlugins splits the rows
 * into the in-memory installed and uninstalled lists. One instance per process holds those lists
 * and the new-plugin flag, so all callers share them.
 */
package com.alsatec.privatesystem.plugin.manager;

import rx.Observable;
import rx.functions.Func1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResult;
import com.pushtorefresh.storio.sqlite.operations.put.PutResult;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.dao.PluginDbUpgrader;
import com.alsatec.privatesystem.dao.PluginItemDao;
import com.alsatec.privatesystem.plugin.store.PluginActionsConverter;
import com.alsatec.privatesystem.plugin.store.PluginDescribeConverter;
import com.alsatec.privatesystem.plugin.store.PluginIconConverter;
import com.alsatec.privatesystem.plugin.utils.PluginNetApi;
import com.alsatec.privatesystem.plugin.utils.PluginNetBean;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.data.device.DeviceInfoProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginDataSourceImpl implements PluginContracts.PluginDataSource {

    /**
     * Filled only by classifyPlugins, which clears and refills them; the getters hand out these
     * same list objects, so callers see each later split.
     */
    private final ArrayList<PluginItem> installedPlugins;
    private final ArrayList<PluginItem> uninstalledPlugins;

    private PackageManager packageManager;
    /**
     * Set by refreshPluginStates when a server plugin has no stored row, and it stays set until
     * resetNewPluginFlag.
     */
    private boolean newPluginFound = false;
    /**
     * The constructor replaces both server fields and channelInfo with values from string
     * resources.
     */
    private String releaseServerUrl = "http://release.example:8080/";
    private String testServerUrl = "http://test.example:8080/";
    private String channelInfo;


    private PluginDbUpgrader databaseHelper;
    private StorIOSQLite dataStore;
    private Context context;


    private static PluginDataSourceImpl instance;

    private PluginDataSourceImpl(Context appContext) {
        context = appContext;
        // The database path is the storage root that StorageUtils reports plus a fixed file name.
        databaseHelper = new PluginDbUpgrader(appContext, StorageUtils.getRootPath() + "/plugin_manager.db", null);
        installedPlugins = new ArrayList<>();
        uninstalledPlugins = new ArrayList<>();
        // Every get, put and delete of a PluginItem goes through the resolvers registered here.
        dataStore = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(databaseHelper)
                .addTypeMapping(PluginItem.class, SQLiteTypeMapping.<PluginItem>builder()
                        .putResolver(new PluginDescribeConverter())
                        .getResolver(new PluginIconConverter())
                        .deleteResolver(new PluginActionsConverter())
                        .build())
                .build();

        packageManager = appContext.getPackageManager();
        releaseServerUrl = appContext.getString(R.string.plugin_server_release_url);
        testServerUrl = appContext.getString(R.string.plugin_server_test_url);
        channelInfo = appContext.getString(R.string.plugin_channel_info);
    }

    /**
     * Stores the application context, not the caller's, and is synchronized so two threads cannot
     * build two instances.
     */
    public static synchronized PluginDataSourceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new PluginDataSourceImpl(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Observable<List<PluginItem>> fetchRemotePlugins() {
        final Map<String, Object> params = new HashMap<>();
        // The device info is serialized once, when the chain is built, not on each emission.
        params.put("head_info", new Gson().toJson(DeviceInfoProvider.getHeadInfo(context)));
        // starts from the release server address, downloads the plugin list and stores it
        return Observable.just(releaseServerUrl)
                .map(new Func1<String, List<PluginNetBean>>() {
                    @Override
                    public List<PluginNetBean> call(String serverAddress) {
                        Log.d("PluginDataSource", "plugin server address " + serverAddress);
                        // This call runs on the scheduler the subscriber chooses;
                        // PluginRefreshController subscribes on the io scheduler.
                        return PluginNetApi.getPluginNetBeans(serverAddress, params);
                    }
                })
                .map(new Func1<List<PluginNetBean>, List<PluginItem>>() {
                    @Override
                    public List<PluginItem> call(List<PluginNetBean> serverPlugins) {
                        return toPluginItems(serverPlugins);
                    }
                })
                .map(new Func1<List<PluginItem>, List<PluginItem>>() {
                    @Override
                    public List<PluginItem> call(List<PluginItem> plugins) {
                        // Each downloaded item is written to the table inside the chain, before
                        // the list reaches onNext, so the caller can ignore the emitted list.
                        refreshPluginStates(plugins);
                        return plugins;
                    }
                });
    }

    /**
     * Copies the server fields one to one and drops entries with a null or empty package name,
     * since the package name is the key for finding stored rows. For example, three beans, one
     * with an empty name, yield two items.
     */
    private List<PluginItem> toPluginItems(List<PluginNetBean> serverPlugins) {
        List<PluginItem> pluginItems = new ArrayList<>();
        for (PluginNetBean plugin : serverPlugins) {
            PluginItem pluginItem = new PluginItem();
            pluginItem.setTitle(plugin.title);
            pluginItem.setDescribe(plugin.describes);
            pluginItem.setIconPath(plugin.icon);
            pluginItem.setPosterPath(plugin.poster);
            pluginItem.setPackageName(plugin.packagename);
            pluginItem.setLauncherActivity(plugin.launcheractivity);
            pluginItem.setVersion(plugin.version);
            pluginItem.setActions(plugin.actions);
            pluginItem.setPluginType(plugin.type);
            pluginItem.setJsonToView(plugin.jsontoview);
            pluginItem.setDownloadUrl(plugin.downloadurl);
            pluginItem.setDownloadType(plugin.downloadtype);
            if (!TextUtils.isEmpty(pluginItem.getPackageName())) {
                pluginItems.add(pluginItem);
            }
        }
        return pluginItems;
    }

    /**
     * @param onlinePlugins from server
     */
    @Override
    public void refreshPluginStates(List<PluginItem> onlinePlugins) {
        // Writes every server item back, new or known. A known one first takes the stored row's
        // id; an unknown one raises newPluginFound.
        for (PluginItem serverPlugin : onlinePlugins) {
            fillLocalInfo(serverPlugin);
            PluginItem localPlugin = queryPluginItem(serverPlugin.getPackageName());
            if (localPlugin != null) {
                serverPlugin.setId(localPlugin.getId());
            } else {
                newPluginFound = true;
            }
            addOrUpdateDatabase(serverPlugin);
        }
    }

    private void fillLocalInfo(PluginItem serverPlugin) {
        // The number of activities in the plugin's package that answer this intent becomes the
        // install state. It is zero when nothing matches; two matches store 2, which
        // classifyPlugins and the "> 0" query both treat as installed.
        Intent mainIntent = new Intent("action.intent.DEFAULT");
        String packageName = serverPlugin.getPackageName();
        mainIntent.setPackage(packageName);
        List<ResolveInfo> infos = packageManager.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
        serverPlugin.setInstallState(infos.size());
        if (!infos.isEmpty()) {
            // When the plugin is installed, the label the device shows for the first matching
            // activity replaces the server title.
            String appName = infos.get(0).loadLabel(packageManager).toString();
            serverPlugin.setTitle(appName);
        }
        serverPlugin.setLocalVersion(getLocalVersionCode(context, serverPlugin.getPackageName()));
    }

    @Override
    public boolean hasNewPlugins() {
        return newPluginFound;
    }

    @Override
    public void resetNewPluginFlag() {
        newPluginFound = false;
    }

    @Override
    public List<PluginItem> getAllPluginItems() {
        // Blocking read of the whole table. A failed query is logged and yields an empty list, so
        // callers such as isPluginListEmpty can call isEmpty on the result.
        List<PluginItem> plugins = null;
        try {
            Query query = Query.builder()
                    .table("PLUGIN_ITEM")
                    .build();

            plugins = dataStore.get()
                    .listOfObjects(PluginItem.class)
                    .withQuery(query)
                    .prepare()
                    .executeAsBlocking();
        } catch (Exception e) {
            Log.d("PluginDataSource", "getAllPluginItems" + e.getLocalizedMessage());
            plugins = new ArrayList<>();
        }
        return plugins;
    }

    /**
     * Unlike getAllPluginItems, this returns a StorIO observable that emits the table now and
     * again after each change made through this store. It does not complete by itself, so
     * subscribers have to unsubscribe.
     */
    @Override
    public Observable<List<PluginItem>> loadAllPluginsAsync() {
        Query query = Query.builder()
                .table("PLUGIN_ITEM")
                .build();
        return dataStore.get()
                .listOfObjects(PluginItem.class)
                .withQuery(query)
                .prepare()
                .asRxObservable();
    }

    /**
     * Synchronized so two splits cannot interleave their clear and add steps on the shared lists.
     */
    @Override
    public synchronized void classifyPlugins(List<PluginItem> pluginItems) {
        installedPlugins.clear();
        uninstalledPlugins.clear();
        for (PluginItem pluginItem : pluginItems) {
            // A row with no package name cannot be matched to a server plugin or a device package.
            // It is left out of both lists and removed from the table if it has an id.
            if (TextUtils.isEmpty(pluginItem.getPackageName())) {
                if (pluginItem.getId() != null) {
                    removeFromDatabase(pluginItem);
                }
                continue;
            }
            // Same rule as the "> 0" filter in loadInstalledPluginsAsync: any positive activity
            // count, or the 1 set by markInstalled, counts as installed.
            if (pluginItem.getInstallState() > 0) {
                installedPlugins.add(pluginItem);
            } else {
                uninstalledPlugins.add(pluginItem);
            }
        }
    }

    @Override
    public Observable<List<PluginItem>> loadInstalledPluginsAsync() {
        // Filters on the install state column in SQL, so only installed rows reach subscribers.
        // Like loadAllPluginsAsync, it emits again when the table changes.
        Query query = Query.builder()
                .table("PLUGIN_ITEM")
                .where(PluginItemDao.Properties.InstallState.columnName + " > 0")
                .build();
        return dataStore.get()
                .listOfObjects(PluginItem.class)
                .withQuery(query)
                .prepare()
                .asRxObservable();
    }

    /**
     * Returns the shared list itself, not a copy; it is empty until classifyPlugins has run.
     */
    @Override
    public ArrayList<PluginItem> getInstalledPlugins() {
        return installedPlugins;
    }

    @Override
    public ArrayList<PluginItem> getUninstalledPlugins() {
        return uninstalledPlugins;
    }

    /**
     * Asks the table, not the in-memory list, for rows whose install state is exactly 0. If the
     * query throws, isEmpty keeps its starting value of true and the method reports false.
     */
    @Override
    public boolean hasUninstalledPlugins() {
        boolean isEmpty = true;
        try {
            Query query = Query.builder()
                    .table("PLUGIN_ITEM")
                    .where(PluginItemDao.Properties.InstallState.columnName + " = 0")
                    .build();
            isEmpty = dataStore.get().listOfObjects(PluginItem.class).withQuery(query).prepare().executeAsBlocking().isEmpty();
        } catch (Exception ignored) {

        }
        return !isEmpty;
    }

    /**
     * Returns false when no stored row has this package name; otherwise returns the result of
     * markInstalled's write.
     */
    public boolean markInstalledByPackage(String packageName) {
        PluginItem pluginItem = queryPluginItem(packageName);
        if (pluginItem != null) {
            return markInstalled(pluginItem);
        }
        return false;
    }

    public boolean markInstalled(PluginItem pluginItem) {
        // A fixed state of 1 is used instead of an activity count; any value above zero passes the
        // installed checks.
        pluginItem.setInstallState(1);
        pluginItem.setLocalVersion(getLocalVersionCode(context, pluginItem.getPackageName()));
        return addOrUpdateDatabase(pluginItem);
    }


    /**
     * Writes one item through the PluginItem put resolver. The result is true only when StorIO
     * reports an insert or an update; any exception is logged, not rethrown, and gives false.
     */
    private boolean addOrUpdateDatabase(PluginItem pluginItem) {
        boolean result = false;
        Log.d("PluginDataSource", "addOrUpdateDatabase = " + pluginItem);
        try {
            PutResult put = dataStore.put()
                    .object(pluginItem)
                    .prepare()
                    .executeAsBlocking();
            Log.d("PluginDataSource", "addOrUpdateDatabase = " + put);
            if (put.wasInserted() || put.wasUpdated()) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("PluginDataSource", "addOrUpdateDatabase " + e.getLocalizedMessage());
        }
        return result;
    }


    public boolean markUninstalledByPackage(String packageName) {
        PluginItem pluginItem = queryPluginItem(packageName);
        if (pluginItem != null) {
            return markUninstalled(pluginItem);
        }
        return false;
    }

    /**
     * State 0 and local version 0 put the row in the set that hasUninstalledPlugins counts and
     * that classifyPlugins files as uninstalled.
     */
    public boolean markUninstalled(PluginItem pluginItem) {
        pluginItem.setInstallState(0);
        pluginItem.setLocalVersion(0);
        return addOrUpdateDatabase(pluginItem);
    }


    /**
     * The result is true only when the delete removed at least one row; errors are logged and give
     * false.
     */
    public boolean removeFromDatabase(PluginItem pluginItem) {
        boolean result = false;
        try {
            Log.d("PluginDataSource", "removeFromDataBase start " + pluginItem);
            DeleteResult remove = dataStore.delete()
                    .object(pluginItem)
                    .prepare()
                    .executeAsBlocking();

            Log.d("PluginDataSource", "removeFromDataBase = " + remove.numberOfRowsDeleted());
            if (remove.numberOfRowsDeleted() > 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("PluginDataSource", "removeFromDatabase " + e.getLocalizedMessage());
        }
        return result;
    }


    /**
     * Looks the row up by package name with a bound argument. It returns null when no row matches
     * or the query throws, and callers read null as "not stored".
     */
    private PluginItem queryPluginItem(String pluginPackageName) {
        PluginItem localPlugin = null;
        try {
            Query query = Query.builder().table("PLUGIN_ITEM").where(PluginItemDao.Properties.PackageName.columnName + " = ? ").whereArgs(new Object[]{pluginPackageName}).build();

            localPlugin = dataStore.get()
                    .object(PluginItem.class)
                    .withQuery(query)
                    .prepare()
                    .executeAsBlocking();
        } catch (Exception e) {
            Log.d("PluginDataSource", "queryPlginItem " + e.getLocalizedMessage());
        }
        return localPlugin;
    }


    /**
     * Reads versionCode from the package manager; if the package info cannot be read, the error is
     * logged and 1 is returned.
     */
    public static int getLocalVersionCode(Context context, String pluginPackageName) {
        PackageInfo packageInfo = getPackageInfo(context, pluginPackageName);
        return packageInfo == null ? 1 : packageInfo.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context, String pluginPackageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pluginPackageName, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PluginDataSource", "getPackageInfo error " + e.getLocalizedMessage());
        }
        return packageInfo;
    }
}

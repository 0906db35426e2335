/*
 * Shared base for the plugin list tabs. Subclasses supply a title resource and reuse helpers that
 * launch an installed plugin, check installation through the package manager, open a store page,
 * start an APK download and show a loading indicator created on first use. Fetches go through the
 * PluginRefreshController singleton, and results reach subclasses through their own listener
 * callbacks.
 */
package com.alsatec.privatesystem.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.plugin.manager.PluginRefreshController;
import com.alsatec.privatesystem.plugin.utils.PluginNetApi;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsEventLogger;
import com.alsatec.tools_privacyspacy.utils.ActivityUtils;
import com.alsatec.tools_privacyspacy.widget.LoadingIndicator;

import java.io.File;

public abstract class BasePluginFragment extends Fragment {
    /**
     * Created on the first showLoading call and reused afterwards; it stays null until then, which
     * hideLoading tolerates.
     */
    protected LoadingIndicator loadingView;

    /**
     * Converts a value in density-independent pixels to pixels.
     *
     * @param value value in device-independent pixels
     * @return value in pixels
     */
    public int dpToPx(float value) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (value * scale + 0.5f);
    }

    public abstract int getTitleRes();

    protected void openPlugin(PluginItem pluginItem) {
        try {
            if (isPluginInstalled(getContext(), pluginItem.getPackageName())) {
                // Only the first comma-separated action is used, so actions "a,b" launch "a", and
                // the package restriction keeps the intent inside the plugin. A plugin that is not
                // installed is ignored, and any failure is only logged.
                Intent intent = new Intent(pluginItem.getActions().split(",")[0]);
                intent.setPackage(pluginItem.getPackageName());
                getContext().startActivity(intent);
                ActivityUtils.finishWithAnimation(getActivity());
            }
        } catch (Exception e) {
            Log.d("wxy", "openPlugin error " + e.getLocalizedMessage());
        }
    }

    protected boolean isPluginInstalled(Context context, String packageName) {
        // Any exception, not only a missing package, counts as not installed.
        boolean isInstalled = true;
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ignored) {
            isInstalled = false;
        } catch (Exception ignored) {
            isInstalled = false;
        }
        return isInstalled;
    }

    protected void showLoading() {
        if (loadingView == null) {
            loadingView = new LoadingIndicator(getContext());
        }
        loadingView.show();
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    protected void refreshPlugins() {
        PluginRefreshController.getInstance(getContext()).fetchRemotePlugins();
    }

    protected void openMarketPage(Context context, String packageName) {
        EventLogger.logEvent(context,
                "flank_plugin", "widget_choice", packageName);
        AnalyticsEventLogger.logEvent(context,
                "flank_plugin", "widget_choice", packageName);
        // Both analytics events are logged before the launch, so the choice is recorded even when
        // no store app handles the market URI and the exception is only logged.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.d("wxy", "openMarketPage error " + e.getLocalizedMessage());
        }
    }

    protected void downloadPlugin(PluginItem plugin) {
        String downloadUrl = plugin.getDownloadUrl();
        String filename = downloadUrl;
        // The file name is the text after the last slash, e.g. "files/x.apk" gives "x.apk". With
        // no slash, or only a leading one, the whole URL is kept as the name.
        int pos = filename.lastIndexOf('/');
        if (pos > 0) {
            filename = filename.substring(pos + 1);
        }
        String downloadDir = StorageUtils.getDownloadDir();
        String apkfile = downloadDir + File.separator + filename;
        PluginNetApi.downloadApk(getContext(), downloadUrl, filename, apkfile);
    }

}

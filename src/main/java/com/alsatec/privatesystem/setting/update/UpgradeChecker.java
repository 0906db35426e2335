/*
 * Checks Google Play for a newer release of this app and reports the result to one UpdateListener,
 * with helper dialogs for each outcome. checkUpdate first checks for a network, then runs a
 * CheckVersionTask that reads the version text from the app's store page in the background. On the
 * main thread that text is wrapped in an AppInfo and posted to a handler, which calls
 * doNormalUpdate. doNormalUpdate compares it with the installed version through hasNewVersion and
 * calls onNoUpdate, onUpdateFound or nothing, while an empty fetch calls onCheckFailed instead.
 * updateState is 3 while the update dialog is open and 0 otherwise; no update is reported while it
 * is nonzero.
 */
package com.alsatec.privatesystem.setting.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.tools_privacyspacy.data.update.AppInfo;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class UpgradeChecker {

    /**
     * Created lazily by getInstance and shared by all callers, together with its task, listener
     * and state.
     */
    private static UpgradeChecker instance = null;
    /**
     * Guards the replacement of checkTask inside checkUpdate.
     */
    private static Object instanceLock = new Object();

    private Context appContext;
    private String packageName;
    private String curVersionName = "";
    private int curVersionCode;

    private UpdateListener listener;
    private int updateState;


    private UpgradeChecker(Context context) {
        // The application context is kept because this singleton outlives any activity passed in.
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();

        // If the package info cannot be read, curVersionName stays empty and curVersionCode stays
        // 0.
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            curVersionName = pinfo.versionName;
            curVersionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("CheckVersionUpdate", "CheckUpdate, mCurVersionName:" + curVersionName);
    }

    /**
     * synchronized so concurrent first calls create only one instance. Later calls ignore their
     * context argument.
     */
    public static synchronized UpgradeChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeChecker(context);
        }
        return instance;
    }

    /**
     * Clearing the listener cancels any running check and resets updateState, so a later check can
     * report again. Setting a non-null listener leaves a running task alone.
     */
    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
        if (listener == null) {
            if (checkTask != null) {
                checkTask.cancel(true);
            }
            updateState = 0;
        }
    }

    /**
     * Created with no looper argument, so it handles messages on the thread that first builds the
     * instance; that thread must have a looper, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("CheckVersionUpdate", "handleMessage: msg.what:" + msg.what);
            switch (msg.what) {
                // 1000 is the only message used: it carries the AppInfo built from the store
                // version.
                case 1000:
                    doNormalUpdate((AppInfo) msg.obj, false);
                    break;
            }
        }
    };

    CheckVersionTask checkTask = null;

    /**
     * Returns true only when a new check was started. With no network it returns false and shows
     * an error dialog, but only if context is an Activity.
     */
    public boolean checkUpdate(Context context) {
        boolean ret = false;
        Log.d("CheckVersionUpdate", "check start");
        if (appContext != null) {
            synchronized (instanceLock) {
                // check network
                if (!isNetworkConnected(context)) {
                    showErrorDialog(context, context.getString(R.string.setting_feedback_network_error));
                } else {
                    // A check still running is cancelled before being replaced. A cancelled
                    // AsyncTask skips onPostExecute, so only the newest task delivers a result.
                    if (checkTask != null) {
                        checkTask.cancel(true);
                    }
                    checkTask = new CheckVersionTask();
                    checkTask.execute();
                    ret = true;
                }
            }
        }
        return ret;
    }

    private void doNormalUpdate(AppInfo newApp, boolean useApkUpdate) {
        Log.i("CheckVersionUpdate", "doNormalUpdate");

        // Drops any duplicate queued result so one check produces at most one callback.
        handler.removeMessages(1000);

        boolean bHasNew = hasNewVersion(newApp);
        if (!bHasNew) {
            // The handler always passes false, so onNoUpdate is sent whenever no newer version is
            // found.
            if (!useApkUpdate) {
                if (listener != null) {
                    listener.onNoUpdate();
                }
            }

            Log.w("CheckVersionUpdate", "doNormalUpdate, not found new version! ");
        } else if (updateState != 0) {
            Log.w("CheckVersionUpdate", "doNormalUpdate, state error! mUpdateState:" + updateState);
        } else if (listener != null) {
            listener.onUpdateFound(newApp);
            Log.d("CheckVersionUpdate", "mUpdateListener.onApkUpdate");
        } else {
            Log.w("CheckVersionUpdate", "doNormalUpdate, mUpdateListener null");
        }
    }


    public void showAlreadyLatest(Context context) {
        if (context instanceof Activity) {
            Toast.makeText(context, context.getResources().getString(R.string.setting_upgrade_already_lasted), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs an Activity context because AlertDialog needs a window; any other context shows
     * nothing. The title puts the new version name into a format string.
     */
    public void showUpdateDialog(Context context, AppInfo newApp) {
        if (context instanceof Activity) {
            final String text = newApp.getVersionName();
            final String diplayedText = context.getResources().getString(R.string.setting_upgrade_new_version, text);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(diplayedText);

            String desc = newApp.getDescription();
            if (desc != null && !desc.equals("")) {
                builder.setMessage(desc);
            }

            builder.setPositiveButton(R.string.setting_upgrade_btn_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // goto market, and see
                            if (appContext != null) {
                                try {
                                    Intent launchIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + packageName));
                                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                                    appContext.startActivity(launchIntent);
                                } catch (ActivityNotFoundException anfe) {
                                    Intent launchIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName +
                                                    "&hl=en"));
                                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    appContext.startActivity(launchIntent);
                                }
                                updateState = 0;
                            }
                        }
                    }
            );
            builder.setNegativeButton(R.string.setting_upgrade_btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // set state
                            updateState = 0;
                        }
                    }
            );
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    updateState = 0;
                }
            });
            builder.show();


            // Set after show(). The OK button, the cancel button and back-cancel each reset it to
            // 0, and until then doNormalUpdate withholds further updates.
            updateState = 3;
        }
    }

    /**
     * The dialog cannot be cancelled, so only the OK button closes it.
     */
    public void showErrorDialog(Context context, String msg) {
        if (context instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false).setMessage(msg).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }).create().show();
        }
    }


    /**
     * Fetches off the main thread and receives the result back on the main thread in
     * onPostExecute. The string parameters are passed along but never read.
     */
    public class CheckVersionTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchStoreVersion(params);
        }

        @Override
        protected void onPostExecute(String wholeVersionWithV) {
            handleVersionName(wholeVersionWithV);
        }

        /**
         * Requests the store page with a 3 second timeout. Returns the own text of the first
         * element marked as the software version, or an empty string if the request fails or no
         * such element exists.
         */
        protected String fetchStoreVersion(String... strings) {
            String newVersion = "";
            try {
                Element versionElement = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en")
                        .timeout(3000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get()
                        .select("div[itemprop=softwareVersion]").first();
                if (versionElement != null) {
                    newVersion = versionElement.ownText();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return newVersion;
        }


        protected void handleVersionName(String wholeVersionWithV) {
            // an empty version: the store page could not be fetched or showed none
            if (TextUtils.isEmpty(wholeVersionWithV)) {
                if (listener != null) {
                    listener.onCheckFailed();
                }
                return;
            }
            // Text that does not start with V or holds no digit is replaced by the installed
            // version name, which hasNewVersion then treats as no update. Example: V2.1 passes,
            // while 2.1 or Varies is replaced by curVersionName.
            if (wholeVersionWithV == null//null
                    || !wholeVersionWithV.startsWith("V")//not start with "V"
                    || !wholeVersionWithV.matches(".*\\d.*")) {//no number
                Log.e("CheckVersionUpdate", "Wrong VersionName: [" + wholeVersionWithV + "]");
                wholeVersionWithV = curVersionName;
            }
            Log.e("CheckVersionUpdate", "onPostExecute VersionName: " + wholeVersionWithV);
            AppInfo newApp = new AppInfo();
            newApp.setPackageName(appContext.getPackageName());
            newApp.setVersionName(wholeVersionWithV);
            // A code of -1 fails the positive-code test in hasNewVersion, so only the names are
            // compared.
            newApp.setVersionCode(-1);

            // Going through the handler removes any older queued result first, so only the newest
            // one is delivered.
            handler.removeMessages(1000);
            Message msg = new Message();
            msg.what = 1000;
            msg.obj = newApp;
            handler.sendMessage(msg);
        }
    }


    /**
     * @return true if is connected, false otherwise
     */
    private static boolean isNetworkConnected(Context context) {
        // Any network in the CONNECTED state counts. A missing service or an empty list means
        // offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
            if (infos != null && infos.length > 0) {
                for (NetworkInfo info : infos) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Returns true when the package names match and either the candidate's code is positive and
     * above the installed code, or its name is non-empty and differs from the installed name. The
     * two empty branches fall through to return true. Names are only tested for equality:
     * installed 1.2 against 1.3 or 1.1 gives true, and 1.2 against 1.2 gives false.
     */
    public boolean hasNewVersion(AppInfo app) {
        boolean bRet = true;
        if (appContext.getPackageName().equals(app.getPackageName())) {
            Log.i("CheckVersionUpdate", "hasNewVersion, mCurVersionCode:" + curVersionCode
                    + ", new:" + app.getVersionCode());
            Log.i("CheckVersionUpdate", "hasNewVersion, mCurVersionName:" + curVersionName
                    + ", new:" + app.getVersionName());
            if (app.getVersionCode() > 0 && curVersionCode < app.getVersionCode()) {
            } else if (app.getVersionName() != null && !app.getVersionName().equals("")
                    && !app.getVersionName().equals(curVersionName)) {
            } else {
                return false;
            }
        } else {
            Log.w("CheckVersionUpdate", "hasNewVersion error! packge name:" + app.getPackageName()
                    + ", my:" + appContext.getPackageName());
            bRet = false;
        }
        return bRet;
    }

    /**
     * onCheckFailed follows an empty fetch. onNoUpdate also follows when the page text was
     * rejected and replaced by the installed name.
     */
    public interface UpdateListener {
        public void onUpdateFound(AppInfo app);

        public void onNoUpdate();

        public void onCheckFailed();
    }
}

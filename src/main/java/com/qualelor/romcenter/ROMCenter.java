/*
 * Static client that collects device and app details, registers them with a server, then sends
 * update, flag, file, ad, splash ad, comment, feedback and crash requests through one shared
 * Volley queue. initROMCenter must run first: it creates the shared ROMCenterData, the queue and
 * the message handler, queues the registration and resends a stored crash report. The methods that
 * take an agent store it in a static field and queue a request built by VolleyURLBuilder. Apart
 * from feedback replies and flag-ex errors, each reply travels as a Message tagged with an ACTION
 * code to mHandler, which hands it to the agent and clears the field. The SharedPreferences file
 * "Report" holds the user id returned by registration and the crash flag and text.
 */
package com.qualelor.romcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.qualelor.android.rom.sdk.ClientInfo;
import com.qualelor.android.rom.sdk.bean.AdPlatform;
import com.qualelor.android.rom.sdk.bean.ApkFile;
import com.qualelor.android.rom.sdk.bean.SplashAd;
import com.qualelor.android.rom.sdk.bean.SystemFlag;
import com.qualelor.android.rom.sdk.bean.VersionUpgrade;
import com.qualelor.romcenter.utils.AdPlatformRequestAgent;
import com.qualelor.romcenter.utils.ApkFileRequestAgent;
import com.qualelor.romcenter.utils.ApkFlagExRequestAgent;
import com.qualelor.romcenter.utils.ApkFlagRequestAgent;
import com.qualelor.romcenter.utils.DeviceUtil;
import com.qualelor.romcenter.utils.FeedBackRequestAgent;
import com.qualelor.romcenter.utils.GlobalUtil;
import com.qualelor.romcenter.utils.ROMCenterLog;
import com.qualelor.romcenter.utils.SplashADRequestAgent;
import com.qualelor.romcenter.utils.SystemFlagRequestAgent;
import com.qualelor.romcenter.utils.UpdateRequestAgent;
import com.qualelor.romcenter.volley.GsonGetRequest;
import com.qualelor.romcenter.volley.GsonPostRequest;
import com.qualelor.romcenter.volley.VolleyURLBuilder;

import java.net.NetworkInterface;
import java.net.SocketException;

public class ROMCenter {

    /**
     * Log tag used by every log call in this class and in its inner agents.
     */
    private static String TAG = "ROMCenter";

    private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 10000 + 1;

    /**
     * Version label that is only written to the verbose log on each initROMCenter call, together
     * with ROMCENTER_MODIFY_DATE.
     */
    private static String ROMCENTER_VERSION = "V_1.1.3";
    private static String ROMCENTER_MODIFY_DATE = "2016.06.29";

    /**
     * Message codes sent as msg.what from the Volley listeners to mHandler. The switch in
     * initHandler dispatches on them, so each value must stay distinct; two equal case labels
     * would not compile. More codes are declared further down, next to mHandler.
     */
    private static final int ACTION_USER_UPDATE = 6;
    private static final int ACTION_SYSTEM_FLAG = 9;
    private static final int ACTION_USER_INFO = 1;
    private static final int ACTION_APK_FLAG = 7;
    private static final int ACTION_APK_FLAG_EX = 12;
    private static final int ACTION_USER_COMMENT = 3;
    private static final int ACTION_APK_FILE = 8;
    private static final int ACTION_USER_CRASH = 5;

    /**
     * Shared state set by initROMCenter: the context for preferences, resources and the package
     * manager, the collected device and app data that later requests read, and the single Volley
     * queue. The data object and the queue are created once and kept across later init calls,
     * while mContext is replaced on every call.
     */
    private static Context mContext;
    private static ROMCenterData mROMCenterData;
    private static RequestQueue mRequestQueue;

    /**
     * Values a caller passes as urlAddress to the initROMCenter overloads that take one; they go
     * straight to ClientInfo.setUrlAddress.
     */
    public static final int ROMCENTER_URL_TEST = 0;
    public static final int ROMCENTER_URL_INTERNAL = 1;
    public static final int ROMCENTER_URL_ABROAD = 2;
    public static final int ROMCENTER_URL_BLU = 3;

    /**
     * Drops only the context reference; the queue, the collected data and the handler stay.
     * Afterwards the methods guarded by mContext != null send nothing until initROMCenter runs
     * again. The methods without that guard, such as postUserCrash, postUserComment and
     * postApkFile, need the context and must not be called until then.
     */
    public static void memoryFree(){
        if(mContext != null){
            mContext = null;
        }
    }

    /**
     * Forwards the switch to ROMCenterLog, which the ROMCenterLog calls here go through; the plain
     * android.util.Log calls in the ad reports and feedback agent do not depend on it.
     */
    public static void setDebugOn(boolean on){
        ROMCenterLog.debugSwitch(on);
    }

    /**
     * Registers with no role id and leaves the server address as ClientInfo already has it. The
     * order matters: the data object and queue must exist before registerHQROMcenter fills and
     * uses them, and the handler is replaced before the registration request is queued so that its
     * reply has somewhere to go.
     */
    public static void initROMCenter(Context context, String appKey, String channelId) {
        // Created only on the first call, so values collected by an earlier init stay until
        // registration overwrites them.
        if (mROMCenterData == null)
            mROMCenterData = new ROMCenterData();
        mContext = context;
        // The queue is built once, with the first context passed in; later calls reuse it even if
        // their context differs.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(mContext);
        ROMCenterLog.v(TAG, "initROMCenter" + " ROMCENTER_VERSION:"
                + ROMCENTER_VERSION + "|ROMCENTER_MODIFY_DATE:"
                + ROMCENTER_MODIFY_DATE);

        initHandler();
        ROMCenterLog.v(TAG, "registerHQROMcenter");
        // Registration throws NameNotFoundException if getPackageInfo cannot find the app's own
        // package. The rest of registration is then skipped, but the stored crash report below is
        // still checked.
        try {
            registerHQROMcenter(appKey, null, channelId);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the preferences hold crashflag = true and a crash text, the text is sent now. The
        // ACTION_USER_CRASH handler clears the flag once the server answers, so a send that fails
        // is tried again on the next init.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "Report", Context.MODE_PRIVATE);
        Boolean mCrashflag = sharedPreferences.getBoolean("crashflag", false);
        ROMCenterLog.v(TAG, "mCrashflag =" + mCrashflag);
        if (mCrashflag) {
            String msg = sharedPreferences.getString("crash", null);
            ROMCenterLog.v(TAG, "mCrashflag msg=" + msg);
            // A set flag with no stored text sends nothing, and the flag stays set.
            if (msg != null)
                postCrashMSG(msg);
        }
    }

    /**
     * Cancels the requests whose tag matches, such as "apkflag" for both flag methods, or
     * "user_update", which postSystemFlag and postUserUpdateInfo share. It does nothing before the
     * queue exists. Unlike the rest of the API, it is an instance method.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Same steps as the three-argument overload, but it first hands urlAddress, one of the
     * ROMCENTER_URL_* values, to ClientInfo.setUrlAddress. The address is therefore chosen before
     * the queue and the registration request are built.
     */
    public static void initROMCenter(Context context, String appKey, String channelId,
            int urlAddress){
        if (mROMCenterData == null)
            mROMCenterData = new ROMCenterData();
        mContext = context;
        ClientInfo.setUrlAddress(urlAddress);
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(mContext);
        ROMCenterLog.v(TAG, "initROMCenter" + " ROMCENTER_VERSION:"
                + ROMCENTER_VERSION + "|ROMCENTER_MODIFY_DATE:"
                + ROMCENTER_MODIFY_DATE);
        ROMCenterLog.v(TAG, "initROMCenter RESOURCE_ROOT_URL ="+ ClientInfo.RESOURCE_ROOT_URL);
        initHandler();
        try {
            registerHQROMcenter(appKey, null, channelId);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "Report", Context.MODE_PRIVATE);
        Boolean mCrashflag = sharedPreferences.getBoolean("crashflag", false);
        ROMCenterLog.v(TAG, "mCrashflag =" + mCrashflag);
        if (mCrashflag) {
            String msg = sharedPreferences.getString("crash", null);
            ROMCenterLog.v(TAG, "mCrashflag msg=" + msg);
            if (msg != null)
                postCrashMSG(msg);
        }
    }
    /**
     * Same as the three-argument overload, except that RoleId is passed to registration, which
     * stores it with setRoleID; the overloads without a role id store null there.
     */
    public static void initROMCenter(Context context, String appKey, String RoleId, String channelId) {
        if (mROMCenterData == null)
            mROMCenterData = new ROMCenterData();
        mContext = context;
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(mContext);
        ROMCenterLog.v(TAG, "initROMCenter" + " ROMCENTER_VERSION:"
                + ROMCENTER_VERSION + "|ROMCENTER_MODIFY_DATE:"
                + ROMCENTER_MODIFY_DATE);

        initHandler();
        ROMCenterLog.v(TAG, "registerHQROMcenter");
        try {
            registerHQROMcenter(appKey, RoleId, channelId);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "Report", Context.MODE_PRIVATE);
        Boolean mCrashflag = sharedPreferences.getBoolean("crashflag", false);
        ROMCenterLog.v(TAG, "mCrashflag =" + mCrashflag);
        if (mCrashflag) {
            String msg = sharedPreferences.getString("crash", null);
            ROMCenterLog.v(TAG, "mCrashflag msg=" + msg);
            if (msg != null)
                postCrashMSG(msg);
        }
    }

    /**
     * Combines both variants: it sets the server address from urlAddress and registers with
     * RoleId.
     */
    public static void initROMCenter(Context context, String appKey, String RoleId, String channelId,
        int urlAddress){
        if (mROMCenterData == null)
            mROMCenterData = new ROMCenterData();
        mContext = context;
        ClientInfo.setUrlAddress(urlAddress);
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(mContext);
        ROMCenterLog.v(TAG, "initROMCenter" + " ROMCENTER_VERSION:"
                + ROMCENTER_VERSION + "|ROMCENTER_MODIFY_DATE:"
                + ROMCENTER_MODIFY_DATE);
        ROMCenterLog.v(TAG, "initROMCenter RESOURCE_ROOT_URL ="+ ClientInfo.RESOURCE_ROOT_URL);
        initHandler();
        try {
            registerHQROMcenter(appKey, RoleId, channelId);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "Report", Context.MODE_PRIVATE);
        Boolean mCrashflag = sharedPreferences.getBoolean("crashflag", false);
        ROMCenterLog.v(TAG, "mCrashflag =" + mCrashflag);
        if (mCrashflag) {
            String msg = sharedPreferences.getString("crash", null);
            ROMCenterLog.v(TAG, "mCrashflag msg=" + msg);
            if (msg != null)
                postCrashMSG(msg);
        }
    }

    /**
     * The result never comes back from this call, which always returns null; it reaches the agent
     * later through ACTION_USER_UPDATE. On a failed request the agent is dropped without being
     * called. Only one update agent is held, so a second call made before the first answer
     * replaces the first agent.
     */
    public static VersionUpgrade postUpdateInfo(UpdateRequestAgent request) {
        try {
            updateRequest = request;
            postUserUpdateInfo();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Stores the agent and asks for the flag of packagename at versioncode. The SystemFlag arrives
     * through ACTION_SYSTEM_FLAG, and the return value is always null. If the context has been
     * released, nothing is sent and the agent stays set.
     */
    public static SystemFlag postSystemFlagInfo(SystemFlagRequestAgent request, String packagename, String versioncode) {
        try {
            systemFlagRequest = request;
            postSystemFlag(packagename, versioncode);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Asks for the flag of keyPosition, using the package, model, country and channel collected at
     * init. The agent receives updateApkFlags(flag, key) and then updateRequest(flag), once each,
     * and is then cleared; an error clears it without a call. Always returns an empty string.
     */
    public static String postApkFlagInfo(ApkFlagRequestAgent request, String keyPosition) {
        apkFlagRequest = request;
        postApkFlag(keyPosition);
        return "";
    }

    /**
     * Same as the one-key form, but it sends the caller's package, model, country and channel
     * instead of the values collected at init. This path reads mContext without a null check, so
     * initROMCenter must have run.
     */
    public static String postApkFlagInfo(ApkFlagRequestAgent request, String Packagename, String KeyPosition, String PhoneModel, String CountryCode, String ChannelInfo) {
        apkFlagRequest = request;
        postApkFlag(Packagename, KeyPosition, PhoneModel, CountryCode, ChannelInfo);
        return "";
    }

    // Number of answered requests and number of keys sent by postApkFlagInfoEx;
    // the agent is released once every key has been answered.
    private static int answerCount;
    private static int keyCount;
    /**
     * Sends one flag request per key and reports each answer through updateApkFlags or
     * updateApkFlagError. With keys a, b, c, keyCount is 3 and the agent is released after the
     * third answer of either kind. With no keys, nothing is sent and the agent stays set until a
     * later call replaces it.
     */
    public static String postApkFlagInfoEx(ApkFlagExRequestAgent request, String... keyPosition) {
        // Both counters are reset before any request is queued, so that this batch counts from
        // zero. Answers still pending from an earlier batch also add to the new count, because the
        // handler and the error listener only compare answerCount with keyCount.
        answerCount = 0;
        keyCount = keyPosition.length;
        apkFlagExRequest = request;
        for(int i = 0 ;i<keyCount;i++)
            postApkFlagEx(keyPosition[i]);
        return "";
    }

    /**
     * Asks for a file of fileType at version. The ApkFile arrives through ACTION_APK_FILE, and the
     * return value is always null. postApkFile reads mContext and mROMCenterData without checks,
     * so init must have run.
     */
    public static ApkFile postApkFileInfo(ApkFileRequestAgent request, String fileType, String version) {
        apkFileRequest = request;
        postApkFile(fileType, version);
        return null;
    }

    /**
     * Asks the server about adId. The AdPlatform arrives through ACTION_AD_PLATFORM, after which
     * the agent is cleared; the return value is always null.
     */
    public static AdPlatform postAdPlatformInfo(AdPlatformRequestAgent request, String adId) {
        adPlatformRequest = request;
        postAdPlatform(adId);
        return null;
    }

    /**
     * Sends a comment with the star rating turned into text; for example, star 4 becomes "4".
     * There is no agent: the reply only posts ACTION_USER_COMMENT, which the handler ignores.
     */
    public static void postComment(String content, int star) {
        try {
            postUserComment(content, star + "");
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the feedback agent before sending, so neither this request nor a feedback request
     * still in flight calls any agent back.
     */
    public static void postFeedback(String item, String detail,
            String contact, String operators, String network) {

        try {
            feedBackRequest = null;
            postUserFeedback(item, detail, contact, operators, network);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The agent is called straight from the Volley listener and then cleared: FeedBackRequest() on
     * success, or FeedBackRequestError(message) on failure. Unlike most other kinds, this reply
     * does not pass through mHandler.
     */
    public static void postFeedback(FeedBackRequestAgent request,String item, String detail,
            String contact, String operators, String network) {

        try {
            feedBackRequest = request;
            postUserFeedback(item, detail, contact, operators, network);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the crash text along with the package, model, version code, Android release and
     * channel. Once the server answers, the handler sets crashflag to false; a failure leaves the
     * flag as it was.
     */
    public static void postCrashMSG(String msg) {
        try {
            postUserCrash(msg);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Formats bytes as colon-separated two-digit hex, e.g. a MAC address.
    public static String printHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns a negative byte into its unsigned value; for example, byte
            // -1 gives "ff" rather than "ffffffff".
            String hex = Integer.toHexString(b[i] & 0xFF);
            // One-digit values get a leading zero: 0x0A gives "a", which becomes "0a". So {0x0A,
            // 0xFF, 0x01} yields "0a:ff:01".
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            // No colon follows the last byte; an empty array returns an empty string.
            if (i == b.length - 1) {
                result += hex;
            } else {
                result += hex + ":";
            }

        }
        return result;
    }

    /**
     * Collects identifiers and app details, fills mROMCenterData for later requests and posts them
     * to the user info endpoint. The ACTION_USER_INFO handler stores the reply string as userId,
     * so the next init sends that id as the request's user id instead of the device id.
     */
    private static void registerHQROMcenter(String appKey, String roleId, String channelId) throws NameNotFoundException {
        ROMCenterLog.v(TAG, "RESOURCE_ROOT_URL ="+ ClientInfo.RESOURCE_ROOT_URL);
        ROMCenterLog.v(TAG, "sss registerHQROMcenter start");
        // Reads the id saved from a registration reply; it is null until one has been stored.
        String mUserId = mContext.getSharedPreferences("Report", Context.MODE_PRIVATE).getString("userId", null);
        ROMCenterLog.v(TAG, "sss registerHQROMcenter mROMCenterData=" + mROMCenterData);
        ROMCenterLog.v(TAG, "sss registerHQROMcenter mUserId=" + mUserId);
        mROMCenterData.setUserID(mUserId);
        ROMCenterLog.v(TAG, "sss registerHQROMcenter mUserId=" + mROMCenterData.getUserID());
        String mDeviceId = DeviceUtil.getIMEI(mContext);
        ROMCenterLog.v(TAG, "sss registerHQROMcenter mDeviceId=" + mDeviceId);

        String subscriberId = DeviceUtil.getIMSI(mContext);
        ROMCenterLog.v(TAG, "sss registerHQROMcenter subscriberId=" + subscriberId);

        // Stays null if there is no wlan0 interface, it reports no hardware address or it cannot be
        // read.
        String macAddress = null;
        try {
            NetworkInterface NIC = NetworkInterface.getByName("wlan0");
            if (NIC != null) {
                byte[] hwa = NIC.getHardwareAddress();
                if (hwa != null) {
                    macAddress = printHexString(hwa);
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        ROMCenterLog.v(TAG, "sss registerHQROMcenter macAddress=" + macAddress);

        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        ROMCenterLog.v(TAG, "sss registerHQROMcenter androidId=" + androidId);

        String phoneModel = Build.MODEL;
        ROMCenterLog.v(TAG, "sss registerHQROMcenter phoneModel=" + phoneModel);

        // Throws NameNotFoundException to the init caller before any field except the user id is
        // set. A failure here therefore leaves the other values from an earlier init, or null on
        // the first run.
        PackageInfo info = mContext.getPackageManager().getPackageInfo(
                mContext.getPackageName(), 0);
        String appPackage = info.packageName;
        ROMCenterLog.v(TAG, "sss registerHQROMcenter appPackageName=" + appPackage);
        // The integer version code becomes text; for example, 27 gives "27".
        String versioncode = info.versionCode + "";
        ROMCenterLog.v(TAG, "sss registerHQROMcenter appPackageVersionCode="
                + versioncode);
        String mDeviceModelId = DeviceUtil.getDeviceModel();
        String mVersionRelease = DeviceUtil.getBuildVersionRelease();
        // The SIM country is preferred. If it is null or empty, for example with no SIM, the
        // country of the current locale is used, such as "US" for the en_US locale.
        String CountryCode;
        if (GlobalUtil.findCountryBySIMCard(mContext) != null
                && GlobalUtil.findCountryBySIMCard(mContext).length() > 0)
            CountryCode = GlobalUtil.findCountryBySIMCard(mContext);
        else
            CountryCode = mContext.getResources().getConfiguration().locale.getCountry();

        ROMCenterLog.v(TAG, "sss registerHQROMcenter mDeviceModelId=" + mDeviceModelId);
        ROMCenterLog.v(TAG, "sss registerHQROMcenter mVersionRelease=" + mVersionRelease);
        ROMCenterLog.v(TAG, "sss registerHQROMcenter countryCode=" + CountryCode);

        // Falls back to the device id when no id has been stored, so the first registration is
        // sent under the device id.
        if (mROMCenterData.getUserID() == null)
            mROMCenterData.setUserID(mDeviceId);
        mROMCenterData.setRoleID(roleId);
        mROMCenterData.setUserKey(appKey);
        mROMCenterData.setVersionName(info.versionName);
        mROMCenterData.setDeviceModelId(mDeviceModelId);
        mROMCenterData.setVersionRelease(mVersionRelease);
        mROMCenterData.setChannelID(channelId);
        mROMCenterData.setPackageName(info.packageName);
        mROMCenterData.setVersionCode(info.versionCode + "");
        mROMCenterData.setPhoneModel(phoneModel);
        // SIM operator and network info are captured once, here. Later requests such as
        // postAdPlatform send these stored values, not fresh ones.
        mROMCenterData.setSimOperatorInfo(DeviceUtil
                .getSimOperatorInfo(mContext));
        mROMCenterData.setNetworkInfo(DeviceUtil
                .getNetworkInfo(mContext));
        mROMCenterData.setCountryCode(CountryCode);

        ROMCenterLog.v(TAG, "=SimOperatorInfo =" + DeviceUtil.getSimOperatorInfo(mContext));
        ROMCenterLog.v(TAG, "=NetworkInfo =" + DeviceUtil.getNetworkInfo(mContext));
        // The body carries the identifiers gathered above. The reply is parsed as a plain String,
        // which becomes the stored userId.
        GsonPostRequest request = new GsonPostRequest<String>(VolleyURLBuilder.postUserInfo(),
                VolleyURLBuilder.userInfoRequestData(mDeviceId, subscriberId, macAddress,
                        androidId, phoneModel, channelId, appPackage, versioncode, CountryCode),
                String.class, new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A null reply posts nothing, so the stored userId stays unchanged; a
                        // failure leaves it unchanged the same way.
                        if (response != null) {
                            Message msg = Message.obtain(mHandler,
                                    ACTION_USER_INFO, response);
                            mHandler.sendMessage(msg);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        {
            // This bare block only scopes the setup statements. The tag lets
            // cancelPendingRequests("version_register") drop a registration that has not finished.
            request.setTag("version_register");
            request.setUserID(mROMCenterData.getUserID());
            mRequestQueue.add(request);
        }

    }

    /**
     * Sends one request of a postApkFlagInfoEx batch. It builds the same body as
     * postApkFlag(String), but replies go out as ACTION_APK_FLAG_EX and errors are reported to the
     * agent. Each answer of either kind increments answerCount, and the agent is released when
     * answerCount equals keyCount.
     */
    private static void postApkFlagEx(String keyPostion) {

        ROMCenterLog.v(TAG, " postApkFlagEx start");
        // Without a context nothing is queued, so the batch cannot reach keyCount and the agent
        // stays set until the next batch replaces it.
        if (mContext != null) {
            // The stored registration id becomes the request's user id; it is null until a
            // registration reply has been saved.
            String mDeviceId = mContext.getSharedPreferences(
                    "Report", Context.MODE_PRIVATE)
                    .getString("userId", null);
            ROMCenterLog.v(TAG, " mDeviceId ===0=" + mDeviceId);
            ROMCenterLog.v(TAG, " appPackage ===1=" + mROMCenterData.getPackageName());
            ROMCenterLog.v(TAG, " keyPosition ===2=" + keyPostion);
            ROMCenterLog.v(TAG, " phoneModel ===3=" + mROMCenterData.getPhoneModel());
            ROMCenterLog.v(TAG, " countryCode ===4=" + mROMCenterData.getCountryCode());
            ROMCenterLog.v(TAG, " channelInfo ===5=" + mROMCenterData.getChannelID());
            GsonPostRequest request = new GsonPostRequest<String>(VolleyURLBuilder.postApkFlag(),
                    VolleyURLBuilder.apkFlagRequestData(mROMCenterData.getPackageName(), keyPostion,
                            mROMCenterData.getPhoneModel(), mROMCenterData.getCountryCode(),
                            mROMCenterData.getChannelID()),
                    String.class, new Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // A null reply posts nothing and is not counted toward keyCount.
                            if (response != null) {
                                // The key travels with the flag so the agent can match answers
                                // that arrive in any order; for example, {flagB, "b"} may come
                                // before the answer for "a".
                                String[] flag = new String[2];
                                flag[0] = response;
                                flag[1] = keyPostion;
                                Message msg = Message.obtain(mHandler,
                                        ACTION_APK_FLAG_EX, flag);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are counted only while an agent is set. updateApkFlagError
                            // receives the Volley message, which can be null, and the key that
                            // failed.
                            if(apkFlagExRequest!=null)
                            {
                                apkFlagExRequest.updateApkFlagError(error.getMessage(), keyPostion);
                                answerCount++;
                                if(answerCount==keyCount){
                                    apkFlagExRequest = null;
                                }
                            }
                        }
                    });
            {
                request.setTag("apkflag");
                request.setUserID(mDeviceId);
                mRequestQueue.add(request);
            }
        }

    }

    /**
     * Reports that the ad was shown, with a GET to the URL that VolleyURLBuilder builds from
     * ad_id. The result is only logged: nothing is stored and no user id is attached. Nothing is
     * sent when there is no context.
     */
    public static void reportAdDisplay(int ad_id){

        ROMCenterLog.v(TAG, " reportAdDisplay start");
        if(mContext != null){
            ROMCenterLog.v(TAG, " adId ===0=" + ad_id);
            Log.v(TAG, "reportAdDisplay url="+
                    VolleyURLBuilder.reportAdDisplay(ad_id));
            // Void.class is the expected response type; success and failure are only written to
            // the log.
            GsonGetRequest<Void> request = new GsonGetRequest<Void>(VolleyURLBuilder.reportAdDisplay(ad_id),
                    Void.class, new Listener<Void>(){

                @Override
                public void onResponse(Void response) {
                    Log.v(TAG, "reportAdDisplay seccuss");
                }},new ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v(TAG, "reportAdDisplay fail");
                        Log.v(TAG, "reportAdDisplay error="+error.getMessage());
                        // networkResponse is null when no HTTP answer arrived, for example on a
                        // timeout, so the status code is logged only when one is present.
                        if(error.networkResponse != null)
                            Log.v(TAG, "reportAdDisplay statusCode="+error.networkResponse.statusCode);
                    }
                });
            mRequestQueue.add(request);
        }
    }

    /**
     * Same as reportAdDisplay, but for a click, with the URL from VolleyURLBuilder.reportAdClick.
     */
    public static void reportAdClick(int ad_id){
        ROMCenterLog.v(TAG, " reportAdClick start");
        if(mContext != null){
            ROMCenterLog.v(TAG, " adId ===0=" + ad_id);
            Log.v(TAG, "reportAdClick url="+
                    VolleyURLBuilder.reportAdClick(ad_id));
            GsonGetRequest<Void> request = new GsonGetRequest<Void>(VolleyURLBuilder.reportAdClick(ad_id),
                    Void.class, new Listener<Void>(){

                @Override
                public void onResponse(Void response) {
                    Log.v(TAG, "reportAdClick seccuss");
                }},new ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v(TAG, "reportAdClick fail");
                        Log.v(TAG, "reportAdClick error="+error.getMessage());
                        if(error.networkResponse != null)
                            Log.v(TAG, "reportAdDisplay statusCode="+error.networkResponse.statusCode);
                    }
                });
            mRequestQueue.add(request);
        }

    }

    /**
     * Sends the single flag request for postApkFlagInfo. The reply goes to ACTION_APK_FLAG as
     * {flag, key}. An error only clears apkFlagRequest, so the agent hears nothing of the failure.
     */
    private static void postApkFlag(String keyPostion) {

        ROMCenterLog.v(TAG, " postApkFlag start");
        // Before init, or after memoryFree, nothing is sent and the agent stays set.
        if (mContext != null) {
            String mDeviceId = mContext.getSharedPreferences(
                    "Report", Context.MODE_PRIVATE)
                    .getString("userId", null);
            ROMCenterLog.v(TAG, " mDeviceId ===0=" + mDeviceId);
            ROMCenterLog.v(TAG, " appPackage ===1=" + mROMCenterData.getPackageName());
            ROMCenterLog.v(TAG, " keyPosition ===2=" + keyPostion);
            ROMCenterLog.v(TAG, " phoneModel ===3=" + mROMCenterData.getPhoneModel());
            ROMCenterLog.v(TAG, " countryCode ===4=" + mROMCenterData.getCountryCode());
            ROMCenterLog.v(TAG, " channelInfo ===5=" + mROMCenterData.getChannelID());
            GsonPostRequest request = new GsonPostRequest<String>(VolleyURLBuilder.postApkFlag(),
                    VolleyURLBuilder.apkFlagRequestData(mROMCenterData.getPackageName(), keyPostion,
                            mROMCenterData.getPhoneModel(), mROMCenterData.getCountryCode(),
                            mROMCenterData.getChannelID()),
                    String.class, new Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                String[] flag = new String[2];
                                flag[0] = response;
                                flag[1] = keyPostion;
                                Message msg = Message.obtain(mHandler,
                                        ACTION_APK_FLAG, flag);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            apkFlagRequest = null;
                        }
                    });
            {
                request.setTag("apkflag");
                request.setUserID(mDeviceId);
                mRequestQueue.add(request);
            }
        }

    }

    /**
     * Variant of postApkFlag that sends and logs the caller's values as given; the reply is
     * handled the same way.
     */
    private static void postApkFlag(String Packagename, String KeyPosition,
            String PhoneModel, String CountryCode, String ChannelInfo) {

        ROMCenterLog.v(TAG, " postApkFlag start");

        // There is no guard here: mContext must be set, or this line throws a
        // NullPointerException.
        String mDeviceId = mContext.getSharedPreferences("Report",
                Context.MODE_PRIVATE).getString("userId", null);
        ROMCenterLog.v(TAG, " mDeviceId =" + mDeviceId);
        ROMCenterLog.v(TAG, " appPackage =" + Packagename);
        ROMCenterLog.v(TAG, " keyPosition =" + KeyPosition);
        ROMCenterLog.v(TAG, " phoneModel =" + PhoneModel);
        ROMCenterLog.v(TAG, " countryCode =" + CountryCode);
        ROMCenterLog.v(TAG, " channelInfo =" + ChannelInfo);
        GsonPostRequest request = new GsonPostRequest<String>(VolleyURLBuilder.postApkFlag(),
                VolleyURLBuilder.apkFlagRequestData(Packagename, KeyPosition, PhoneModel, CountryCode,
                ChannelInfo),
                String.class, new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            String[] flag = new String[2];
                            flag[0] = response;
                            flag[1] = KeyPosition;
                            Message msg = Message.obtain(mHandler,
                                    ACTION_APK_FLAG, flag);
                            mHandler.sendMessage(msg);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        apkFlagRequest = null;
                    }
                });
        {
            request.setTag("apkflag");
            request.setUserID(mDeviceId);
            mRequestQueue.add(request);
        }

    }

    /**
     * Sends adId with the version code, network info, model, country and channel collected at
     * init, and expects an AdPlatform. It reads mROMCenterData and the queue without checks, so
     * init must have run.
     */
    private static void postAdPlatform(String adId) {
        ROMCenterLog.v(TAG, " postAdPlatform start");
        ROMCenterLog.v(TAG, "postAdPlatform adId =" + adId);
        ROMCenterLog.v(TAG, "postAdPlatform VersionCode =" + mROMCenterData.getVersionCode());
        ROMCenterLog.v(TAG, "postAdPlatform NetworkInfo =" + mROMCenterData.getNetworkInfo());
        ROMCenterLog.v(TAG, "postAdPlatform phoneModel =" + mROMCenterData.getPhoneModel());
        ROMCenterLog.v(TAG, "postAdPlatform countryCode =" + mROMCenterData.getCountryCode());
        ROMCenterLog.v(TAG, "postAdPlatform channelInfo =" + mROMCenterData.getChannelID());
        GsonPostRequest request = new GsonPostRequest<AdPlatform>(VolleyURLBuilder.postAdPlatform(),
                VolleyURLBuilder.adPlatformRequestData(adId, mROMCenterData.getVersionCode(),
                mROMCenterData.getNetworkInfo(), mROMCenterData.getPhoneModel(),
                mROMCenterData.getCountryCode(), mROMCenterData.getChannelID()),
                AdPlatform.class, new Listener<AdPlatform>() {

                    @Override
                    public void onResponse(AdPlatform response) {
                        if (response != null) {
                            Message msg = Message.obtain(mHandler,
                                    ACTION_AD_PLATFORM, response);
                            mHandler.sendMessage(msg);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        adPlatformRequest = null;
                    }
                });

        {
            // The "ad_platform" tag lets cancelPendingRequests drop this request.
            request.setTag("ad_platform");
            request.setUserID(mROMCenterData.getUserID());
            mRequestQueue.add(request);
        }

    }

    /**
     * Requests a downloadable file. The body holds the package, fileType, model, version, channel
     * and country. The reply is parsed as ApkFile for ACTION_APK_FILE; an error clears the agent
     * without calling it.
     */
    private static void postApkFile(String fileType, String version) {
        ROMCenterLog.v(TAG, " postApkFile start");

        String mDeviceId = mContext.getSharedPreferences(
                "Report", Context.MODE_PRIVATE).getString("userId", null);

        Object[] parameters = {
                mDeviceId, mROMCenterData.getPackageName(),
                fileType, mROMCenterData.getPhoneModel(), version,
                mROMCenterData.getChannelID(), mROMCenterData.getCountryCode()
        };

        ROMCenterLog.v(TAG, "postApkFile mDeviceId =" + mDeviceId);
        ROMCenterLog.v(TAG, "postApkFile appPackage =" + mROMCenterData.getPackageName());
        ROMCenterLog.v(TAG, "postApkFile fileType =" + fileType);
        ROMCenterLog.v(TAG, "postApkFile phoneModel =" + mROMCenterData.getPhoneModel());
        ROMCenterLog.v(TAG, "postApkFile fileVersion =" + version);
        ROMCenterLog.v(TAG, "postApkFile channelInfo =" + mROMCenterData.getChannelID());
        ROMCenterLog.v(TAG, "postApkFile CountryCode =" + mROMCenterData.getCountryCode());

        GsonPostRequest request = new GsonPostRequest<ApkFile>(
                VolleyURLBuilder.postApkFile(),
                VolleyURLBuilder.apkFileRequestData(mROMCenterData.getPackageName(), fileType,
                        mROMCenterData.getPhoneModel(), version, mROMCenterData.getChannelID(), mROMCenterData.getCountryCode()),
                ApkFile.class, new Listener<ApkFile>() {

                    @Override
                    public void onResponse(ApkFile response) {
                        if (response != null) {
                            Message msg = Message.obtain(mHandler,
                                    ACTION_APK_FILE, response);
                            mHandler.sendMessage(msg);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        apkFileRequest = null;
                    }
                });
        {
            // The tag is the package name joined to the file type; for example, "pkg" + "font"
            // gives "pkgfont".
            request.setTag(mROMCenterData.getPackageName()+fileType);
            request.setUserID(mROMCenterData.getUserID());
            mRequestQueue.add(request);
        }
    }

    /**
     * Agent for the splash ad reply. postSplashADInfo sets it; ACTION_SPLASH_AD_ID calls and
     * clears it, and an error clears it without a call.
     */
    private static SplashADRequestAgent splashADRequestAgent;

    /**
     * Queues a splash ad request for the package, model, country and channel collected at init;
     * the SplashAd reaches the agent later. Nothing is sent before init or after memoryFree.
     */
    public static void postSplashADInfo(SplashADRequestAgent request) {
        try {
            splashADRequestAgent = request;
            postUserSplashADInfo();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Sends the comment with the package, model, level and channel. The stored id is read only for
     * the log; the request's user id comes from mROMCenterData. There is no context check, so init
     * must have run.
     */
    private static void postUserComment(String content, String level)
            throws NameNotFoundException {
        ROMCenterLog.v(TAG, " postUserComment start");
        String mDeviceId = mContext.getSharedPreferences("Report",
                Context.MODE_PRIVATE).getString("userId", null);
        ROMCenterLog.v(TAG, " muserId =" + mDeviceId);
        ROMCenterLog.v(TAG, " packagename =" + mROMCenterData.getPackageName());
        ROMCenterLog.v(TAG, " phoneModel =" + mROMCenterData.getPhoneModel());
        ROMCenterLog.v(TAG, " starLevel =" + level);
        ROMCenterLog.v(TAG, " comment =" + content);
        ROMCenterLog.v(TAG, " channelInfo =" + mROMCenterData.getChannelID());
        GsonPostRequest request = new GsonPostRequest<String>(
                VolleyURLBuilder.postUserComment(),
                VolleyURLBuilder.userCommentRequestData(mROMCenterData.getPackageName(), mROMCenterData.getPhoneModel(),
                        level, content, mROMCenterData.getChannelID()),
                String.class, new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Message msg = Message.obtain(mHandler,
                                    ACTION_USER_COMMENT, response);
                            mHandler.sendMessage(msg);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        {
            request.setTag("user_comment");
            request.setUserID(mROMCenterData.getUserID());
            mRequestQueue.add(request);
        }

    }

    /**
     * Builds the feedback body from the caller's fields plus the model, channel and package.
     * feedBackRequest is read when the answer arrives, not when the request is made, so the agent
     * in place at that moment is the one called.
     */
    private static void postUserFeedback(String feedbackType,
            String contentString, String contactString, String operators,
            String network) throws NameNotFoundException {
        ROMCenterLog.v(TAG, " postUserFeedback start");
        if(mContext != null){
            String mDeviceId = mContext.getSharedPreferences("Report",
                    Context.MODE_PRIVATE).getString("userId", null);

            ROMCenterLog.v(TAG, "postUserFeedback mDeviceId =" + mDeviceId);
            ROMCenterLog.v(TAG, "postUserFeedback feedbackType =" + feedbackType);
            ROMCenterLog.v(TAG, "postUserFeedback content =" + contentString);
            ROMCenterLog.v(TAG, "postUserFeedback contact =" + contactString);
            ROMCenterLog.v(TAG, "postUserFeedback PhoneModel =" + mROMCenterData.getPhoneModel());
            ROMCenterLog.v(TAG, "postUserFeedback operators =" + operators);
            ROMCenterLog.v(TAG, "postUserFeedback network =" + network);
            ROMCenterLog.v(TAG, "postUserFeedback channelInfo =" + mROMCenterData.getChannelID());
            ROMCenterLog.v(TAG, "postUserFeedback PackageName =" + mROMCenterData.getPackageName());
            GsonPostRequest request = new GsonPostRequest<String>(
                    VolleyURLBuilder.postUserFeedback(),
                    VolleyURLBuilder.userFeedbackRequestData(feedbackType, contentString, contactString,
                            mROMCenterData.getPhoneModel(), operators, network, mROMCenterData.getChannelID(), mROMCenterData.getPackageName()),
                    String.class, new Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if(feedBackRequest!=null)
                            {
                                feedBackRequest.FeedBackRequest();
                                feedBackRequest=null;
                            }
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(feedBackRequest!=null)
                            {
                                feedBackRequest.FeedBackRequestError(error.getMessage());
                                feedBackRequest=null;
                            }
                        }
                    });

            {
                request.setTag("user_feedback");
                request.setUserID(mROMCenterData.getUserID());
                mRequestQueue.add(request);
            }
        }

    }
    /**
     * Agent for feedback answers; the listeners in postUserFeedback read and clear it directly.
     */
    private static FeedBackRequestAgent feedBackRequest;
    /**
     * The stored id is read only for the log, while the request carries mROMCenterData's user id.
     */
    private static void postUserSplashADInfo() throws NameNotFoundException {
        ROMCenterLog.v(TAG, " postUserSplashADInfo start");
        if(mContext != null){
            String mDeviceId = mContext.getSharedPreferences(
                    "Report", Context.MODE_PRIVATE).getString("userId", null);

            Object[] parameters = { mDeviceId, mROMCenterData.getPackageName(), mROMCenterData.getPhoneModel(), mROMCenterData.getCountryCode(),
                    mROMCenterData.getChannelID() };
            ROMCenterLog.v(TAG, "postUserSplashADInfo userId =" + mDeviceId);
            ROMCenterLog.v(TAG, "postUserSplashADInfo PackageName =" + mROMCenterData.getPackageName());
            ROMCenterLog.v(TAG, "postUserSplashADInfo PhoneModel =" + mROMCenterData.getPhoneModel());
            ROMCenterLog.v(TAG, "postUserSplashADInfo CountryCode =" + mROMCenterData.getCountryCode());
            ROMCenterLog.v(TAG, "postUserSplashADInfo channelInfo =" + mROMCenterData.getChannelID());

            GsonPostRequest request = new GsonPostRequest<SplashAd>(
                    VolleyURLBuilder.postSplashAd(),
                    VolleyURLBuilder.splashAdRequestData(mROMCenterData.getPackageName(), mROMCenterData.getPhoneModel(),
                            mROMCenterData.getCountryCode(), mROMCenterData.getChannelID()),
                    SplashAd.class, new Listener<SplashAd>() {

                        @Override
                        public void onResponse(SplashAd response) {
                            if (response != null) {
                                Message msg = Message.obtain(mHandler,
                                        ACTION_SPLASH_AD_ID, response);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            splashADRequestAgent = null;
                        }
                    });

            {
                request.setTag("splash_ad");
                request.setUserID(mROMCenterData.getUserID());
                mRequestQueue.add(request);
            }
        }

    }

    /**
     * Sends the version code, model, package, channel and country collected at init. The reply is
     * parsed as VersionUpgrade and reaches updateRequest through ACTION_USER_UPDATE.
     */
    private static void postUserUpdateInfo() throws NameNotFoundException {
        ROMCenterLog.v(TAG, " postUserUpdateInfo start");
        if(mContext != null){
            String mDeviceId = mContext.getSharedPreferences("Report",
                    Context.MODE_PRIVATE).getString("userId", null);
            ROMCenterLog.v(TAG, "postUserUpdateInfo mDeviceId =" + mDeviceId);
            ROMCenterLog.v(TAG, "postUserUpdateInfo VersionCode =" + mROMCenterData.getVersionCode());
            ROMCenterLog.v(TAG, "postUserUpdateInfo PhoneModel =" + mROMCenterData.getPhoneModel());
            ROMCenterLog.v(TAG, "postUserUpdateInfo PackageName =" + mROMCenterData.getPackageName());
            ROMCenterLog.v(TAG, "postUserUpdateInfo channelInfo =" + mROMCenterData.getChannelID());
            ROMCenterLog.v(TAG, "postUserUpdateInfo CountryCode =" + mROMCenterData.getCountryCode());
            GsonPostRequest request = new GsonPostRequest<VersionUpgrade>(
                    VolleyURLBuilder.postApkUpgrade(),
                    VolleyURLBuilder.apkUpgradeRequestData(mROMCenterData.getVersionCode(), mROMCenterData.getPhoneModel(),
                            mROMCenterData.getPackageName(), mROMCenterData.getChannelID(), mROMCenterData.getCountryCode()),
                    VersionUpgrade.class, new Listener<VersionUpgrade>() {

                        @Override
                        public void onResponse(VersionUpgrade response) {
                            if (response != null) {
                                Message msg = Message.obtain(mHandler,
                                        ACTION_USER_UPDATE, response);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            updateRequest = null;
                        }
                    });

            {
                request.setTag("user_update");
                request.setUserID(mROMCenterData.getUserID());
                mRequestQueue.add(request);
            }
        }

    }

    private static void postSystemFlag(String packageName, String version)
            throws NameNotFoundException {
        ROMCenterLog.v(TAG, " postSystemFlag start");
        if(mContext != null){
            // Gathers the stored id, the caller's packageName and version, and the init values, so
            // the log lines below can print them by position.
            Object[] parameters = {
                    mContext.getSharedPreferences("Report", Context.MODE_PRIVATE).getString("userId", null),
                    packageName, version, mROMCenterData.getPhoneModel(), mROMCenterData.getCountryCode(), mROMCenterData.getChannelID()
            };

            ROMCenterLog.v(TAG, "postSystemFlag mDeviceId =" + parameters[0]);
            ROMCenterLog.v(TAG, "postSystemFlag appPackage =" + parameters[1]);
            ROMCenterLog.v(TAG, "postSystemFlag versionCode =" + parameters[2]);
            ROMCenterLog.v(TAG, "postSystemFlag PhoneModel =" + parameters[3]);
            ROMCenterLog.v(TAG, "postSystemFlag CountryCode =" + parameters[4]);
            ROMCenterLog.v(TAG, "postSystemFlag ChannelID =" + parameters[5]);

            GsonPostRequest request = new GsonPostRequest<SystemFlag>(
                    VolleyURLBuilder.postSystemFlag(),
                    VolleyURLBuilder.systemFlagRequestData(packageName, version,
                            mROMCenterData.getPhoneModel(), mROMCenterData.getChannelID(),
                            mROMCenterData.getCountryCode()),
                    SystemFlag.class, new Listener<SystemFlag>() {

                        @Override
                        public void onResponse(SystemFlag response) {
                            if (response != null) {
                                Message msg = Message.obtain(mHandler,
                                        ACTION_SYSTEM_FLAG, response);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            systemFlagRequest = null;
                        }
                    });

            {
                // Uses the same "user_update" tag as postUserUpdateInfo, so cancelling that tag
                // drops both kinds of request.
                request.setTag("user_update");
                request.setUserID(mROMCenterData.getUserID());
                mRequestQueue.add(request);
            }
        }
    }

    /**
     * There is no context check here. initROMCenter calls this after setting mContext, but a
     * direct postCrashMSG call also needs init to have run.
     */
    private static void postUserCrash(String crashMsg)
            throws NameNotFoundException {
        ROMCenterLog.v(TAG, " postUserCrash start");
        String mDeviceId = mContext.getSharedPreferences("Report",
                Context.MODE_PRIVATE).getString("userId", null);
        ROMCenterLog.v(TAG, " mDeviceId =" + mDeviceId);
        ROMCenterLog.v(TAG, " PackageName =" + mROMCenterData.getPackageName());
        ROMCenterLog.v(TAG, " PhoneModel =" + mROMCenterData.getPhoneModel());
        ROMCenterLog.v(TAG, " crashMSG =" + crashMsg);
        ROMCenterLog.v(TAG, " VersionCode =" + mROMCenterData.getVersionCode());
        ROMCenterLog.v(TAG, " VersionRelease =" + mROMCenterData.getVersionRelease());
        ROMCenterLog.v(TAG, " ChannelID =" + mROMCenterData.getChannelID());
        GsonPostRequest request = new GsonPostRequest<String>(
                VolleyURLBuilder.postUserLog(),
                VolleyURLBuilder.userLogRequestData(mROMCenterData.getPackageName(), mROMCenterData.getPhoneModel(), crashMsg,
                        mROMCenterData.getVersionCode(), mROMCenterData.getVersionRelease(), mROMCenterData.getChannelID()),
                String.class, new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Unlike the other listeners, this one posts even for a null reply, so any
                        // answer clears the crash flag.
                        Message msg = Message.obtain(mHandler, ACTION_USER_CRASH,
                                response);
                        mHandler.sendMessage(msg);
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        {
            request.setTag("user_crash");
            request.setUserID(mROMCenterData.getUserID());
            mRequestQueue.add(request);
        }

    }

    /**
     * Always returns null.
     */
    public static String getUpdateUrl() {
        return null;
    }

    /**
     * These codes have handler cases that do nothing.
     */
    private final static int ACTION_USER_REGISTER = 2;
    private static final int ACTION_USER_FEEDBACK = 4;
    /**
     * initHandler sets this on each initROMCenter call. Every listener posts to whichever handler
     * is current when its reply arrives.
     */
    public static Handler mHandler;

    private static final int ACTION_NETWORK_ERROR = 0;

    /**
     * Codes for the splash ad and ad platform replies; like the codes above, they must not repeat
     * any other ACTION value.
     */
    private static final int ACTION_SPLASH_AD_ID = 10;
    private static final int ACTION_AD_PLATFORM = 11;

    /**
     * new Handler() binds to the Looper of the calling thread, so initROMCenter must run on a
     * thread that has one, typically the main thread. The agent callbacks dispatched here then run
     * on that thread. A previous handler is replaced, and messages already queued on it are still
     * handled by that older instance.
     */
    private static void initHandler() {

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                ROMCenterLog.v(TAG, "msg.what =" + msg.what);
                switch (msg.what) {
                    // The registration reply is saved as userId, and commit writes it
                    // synchronously. Only the stored value changes: mROMCenterData keeps its user
                    // id until the next init reads the saved one.
                    case ACTION_USER_INFO:
                        String mDeviceId = (String) msg.obj;
                        SharedPreferences.Editor editor = mContext
                                .getSharedPreferences("Report", Context.MODE_PRIVATE)
                                .edit();
                        editor.putString("userId", mDeviceId);
                        ROMCenterLog.v(TAG, " ACTION_USER_INFO userId =" + mDeviceId);
                        editor.commit();
                        break;
                    case ACTION_USER_REGISTER:

                        break;
                    // The agent is called once with the VersionUpgrade and then cleared, so each
                    // postUpdateInfo call yields at most one callback.
                    case ACTION_USER_UPDATE:
                        VersionUpgrade version = (VersionUpgrade) msg.obj;
                        if (version != null) {
                            ROMCenterLog.v(TAG, " ACTION_USER_UPDATE VersionUpgrade getDownUrl="
                                    + version.getDownUrl());
                        } else {
                            ROMCenterLog.w(TAG, " ACTION_USER_UPDATE VersionUpgrade =" + version);
                        }
                        if (updateRequest != null) {
                            updateRequest.updateRequest(version);
                            updateRequest = null;
                        }
                        break;
                    case ACTION_USER_COMMENT:

                        break;
                    case ACTION_USER_FEEDBACK:
                        break;
                    // Any answer to the crash post clears the flag, so the crash text is not sent
                    // again on the next init; the text itself stays in the preferences.
                    case ACTION_USER_CRASH:
                        SharedPreferences.Editor editor2 = mContext
                                .getSharedPreferences("Report", Context.MODE_PRIVATE)
                                .edit();
                        editor2.putBoolean("crashflag", false);
                        editor2.commit();
                        ROMCenterLog.v(TAG, " ACTION_USER_CRASH crashflag = false");
                        break;
                    case ACTION_NETWORK_ERROR:
                        break;

                    // Passes the SystemFlag to the agent, then clears the agent, so only the first
                    // answer after postSystemFlagInfo reaches it.
                    case ACTION_SYSTEM_FLAG:

                        SystemFlag sf = (SystemFlag) msg.obj;
                        if (sf != null) {
                            ROMCenterLog.v(TAG, " ACTION_SYSTEM_FLAG PackageName="
                                    + sf.getPackageName());
                        } else {
                            ROMCenterLog.v(TAG, " ACTION_SYSTEM_FLAG sf=" + sf);
                        }
                        if (systemFlagRequest != null) {
                            systemFlagRequest.systemFlagRequest(sf);
                            systemFlagRequest = null;
                        }
                        break;
                    case ACTION_APK_FLAG:
                        ROMCenterLog.v(TAG, " msg.obj 2016.6.22 =" + msg.obj);
                        // msg.obj is the String[2] {flag, key} built in postApkFlag, read here as
                        // Object[]. Both entries must be Strings to be passed on; a null key, for
                        // example, fails the check and only logs "flag error".
                        Object strings[] = (Object[]) msg.obj;
                        if (strings[0]instanceof String && strings[1]
                                instanceof String) {
                            ROMCenterLog.v(TAG, " ACTION_APK_FLAG flag 0 =" + strings[0]);
                            ROMCenterLog.v(TAG, " ACTION_APK_FLAG flag 1 =" + strings[1]);
                            // The agent receives updateApkFlags(flag, key) and then
                            // updateRequest(flag), and is then cleared, so one postApkFlagInfo
                            // call produces each callback once.
                            if (apkFlagRequest != null) {
                                apkFlagRequest.updateApkFlags((String) strings[0],
                                        (String) strings[1]);
                                apkFlagRequest.updateRequest((String) strings[0]);
                                apkFlagRequest = null;
                            }
                        } else {
                            ROMCenterLog.v(TAG, " ACTION_APK_FLAG flag error");
                        }
                        break;

                    case ACTION_APK_FLAG_EX:
                        ROMCenterLog.v(TAG, " msg.obj =" + msg.obj);
                        // The entries are cast to String without an instanceof check, so a null
                        // key reaches the agent as null. The agent stays until answerCount reaches
                        // keyCount; for example, the third answer of a three-key batch releases
                        // it.
                        Object strings_ex[] = (Object[]) msg.obj;
                        ROMCenterLog.v(TAG, " ACTION_APK_FLAG_EX flag 0 =" + strings_ex[0]);
                        ROMCenterLog.v(TAG, " ACTION_APK_FLAG_EX flag 1 =" + strings_ex[1]);
                        if (apkFlagExRequest != null) {
                            apkFlagExRequest.updateApkFlags((String) strings_ex[0],
                                    (String) strings_ex[1]);
                            answerCount++;
                            if(answerCount==keyCount) {
                                apkFlagExRequest = null;
                            }
                        }
                        break;
                    // Passes the ApkFile, which may describe a download URL, to the agent and then
                    // clears it.
                    case ACTION_APK_FILE:
                        ApkFile apkFile = (ApkFile) msg.obj;
                        if (apkFile != null) {
                            ROMCenterLog.v(TAG, " ACTION_APK_FILE apkFile =" + apkFile.getDownUrl());
                        } else {
                            ROMCenterLog.v(TAG, " ACTION_APK_FILE apkFile=" + apkFile);
                        }
                        if (apkFileRequest != null) {
                            apkFileRequest.updateApkFile(apkFile);
                            apkFileRequest = null;
                        }
                        break;

                    // Passes the SplashAd to the agent once and clears it; later splash answers
                    // find no agent.
                    case ACTION_SPLASH_AD_ID:
                        SplashAd splashAd = (SplashAd) msg.obj;
                        if (splashAd != null) {
                            ROMCenterLog.v(TAG, " ACTION_SPLASH_AD_ID Advertiser="
                                    + splashAd.getAdvertiser());
                            ROMCenterLog.v(TAG, " ACTION_SPLASH_AD_ID AdId="
                                    + splashAd.getAdId());
                        } else {
                            ROMCenterLog.v(TAG, " ACTION_SPLASH_AD_ID splashAd=" + splashAd);
                        }
                        if (splashADRequestAgent != null) {
                            splashADRequestAgent.SplashADRequest(splashAd);
                            splashADRequestAgent = null;
                        }
                        break;
                    // Passes the AdPlatform to the agent and clears it, so a new
                    // postAdPlatformInfo call is needed for each answer.
                    case ACTION_AD_PLATFORM:
                        AdPlatform adPlatform = (AdPlatform) msg.obj;
                        if (adPlatform != null) {
                            ROMCenterLog.v(TAG, " ACTION_AD_PLATFORM AdPlatform ="
                                    + adPlatform.getAdId());
                        } else {
                            ROMCenterLog.v(TAG, " ACTION_AD_PLATFORM AdPlatform=" + adPlatform);
                        }
                        if (adPlatformRequest != null) {
                            adPlatformRequest.updateRequest(adPlatform);
                            adPlatformRequest = null;
                        }
                        break;
                    default:
                        break;
                }

            }

        };

    }
    /**
     * One pending agent per request kind. The public post methods set these fields; the handler or
     * an error listener clears them, so an agent stays set until its answer or failure arrives.
     */
    private static ApkFlagRequestAgent apkFlagRequest;
    private static SystemFlagRequestAgent systemFlagRequest;
    private static UpdateRequestAgent updateRequest;
    private static ApkFileRequestAgent apkFileRequest;
    private static AdPlatformRequestAgent adPlatformRequest;
    private static ApkFlagExRequestAgent apkFlagExRequest;

    /**
     * Agent that only logs the flag values it receives.
     */
    private class RomApkFlagRequestAgent implements ApkFlagRequestAgent {

        @Override
        public void updateRequest(String apkFlag) {
            ROMCenterLog.v(TAG, " RomApkFlagRequestAgent updateRequest flag=====" + apkFlag);

        }

        @Override
        public void updateApkFlags(String flag, String key) {
            ROMCenterLog.v(TAG, " RomApkFlagRequestAgent updateApkFlags flag== c===" + flag);

        }

    }

    /**
     * Agent that only logs flags, and the key and message of each error.
     */
    private class RomApkFlagExRequestAgent implements ApkFlagExRequestAgent {

        @Override
        public void updateRequest(String apkFlag) {
            ROMCenterLog.v(TAG, " RomApkFlagExRequestAgent updateRequest flag=====" + apkFlag);

        }

        @Override
        public void updateApkFlags(String flag, String key) {
            ROMCenterLog.v(TAG, " RomApkFlagExRequestAgent updateApkFlags flag== c===" + flag);
        }

        @Override
        public void updateApkFlagError(String flag, String key) {
            ROMCenterLog.v(TAG, " RomApkFlagExRequestAgent updateApkFlags AppKey==" + key);
            ROMCenterLog.v(TAG, " RomApkFlagExRequestAgent updateApkFlags error===" + flag);
        }
    }

    /**
     * Agent that logs the package name of a non-null SystemFlag.
     */
    private class RomSystemFlagRequestAgent implements SystemFlagRequestAgent {

        @Override
        public void systemFlagRequest(SystemFlag sf) {
            if (sf != null) {
                ROMCenterLog.v(TAG, " RomSystemFlagRequestAgent PackageName====="
                        + sf.getPackageName());
            }

        }

    }

    /**
     * Agent that logs the download URL of a non-null VersionUpgrade.
     */
    private class ThemeUpdateRequest implements UpdateRequestAgent {

        @Override
        public void updateRequest(VersionUpgrade mVersionUpgrade) {
            if (mVersionUpgrade != null) {
                ROMCenterLog.v(TAG, " ThemeUpdateRequest url ===" + mVersionUpgrade.getDownUrl());
            }

        }

    }

    /**
     * Agent that logs the download URL of a non-null ApkFile.
     */
    private class TestApkFileRequestAgent implements ApkFileRequestAgent {

        @Override
        public void updateApkFile(ApkFile apkFile) {
            if (apkFile != null) {
                ROMCenterLog.v(TAG, " TestApkFileRequestAgent apkFile=====" + apkFile.getDownUrl());
            }
        }

    }

    /**
     * Agent that logs the ad id of a non-null AdPlatform.
     */
    private class TestADRequestAgent implements AdPlatformRequestAgent {

        @Override
        public void updateRequest(AdPlatform ad) {
            if (ad != null) {
                ROMCenterLog.v(TAG, " TestADRequestAgent getAdId=====" + ad.getAdId());
            }
        }

    }

    /**
     * Agent that logs the advertiser and ad id of a non-null SplashAd.
     */
    private class TestSplashADRequestAgent implements SplashADRequestAgent {

        @Override
        public void SplashADRequest(SplashAd ad) {
            if (ad != null) {
                ROMCenterLog.v(TAG, " TestSplashADRequestAgent getAdvertiser====="
                        + ad.getAdvertiser());
                ROMCenterLog.v(TAG, " TestSplashADRequestAgent getAdId=====" + ad.getAdId());
            }
        }

    }

    /**
     * Agent that logs success or failure of a feedback post, without the error text.
     */
    private class TestFeedBackRequest implements FeedBackRequestAgent {

        @Override
        public void FeedBackRequest() {
            Log.v(TAG, "sss FeedBackRequest");

        }

        @Override
        public void FeedBackRequestError(String info) {
            Log.v(TAG, "sss FeedBackRequestError");

        }

    }
}

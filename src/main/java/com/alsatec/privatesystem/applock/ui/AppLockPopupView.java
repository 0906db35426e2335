/*
 * Shows a full-screen lock window over another app, built from the pattern, fingerprint or
 * four-digit layout that the chosen unlock mode calls for, and checks the user's input against the
 * stored lock settings. show() records the context, inflates the layout, adds it through the
 * WindowManager and then starts a background task that loads the app's lock row and, for pattern
 * or digit mode, its saved password. Results go to AppLockBootService as
 * ACTION_UNLOCK_VERIFY_UPDATE intents carrying an unlock_feedback code, plus an
 * ACTION_EXIT_APP_UNLOCK broadcast on success. hide() undoes show(): it removes the window, stops
 * the fingerprint animation, closes the cursor and resets the error count. The popup is held in
 * one shared instance whose fields carry the state between these calls.
 */
package com.alsatec.privatesystem.applock.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.data.LockProvider;
import com.alsatec.privatesystem.applock.pattern.LockSettings;
import com.alsatec.privatesystem.applock.pattern.LockSettingsManager;
import com.alsatec.privatesystem.applock.pattern.PasswordContract;
import com.alsatec.privatesystem.applock.pattern.PasswordHasher;
import com.alsatec.privatesystem.applock.pattern.PatternCallback;
import com.alsatec.privatesystem.applock.pattern.PatternLockController;
import com.alsatec.privatesystem.applock.pattern.PatternView;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.privatesystem.applock.service.LockModeManager;
import com.alsatec.privatesystem.peep.utils.PeepSettings;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.widget.RippleLayout;
import com.alsatec.tools_privacyspacy.utils.ForegroundAppUtils;

/**
 * The one instance returned by getInstance() is reused for every show/hide cycle, so fields such
 * as lockSettings, cursor and the view references keep the values of the last popup until they are
 * overwritten.
 */
public class AppLockPopupView {

    /**
     * Created lazily by getInstance(); the constructor is private.
     */
    private static AppLockPopupView instance;
    /**
     * Set before the layout is inflated so that showFingerprintScanAnim(), called during
     * inflation, sees it as true. It also makes show() ignore calls while a popup is up.
     */
    private boolean popupShown = false;
    /**
     * Wrong entries since the last hide(); compared with peepTimes to decide when to send feedback
     * 3.
     */
    private int errorTimes;
    /**
     * Index into peepTimes read from PeepSettings, so it must lie in 0..2. For example, 1 selects
     * 3 errors.
     */
    private int peepTimesSetting;
    private int lockMode;
    private boolean autoTake;
    /**
     * Last code passed to updateFingerReport(); showFingerprintScanAnim() puts the default report
     * text back when it is 1.
     */
    private int reportType;
    private Context context;
    private WindowManager windowManager;
    private Vibrator vibrator;
    private TranslateAnimation shakeAnimation;
    /**
     * Written by LoadLockStateTask on a worker thread. It is read by updateLockState() and closed
     * by hide().
     */
    private Cursor cursor;
    /**
     * Starts empty and is replaced once the load task has read the saved password.
     * PatternSettingsProvider reads this field at call time, so the pattern controller sees the
     * replacement.
     */
    private LockSettings lockSettings = LockSettings.createEmpty();
    /**
     * Error counts at which a photo request (feedback 3) is sent, chosen by peepTimesSetting.
     */
    private int[] peepTimes = {2, 3, 5};

    private EditText digitEdit;
    private TextView hintText;
    private TextView reportText;
    private RelativeLayout popupLayout;
    private RippleLayout rippleLayout;
    private ImageView fingerprintIcon;
    private ImageView fingerprintBg;

    /**
     * Runs the content-provider query and the password load off the UI thread. It has no result:
     * both values are written straight into the outer fields.
     */
    private class LoadLockStateTask extends AsyncTask {

        private String packageName;

        public LoadLockStateTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Closes a cursor left over from an earlier popup before the field is replaced, so the
            // old one is not leaked.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Selects the lock row for this package; updateLockState() later uses the first
            // match's _id.
            cursor = context.getContentResolver().query(LockProvider.CONTENT_URI,
                    null, "appname=?",
                    new String[]{packageName}, null);
            //如果是密码或图案锁，获取lockSettings
            if (lockMode == 1 || lockMode == 2) {
                // open() must come before loadPassword(). lockMode was set by inflatePopup(),
                // which show() runs before starting this task.
                LockSettingsManager lockSettingsManager = LockSettingsManager.getInstance(context);
                lockSettingsManager.open();
                lockSettings = lockSettingsManager.loadPassword();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Created only in pattern mode by setupPatternView(); it stays null otherwise.
     */
    PatternLockController patternController;

    private AppLockPopupView() {
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static AppLockPopupView getInstance() {
        if (instance == null) {
            instance = new AppLockPopupView();
        }
        return instance;
    }

    /**
     * Has no effect while a popup is already shown. The context is stored first because
     * inflatePopup() and setupPopupContent() read this.context rather than their parameter.
     */
    public void show(Context context, String appPackageName) {
        if (!popupShown) {
            popupShown = true;
            this.context = context;
            windowManager = (WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams param = new WindowManager.LayoutParams();

            // From API 26 an overlay window is used once the user lets this app draw over other
            // apps; else from API 19 a toast-type window, which API 25 and later hide after a few
            // seconds. TYPE_PHONE on older releases needs the overlay permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(context)) {
                param.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                param.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                param.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            param.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            param.width = WindowManager.LayoutParams.MATCH_PARENT;
            param.height = WindowManager.LayoutParams.MATCH_PARENT;

            // Inflating before addView is required because addView attaches popupLayout. lockMode
            // is also set here, and the load task depends on it.
            inflatePopup(context, appPackageName);

            windowManager.addView(popupLayout, param);

            // Started after the window is added, so the popup appears before the password is
            // loaded. Until the task finishes, lockSettings may still hold the previous or empty
            // value.
            startLoadTask(appPackageName);
            initVibratorAndShake();
            // Loads the photo settings that onPasswordError() reads on each wrong entry.
            loadPeepSettings();
        }
    }

    private void loadPeepSettings(){
        peepTimesSetting = PeepSettings.getTimesSetting(context);
        autoTake = PeepSettings.isAutoTake(context);
    }

    /**
     * Safe to call more than once: each teardown step checks its own field, and popupLayout and
     * cursor are set to null after use. errorTimes is reset even when no popup is shown.
     */
    public void hide() {
        android.util.Log.w("AppLockBootPopupView", "hidePopupWindow isPopupShown:" + popupShown);

        errorTimes = 0;

        // The ripple is released and set to null only for a shown popup. resetFingerprintAnim()
        // below then skips it, because it needs both the ripple and the icon to be non-null.
        if(popupShown) {
            popupShown = false;

            if (rippleLayout != null) {
                rippleLayout.release();
                rippleLayout = null;
            }
        }

        if (LockModeManager.getInstance().isFingerprintMode()) {
            resetFingerprintAnim();
        }

        // Clears the background that ThemeManager applied before the window is removed. Setting
        // popupLayout to null lets a repeated hide() skip this block.
        if (windowManager != null && popupLayout != null) {
            View bootView = popupLayout.findViewById(R.id.boot);
            bootView.setBackgroundDrawable(null);
            windowManager.removeView(popupLayout);
            popupLayout = null;
        }

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public boolean isPopupShown() {
        return popupShown;
    }

    /**
     * Chooses the layout in a fixed order: lockMode 1 (pattern) wins first, then fingerprint mode,
     * then lockMode 2 (digits). Any other mode logs an error and returns without building content.
     */
    private void inflatePopup(Context context, String appPackageName) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lockMode = LockModeManager.getInstance().getUnlockMode(context);

        // inflate() with attachToRoot true returns this parent, so popupLayout is the wrapper
        // RelativeLayout and the inflated layout sits inside it. findViewById still reaches the
        // inner views.
        RelativeLayout parent = new RelativeLayout(this.context);
        if (lockMode == 1) {
            popupLayout = (RelativeLayout) inflater.inflate(R.layout.pattern_popup_layout, parent, true);
            setupPatternView(popupLayout);
        } else if (LockModeManager.getInstance().isFingerprintMode()) {
            popupLayout = (RelativeLayout) inflater.inflate(R.layout.finger_lock_popup_layout, parent, true);
            setupFingerprintView(popupLayout);
        } else if (lockMode == 2) {
            popupLayout = (RelativeLayout) inflater.inflate(R.layout.digital_popup_layout, parent, true);
            setupDigitView(popupLayout);
        } else {
            Log.e("AppLockBootPopupView", "setPopupView: unsupport lock mode:" + lockMode);
            return;
        }
        android.util.Log.w("AppLockBootPopupView", "setPopupView mUnlockmode:" + lockMode);

        // Runs for all three layouts, since each has the shared title, icon, theme button and boot
        // background.
        setupPopupContent(popupLayout, appPackageName);
    }

    private void setupPatternView(View content) {
        hintText = (TextView) content.findViewById(R.id.txt_lock_hint);
        PatternView patternView = (PatternView) content.findViewById(R.id.patternView);

        // The controller gets a PatternSettingsProvider for its saved password and mode, and a
        // PatternEventListener for its results.
        patternController = new PatternLockController(patternView, new PatternSettingsProvider(), new PatternEventListener());
    }


    private void setupFingerprintView(View view) {
        reportText = (TextView) view.findViewById(R.id.reportResult);
        rippleLayout = (RippleLayout) view.findViewById(R.id.ripple_layout);
        fingerprintIcon = (ImageView) view.findViewById(R.id.fingerPrint);
        fingerprintBg = (ImageView) view.findViewById(R.id.fingerPrintBg);
        // Starts the ripple right away. popupShown is already true at this point because show()
        // sets it before inflating.
        showFingerprintScanAnim();
    }

    private void setupDigitView(View content) {
        digitEdit = (EditText) content.findViewById(R.id.digit_edit);
        digitEdit.addTextChangedListener(digitWatcher);
        // With the field not focusable, no soft keyboard opens; digits arrive only through the
        // on-screen buttons via sendKeyEvent().
        digitEdit.setFocusable(false);

        ImageView deleteView = (ImageView) content.findViewById(R.id.num_delete);
        deleteView.setOnClickListener(keyClickListener);
        deleteView.setOnLongClickListener(longClickListener);

        int[] btnIds = new int[]{R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4
                , R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9,
                R.id.num_0};
        for (int id : btnIds) {
            ImageView btn = (ImageView) content.findViewById(id);
            btn.setOnClickListener(keyClickListener);
        }
    }

    /**
     * Fills in the target app's name and icon, themes the background from that icon, and installs
     * the back-key handler.
     */
    private void setupPopupContent(View rootView, String appPackageName) {
        rootView.setBackgroundColor(context.getResources().getColor(R.color.applock_window_background_color));
        View bootView = rootView.findViewById(R.id.boot);
        TextView lockTitle = (TextView) rootView.findViewById(R.id.lockTitle);
        ImageView lockTheme = (ImageView) rootView.findViewById(R.id.lockTheme);
        lockTheme.setOnClickListener(keyClickListener);
        lockTheme.setVisibility(View.GONE);

        ImageView appIcon = (ImageView) rootView.findViewById(R.id.appIcon);

        // If the package is not found, the stack trace is printed and the title, icon and themed
        // background keep their layout defaults.
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(appPackageName, 0);
            final Drawable icon = info.loadIcon(pm);
            final String appName = (String) info.loadLabel(pm);

            appIcon.setImageDrawable(icon);
            lockTitle.setText(appName);
            ThemeManager.applyBackground(context, bootView, icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Focus in touch mode is needed for the root view to receive the key events handled by the
        // listener below.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                android.util.Log.w("AppLockBootPopupView", "setOnKeyListener keyCode:" + keyCode);
                switch (keyCode) {
                    // Back does not dismiss the popup. On its release (not its press too) it opens
                    // the home screen and reports feedback 99 to the service. Returning false
                    // leaves the event unconsumed.
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            break;
                        }
                        android.util.Log.w("AppLockBootPopupView", "Base setOnKeyListener KEYCODE_BACK");
                        ForegroundAppUtils.enabled = true;
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addCategory(Intent.CATEGORY_HOME);
                        context.startActivity(i);
                        Intent scanIntent = new Intent(context, AppLockBootService.class);
                        scanIntent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
                        scanIntent.putExtra("unlock_feedback", 99); // press back key
                        context.startService(scanIntent);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 密码框监听
     */
    private TextWatcher digitWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String pwd = digitEdit.getText().toString();

            // Checks only at exactly four characters. Clearing the text after a mismatch calls
            // this watcher again with length 0, which does nothing.
            if (pwd.length() == 4) {
                String savedPwd = lockSettings.getPassword();

                // The typed digits are hashed with the same hasher the pattern uses and compared
                // with the stored hash. On a match the window stays up here; it is removed only
                // through hide().
                if (PasswordHasher.hashPattern(pwd).equals(savedPwd)) {
                    context.sendBroadcast(new Intent("ACTION_EXIT_APP_UNLOCK"));
                    Intent scanIntent = new Intent(context, AppLockBootService.class);
                    scanIntent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
                    scanIntent.putExtra("unlock_feedback", 2); // success
                    context.startService(scanIntent);
                } else {
                    // On a mismatch the field is emptied and an error hint is shown, the phone
                    // vibrates for 300 ms and the error count goes up.
                    digitEdit.getText().clear();
                    digitEdit.setHintTextColor(Color.RED);
                    digitEdit.setHint(R.string.applock_digit_error);
                    vibrator.vibrate(300);
                    onPasswordError();
                }
            }
        }
    };

    /**
     * Maps each keypad button to its key code. The theme button lands on an empty case; it is
     * hidden in setupPopupContent() anyway.
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.num_1:
                    sendKeyEvent(KeyEvent.KEYCODE_1);
                    break;
                case R.id.num_2:
                    sendKeyEvent(KeyEvent.KEYCODE_2);
                    break;
                case R.id.num_3:
                    sendKeyEvent(KeyEvent.KEYCODE_3);
                    break;
                case R.id.num_4:
                    sendKeyEvent(KeyEvent.KEYCODE_4);
                    break;
                case R.id.num_5:
                    sendKeyEvent(KeyEvent.KEYCODE_5);
                    break;
                case R.id.num_6:
                    sendKeyEvent(KeyEvent.KEYCODE_6);
                    break;
                case R.id.num_7:
                    sendKeyEvent(KeyEvent.KEYCODE_7);
                    break;
                case R.id.num_8:
                    sendKeyEvent(KeyEvent.KEYCODE_8);
                    break;
                case R.id.num_9:
                    sendKeyEvent(KeyEvent.KEYCODE_9);
                    break;
                case R.id.num_0:
                    sendKeyEvent(KeyEvent.KEYCODE_0);
                    break;
                case R.id.num_delete:
                    sendKeyEvent(KeyEvent.KEYCODE_DEL);
                    break;
                case R.id.lockTheme:
                    break;
                default:
                    Log.d("AppLockBootPopupView", "Unexpected onClick() event from: " + v);
                    break;
            }
        }
    };

    /**
     * A long press on delete clears the whole entry. Returning true consumes the event, so the
     * single-character delete from the click listener does not also run.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Editable editable = digitEdit.getText();
            boolean longClick = false;
            switch (v.getId()) {
                case R.id.num_delete:
                    editable.clear();
                    longClick = true;
                    break;
                default:
                    break;
            }
            return longClick;
        }
    };

    /**
     * Only ACTION_DOWN is delivered, which is enough for the EditText to insert the digit or
     * delete one character. Each change then reaches digitWatcher.
     */
    private void sendKeyEvent(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitEdit.onKeyDown(keyCode, event);
    }

    /**
     * Each call starts a new task. It replaces the shared cursor and may replace lockSettings.
     */
    private void startLoadTask(String appPackageName) {
        new LoadLockStateTask(appPackageName).execute();
    }

    /**
     * Restarts the fingerprint scan animation when fingerprint mode is on, then writes lock state
     * 3 to the app's row.
     */
    public void reportUnlock() {
        Log.d("AppLockBootPopupView", " ******************* reportUnlock");
        if (LockModeManager.getInstance().isFingerprintMode()) {
            showFingerprintScanAnim();
        }
        // Nothing is written if the load task has not yet produced a cursor or found no row.
        updateLockState(3);
    }

    /**
     * Receives results from PatternLockController. Only success and wrong-pattern act; the
     * creation callbacks just log, because the popup runs in unlock mode only.
     */
    public class PatternEventListener implements PatternCallback {
        public void onPatternStart() {

        }

        /**
         * Sends the same broadcast and feedback 2 as a correct digit entry.
         */
        @Override
        public void onUnlockSuccess() {
            android.util.Log.d("AppLockBootPopupView", "activity successPassWord");
            context.sendBroadcast(new Intent("ACTION_EXIT_APP_UNLOCK"));
            Intent scanIntent = new Intent(context, AppLockBootService.class);
            scanIntent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
            scanIntent.putExtra("unlock_feedback", 2); // success
            context.startService(scanIntent);
        }

        @Override
        public void onWrongPattern(int tryTimes) {
            android.util.Log.d("AppLockBootPopupView", "activity showPasswordIsWrong");
            showErrorHint(context.getString(R.string.wrong_password));
        }

        @Override
        public void onCreateNewPattern() {
            android.util.Log.d("AppLockBootPopupView", "activity showCreateNewPassword");

        }

        @Override
        public void onNewPatternConfirmed(String pwd) {
            android.util.Log.d("AppLockBootPopupView", "activity newPasswordCreated");
        }

        @Override
        public void onFirstPatternSaved() {
            android.util.Log.d("AppLockBootPopupView", "activity showSetSecurityQuestionUI");

        }

        @Override
        public void onDrawPatternAgain() {
            android.util.Log.d("AppLockBootPopupView", "activity showInputPasswordAgain");
        }

        @Override
        public void onPatternMismatch() {
            android.util.Log.d("AppLockBootPopupView", "activity showPasswordNotMatchInTwoTimes");
        }

        @Override
        public void onPatternTooShort() {
        }
    }

    /**
     * Fixes the controller in unlock mode: creation and change modes always report false.
     */
    public class PatternSettingsProvider implements PasswordContract {
        @Override
        public boolean isUnlockMode() {
            return true;
        }

        @Override
        public boolean isCreatePasswordMode() {
            return false;
        }

        @Override
        public boolean isChangePasswordMode() {
            return false;
        }

        /**
         * Returns the field at call time, so the controller sees the settings once the load task
         * has replaced them.
         */
        @Override
        public LockSettings getLockSettings() {
            return lockSettings;
        }
    }

    /**
     * Reads _id from the first row of the cursor and updates the state column of that one row,
     * addressed by the id appended to the provider URI.
     */
    private void updateLockState(int state) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int curPkgLockId = cursor.getInt(cursor.getColumnIndex("_id"));
            ContentValues cv = new ContentValues();
            android.util.Log.d("AppLockBootPopupView", "setLockState state curPkgName:"
                    + state);
            cv.put("state", state);
            Uri.Builder uriBuilder = LockProvider.CONTENT_URI
                    .buildUpon();
            ContentUris.appendId(uriBuilder, curPkgLockId);
            context.getContentResolver().update(
                    uriBuilder.build(), cv, null,
                    null);
        }
    }

    /**
     * Counts the error first, then gets a fresh vibrator and shake animation before showing the
     * red hint.
     */
    private void showErrorHint(String text) {
        onPasswordError();
        initVibratorAndShake();
        android.util.Log.d("AppLockBootPopupView", "showErrorHintAndShakePhone text:" + text);
        hintText.setText(text);
        hintText.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        // The pattern {0, 300} with repeat -1 vibrates at once for 300 ms and does not repeat.
        vibrator.vibrate(new long[]{0, 300}, -1);
    }

    /**
     * The request fires only when the count equals the threshold exactly. With setting index 2, it
     * fires on the fifth error and not again until hide() resets the count.
     */
    private void onPasswordError() {
        errorTimes++;

        android.util.Log.d("AppLockBootPopupView", "passwordErrorAndTakePicture: mAutoTake=" + autoTake
                + " ,mPeepTimes[mTimesSetting]=" + peepTimes[peepTimesSetting] + " ,mErrorTimes=" + errorTimes);

        if (autoTake && peepTimes[peepTimesSetting] == errorTimes) {
            Intent bootIntent = new Intent(context, AppLockBootService.class);
            bootIntent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
            bootIntent.putExtra("unlock_feedback", 3);
            context.startService(bootIntent);
        }
    }

    /**
     * Called from show() and from every showErrorHint(), so the vibrator and animation are
     * replaced each time.
     */
    private void initVibratorAndShake() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Moves 6 pixels along x over 200 ms; CycleInterpolator(3) makes that three back-and-forth
        // swings.
        shakeAnimation = new TranslateAnimation(0, 6, 0, 0);
        shakeAnimation.setDuration(200);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
    }

    /**
     * Does nothing unless the fingerprint layout set reportText. Codes 0 and 1 play the failure
     * animation, 11 stops the animation, and 10 and 98 only change the text; other codes only
     * update reportType.
     */
    public void updateFingerReport(int reason) {
        Log.i("AppLockBootPopupView", "updateFingerReport, type:" + reason);
        if (reportText == null) {
            return;
        }
        // Kept so that a later scan restart can replace the message left by code 1.
        reportType = reason;
        switch (reason) {
            case 0:
                showFingerprintFailAnim();//播放授权失败的动画
                reportText.setText(R.string.applock_finger_error);
                break;
            case 1:
                showFingerprintFailAnim();
                reportText.setText(R.string.applock_finger_fail);
                break;
            case 10:
                reportText.setText(R.string.applock_finger_timeout_tips);
                break;
            case 11:
                resetFingerprintAnim();
                reportText.setText(R.string.applock_finger_deny_tips);
                break;
            case 98:
                reportText.setText(R.string.applock_fp_report_default);
                break;
            default:
                break;
        }
    }

    /**
     * Expects the fingerprint views to be set, so it is only meaningful in fingerprint mode. It
     * does nothing once hide() has cleared popupShown.
     */
    public void showFingerprintScanAnim() {
        Log.i("AppLockBootPopupView", "showFingerPrintScanAnim isPopupShown:" + popupShown);
        if (popupShown) {
            fingerprintIcon.clearAnimation();
            // The icon images are reset and the ripple started only when it is not already
            // running, so repeated calls do not restart it.
            if (!rippleLayout.isRippleStarted()) { // Not started, init it
                fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_normal);
                fingerprintBg.setImageResource(R.drawable.ic_fingerprint_normal_bg);
                rippleLayout.startRipple();
            }

            // Only code 1's message is replaced with the default text; messages from other codes
            // stay.
            if (reportType == 1) {
                reportText.setText(R.string.applock_fp_report_default);
            }
        }
    }

    /**
     * Stops the ripple and switches to the error images before the shake, so the next
     * showFingerprintScanAnim() finds the ripple stopped and restores the normal images.
     */
    private void showFingerprintFailAnim() {
        Log.i("AppLockBootPopupView", "showFingerPrintCheckFailAnim");
        if (rippleLayout != null) {
            rippleLayout.stopRipple();
        }
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
        fingerprintBg.setImageResource(R.drawable.ic_fingerprint_error_bg);

        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shark_fingerprint);
        fingerprintIcon.startAnimation(shake);
    }

    /**
     * Requires both views, so it is skipped when hide() has already released the ripple.
     */
    private void resetFingerprintAnim() {
        if (rippleLayout != null && fingerprintIcon != null) {
            rippleLayout.stopRipple();
            fingerprintIcon.clearAnimation();
        }
    }

}

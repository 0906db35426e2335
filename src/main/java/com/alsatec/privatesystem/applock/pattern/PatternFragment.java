/*
 * Drives a pattern lock screen for setting, changing or entering a pattern. onCreate reads the
 * "enter_mode", "packagename" and "retrieve_password" arguments, and onCreateView builds the views
 * and starts loading the settings database in the background. Once the database opens, a handler
 * message loads the stored password and puts the screen into either create or unlock state. The
 * pattern view is handed to a PatternLockController that gets this fragment as both its contract
 * and its callback. The callback methods show feedback, save the hashed pattern, or finish the
 * host in a way that depends on the mode.
 */
package com.alsatec.privatesystem.applock.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.privatesystem.applock.service.LockModeManager;
import com.alsatec.privatesystem.applock.ui.DigitalFragment;
import com.alsatec.privatesystem.applock.ui.FingerHideActivity;
import com.alsatec.privatesystem.applock.ui.SecurityFragment;
import com.alsatec.privatesystem.applock.ui.UnlockActivity;
import com.alsatec.privatesystem.home.HomeActivity;
import com.alsatec.privatesystem.peep.callback.CameraCallback;
import com.alsatec.privatesystem.peep.camera.SecretCameraFragment;
import com.alsatec.privatesystem.theme.LockThemeActivity;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;

/**
 * Pattern lock fragment. Connects the pattern UI with the password database and listeners.
 */
public class PatternFragment extends Fragment implements View.OnClickListener, PasswordContract,
        PatternCallback, UnlockActivity.BackPressListener {

    /**
     * Hosting activity, set in both onCreate and onCreateView. Depending on mode it is cast to
     * Activity, UnlockActivity or FingerHideActivity.
     */
    private Context activity;
    /**
     * Null until DatabaseLoadTask finishes. loadUserFromDatabase, savePasswordHash and
     * onFirstPatternSaved use it without a null check.
     */
    private LockSettingsManager database;

    private View rootView;
    private TextView titleView;
    private ImageView appIconView;
    private ImageView lockThemeView;
    private TextView hintText;
    private TextView wrongPasswordText;
    private PatternView patternView;
    /**
     * Stays null until loadUserFromDatabase runs, so all three is...Mode queries return false
     * before the database has loaded.
     */
    private PasswordContract.PasswordState passwordState;

    private TextView lockModesText;
    private Button forgetPasswordButton;
    private Vibrator vibrator;
    private TranslateAnimation shakeAnimation;
    private Toast toast;

    /**
     * In the change or retrieve flow (mode 1 or retrievePassword) this holds the stored password,
     * and currentUserState starts empty so a new pattern is created. In other flows the roles are
     * swapped.
     */
    private LockSettings savedUserState = LockSettings.createEmpty();
    private LockSettings currentUserState = LockSettings.createEmpty();

    /**
     * Filled only when a pattern is saved while currentUserState is empty. onFirstPatternSaved
     * later writes it to the database or passes it to SecurityFragment.
     */
    private String passwordHash;

    private String packageName = null;

    private SecretCameraFragment cameraFragment;

    public CameraCallback callback;

    /**
     * Taken from "enter_mode" and 0 when there are no arguments. It selects the host activity
     * type, the visible buttons and what happens after a successful unlock.
     */
    private int mode;
    private boolean retrievePassword = false;


    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Message
     * 1 is the only one handled, and it triggers the user load once the database is open.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.w("PatternFragment", "handleMessage: msg.what:" + msg.what);
            switch (msg.what) {
                case 1:
                    loadUserFromDatabase();
                    break;
                default:
                    break;
            }
        }
    };

    public static PatternFragment newInstance() {
        return new PatternFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("enter_mode", 0);
            packageName = bundle.getString("packagename");
            retrievePassword = bundle.getBoolean("retrieve_password", false);
        } else {
            mode = 0;
        }
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The old root view is detached before inflating. If inflation throws, that previous view
        // is returned again and must not still have a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_pattern, container, false);
        } catch (InflateException e) {
            /* keep the previous view as it is */
        }
        activity = getActivity();
        Log.d("PatternFragment", "mCurrMode=" + mode);
        // The load is asynchronous, and its onPostExecute is queued on the main thread, so it
        // cannot run before this method returns. That means initViews has finished before
        // loadUserFromDatabase touches the views.
        openDataSource();
        initViews(rootView);
        // The camera fragment comes from the layout as a child fragment. If it is absent, callback
        // is null, and every use of callback checks for that.
        cameraFragment = (SecretCameraFragment) (getChildFragmentManager().findFragmentById(R.id.camera_fragment));
        setCallback(cameraFragment);
        initVibrationAnimation();
        return rootView;
    }

    /**
     * Init views
     */
    private void initViews(View v) {
        titleView = (TextView) v.findViewById(R.id.lockTitle);

        lockThemeView = (ImageView) v.findViewById(R.id.lockTheme);
        lockThemeView.setOnClickListener(this);

        lockThemeView.setVisibility(View.GONE);
        appIconView = (ImageView) v.findViewById(R.id.appIcon);
        updateIconAndTitle();
        // set after the app label, which would otherwise replace it
        if (mode == 1 || retrievePassword) {
            titleView.setText(R.string.setting_modify_password);
        }

        patternView = (PatternView) v.findViewById(R.id.patternView);

        hintText = (TextView) v.findViewById(R.id.txt_lock_hint);
        wrongPasswordText = (TextView) v.findViewById(R.id.txt_lock_hint2);

        lockModesText = (TextView) v.findViewById(R.id.lock_modes);
        lockModesText.setOnClickListener(this);
        forgetPasswordButton = (Button) v.findViewById(R.id.btn_forget_password);
        forgetPasswordButton.setOnClickListener(this);

        // The controller is not stored in a field. This fragment is passed twice, once as
        // PasswordContract and once as PatternCallback.
        new PatternLockController(patternView, this, this);
        if (activity instanceof UnlockActivity) {
            ((UnlockActivity) activity).setBackListener(this);
        }
    }

    /**
     * Any host that is not FingerHideActivity in mode 2, or not UnlockActivity in other modes,
     * throws ClassCastException here.
     */
    private void updateIconAndTitle() {
        Drawable appIcon = null;
        String appLabel = null;
        // mode 2 is hosted by FingerHideActivity, all other modes by UnlockActivity
        if (mode == 2) {
            appIcon = ((FingerHideActivity) activity).getAppIcon();
            appLabel = ((FingerHideActivity) activity).getAppLabel();
        } else {
            appIcon = ((UnlockActivity) activity).getAppIcon();
            appLabel = ((UnlockActivity) activity).getAppLabel();
        }
        appIconView.setImageDrawable(appIcon);
        titleView.setText(appLabel);
    }

    /**
     * Vibration
     */
    private void initVibrationAnimation() {
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Moves 0 to 6 pixels horizontally over 200 ms. CycleInterpolator(3) turns this into three
        // back-and-forth swings, which gives the shake.
        shakeAnimation = new TranslateAnimation(0, 6, 0, 0);
        shakeAnimation.setDuration(200);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
    }

    private void setCallback(CameraCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isUnlockMode() {
        return passwordState == PasswordState.NEED_PASSWORD;
    }

    @Override
    public boolean isChangePasswordMode() {
        return passwordState == PasswordState.CHANGING_PASSWORD;
    }

    @Override
    public boolean isCreatePasswordMode() {
        return passwordState == PasswordState.NEW_PASSWORD;
    }

    @Override
    public LockSettings getLockSettings() {
        // Holds the stored password during normal unlock and an empty state during the change or
        // retrieve flow, so the controller checks the drawn pattern against whichever is current.
        return currentUserState;
    }

    @Override
    public void onPatternTooShort() {
        showToast(getString(R.string.toast_pw_short));
    }

    @Override
    public void onUnlockSuccess() {
        Log.d("PatternFragment", "activity successPassWord mCurrMode:" + mode);
        // Mode 2 notifies the service and finishes. Mode 3 just finishes. Modes 4 and 5 return
        // RESULT_OK with "unlock_result" 0, and mode 5 also asks AppLockBootService to start the
        // unlock activity. Any other mode, such as 0 or 1, goes to the home screen.
        if (mode == 2) {
            startUnlockVerify();
        } else if (mode == 3) {
            ((Activity) activity).finish();
        } else if (mode == 4) {
            Intent i = new Intent();
            i.putExtra("unlock_result", 0);
            ((Activity) activity).setResult(Activity.RESULT_OK, i);
            ((Activity) activity).finish();
        } else if (mode == 5) {
            Intent intent = new Intent(activity, AppLockBootService.class);
            intent.setAction("ACTION_START_UNLOCK_ACTIVITY");
            activity.startService(intent);
            Intent i = new Intent();
            i.putExtra("unlock_result", 0);
            ((Activity) activity).setResult(Activity.RESULT_OK, i);
            ((Activity) activity).finish();
        } else {
            goHome();
        }
    }

    /**
     * Opens HomeActivity, finishes the host, and then closes every lock activity tracked by
     * ActivityCollector.
     */
    private void goHome() {
        startActivity(new Intent(activity, HomeActivity.class));
        ((Activity) activity).finish();
        ActivityCollector.finishLockActivities();
    }

    private void openDataSource() {
        Log.d("PatternFragment", "openDataSource");
        new DatabaseLoadTask().execute(new Void[0]);
    }

    @Override
    public void handleBack(FragmentManager frag) {
    }

    /**
     * Raw AsyncTask. The LockSettingsManager instance is obtained off the main thread, and opening
     * it happens in onPostExecute on the main thread.
     */
    private class DatabaseLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadDatabase((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object db) {
            onDatabaseLoaded((LockSettingsManager) db);
        }

        protected LockSettingsManager loadDatabase(Void... ignored) {
            return LockSettingsManager.getInstance(activity);
        }

        protected void onDatabaseLoaded(LockSettingsManager database) {
            super.onPostExecute(database);
            try {
                PatternFragment.this.database = database;
                PatternFragment.this.database.open();
                // The load is queued through the handler instead of being called directly. Any
                // exception from open() skips it and shows the error, which closes the screen.
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                showDatabaseError();
            }
        }
    }


    /**
     * Save password hash
     */
    private void savePasswordHash(String password) {
        // If no password is current (first creation or a change flow), the hash is kept in the
        // field for onFirstPatternSaved. Otherwise it is written straight to the database.
        String passwordHash = PasswordHasher.hashPattern(password);
        Log.d("PatternFragment", "passwordInMD5 computed");
        if (currentUserState.isEmpty()) {
            this.passwordHash = passwordHash;
        } else {
            database.setPassword(passwordHash);
        }
    }

    /**
     * Reads the user state from the database and sets the password state
     */
    private void loadUserFromDatabase() {
        Log.d("PatternFragment", "getUserFromDatabaseAndSetState mCurrMode:" + mode + " mIsForgetPwd:" + retrievePassword);
        // Mode 1 with a stored password gives an empty current state, so the user draws a new
        // pattern. Mode 0 with a stored password goes to unlock. Mode 0 with nothing stored goes
        // to creation.
        if (mode == 1 || retrievePassword) {
            savedUserState = database.loadPassword();
            currentUserState = LockSettings.createEmpty();
        } else {
            savedUserState = LockSettings.createEmpty();
            currentUserState = database.loadPassword();
        }

        if (currentUserState.isEmpty()) {
            onCreateNewPattern();
            passwordState = PasswordState.NEW_PASSWORD;
        } else {
            showNeedPassword();
        }
    }

    @Override
    public void onWrongPattern(int tryTimes) {
        Log.d("PatternFragment", "activity showPasswordIsWrong");
        wrongPasswordText.setText(R.string.wrong_password);
        wrongPasswordText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        wrongPasswordText.startAnimation(shakeAnimation);
        wrongPasswordText.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        lockModesText.setVisibility(View.GONE);
        vibrator.vibrate(new long[]{0, 300}, -1);
        if (callback != null) {
            callback.onUnlockResult(false, 1);
        }
    }

    /**
     * Reports a successful unlock with code 2 to the camera callback, if one is set.
     */
    public void notifyUnlockFeedback() {
        if (callback != null) {
            callback.onUnlockResult(true, 2);
        }
    }

    @Override
    public void onCreateNewPattern() {
        Log.d("PatternFragment", "activity showCreateNewPassword");
        hintText.setText(activity.getString(R.string.set_new_password));
        hintText.setTextColor(activity.getResources().getColor(android.R.color.white));
        lockModesText.setVisibility(View.VISIBLE);
        forgetPasswordButton.setVisibility(View.GONE);
        passwordState = PasswordState.NEW_PASSWORD;
    }

    @Override
    public void onNewPatternConfirmed(String password) {
        Log.d("PatternFragment", "activity newPasswordCreated");
        showToast(getString(R.string.set_new_password_success));
        savePasswordHash(password);
        // In the change or retrieve flow, a newly confirmed pattern sets LockModeManager's unlock
        // mode to 1 for this context.
        if (mode == 1 || retrievePassword) {
            LockModeManager.getInstance().setUnlockMode(activity, 1);
        }
    }

    @Override
    public void onFirstPatternSaved() {
        Log.d("PatternFragment", "showSetSecurityQuestionUI mCurrMode:" + mode + " mIsForgetPwd:" + retrievePassword);
        // In the change or retrieve flow, the saved state is updated with the new hash and the
        // lock activities are closed. Retrieval opens home first unless the mode is 3. In
        // first-time creation, the hash and mode go to SecurityFragment with "security_state" 1 so
        // a security question can be set.
        if (mode == 1 || retrievePassword) {
            database.updatePassword(savedUserState, passwordHash);
            if (retrievePassword && mode != 3) {
                startActivity(new Intent(activity, HomeActivity.class));
            }
            ActivityCollector.finishLockActivities();
            ((Activity) activity).finish();
        } else {
            passwordState = PasswordState.SET_SECURITY_QUESTION;

            SecurityFragment securityFragment = SecurityFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("security_state", 1);
            bundle.putString("security_password", passwordHash);
            bundle.putInt("enter_mode", mode);
            securityFragment.setArguments(bundle);
            ((UnlockActivity) activity).showFragment(securityFragment, "SecurityFragment");
            LockModeManager.getInstance().setUnlockMode(activity, 1);
        }
    }

    @Override
    public void onDrawPatternAgain() {
        Log.d("PatternFragment", "activity showInputPasswordAgain");
        hintText.setTextColor(getResources().getColor(android.R.color.white));
        hintText.setText(getString(R.string.input_password_again));
    }

    @Override
    public void onPatternMismatch() {
        Log.d("PatternFragment", "showPasswordNotMatchInTwoTimes");
        // A mismatch while entering an existing password is reported by onWrongPattern. This
        // feedback is only for the two-step entry of a new pattern.
        if (passwordState != PasswordState.NEED_PASSWORD) {
            hintText.setText(R.string.password_not_match);
            hintText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            hintText.startAnimation(shakeAnimation);
            vibrator.vibrate(new long[]{0, 300}, -1);
        }
    }

    /**
     * In mode 2 the forget-password button is hidden and the theme button keeps the GONE set in
     * initViews. Other modes show both buttons.
     */
    private void showNeedPassword() {
        Log.d("PatternFragment", "activity showNeedPassword mCurrMode:" + mode);
        hintText.setVisibility(View.GONE);
        lockModesText.setVisibility(View.GONE);
        if (mode == 2) {
            forgetPasswordButton.setVisibility(View.GONE);
        } else {
            forgetPasswordButton.setVisibility(View.VISIBLE);
            lockThemeView.setVisibility(View.VISIBLE);
        }
        passwordState = PasswordState.NEED_PASSWORD;
    }

    @Override
    public void onClick(View v) {
        // The lock-modes link swaps in DigitalFragment with the same mode and retrieve flag. The
        // forget button opens SecurityFragment with "security_state" 2 and no password. Both cast
        // the host to UnlockActivity.
        switch (v.getId()) {
            case R.id.lock_modes: {
                DigitalFragment lockFragment = DigitalFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("enter_mode", mode);
                bundle.putBoolean("retrieve_password", retrievePassword);
                lockFragment.setArguments(bundle);
                ((UnlockActivity) activity).showFragment(lockFragment, "DigitalFragment");
                break;
            }

            case R.id.btn_forget_password: {
                SecurityFragment securityFragment = SecurityFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("security_state", 2);
                bundle.putInt("enter_mode", mode);
                securityFragment.setArguments(bundle);
                ((UnlockActivity) activity).showFragment(securityFragment, "SecurityFragment");
                break;
            }

            case R.id.btn_change_password: {
                onCreateNewPattern();
                break;
            }
            case R.id.lockTheme: {
                Intent intent = new Intent(activity, LockThemeActivity.class);
                activity.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Toast
     */
    private void showToast(String message) {
        // One Toast is reused, so a new message replaces the text of a toast still on screen
        // rather than queuing behind it.
        if (toast == null) {
            toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    private void showDatabaseError() {
        // Posting to the handler runs the toast and the finish on the handler's thread, whichever
        // thread reported the error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), R.string.private_database_error_toast,
                        Toast.LENGTH_SHORT).show();
                ((Activity) activity).finish();
            }
        });
    }

    /**
     * Sends AppLockBootService the "ACTION_UNLOCK_VERIFY_UPDATE" action with "unlock_feedback" 2,
     * then finishes the FingerHideActivity host.
     */
    private void startUnlockVerify() {
        Intent intent = new Intent(activity, AppLockBootService.class);
        intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
        intent.putExtra("unlock_feedback", 2);
        activity.startService(intent);
        ((Activity) activity).finish();
    }
}

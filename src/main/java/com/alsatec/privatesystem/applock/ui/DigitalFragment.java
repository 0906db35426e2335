/*
 * Shows a numeric keypad that either checks a stored four-digit code or walks the user through
 * entering a new code twice. onCreateView starts LoadStoreTask, which gets LockSettingsManager off
 * the main thread, opens it and sends message 1 to handler, whose decideLockState picks
 * NEED_PASSWORD or NEW_PASSWORD. Keypad buttons inject key events into a non-focusable EditText.
 * In NEED_PASSWORD, afterTextChanged checks the code automatically at four digits; otherwise the
 * confirm view drives checkPassword from NEW_PASSWORD to VERIFY_PASSWORD. The integer mode
 * argument selects the host activity cast and how the screen exits after a successful entry.
 */
package com.alsatec.privatesystem.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.pattern.LockSettings;
import com.alsatec.privatesystem.applock.pattern.LockSettingsManager;
import com.alsatec.privatesystem.applock.pattern.PasswordHasher;
import com.alsatec.privatesystem.applock.pattern.PatternFragment;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.privatesystem.applock.service.LockModeManager;
import com.alsatec.privatesystem.home.HomeActivity;
import com.alsatec.privatesystem.peep.callback.CameraCallback;
import com.alsatec.privatesystem.peep.camera.SecretCameraFragment;
import com.alsatec.privatesystem.theme.LockThemeActivity;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;

/**
 * Registers itself as UnlockActivity's back listener in initViews, but handleBack is empty, so a
 * back press forwarded here has no effect.
 */
public class DigitalFragment extends Fragment implements TextWatcher, View.OnClickListener,View.OnLongClickListener,
        UnlockActivity.BackPressListener {

    private static final String TAG = "DigitalFragment";
    private EditText digitEdit;
    /**
     * Recomputed from the EditText on every edit and only read inside afterTextChanged.
     */
    private int inputLength;
    private View rootView;
    /**
     * Null until LoadStoreTask's onPostExecute assigns it; decideLockState and unlockSuccess both
     * depend on it being set and opened.
     */
    private LockSettingsManager lockStore;
    private TextView lockModesView;
    private TextView titleView;
    private TextView confirmView;
    private ImageView themeButton;
    private ImageView appIconView;
    private TextView errorTipView;
    private ImageView deleteButton;
    private Vibrator vibrator;
    private Button forgetButton;
    /**
     * Host captured in onCreate and cast to UnlockActivity, FingerHideActivity or Activity
     * depending on mode and on the action.
     */
    private Context activity;

    /**
     * Of these values, only NEED_PASSWORD, NEW_PASSWORD and VERIFY_PASSWORD are assigned in this
     * class.
     */
    enum GuardState {
        NEED_PASSWORD, NEW_PASSWORD, VERIFY_PASSWORD, MODIFY_PASSWORD, SET_SECURITY_QUESTION,RETRIEVE_PASSWORD
    }
    /**
     * Stays null until decideLockState runs, so keypad input before the store loads matches no
     * state and is ignored by both checkPassword and afterTextChanged.
     */
    private GuardState guardState;
    private static final String KEY_IS_RETRIEVE_PASSWORD = "retrieve_password";
    private static final String KEY_CURRENT_MODE = "enter_mode";

    /**
     * During creation, holds the hash of the first entry so the second entry can be compared
     * against it; it is reset to null when the entries differ.
     */
    private String password;
    /**
     * Counts failed four-digit attempts for the life of the fragment and is never reset; the third
     * failure reveals the forget-password button.
     */
    private int wrongTimes;
    private int mode;
    /**
     * In the modify or retrieve flows, this holds the existing record so unlockSuccess can update
     * it, while storedLockInfo is left empty to force the create-new screens.
     */
    private LockSettings newLockInfo = LockSettings.createEmpty();
    private LockSettings storedLockInfo = LockSettings.createEmpty();
    private String targetPackage = null;
    private boolean retrievePassword = false;
    private SecretCameraFragment cameraFragment;
    private CameraCallback lockCallback;

    public static DigitalFragment newInstance() {
        return new DigitalFragment();
    }

    @Override
    public void handleBack(FragmentManager manager) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When arguments are absent, mode falls back to 0 and retrievePassword keeps its default
        // of false.
        Bundle args = getArguments();
        if(args != null){
            mode = args.getInt(KEY_CURRENT_MODE,0);
            targetPackage = args.getString("packagename");
            retrievePassword = args.getBoolean(KEY_IS_RETRIEVE_PASSWORD,false);
        }else {
            mode = 0;
        }

        Log.d(TAG, "mCurrMode=" + mode);

        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // If a view from an earlier onCreateView call is still attached, it is detached from its
        // parent; a fresh view is then inflated anyway.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_digital, container, false);
        } catch (InflateException e) {
        }

        // The task's onPostExecute runs on the main thread only after this method returns, so
        // initViews below has already found every view before decideLockState touches them.
        loadLockStore();
        initViews(rootView);

        // The camera child fragment becomes lockCallback, which receives unlock results with codes
        // 1 and 2.
        cameraFragment = (SecretCameraFragment) getChildFragmentManager().findFragmentById(R.id.camera_fragment);
        setLockCallback(cameraFragment);

        return rootView;
    }

    private void initViews(View rootView) {
        //header
        titleView = (TextView) rootView.findViewById(R.id.lockTitle);

        confirmView = (TextView) rootView.findViewById(R.id.lockCheck);
        confirmView.setOnClickListener(this);

        themeButton =(ImageView) rootView.findViewById(R.id.lockTheme);
        themeButton.setOnClickListener(this);
        themeButton.setVisibility(View.GONE);

        appIconView = (ImageView) rootView.findViewById(R.id.appIcon);

        updateHeader();
        // set after the app label, which would otherwise replace it
        if(mode == 1 || retrievePassword){
            titleView.setText(R.string.setting_modify_password);
        }

        digitEdit = (EditText) rootView.findViewById(R.id.digit_edit);
        digitEdit.addTextChangedListener(this);
        // Keeping the field unfocusable means digits arrive only through sendKeyCode from the
        // on-screen keypad.
        digitEdit.setFocusable(false);

        errorTipView = (TextView) rootView.findViewById(R.id.error_tip);

        deleteButton = (ImageView) rootView.findViewById(R.id.num_delete);

        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(this);

        // The order of these ids does not matter, because onClick maps each view id to its own key
        // code.
        int[] numButtonIds = new int[]{R.id.num_1,R.id.num_2,R.id.num_3
                ,R.id.num_4,R.id.num_5,R.id.num_6,
                R.id.num_7,R.id.num_8,R.id.num_9,R.id.num_0};

        for (int i = 0;i < numButtonIds.length; i++){
            ImageView imageView = (ImageView) rootView.findViewById(numButtonIds[i]);
            imageView.setOnClickListener(this);
        }

        lockModesView = (TextView) rootView.findViewById(R.id.lock_modes);
        lockModesView.setOnClickListener(this);
        forgetButton = (Button) rootView.findViewById(R.id.btn_forget_password);
        forgetButton.setOnClickListener(this);

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Only an UnlockActivity host gets the back listener; the FingerHideActivity host used in
        // mode 2 does not.
        if (activity instanceof UnlockActivity) {
            ((UnlockActivity) activity).setBackListener(this);
        }

    }

    /**
     * Mode 2 reads the icon and label from FingerHideActivity; every other mode assumes
     * UnlockActivity, and any other host type would fail the cast.
     */
    private void updateHeader() {
        Drawable appIconDrawable;
        String appName;
        if (mode == 2){
            appIconDrawable = ((FingerHideActivity) activity).getAppIcon();
            appName = ((FingerHideActivity)activity).getAppLabel();
        }else {
            appIconDrawable = ((UnlockActivity) activity).getAppIcon();
            appName = ((UnlockActivity)activity).getAppLabel();
        }

        appIconView.setImageDrawable(appIconDrawable);
        titleView.setText(appName);
    }

    private void setLockCallback(CameraCallback lockCallback) {
        this.lockCallback = lockCallback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // The lock_modes case swaps in PatternFragment with the same mode and retrieve flag, so
        // the pattern screen continues the same flow; forget-password opens SecurityFragment with
        // security_state 2, while showSecurityQuestion uses 1.
        switch (v.getId()){
            case R.id.lock_modes:
                PatternFragment patternFragment = PatternFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_CURRENT_MODE,mode);
                bundle.putBoolean(KEY_IS_RETRIEVE_PASSWORD,retrievePassword);
                patternFragment.setArguments(bundle);
                ((UnlockActivity) activity).showFragment(patternFragment,"PatternFragment");
                break;
            case R.id.num_1:
                sendKeyCode(KeyEvent.KEYCODE_1);
                break;
            case R.id.num_2:
                sendKeyCode(KeyEvent.KEYCODE_2);
                break;
            case R.id.num_3:
                sendKeyCode(KeyEvent.KEYCODE_3);
                break;
            case R.id.num_4:
                sendKeyCode(KeyEvent.KEYCODE_4);
                break;
            case R.id.num_5:
                sendKeyCode(KeyEvent.KEYCODE_5);
                break;
            case R.id.num_6:
                sendKeyCode(KeyEvent.KEYCODE_6);
                break;
            case R.id.num_7:
                sendKeyCode(KeyEvent.KEYCODE_7);
                break;
            case R.id.num_8:
                sendKeyCode(KeyEvent.KEYCODE_8);
                break;
            case R.id.num_9:
                sendKeyCode(KeyEvent.KEYCODE_9);
                break;
            case R.id.num_0:
                sendKeyCode(KeyEvent.KEYCODE_0);
                break;
            case R.id.num_delete:
                sendKeyCode(KeyEvent.KEYCODE_DEL);
                break;
            case R.id.btn_forget_password:
                SecurityFragment securityFragment = SecurityFragment.newInstance();
                Bundle securityArgs = new Bundle();
                securityArgs.putInt("security_state", 2);
                securityArgs.putInt(KEY_CURRENT_MODE,mode);
                securityFragment.setArguments(securityArgs);
                ((UnlockActivity) activity).showFragment(securityFragment,"SecurityFragment");
                break;
            case R.id.lockTheme:
                Intent intent = new Intent(activity,LockThemeActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.lockCheck:
                // The confirm view is shown only while creating or verifying a code;
                // showNeedPassword hides it because that state checks automatically at four
                // digits.
                checkPassword(digitEdit.getText().toString());
                break;
            default:
                Log.d(TAG,"Unexpected onClick() event from: " + v);
                break;
        }

    }

    /**
     * Only an ACTION_DOWN event is sent. The EditText inserts the digit or, for KEYCODE_DEL,
     * removes one character, and each change fires afterTextChanged.
     */
    private void sendKeyCode(int keyCode) {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitEdit.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Rejects an empty entry, then anything of three or fewer characters: "123" shows the
     * too-short toast and "1234" proceeds. There is no upper length check here. In NEW_PASSWORD,
     * the hash is kept and the screen moves to verify; in VERIFY_PASSWORD, the two hashes are
     * compared.
     */
    private void checkPassword(String inputPassword) {
        if (!inputPassword.isEmpty()) {
            if (inputPassword.length() > 3) {
                Log.d(TAG,"setNewPassword: mGuardState:"+guardState);
                if (guardState == GuardState.NEW_PASSWORD) {
                    password = PasswordHasher.hashPattern(inputPassword);
                    showVerifyNewPassword();
                } else if (guardState == GuardState.VERIFY_PASSWORD) {
                    String enterPassword = PasswordHasher.hashPattern(inputPassword);
                    if (password.equals(enterPassword)) {
                        // The retrieve flag is tested before mode, so a retrieve flow with mode 0
                        // saves through unlockSuccess instead of going to the security question.
                        if(retrievePassword || mode == 1){
                            unlockSuccess();
                        }else if (mode == 0) {
                            showSecurityQuestion();
                        }else if (mode == 3) {
                            ((Activity)activity).finish();
                        }else if(mode == 4) {
                            finishWithResult();
                        }
                    } else {
                        // On a mismatch, both the stored first hash and the field are cleared, and
                        // the user must enter the new code twice again.
                        password = null;
                        digitEdit.getText().clear();
                        Toast.makeText(activity,
                                getString(R.string.applock_digit_not_match),
                                Toast.LENGTH_SHORT).show();
                        vibrator.vibrate(300);
                        showCreateNewPassword();
                    }
                }
            }else {
                Toast.makeText(activity,getString(R.string.toast_digital_pw_short),Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, getString(R.string.applock_digit_empt_word),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records unlock mode 2 and writes the new hash into the record held in newLockInfo. Only a
     * retrieve flow outside mode 3 also opens HomeActivity before the host finishes.
     */
    private void unlockSuccess() {
        LockModeManager.getInstance().setUnlockMode(activity, 2);
        lockStore.updatePassword(newLockInfo, password);
        if (retrievePassword && mode != 3){
            Intent intent = new Intent(activity,HomeActivity.class);
            startActivity(intent);
        }
        ((Activity)activity).finish();
    }

    /**
     * Reports success with code 2 to the camera callback, and skips the call when no camera
     * fragment was found.
     */
    public void notifyUnlockSuccess(){
        if (lockCallback != null){
            lockCallback.onUnlockResult(true, 2);
        }
    }

    /**
     * Passes the confirmed hash to SecurityFragment as security_password with security_state 1;
     * the hash is not written to lockStore here.
     */
    private void showSecurityQuestion() {
        SecurityFragment securityFragment = SecurityFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("security_state", 1);
        bundle.putString("security_password", password);
        bundle.putInt(KEY_CURRENT_MODE,mode);
        securityFragment.setArguments(bundle);
        ((UnlockActivity) activity).showFragment(securityFragment,"SecurityFragment");
        LockModeManager.getInstance().setUnlockMode(activity, 2);
    }

    @Override
    public boolean onLongClick(View v) {
        Editable editable = digitEdit.getText();
        switch (v.getId()){
            case R.id.num_delete:
                editable.clear();
                return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit, including the clears made below. It acts only in NEED_PASSWORD when
     * the text reaches exactly four characters; for example, the fourth keypad press triggers the
     * hash comparison, and the following clear to length 0 does nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String enterPassword = digitEdit.getText().toString();
        inputLength = enterPassword.length();
        if (guardState == GuardState.NEED_PASSWORD && inputLength == 4) {
            String savedPassword = storedLockInfo.getPassword();
            String enterPasswordMd5 = PasswordHasher.hashPattern(enterPassword);
            // On a match, the exit depends on mode: 2 notifies the service, 0 opens home, 3 just
            // finishes, 4 returns a result, and 5 starts the service and then returns a result.
            if (enterPasswordMd5.equals(savedPassword)) {
                if (mode == 2){
                    sendUnlockFeedback();
                }else if (mode == 0) {
                    openHomeAndFinish();
                }else if (mode == 3) {
                    ((Activity)activity).finish();
                }else if (mode == 4) {
                    finishWithResult();
                }else if (mode == 5){
                    Intent intent = new Intent(activity, AppLockBootService.class);
                    intent.setAction("ACTION_START_UNLOCK_ACTIVITY");
                    activity.startService(intent);
                    finishWithResult();
                }
            } else {
                Log.d(TAG, "afterTextChanged: wrongTimes="+wrongTimes);
                // The counter is incremented before the threshold test, so attempts 1 and 2 only
                // show the red hint, and attempt 3 also shows the forget button.
                wrongTimes++;
                if (wrongTimes >= 3){
                    forgetButton.setVisibility(View.VISIBLE);
                }

                // Clearing re-enters afterTextChanged with length 0, which falls through without
                // acting.
                digitEdit.getText().clear();
                digitEdit.setHintTextColor(Color.RED);
                digitEdit.setHint(R.string.applock_digit_error);
                vibrator.vibrate(300);
                lockCallback.onUnlockResult(false, 1);
            }
        }
    }
    /**
     * getInstance runs on a background thread, while open and the state decision run on the main
     * thread; any exception from open shows the database error and closes the host.
     */
    private class LoadStoreTask extends AsyncTask<Void, Void, LockSettingsManager> {

        @Override
        protected LockSettingsManager doInBackground(Void... params) {
            return loadStore(params);
        }

        @Override
        protected void onPostExecute(LockSettingsManager lockSettingsManager) {
            onStoreLoaded(lockSettingsManager);
        }

        protected LockSettingsManager loadStore(Void... params) {
            return LockSettingsManager.getInstance(activity);
        }

        protected void onStoreLoaded(LockSettingsManager store) {
            super.onPostExecute(store);
            try {
                lockStore = store;
                lockStore.open();
                // Decision on the lock state is deferred to a later main-loop turn through handler
                // message 1.
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                showDatabaseError();
            }
        }
    }

    private void loadLockStore() {
        new LoadStoreTask().execute();
    }

    /**
     * In mode 1, the existing record moves to newLockInfo and storedLockInfo is emptied, so the
     * create screens always show. In mode 0 with no saved code, the create screens show; with a
     * saved code, the entry screen shows.
     */
    private void decideLockState() {
        if (mode == 1 || retrievePassword) {
            newLockInfo = lockStore.loadPassword();
            storedLockInfo = LockSettings.createEmpty();
        }else {
            newLockInfo = LockSettings.createEmpty();
            storedLockInfo = lockStore.loadPassword();
        }

        if (storedLockInfo.isEmpty()) {
            showCreateNewPassword();
        } else {
            showNeedPassword();
        }
    }

    /**
     * Resets the screen to the first creation step and is also reused after a verification
     * mismatch.
     */
    public void showCreateNewPassword() {
        Log.d(TAG, "activity showCreateNewPassword");
        digitEdit.setHint(R.string.applock_digit_hint_new);
        confirmView.setText(R.string.applock_digit_next);
        confirmView.setVisibility(View.VISIBLE);
        lockModesView.setVisibility(View.VISIBLE);
        forgetButton.setVisibility(View.GONE);
        guardState = GuardState.NEW_PASSWORD;
    }

    /**
     * Clears the first entry so the second entry starts from an empty field.
     */
    public void showVerifyNewPassword() {
        Log.d(TAG, "activity showVerifyNewPassword");
        digitEdit.getText().clear();
        digitEdit.setHint(R.string.applock_digit_hint_verify);
        confirmView.setText(R.string.applock_digit_confirm);
        confirmView.setVisibility(View.VISIBLE);
        guardState = GuardState.VERIFY_PASSWORD;
    }

    /**
     * In mode 2, the forget button stays hidden even after failures reach three, unless
     * afterTextChanged shows it. The other modes show both the forget and theme buttons.
     */
    private void showNeedPassword() {
        Log.d(TAG, "activity showNeedPassword");
        digitEdit.setHint(R.string.applock_digit_hint_need);
        guardState = GuardState.NEED_PASSWORD;
        if (mode == 2){
            forgetButton.setVisibility(View.GONE);
        }else {
            forgetButton.setVisibility(View.VISIBLE);
            themeButton.setVisibility(View.VISIBLE);
        }
        confirmView.setVisibility(View.GONE);
    }

    /**
     * Created without an explicit Looper, so it is bound to the thread constructing the fragment,
     * and decideLockState runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.w(TAG, "handleMessage: msg.what:" + msg.what);
            switch (msg.what) {
                case 1:
                    decideLockState();
                    break;
            }
        }
    };

    /**
     * Posted through handler so the toast and finish run on that handler's thread.
     */
    private void showDatabaseError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.private_database_error_toast, Toast.LENGTH_SHORT)
                        .show();
                ((Activity) activity).finish();
            }
        });
    }

    /**
     * After starting HomeActivity, finishes the host and every activity that ActivityCollector
     * tracks as a lock screen.
     */
    private void openHomeAndFinish() {
        Intent intent = new Intent(activity, HomeActivity.class);
        startActivity(intent);

        ((Activity) activity).finish();
        ActivityCollector.finishLockActivities();
    }

    /**
     * Returns RESULT_OK with unlock_result 0 to the caller that started the host.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("unlock_result", 0);
        ((Activity)activity).setResult(Activity.RESULT_OK, intent);

        ((Activity)activity).finish();
    }

    /**
     * Sends an ACTION_UNLOCK_VERIFY_UPDATE intent carrying unlock_feedback 2 to
     * AppLockBootService, then closes the FingerHideActivity host.
     */
    private void sendUnlockFeedback() {
        Intent intent = new Intent(activity, AppLockBootService.class);
        intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
        intent.putExtra("unlock_feedback", 2);
        activity.startService(intent);

        ((Activity) activity).finish();
    }

}

/*
 * Shows the fingerprint lock for one app, takes match results from LockModeManager and closes the
 * screen in the way its enter mode asks. The mode comes from the arguments in onCreate, and the
 * app icon and label come from the host activity in onCreateView. Scanning runs only between
 * onResume and onPause. Each result arrives in onUnlockResult, where a match goes on to
 * onUnlockSuccess and anything else switches the fingerprint to its error look.
 */
package com.alsatec.privatesystem.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.service.AppLockBootService;
import com.alsatec.privatesystem.applock.service.LockModeManager;
import com.alsatec.privatesystem.home.HomeActivity;
import com.alsatec.privatesystem.widget.RippleLayout;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;

/**
 * Fingerprint unlock (lock modes 3 to 7). A match ends as the enter mode says, like the pattern
 * and PIN screens; a failure is told and the scan goes on.
 */
public class FingerFragment extends Fragment implements LockModeManager.UnlockListener {

    /**
     * The host activity, taken in onCreateView; it is used as a Context and is cast to Activity on
     * success.
     */
    private Context activity;
    /**
     * The "enter_mode" argument; mode 2 means the host is FingerHideActivity.
     */
    private int mode;
    private TextView reportText;
    private RippleLayout rippleLayout;
    private ImageView fingerprintIcon;
    private ImageView fingerprintBg;

    public static FingerFragment newInstance() {
        return new FingerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the mode is 0, which falls to the last branch of onUnlockSuccess and
        // opens HomeActivity.
        mode = args != null ? args.getInt("enter_mode", 0) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.finger_lock_popup_layout, container, false);
        view.findViewById(R.id.lockTheme).setVisibility(View.GONE);
        reportText = (TextView) view.findViewById(R.id.reportResult);
        rippleLayout = (RippleLayout) view.findViewById(R.id.ripple_layout);
        fingerprintIcon = (ImageView) view.findViewById(R.id.fingerPrint);
        fingerprintBg = (ImageView) view.findViewById(R.id.fingerPrintBg);
        Drawable appIcon;
        String appLabel;
        // Only mode 2 expects a FingerHideActivity host; every other mode casts to UnlockActivity,
        // so a host of the other type throws ClassCastException here.
        if (mode == 2) {
            appIcon = ((FingerHideActivity) activity).getAppIcon();
            appLabel = ((FingerHideActivity) activity).getAppLabel();
        } else {
            appIcon = ((UnlockActivity) activity).getAppIcon();
            appLabel = ((UnlockActivity) activity).getAppLabel();
        }
        ((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(appIcon);
        ((TextView) view.findViewById(R.id.lockTitle)).setText(appLabel);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets icon, background and text to the normal look, clearing an error look left from
        // before a pause.
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_normal);
        fingerprintBg.setImageResource(R.drawable.ic_fingerprint_normal_bg);
        reportText.setText(R.string.applock_fp_report_default);
        rippleLayout.startRipple();
        // The fragment is the listener, so results arrive in onUnlockResult; this pairs with
        // stopUnlockService in onPause, so the scan does not outlive the visible screen.
        LockModeManager.getInstance().startUnlockService(activity, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        rippleLayout.stopRipple();
        LockModeManager.getInstance().stopUnlockService(activity);
    }

    @Override
    public void onUnlockResult(int result) {
        // Result 2 is a match; any other value is shown as an error and the ripple stops, while
        // the listener stays registered.
        if (result == 2) {
            onUnlockSuccess();
            return;
        }
        rippleLayout.stopRipple();
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
        fingerprintBg.setImageResource(R.drawable.ic_fingerprint_error_bg);
        fingerprintIcon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shark_fingerprint));
        // Result 0 shows the error string, and every other non-match value shows the failure
        // string.
        reportText.setText(result == 0 ? R.string.applock_finger_error : R.string.applock_finger_fail);
    }

    private void onUnlockSuccess() {
        Activity host = (Activity) activity;
        // In mode 2 the service gets feedback 2 through ACTION_UNLOCK_VERIFY_UPDATE before the
        // lock closes.
        if (mode == 2) {
            Intent intent = new Intent(activity, AppLockBootService.class);
            intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
            intent.putExtra("unlock_feedback", 2);
            activity.startService(intent);
            host.finish();
        } else if (mode == 3) {
            host.finish();
        } else if (mode == 4 || mode == 5) {
            if (mode == 5) {
                Intent intent = new Intent(activity, AppLockBootService.class);
                intent.setAction("ACTION_START_UNLOCK_ACTIVITY");
                activity.startService(intent);
            }
            Intent i = new Intent();
            i.putExtra("unlock_result", 0);
            host.setResult(Activity.RESULT_OK, i);
            host.finish();
        } else {
            // Any other mode, such as 0, 6 or 7, opens HomeActivity first and then closes this
            // host and every lock activity ActivityCollector keeps.
            startActivity(new Intent(activity, HomeActivity.class));
            host.finish();
            ActivityCollector.finishLockActivities();
        }
    }
}

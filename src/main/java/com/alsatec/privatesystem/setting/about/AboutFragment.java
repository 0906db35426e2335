/*
 * Shows an About screen with the app's version name, two social-page links, a title that closes
 * the activity, and a button that starts an update check. The fragment registers itself as the
 * UpgradeChecker's listener only after checkUpdate accepts a request, and it greys out the button
 * while the check runs. Each of the three result callbacks puts the button back to its idle look
 * and clears isChecking. onDestroy detaches the listener. Page timing for analytics starts in
 * onResume and ends in onPause.
 */
package com.alsatec.privatesystem.setting.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.setting.update.UpgradeChecker;
import com.alsatec.privatesystem.util.EventLogger;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsHelper;
import com.alsatec.tools_privacyspacy.data.update.AppInfo;
import com.umeng.analytics.MobclickAgent;

public class AboutFragment extends Fragment
        implements View.OnClickListener, UpgradeChecker.UpdateListener {
    private TextView titleView;
    private TextView checkUpdateButton;

    /**
     * Created lazily on the first checkForUpdate call, so it stays null until the user asks for a
     * check; the callbacks and onDestroy null-check it for that reason.
     */
    private UpgradeChecker updateChecker;
    /**
     * True from the moment a check is accepted until onUpdateFound, onNoUpdate or onCheckFailed
     * arrives. It blocks a second check while one is still running.
     */
    private boolean isChecking;

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_about_layout, container, false);
        titleView = (TextView) view.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.setting_about);
        titleView.setOnClickListener(this);
        checkUpdateButton = (TextView) view.findViewById(R.id.check_update_button);
        checkUpdateButton.setOnClickListener(this);
        TextView versionText = (TextView) view.findViewById(R.id.about_version_name);
        ImageView fbImage = (ImageView) view.findViewById(R.id.about_connect_facebook);
        ImageView twitterImage = (ImageView) view.findViewById(R.id.about_connect_twitter);
        fbImage.setOnClickListener(this);
        twitterImage.setOnClickListener(this);
        // A failed package lookup is ignored, which leaves the version text as the layout defines
        // it.
        try {
            versionText.setText(getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (Exception ex) {

        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The toolbar title works as a back control by finishing the host activity.
        switch (v.getId()) {
            case R.id.about_connect_facebook:
                Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.example/example-page/"));
                startActivity(fb);
                EventLogger.logEvent(getContext(), "flank_about", "chanel_choice", "open_facebook");
                break;

            case R.id.about_connect_twitter:
                Intent twitter = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.example/example_page/"));
                startActivity(twitter);
                EventLogger.logEvent(getContext(), "flank_about", "chanel_choice", "open_twitter");
                break;
            case R.id.check_update_button:
                checkForUpdate();
                break;
            case R.id.toolbar_title:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onResume();
        MobclickAgent.onPageStart("AboutFragmentScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(getContext());
        MobclickAgent.onPageEnd("AboutFragmentScreen");
    }

    /**
     * A tap while a check is running is only logged. The listener, the grey "checking" label and
     * the isChecking flag are set only when checkUpdate returns true, so a refused request leaves
     * the button and the flag as they were.
     */
    public void checkForUpdate() {
        if (isChecking) {
            Log.e("update", "Update state error! ");
        } else {
            if (updateChecker == null) {
                updateChecker = UpgradeChecker.getInstance(getContext());
            }
            if (updateChecker.checkUpdate(getActivity())) {
                updateChecker.setUpdateListener(this);
                checkUpdateButton.setText(R.string.setting_check_upgrade);
                checkUpdateButton.setTextColor(ContextCompat.getColor(getContext(), R.color.base_grey));
                isChecking = true;
            }
        }
    }

    /**
     * This callback and the two below each end a check the same way: restore the idle label and
     * dark colour, then clear isChecking so the next tap is accepted.
     */
    @Override
    public void onUpdateFound(AppInfo appInfo) {
        if (updateChecker != null) {
            updateChecker.showUpdateDialog(getActivity(), appInfo);
        }
        checkUpdateButton.setText(R.string.setting_upgrade);
        checkUpdateButton.setTextColor(ContextCompat.getColor(getContext(), R.color.base_dark));
        isChecking = false;
    }

    @Override
    public void onNoUpdate() {
        if (updateChecker != null) {
            updateChecker.showAlreadyLatest(getActivity());
        }
        checkUpdateButton.setText(R.string.setting_upgrade);
        checkUpdateButton.setTextColor(ContextCompat.getColor(getContext(), R.color.base_dark));
        isChecking = false;
    }

    @Override
    public void onCheckFailed() {
        if (updateChecker != null) {
            updateChecker.showErrorDialog(getActivity(), getString(R.string.setting_feedback_network_error));
        }
        checkUpdateButton.setText(R.string.setting_upgrade);
        checkUpdateButton.setTextColor(ContextCompat.getColor(getContext(), R.color.base_dark));
        isChecking = false;
    }

    @Override
    public void onDestroy() {
        // Clears the listener so that a check finishing after destruction does not call back into
        // this fragment, whose views and activity may be gone.
        if (updateChecker != null) {
            updateChecker.setUpdateListener(null);
        }
        super.onDestroy();
    }
}

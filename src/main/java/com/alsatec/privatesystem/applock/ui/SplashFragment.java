/*
 * Shows a start button. Tapping it records in the "AppLockPrefs" preferences that the first run is
 * over, then asks the host UnlockActivity to show its unlock fragment.
 */
package com.alsatec.privatesystem.applock.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.service.LockModeManager;

public class SplashFragment extends Fragment implements View.OnClickListener {

    private Context context;
    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        context = getActivity();
        View splash = view.findViewById(R.id.splash_start);
        splash.setBackgroundResource(R.drawable.ic_green_btn);
        splash.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries the unlock mode and discards the result.
        LockModeManager.getInstance().getUnlockMode(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_start:
                SharedPreferences preferences = context.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("first_run", false);
                // commit writes synchronously, so first_run is false before the unlock fragment is
                // requested.
                editor.commit();

                ((UnlockActivity) context).startUnlockFragment();
                break;
        }
    }
}

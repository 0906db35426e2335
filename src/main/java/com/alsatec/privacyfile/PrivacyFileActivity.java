/*
 * Hosts the private file screen as a single fragment, added only on first creation. Back presses
 * go to that fragment first, and the shared file model is released when the activity is destroyed.
 * Resume and pause are reported to two analytics services.
 */
package com.alsatec.privacyfile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;

import com.alsatec.plugin_file.R;
import com.alsatec.privacyfile.mvp.FileModel;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsHelper;
import com.umeng.analytics.MobclickAgent;

public class PrivacyFileActivity extends BaseActivity {
    static {
        // The static block runs once when the class loads, before any instance inflates a layout,
        // so AppCompat can use vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_file);

        // A re-created activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = createFragment();

        if (fragment != null){
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            // The activity_privacy_file container must exist in the content view set in onCreate.
            fragmentTransaction.replace(R.id.activity_privacy_file, fragment);
            fragmentTransaction.commit();
        }

    }

    private Fragment createFragment() {
        return PrivacyFileFragment.newInstance();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_privacy_file);
        // The fragment decides first. Only when handleBackPressed returns true does the default
        // back behavior run, and false means the fragment consumed the press. Any other fragment,
        // or none, falls through to the default.
        if (fragment instanceof PrivacyFileFragment){
            PrivacyFileFragment fileFragment = (PrivacyFileFragment) fragment;
            if (fileFragment.handleBackPressed()){
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, configuration changes included, since no isFinishing check guards
        // it.
        FileModel.getInstance(this).release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //添加统计代码
        AnalyticsHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        //添加统计代码
        AnalyticsHelper.onPause(this);
    }
}

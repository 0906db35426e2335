/*
 * Hosts the plugin manager screen. It inflates its layout, places a PluginPagerFragment in the
 * plugin_manager_layout container, and forwards resume and pause to two analytics trackers.
 */
package com.alsatec.privatesystem.plugin;

import android.os.Bundle;

import com.alsatec.privatesystem.R;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.analytics.AnalyticsHelper;
import com.umeng.analytics.MobclickAgent;

public class PluginManagerActivity extends BaseActivity {
    PluginPagerFragment pagerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_manager);
        setupPluginFragment();
    }

    void setupPluginFragment() {
        // Skipped when the layout has no such container. Using replace rather than add leaves at
        // most one fragment there, tagged "PluginPagerFragment".
        if (findViewById(R.id.plugin_manager_layout) != null) {
            pagerFragment = PluginPagerFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.plugin_manager_layout, pagerFragment, "PluginPagerFragment")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each tracker gets a matching pause call in onPause.
        MobclickAgent.onResume(this);
        AnalyticsHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AnalyticsHelper.onPause(this);
    }
}

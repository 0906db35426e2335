/*
 * Every screen extends this so that ActivityCollector holds each activity from its creation until
 * its destruction.
 */
package com.alsatec.tools_privacyspacy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alsatec.tools_privacyspacy.utils.ActivityCollector;

/**
 * Base of every screen. Registers each activity with ActivityCollector, which keeps the lock
 * screens so that finishLockActivities() can close them once the user is in.
 */
public class BaseActivity extends AppCompatActivity {

    protected boolean created;
    protected boolean startedFromShortcut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the collector only ever sees an initialised
        // activity.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including recreation, and the new instance registers itself again
        // in its own onCreate.
        ActivityCollector.removeActivity(this);
    }
}

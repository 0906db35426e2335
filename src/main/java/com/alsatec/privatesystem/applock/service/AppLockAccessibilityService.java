package com.alsatec.privatesystem.applock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class AppLockAccessibilityService extends Service {
    public AppLockAccessibilityService() {
    }
    public class LocalBinder extends Binder {
        public AppLockAccessibilityService getService() {
            return AppLockAccessibilityService.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("AppLockAccessibilityService","AppLockAccessibilityService: onBind()");
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        Log.d("AppLockAccessibilityService","AppLockAccessibilityService: onDestroy()");
        super.onDestroy();
    }
}

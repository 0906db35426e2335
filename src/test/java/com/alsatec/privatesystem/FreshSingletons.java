/*
 * Clears the static field named instance on each listed class through reflection before every
 * test's application is set up, so no test sees a database or context held over from an earlier
 * test's app. Robolectric calls onSetupApplicationState for each test, and
 * LockTestSupport.resetSingletons calls it directly to act out a new process within one test.
 */
package com.alsatec.privatesystem;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Each test has a new app with new data folders, so the app's singletons, which keep their
 * databases and contexts for the process's life, start again before each test (in any class order).
 */
public class FreshSingletons implements TestEnvironmentLifecyclePlugin {

    /**
     * Each name must be a loadable class with a static field named exactly instance; if a class is
     * renamed or removed, every test fails at setup.
     */
    private static final String[] SINGLETONS = {
            "com.alsatec.privacyfile.database.FilesDatabaseHelper",
            "com.alsatec.privacyfile.mvp.FileModel",
            "com.alsatec.plugin.notes.presenter.NotesModelImpl",
            "com.alsatec.plugin.notes.data.NotesDbHelper",
            "com.alsatec.plugin.notes.data.NotesCache",
            "com.alsatec.privatesystem.applock.ui.AppLockPopupView",
            "com.alsatec.privatesystem.applock.pattern.PatternDbHelper",
            "com.alsatec.privatesystem.applock.pattern.LockSettingsManager",
            "com.alsatec.privatesystem.applock.data.AppLockData",
            "com.alsatec.privatesystem.applock.service.LockModeManager",
            "com.alsatec.privatesystem.setting.update.UpgradeChecker",
            "com.alsatec.privatesystem.media.Photo.cache.PhotoModel",
            "com.alsatec.privatesystem.media.Photo.cache.PhotoBucketLoader",
            "com.alsatec.privatesystem.media.Photo.db.PhotoDbHelper",
            "com.alsatec.privatesystem.media.video.manager.VideoManager",
            "com.alsatec.privatesystem.media.video.db.VideoUris",
            "com.alsatec.privatesystem.plugin.manager.PluginRefreshController",
            "com.alsatec.privatesystem.plugin.manager.PluginDataSourceImpl",
            "com.alsatec.privatesystem.home.HomeDataProvider",
            "com.alsatec.privatesystem.home.msg.HomeMsgFactory",
            "com.alsatec.tools.theme.ThemeManager",
    };

    @Override
    public void onSetupApplicationState() {
        try {
            for (String name : SINGLETONS) {
                // getDeclaredField finds private fields, but only on the named class itself and
                // not on a superclass; setAccessible lets the private field be written.
                Field instance = Class.forName(name).getDeclaredField("instance");
                instance.setAccessible(true);
                // The receiver argument is null because the field is static.
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing class, a missing field or a refused write all end here and fail the setup,
            // rather than letting a test run against stale singletons.
            throw new IllegalStateException(e);
        }
    }
}

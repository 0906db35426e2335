/*
 * Robolectric tests of ROMCenter's requests to the backend, answered by StubServerRule on the
 * ports the app's URLs use. Application startup already registers the device, so the first test
 * only waits for the returned userId to land in the Report preferences. The second test asks for
 * apk file info and expects the callback to receive the download URL, with no adplatform request
 * sent. The third test throws on a worker thread and expects crashflag to be set. It then reruns
 * onCreate and waits for the crash text to reach userlog and for the flag to clear.
 */
package com.qualelor.romcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsatec.privatesystem.FineApplication;
import com.qualelor.android.rom.sdk.bean.ApkFile;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.StubServerRule;

/**
 * ROMCenter as the app starts it (FineApplication.onCreate), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ROMCenterTest {

    /**
     * One server serves all three tests and keeps what it has stored, so counts are taken before
     * each action and only newer entries are checked.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    @Test
    public void startRegistersTheDeviceAndKeepsItsUserId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences report = app.getSharedPreferences("Report", Context.MODE_PRIVATE);
        StubServerRule.idleUntil(() -> report.getString("userId", null) != null);
        assertEquals("u-1", report.getString("userId", null));
        List<Map<String, String>> registered = server.stored("register");
        assertEquals("com.alsatec.privatesystem", registered.get(registered.size() - 1).get("app_package"));
    }

    @Test
    public void apkFileInfoAsksTheApkFileRouteAndHandsTheFileToItsAgent() throws Exception {
        // The adplatform count is read first, so the last assert can show this call added no such
        // request.
        int adRequests = server.stored("adplatform").size();
        // A one-slot array lets the lambda pass its result out, since captured locals must be
        // effectively final.
        final ApkFile[] answer = new ApkFile[1];
        ROMCenter.postApkFileInfo(apkFile -> answer[0] = apkFile, "theme", "1");

        StubServerRule.idleUntil(() -> answer[0] != null);
        assertNotNull(answer[0]);
        assertEquals("http://romcenter.example:8080/download/theme.apk", answer[0].getDownUrl());
        List<Map<String, String>> asked = server.stored("apkfile");
        assertEquals("theme", asked.get(asked.size() - 1).get("file_type"));
        assertTrue(server.stored("adplatform").size() == adRequests);
    }

    @Test
    public void aCrashIsKeptAndPostedOnTheNextStart() throws Exception {
        FineApplication app = (FineApplication) RuntimeEnvironment.getApplication();
        Thread crashing = new Thread(() -> {
            // The later contains check needs this text to arrive unchanged, including characters
            // such as & and % that URL encoding escapes.
            throw new IllegalStateException("boom & 50% = 1+1 in the vault");
        });
        crashing.start();
        // join waits until the thread, and so its uncaught-exception handling, has finished before
        // crashflag is read.
        crashing.join();
        SharedPreferences report = app.getSharedPreferences("Report", Context.MODE_PRIVATE);
        assertTrue(report.getBoolean("crashflag", false));

        int before = server.stored("userlog").size();
        app.onCreate();

        // before is the index of the first new entry, so get(before) is the log posted by this
        // start.
        Map<String, String> log = server.awaitStored("userlog", before + 1).get(before);
        assertTrue(log.get("content").contains("boom & 50% = 1+1 in the vault"));
        StubServerRule.idleUntil(() -> !report.getBoolean("crashflag", true));
        assertFalse(report.getBoolean("crashflag", true));
    }
}

/*
 * Drives the settings screens: the settings list, break-in alerts, icon disguise, feedback, about
 * and help. Pages are built from the same intents Home's drawer sends, through
 * HomeActivityTest.open and select, and page returns the fragment placed in the content container.
 * State that outlives one activity is set or cleared by reflection: lockMode writes both the
 * preference and LockModeManager's cached field, and forgetTheUpgradeChecker drops the
 * UpgradeChecker singleton so the next check reads the current version. The class-wide stub server
 * records posted feedback and store lookups, which tests read back with stored and awaitStored,
 * counting entries left by earlier tests.
 */
package com.alsatec.privatesystem.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.service.LockModeManager;
import com.alsatec.privatesystem.home.HomeActivityTest;
import com.alsatec.privatesystem.media.MediaTestSupport;
import com.alsatec.privatesystem.peep.PeepHomeActivity;
import com.alsatec.privatesystem.peep.utils.PeepSettings;
import com.alsatec.privatesystem.setting.update.UpgradeChecker;
import com.alsatec.privatesystem.setting.about.AboutFragment;
import com.alsatec.privatesystem.setting.help.HelpFragment;
import com.alsatec.privatesystem.setting.magic.MagicActivity1;
import com.alsatec.privatesystem.setting.magic.MagicActivity2;
import com.alsatec.privatesystem.setting.magic.MagicActivity3;
import com.alsatec.privatesystem.setting.magic.MagicActivity4;
import com.alsatec.privatesystem.setting.magic.MagicActivity5;
import com.alsatec.privatesystem.setting.magic.MagicActivityDefault;
import com.alsatec.privatesystem.setting.setting.SettingActivity;
import com.alsatec.privatesystem.theme.ThemeActivity;
import com.alsatec.privatesystem.util.AppIconResolver;
import com.alsatec.privatesystem.widget.GuidePage;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubserver.StubServerRule;

/**
 * Settings as Home's drawer opens them (from the app's start): SettingActivity, and
 * NavSettingActivity with the fragment_id of each entry.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Started once for the class, so its stored requests pile up across tests.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    /**
     * RecyclerView creates view holders only during layout, so findViewHolderForAdapterPosition
     * returns null until the list is measured and laid out, here at a fixed 1080 by 1920.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns the same list so a call can be chained on it.
        return list;
    }

    /**
     * The lock mode as the lock screens keep it (prefs and LockModeManager's cached value).
     */
    private static void lockMode(Context context, int mode) throws Exception {
        // commit writes synchronously, so an activity built right after reads the new mode.
        context.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).edit().putInt("unlock_mode", mode).commit();
        // Writing only the preference would leave the singleton holding the value cached by an
        // earlier test; renaming the private field unlockMode makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field cached = LockModeManager.class.getDeclaredField("unlockMode");
        cached.setAccessible(true);
        cached.set(LockModeManager.getInstance(), mode);
    }

    /**
     * UpgradeChecker lives as long as the process, with the state of the last test's check.
     */
    private static void forgetTheUpgradeChecker() throws Exception {
        java.lang.reflect.Field checker = UpgradeChecker.class.getDeclaredField("instance");
        checker.setAccessible(true);
        // Clears the static field, so the next getInstance builds a new checker with no state from
        // an earlier check.
        checker.set(null, null);
    }

    /**
     * The page as Home's drawer opens it (from the app's start); the magic page (1) is opened by
     * the Settings row, with the same intent.
     */
    private static Fragment page(int fragmentId) throws Exception {
        // Indexed by fragment_id: 4 is feedback, 7 about, 8 help; zeros are ids with no drawer
        // entry, so page(7) selects nav_about. entries[1] is never read, as id 1 takes the branch
        // below.
        int[] entries = {0, R.id.nav_setting, 0, 0, R.id.nav_feedback, 0, 0, R.id.nav_about, R.id.nav_help};
        // For fragment_id 1 the intent is built directly as the Settings row sends it, which the
        // list test checks: NavSettingActivity with fragment_id 1.
        Intent intent = fragmentId == 1
                ? new Intent(RuntimeEnvironment.getApplication(), NavSettingActivity.class).putExtra("fragment_id", 1)
                : HomeActivityTest.select(HomeActivityTest.open(), entries[fragmentId]);
        // visible() attaches the window so clicks and dialogs behave as on screen; idling the main
        // looper then runs posted fragment transactions, without which findFragmentById can return
        // null.
        NavSettingActivity activity = Robolectric.buildActivity(NavSettingActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Test
    public void settingRowsFollowTheLockModeAndOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lock mode 1 gives four rows; mode 3, set at the end, gives three.
        lockMode(app, 1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                HomeActivityTest.select(HomeActivityTest.open(), R.id.nav_setting)).setup().get();
        RecyclerView list = laidOut((RecyclerView) settings.findViewById(R.id.setting_list));
        assertEquals(4, list.getAdapter().getItemCount());

        // Rows in order: break-in alerts, theme, icon disguise, password.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PeepHomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent theme = shadowOf(settings).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals(0, theme.getIntExtra("fragment_id", -1));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent magic = shadowOf(settings).getNextStartedActivity();
        assertEquals(NavSettingActivity.class.getName(), magic.getComponent().getClassName());
        assertEquals(1, magic.getIntExtra("fragment_id", -1));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent password = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.alsatec.privatesystem.APP_UNLOCK_ENTER", password.getAction());
        assertEquals(1, password.getIntExtra("enter_mode", 0));
        // The unlock action must resolve to an activity in the app's manifest, not just be a
        // well-formed intent.
        assertFalse(app.getPackageManager().queryIntentActivities(password, 0).isEmpty());

        lockMode(app, 3);
        // Built without an intent: the row count depends only on the lock mode.
        SettingActivity fingerprint = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(3, ((RecyclerView) fingerprint.findViewById(R.id.setting_list)).getAdapter().getItemCount());
    }

    /**
     * Native graphics so the decoded photo thumbnail has a real bitmap size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void breakInAlertsKeepTheSwitchAndTheTriesAndListTheIntruderPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PeepHomeActivity.class);
        PeepHomeActivity alerts = Robolectric.buildActivity(PeepHomeActivity.class, intent).setup().get();
        ((Switch) alerts.findViewById(R.id.peep_auto_take)).setChecked(true);
        ((RadioGroup) alerts.findViewById(R.id.peep_times)).check(R.id.peep_times_5);
        // The switch and radio group store their state as they change, so it is read back without
        // leaving the activity.
        assertTrue(PeepSettings.isAutoTake(app));
        // getTimesSetting returns an index into PEEP_TIMES, so choosing the peep_times_5 button
        // must map to the value 5.
        assertEquals(5, PeepSettings.PEEP_TIMES[PeepSettings.getTimesSetting(app)]);
        File dir = PeepSettings.getPhotoDir(app);
        dir.mkdirs();
        // The photo is written after the first activity is built, so only the second build can
        // list it.
        MediaTestSupport.writeJpeg(new File(dir, "intruder_1.jpg"));

        // A second build from the same intent must show what the first one stored.
        PeepHomeActivity again = Robolectric.buildActivity(PeepHomeActivity.class, intent).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.peep_auto_take)).isChecked());
        assertEquals(R.id.peep_times_5, ((RadioGroup) again.findViewById(R.id.peep_times)).getCheckedRadioButtonId());
        GridView photos = (GridView) again.findViewById(R.id.peep_photos);
        assertEquals(1, photos.getAdapter().getCount());
        ImageView photo = (ImageView) photos.getAdapter().getView(0, null, photos);
        assertEquals(32, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void iconDisguiseEnablesTheChosenLauncherEntryOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Class<?>[] entries = {MagicActivityDefault.class, MagicActivity1.class, MagicActivity2.class,
                MagicActivity3.class, MagicActivity4.class, MagicActivity5.class};
        View magic = page(1).getView();
        // The guide is found by tag on the hosting activity; confirming it must store first_run as
        // false.
        Fragment guide = ((NavSettingActivity) magic.getContext()).getSupportFragmentManager().findFragmentByTag("magicGuide");
        guide.getView().findViewById(R.id.guide_ok).performClick();
        assertFalse(app.getSharedPreferences("magic_guide", Context.MODE_PRIVATE).getBoolean("first_run", true));

        Switch magicSwitch = (Switch) magic.findViewById(R.id.magic_app_switch);
        RecyclerView list = laidOut((RecyclerView) magic.findViewById(R.id.magic_app_list));
        assertFalse(magicSwitch.isChecked());
        // The list stays invisible while the switch is off and shows as it turns on.
        assertEquals(View.INVISIBLE, list.getVisibility());
        magicSwitch.setChecked(true);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Laid out again after turning visible so the holder at position 3 is bound before its
        // item is clicked.
        laidOut(list).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.magic_app_item).performClick();
        // Exactly one launcher entry is enabled: entries[3], which matches the clicked position 3
        // and the icon type 3 read back.
        for (int i = 0; i < entries.length; i++) {
            assertEquals(i == 3 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    pm.getComponentEnabledSetting(new ComponentName(app, entries[i])));
        }
        assertEquals(3, AppIconResolver.resolveIconType(app));
        // A newly built page shows the switch on, so the choice outlives the page that made it.
        assertTrue(((Switch) page(1).getView().findViewById(R.id.magic_app_switch)).isChecked());

        // Turning off leaves only the default entry, index 0, enabled, and the icon type returns
        // to 0.
        magicSwitch.setChecked(false);
        for (int i = 0; i < entries.length; i++) {
            assertEquals(i == 0 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    pm.getComponentEnabledSetting(new ComponentName(app, entries[i])));
        }
        assertEquals(0, AppIconResolver.resolveIconType(app));
    }

    @Test
    public void iconDisguiseBuiltAgainAfterARotationShowsOneGuide() throws Exception {
        ActivityController<NavSettingActivity> controller = Robolectric.buildActivity(NavSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NavSettingActivity.class).putExtra("fragment_id", 1)).setup().visible();
        // recreate destroys and rebuilds the activity; exactly one GuidePage afterwards means the
        // restored guide is not added a second time.
        controller.recreate();
        assertEquals(1, MediaTestSupport.fragmentsOf(controller.get(), GuidePage.class));
    }

    @Test
    public void feedbackRefusesEmptyContentAndBadContactAndPostsAValidOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the page is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        View form = page(4).getView();
        EditText content = (EditText) form.findViewById(R.id.feedback_content);
        EditText contact = (EditText) form.findViewById(R.id.feedback_contact);
        View send = form.findViewById(R.id.top_bar_action);

        // With both fields empty, the empty-content message is the one shown.
        send.performClick();
        assertEquals(app.getString(R.string.setting_feedback_message_null), ShadowToast.getTextOfLatestToast());
        // The ampersand and equals sign must reach the server unchanged, checked below in the
        // stored form.
        content.setText("The notes tile shows 3 & 4 = 8");
        contact.setText("not a contact");
        send.performClick();
        assertEquals(app.getString(R.string.setting_feedback_contacts_null), ShadowToast.getTextOfLatestToast());

        // Earlier tests may have posted feedback to the shared server, so the count before sending
        // is kept and the new entry is read at that index.
        int before = server.stored("userfeedback").size();
        contact.setText("me@example.com");
        send.performClick();
        assertEquals(app.getString(R.string.setting_feedback_dialog_thank), ShadowToast.getTextOfLatestToast());
        // A successful send clears both fields.
        assertEquals("", content.getText().toString());
        assertEquals("", contact.getText().toString());
        Map<String, String> posted = server.awaitStored("userfeedback", before + 1).get(before);
        assertEquals("The notes tile shows 3 & 4 = 8", posted.get("content"));
        assertEquals("me@example.com", posted.get("contact"));
    }

    @Test
    public void feedbackPageBuiltAgainAfterARotationKeepsWhatWasTyped() throws Exception {
        Intent intent = HomeActivityTest.select(HomeActivityTest.open(), R.id.nav_feedback);
        ActivityController<NavSettingActivity> controller =
                Robolectric.buildActivity(NavSettingActivity.class, intent).setup().visible();
        ((EditText) controller.get().findViewById(R.id.feedback_content)).setText("The theme is kept");
        controller.recreate();
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Exactly one fragment after recreate: the restored one is not joined by a second added
        // one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals("The theme is kept",
                ((EditText) shown.getView().findViewById(R.id.feedback_content)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndTellsANewerOneTheLatestOrTheMissingNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View about = page(7).getView();
        // The installed version reads V1.0 while the stub store answers V1.1, so the first check
        // finds a newer version.
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.about_version_name)).getText().toString());

        about.findViewById(R.id.check_update_button).performClick();
        StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
        final AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(update);
        assertEquals(app.getString(R.string.setting_upgrade_new_version, "V1.1"),
                ((TextView) update.findViewById(R.id.alertTitle)).getText().toString());
        // The store lookup carries the app's package name as its id.
        assertEquals("com.alsatec.privatesystem", server.stored("details").get(0).get("id"));
        // The positive button opens the store page of this package.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.alsatec.privatesystem",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Raising the installed version to the store's should make the next check report the
        // latest version; the checker is dropped first so it reads the new version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "V1.1";
        forgetTheUpgradeChecker();
        page(7).getView().findViewById(R.id.check_update_button).performClick();
        String latest = app.getString(R.string.setting_upgrade_already_lasted);
        StubServerRule.idleUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(latest, ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected; this third check reuses the first page's view.
        for (android.net.NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
        about.findViewById(R.id.check_update_button).performClick();
        // Waits for a dialog other than the first update dialog, so that one is not taken for the
        // offline answer.
        StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && ShadowAlertDialog.getLatestDialog() != update);
        AlertDialog offline = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.setting_feedback_network_error),
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * A store page that cannot be fetched (the store knows no page of the package: 404) is told as
     * a failure, not as the latest version.
     */
    @Test
    public void aboutTellsAStorePageThatCannotBeFetchedAsAFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TextView button = (TextView) page(7).getView().findViewById(R.id.check_update_button);
        // Sets the singleton before the click with a context whose package name the stub store has
        // no page for, so this check looks up that package.
        UpgradeChecker.getInstance(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.unlisted";
            }
        });
        button.performClick();
        // Waits for either outcome, so if a toast comes instead of a dialog the assertion below
        // fails with the toast text as its message.
        StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                || ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.setting_feedback_network_error),
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        // After the failure the button shows its idle label again.
        assertEquals(app.getString(R.string.setting_upgrade), button.getText().toString());
    }

    @Test
    public void aboutChecksAgainAfterTheUpdateDialogIsCancelledByBack() throws Exception {
        TextView button = (TextView) page(7).getView().findViewById(R.id.check_update_button);
        String check = button.getText().toString();
        button.performClick();
        StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
        final AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // cancel stands for the back key dismissing the dialog.
        update.cancel();

        button.performClick();
        // A dialog other than the cancelled one proves a second check ran.
        StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != update);
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // The label ends as it was before the first check.
        assertEquals(check, button.getText().toString());
    }

    @Test
    public void helpPageShows() throws Exception {
        Fragment help = page(8);
        assertTrue(help instanceof HelpFragment);
        // The toolbar title must be the help string.
        assertEquals(help.getString(R.string.setting_help), ((TextView) help.getView().findViewById(R.id.toolbar_title)).getText().toString());
    }
}

/*
 * Runs UnlockActivity from the launcher intent or the unlock-enter action. It covers the first-run
 * splash, creating a pattern or PIN followed by a security question, unlocking with either,
 * recovery through a forgotten password, and changing the pattern from settings. Fragments load
 * their data in the background, so the helpers wait for visible signs of readiness before they
 * draw patterns, type digits or answer. stored() reads back the single LockSettings record so the
 * tests can compare hashes and answers. resetSingletons runs between two launches in one test, so
 * the second launch reads the store afresh.
 */
package com.alsatec.privatesystem.applock.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.pattern.LockSettings;
import com.alsatec.privatesystem.applock.pattern.LockSettingsManager;
import com.alsatec.privatesystem.applock.pattern.PasswordHasher;
import com.alsatec.privatesystem.applock.pattern.PatternFragment;
import com.alsatec.privatesystem.applock.pattern.PatternView;
import com.alsatec.privatesystem.applock.pattern.SecurityQuestionDao;
import com.alsatec.privatesystem.applock.service.LockModeManager;
import com.alsatec.privatesystem.home.HomeActivity;
import com.alsatec.privatesystem.peep.utils.PeepSettings;
import com.alsatec.privatesystem.widget.SuperSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.alsatec.privatesystem.applock.LockTestSupport.click;
import static com.alsatec.privatesystem.applock.LockTestSupport.drawPattern;
import static com.alsatec.privatesystem.applock.LockTestSupport.firstQuestion;
import static com.alsatec.privatesystem.applock.LockTestSupport.idle;
import static com.alsatec.privatesystem.applock.LockTestSupport.launch;
import static com.alsatec.privatesystem.applock.LockTestSupport.launcherIntent;
import static com.alsatec.privatesystem.applock.LockTestSupport.resetSingletons;
import static com.alsatec.privatesystem.applock.LockTestSupport.seedPassword;
import static com.alsatec.privatesystem.applock.LockTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and lock jobs, each from the launcher entry or the intent the code uses. */
@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    private static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.unlock_content);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The fragment counts as ready once the hint has text or the forget-password button is
     * visible, whichever comes first.
     */
    private PatternView patternViewOnceLoaded(final Activity activity) throws Exception {
        waitFor(() -> content(activity) instanceof PatternFragment
                && activity.findViewById(R.id.txt_lock_hint) != null
                && (text(activity, R.id.txt_lock_hint).length() > 0
                || activity.findViewById(R.id.btn_forget_password).getVisibility() == View.VISIBLE));
        return (PatternView) activity.findViewById(R.id.patternView);
    }

    private void answerSecurityQuestion(final Activity activity, String answer) throws Exception {
        // The question spinner only becomes visible once its questions have loaded.
        waitFor(() -> content(activity) instanceof SecurityFragment
                && activity.findViewById(R.id.question_spinner).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.edittext_answer)).setText(answer);
        click(activity, R.id.btn_submit_answer);
    }

    private void assertStartedHome(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    private LockSettings stored() {
        LockSettingsManager store = LockSettingsManager.getInstance(app);
        // The store is opened before each read.
        store.open();
        return store.loadPassword();
    }

    @Test
    public void firstRunShowsSplashWhoseStartLeadsToCreatingAPattern() throws Exception {
        Activity activity = launch(launcherIntent()).get();
        assertTrue(content(activity) instanceof SplashFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_start).getVisibility());

        click(activity, R.id.splash_start);
        patternViewOnceLoaded(activity);
        // Start leads straight to setting a new pattern and clears first_run.
        assertEquals(app.getString(R.string.set_new_password), text(activity, R.id.txt_lock_hint));
        assertFalse(app.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).getBoolean("first_run", true));
    }

    @Test
    public void createPatternTellsTooShortAndMismatchThenSavesItWithAListedQuestion() throws Exception {
        Activity activity = launch(launcherIntent()).get();
        click(activity, R.id.splash_start);
        PatternView patternView = patternViewOnceLoaded(activity);

        // Three cells are too few and only raise a toast; the four-cell pattern is accepted and
        // asks for a repeat.
        drawPattern(patternView, 0, 1, 2);
        assertEquals(app.getString(R.string.toast_pw_short), ShadowToast.getTextOfLatestToast());
        drawPattern(patternView, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.input_password_again), text(activity, R.id.txt_lock_hint));
        drawPattern(patternView, 0, 1, 2, 4);
        assertEquals(app.getString(R.string.password_not_match), text(activity, R.id.txt_lock_hint));
        // After the mismatch, the pattern must be drawn twice again.
        drawPattern(patternView, 0, 1, 2, 5);
        drawPattern(patternView, 0, 1, 2, 5);

        waitFor(() -> content(activity) instanceof SecurityFragment
                && activity.findViewById(R.id.question_spinner).getVisibility() == View.VISIBLE);
        SuperSpinner spinner = (SuperSpinner) activity.findViewById(R.id.question_spinner);
        spinner.performClick();
        // The spinner keeps its list popup in a private field, so reflection is used to click
        // question 1.
        Field popup = SuperSpinner.class.getDeclaredField("popup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(spinner)).performItemClick(1);
        idle();
        answerSecurityQuestion(activity, "rex");

        assertStartedHome(activity);
        LockSettings settings = stored();
        assertEquals(PasswordHasher.hashPattern("0&1&2&5"), settings.getPassword());
        SecurityQuestionDao dao = new SecurityQuestionDao(app);
        dao.open();
        // The saved record holds the id of question 1, the text shown in the spinner and the typed
        // answer.
        assertEquals(dao.getQuestions().get(1).getId(), settings.getQuestionId());
        assertEquals(spinner.getText().toString(), settings.getQuestionText());
        assertEquals("rex", settings.getAnswer());
    }

    private void typeDigits(Activity activity, String digits) {
        int[] keys = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6,
                R.id.num_7, R.id.num_8, R.id.num_9};
        for (char c : digits.toCharArray()) {
            // c - '0' maps '0' to '9' onto the array, so "37" clicks num_3 and then num_7. Any
            // other character would fall outside the array.
            click(activity, keys[c - '0']);
        }
    }

    /** The first run's splash, then the lock-mode switch from the pattern to the PIN. */
    private Activity firstRunPinScreen() throws Exception {
        Activity activity = launch(launcherIntent()).get();
        click(activity, R.id.splash_start);
        patternViewOnceLoaded(activity);
        // lock_modes switches the first-run screen from the pattern to the PIN pad.
        click(activity, R.id.lock_modes);
        waitFor(() -> content(activity) instanceof DigitalFragment
                && activity.findViewById(R.id.lockCheck).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void createPinOfFourDigitsTwiceThenTheSecurityQuestion() throws Exception {
        Activity activity = firstRunPinScreen();
        EditText digits = (EditText) activity.findViewById(R.id.digit_edit);

        typeDigits(activity, "123");
        click(activity, R.id.lockCheck);
        assertEquals(app.getString(R.string.toast_digital_pw_short), ShadowToast.getTextOfLatestToast());
        typeDigits(activity, "45");
        // The "45" typed after "123" leaves "1234", which lockCheck then takes as the first entry.
        assertEquals("1234", digits.getText().toString()); // a PIN has 4 digits: one that unlock can take
        click(activity, R.id.lockCheck);
        assertEquals(app.getString(R.string.applock_digit_hint_verify), digits.getHint().toString());
        typeDigits(activity, "1234");
        click(activity, R.id.lockCheck);
        answerSecurityQuestion(activity, "rex");

        assertStartedHome(activity);
        // The PIN is hashed with the same hashPattern call as a pattern, and the unlock mode
        // becomes 2.
        assertEquals(PasswordHasher.hashPattern("1234"), stored().getPassword());
        assertEquals(2, LockModeManager.getInstance().getUnlockMode(app));
    }

    @Test
    public void aPinLeftAtTheQuestionForAPatternIsUnlockedByThePatternNextStart() throws Exception {
        Activity activity = firstRunPinScreen();
        typeDigits(activity, "1234");
        click(activity, R.id.lockCheck);
        typeDigits(activity, "1234");
        click(activity, R.id.lockCheck);
        waitFor(() -> content(activity) instanceof SecurityFragment);
        // Back returns from the question to the PIN, and lock_modes then switches to a pattern
        // before anything is saved.
        activity.onBackPressed(); // back to the PIN, then on to a pattern instead
        idle();
        click(activity, R.id.lock_modes);
        PatternView patternView = patternViewOnceLoaded(activity);
        drawPattern(patternView, 0, 1, 2, 5);
        drawPattern(patternView, 0, 1, 2, 5);
        answerSecurityQuestion(activity, "rex");
        assertStartedHome(activity);

        // After the singletons are reset, the next launch must unlock with the pattern, the last
        // choice made.
        resetSingletons();
        Activity next = launch(launcherIntent()).get();
        drawPattern(patternViewOnceLoaded(next), 0, 1, 2, 5);
        assertStartedHome(next);
    }

    @Test
    public void patternUnlockTellsWrongAndTakesIntruderPhotoThenRightOpensHome() throws Exception {
        seedPassword(1, "0&1&2&5");
        PeepSettings.setAutoTake(app, true);
        PeepSettings.setTimesSetting(app, 0); // a photo at the second wrong try
        Activity activity = launch(launcherIntent()).get();
        PatternView patternView = patternViewOnceLoaded(activity);

        drawPattern(patternView, 3, 4, 5, 8);
        TextView wrong = (TextView) activity.findViewById(R.id.txt_lock_hint2);
        assertEquals(View.VISIBLE, wrong.getVisibility());
        assertEquals(app.getString(R.string.wrong_password), wrong.getText().toString());
        // The first wrong try shows the message but takes no photo; the second takes one, and
        // nothing is started.
        assertEquals(0, PeepSettings.getPhotoDir(app).list().length);
        drawPattern(patternView, 3, 4, 5, 8);
        assertEquals(1, PeepSettings.getPhotoDir(app).list().length);
        assertNull(shadowOf(activity).getNextStartedActivity());

        drawPattern(patternView, 0, 1, 2, 5);
        assertStartedHome(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinUnlockOffersForgotPasswordAfterThreeWrongTriesThenRightOpensHome() throws Exception {
        seedPassword(2, "1234");
        Activity activity = launch(launcherIntent()).get();
        waitFor(() -> content(activity) instanceof DigitalFragment
                && activity.findViewById(R.id.btn_forget_password).getVisibility() == View.VISIBLE);
        // The PIN is checked once four digits are typed, with no lockCheck click. Two wrong PINs
        // start nothing, and the third sets the error hint and shows the forget button.
        typeDigits(activity, "1111");
        typeDigits(activity, "2222");
        assertNull(shadowOf(activity).getNextStartedActivity());
        typeDigits(activity, "3333");
        assertEquals(app.getString(R.string.applock_digit_error),
                ((EditText) activity.findViewById(R.id.digit_edit)).getHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_forget_password).getVisibility());

        // The right PIN still works after three wrong tries.
        typeDigits(activity, "1234");
        assertStartedHome(activity);
    }

    @Test
    public void forgottenPasswordRefusesAWrongAnswerAndTheRightOneSetsANewPattern() throws Exception {
        seedPassword(1, "0&1&2&5");
        Activity activity = launch(launcherIntent()).get();
        patternViewOnceLoaded(activity);
        click(activity, R.id.btn_forget_password);
        // The question text arrives after the fragment shows, so the wait also requires it to be
        // non-empty.
        waitFor(() -> content(activity) instanceof SecurityFragment
                && activity.findViewById(R.id.question_spinner).getVisibility() == View.VISIBLE
                && text(activity, R.id.txtview_seted_question).length() > 0);
        assertEquals(firstQuestion().getDescription(), text(activity, R.id.txtview_seted_question));

        ((EditText) activity.findViewById(R.id.edittext_answer)).setText("max");
        click(activity, R.id.btn_submit_answer);
        // A wrong answer only raises a toast and keeps the question screen.
        assertEquals(app.getString(R.string.answer_not_correct), ShadowToast.getTextOfLatestToast());
        assertTrue(content(activity) instanceof SecurityFragment);

        ((EditText) activity.findViewById(R.id.edittext_answer)).setText("rex");
        click(activity, R.id.btn_submit_answer);
        PatternView patternView = patternViewOnceLoaded(activity);
        // The right answer opens setting a new pattern, titled as a change of password, and the
        // new pattern is drawn twice.
        assertEquals(app.getString(R.string.setting_modify_password), text(activity, R.id.lockTitle));
        drawPattern(patternView, 6, 7, 8, 5);
        drawPattern(patternView, 6, 7, 8, 5);

        assertStartedHome(activity);
        // Only the pattern changes.
        assertEquals(PasswordHasher.hashPattern("6&7&8&5"), stored().getPassword());
    }

    @Test
    public void modifyPasswordFromSettingsByTheUnlockEnterIntent() throws Exception {
        seedPassword(1, "0&1&2&5");
        // This app's own package with enter_mode 1 goes straight to setting a new pattern, with no
        // unlock first.
        Intent intent = new Intent("com.alsatec.privatesystem.APP_UNLOCK_ENTER")
                .putExtra("packagename", "com.alsatec.privatesystem").putExtra("enter_mode", 1);
        Activity activity = launch(intent).get();
        PatternView patternView = patternViewOnceLoaded(activity);
        assertEquals(app.getString(R.string.setting_modify_password), text(activity, R.id.lockTitle));
        assertEquals(app.getString(R.string.set_new_password), text(activity, R.id.txt_lock_hint));

        drawPattern(patternView, 2, 4, 6, 8);
        drawPattern(patternView, 2, 4, 6, 8);

        // This flow finishes the activity, and the stored answer "rex" is kept alongside the new
        // hash.
        assertTrue(activity.isFinishing());
        LockSettings settings = stored();
        assertEquals(PasswordHasher.hashPattern("2&4&6&8"), settings.getPassword());
        assertEquals("rex", settings.getAnswer());
    }
}

/*
 * Handles each finished pattern on a PatternView according to the mode that PasswordContract
 * reports. It checks the pattern against the stored hash to unlock, checks it before a password
 * change, or records a new pattern through a draw-then-confirm sequence. Results go out only
 * through PatternCallback. lastPattern holds the first draw of a new pattern between two
 * detections, and failedAttempts counts wrong unlock tries.
 */
package com.alsatec.privatesystem.applock.pattern;

import android.util.Log;

public class PatternLockController implements PatternView.OnPatternDetectedListener {
    private PatternView view;
    private String lastPattern;
    private PasswordContract state;
    private PatternCallback callback;
    private int failedAttempts;

    public PatternLockController(PatternView view, PasswordContract state, PatternCallback callback) {
        this.view = view;
        this.state = state;
        this.callback = callback;
        failedAttempts = 0;
        view.setOnPatternDetectedListener(this);
        view.setTactileFeedbackEnabled(false);
    }

    public void setLastPattern(String lastPattern) {
        this.lastPattern = lastPattern;
    }

    public void clearLastPattern() {
        lastPattern = null;
    }

    private void resetView() {
        view.clearPattern();
    }

    @Override
    public void onPatternDetected() {
        // The pattern is read before resetView, because the view is cleared for the next attempt
        // before any callback runs.
        String currentPattern = getCurrentPattern();
        Log.d("PatternManager", "PatternManager onPatternDetected");
        resetView();
        if (state.isUnlockMode()) {
            if (isCorrectPattern(currentPattern)) {
                Log.d("PatternManager", "PatternManager onPatternDetected==>successPassWord");
                callback.onUnlockSuccess();
                // The count restarts only on a successful unlock, so three wrong tries in a row
                // report 1, 2 and 3.
                failedAttempts = 0;
            } else {
                Log.d("PatternManager", "PatternManager onPatternDetected==>showPasswordIsWrong");
                failedAttempts++;
                callback.onWrongPattern(failedAttempts);
            }
        } else if (state.isChangePasswordMode()) {
            if (isCorrectPattern(currentPattern)) {
                Log.d("PatternManager", "PatternManager onPatternDetected==>showCreateNewPassword");
                callback.onCreateNewPattern();
            } else {
                Log.d("PatternManager", "PatternManager onPatternDetected==>showPasswordIsWrong");
                // A wrong pattern in change mode reports 0 and leaves failedAttempts untouched.
                callback.onWrongPattern(0);
            }
        } else if (state.isCreatePasswordMode()) {
            Log.d("PatternManager", "PatternManager onPatternDetected==>recordNewPassword");
            recordNewPattern(currentPattern);
        }
    }

    private String getCurrentPattern() {
        return view.getPatternString();
    }

    private void recordNewPattern(String currentPattern) {
        Log.d("PatternManager", "PatternManager recordNewPassword");
        if (currentPattern != null) {
            if (isSameAsLastPattern(currentPattern)) {
                // The callback receives the raw drawn string, not its hash.
                callback.onNewPatternConfirmed(currentPattern);
                clearLastPattern();
                // An empty stored record means no password existed before, so this is the first
                // pattern ever saved. Otherwise the new pattern is treated as an unlock.
                if (state.getLockSettings().isEmpty()) {
                    callback.onFirstPatternSaved();
                } else {
                    callback.onUnlockSuccess();
                }
            } else {
                Log.d("PatternManager", "PatternManager recordNewPassword==>mLastPattern is null:" + (lastPattern == null));
                if (lastPattern == null) {
                    // a pattern needs at least four points
                    String[] temp = currentPattern.split("&");
                    // The pattern is split on "&": "1&2&3" gives three pieces and is refused,
                    // while "1&2&3&4" gives four and is kept as the first draw.
                    if (temp.length < 4) {
                        callback.onPatternTooShort();
                    } else {
                        callback.onDrawPatternAgain();
                        setLastPattern(currentPattern);
                    }
                } else {
                    // A second draw that differs discards the first, so the two-step entry starts
                    // over.
                    callback.onPatternMismatch();
                    clearLastPattern();
                }
            }
        }
    }

    private boolean isSameAsLastPattern(String currentPattern) {
        return lastPattern != null && currentPattern.equals(lastPattern);
    }

    /**
     * Returns false when there is no record or no stored password. Otherwise the stored string
     * must equal hashPattern of the drawn one.
     */
    private boolean isCorrectPattern(String currentPattern) {
        return state.getLockSettings() != null && state.getLockSettings().getPassword() != null
                && state.getLockSettings().getPassword().equals(PasswordHasher.hashPattern(currentPattern));
    }
}

/*
 * Lets the pattern controller tell the unlock, change and create flows apart and fetch the
 * LockSettings. PasswordState names the steps of those flows.
 */
package com.alsatec.privatesystem.applock.pattern;

/**
 * The state of a password screen, as the pattern controller asks it.
 */
public interface PasswordContract {

    enum PasswordState {
        NEED_PASSWORD, CHANGING_PASSWORD, NEW_PASSWORD, SET_SECURITY_QUESTION
    }

    boolean isUnlockMode();

    boolean isChangePasswordMode();

    boolean isCreatePasswordMode();

    LockSettings getLockSettings();
}

/*
 * Each method is one outcome of a drawn pattern, such as an unlock, a wrong try with its count, a
 * pattern that is too short, or a mismatch when confirming.
 */
package com.alsatec.privatesystem.applock.pattern;

/**
 * What the pattern controller reports to its screen.
 */
public interface PatternCallback {

    void onUnlockSuccess();

    void onWrongPattern(int tryTimes);

    void onCreateNewPattern();

    void onNewPatternConfirmed(String pattern);

    void onFirstPatternSaved();

    void onPatternTooShort();

    void onDrawPatternAgain();

    void onPatternMismatch();
}

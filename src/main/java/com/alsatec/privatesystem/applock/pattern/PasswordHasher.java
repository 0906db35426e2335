/*
 * Turns a drawn pattern string into the form stored as the password. Separately, it offers a
 * helper that focuses a view and shows the soft keyboard after a delay.
 */
package com.alsatec.privatesystem.applock.pattern;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordHasher {

    public static String hashPattern(String pattern) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(pattern.getBytes());
            byte[] pDigest = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < pDigest.length; i++) {
                // Each digest byte is appended as a signed decimal number with no separator, so
                // bytes 0x0F and 0xF0 give "15-16". A stored password must be in this same form to
                // compare equal.
                sb.append(pDigest[i]);
            }
            pattern = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return pattern;
    }

    public static void showSoftInputDelayed(Activity activity, final View view, int delay) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        view.requestFocus();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, 0);
            }
        }, delay);
    }
}

package com.alsatec.tools_privacyspacy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class SystemUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public static void fixInputMethodLeak(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
                for (int i = 0; i < arr.length; i++) {
                    String s = arr[i];

                    try {
                        Field f = imm.getClass().getDeclaredField(s);
                        if (!f.isAccessible()) {
                            f.setAccessible(true);
                        }

                        Object obj_get = f.get(imm);
                        if (obj_get != null && obj_get instanceof View) {
                            View v_get = (View) obj_get;
                            if (v_get.getContext() == context) {
                                f.set(imm, null);
                            } else {
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

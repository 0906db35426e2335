package com.alsatec.tools_privacyspacy.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class FormatUtils {

    public static String formatDateTime(Context context, long time) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(time);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

    public static String formatFileSize(Context context, long size) {
        double result;
        String unit;
        if(size < 1024){
            result = size;
            unit = "B";
        }
        else if(size < 1048576){
            result = size * 1.0 / 1024;
            unit = "KB";
        }
        else if(size < 1073741824){
            result = size * 1.0 / (1024 * 1024);
            unit = "MB";
        }
        else{
            result = size * 1.0 / (1024 * 1024 * 1024);
            unit = "GB";
        }
        DecimalFormat df = new DecimalFormat("0.#");
        return df.format(result) + unit;
    }

}

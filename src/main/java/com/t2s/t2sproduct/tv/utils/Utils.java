package com.t2s.t2sproduct.tv.utils;

import android.content.Context;

import com.t2s.t2sproduct.tv.BuildConfig;

public class Utils {

    /**
     * True for the TV build, told by its application id (".tv").
     */
    public static boolean isTVApp(Context context) {
        return BuildConfig.APPLICATION_ID.endsWith(".tv");
    }
}

/*
 * Returns true when the app's gcmtype string resource is exactly china.
 */
package com.caldanix.luca.utils;

import com.ixletro.engine.JoyApplication;
import com.caldanix.luca.R;

public class RegionUtils {

    public static boolean isChina(){
        return JoyApplication.getAppContext().getString(R.string.gcmtype).equals("china");
    }

}

// Stand-in for the Umeng analytics SDK (MobclickAgent): keeps the pages, sessions, events and
// sign-ins it is given, one line each in LOG (for runs and tests to read).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** Everything the app reported, in order, one line per call. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only E_UM_NORMAL is defined here. Umeng's EScenarioType also has E_UM_GAME.
     */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    /**
     * Each call is only kept and logged here, whereas Umeng's MobclickAgent sends the data to
     * Umeng's servers.
     */
    private static void keep(String line) {
        LOG.add(line);
        Log.d(TAG, line);
    }

    /** Sets up the agent with its scenario. */
    public static void setScenarioType(Context context, EScenarioType type) {
        keep("init " + type);
    }

    /** The agent's on/off setting that the application turns on at start. */
    public static void a(boolean enabled) {
        keep("setting " + enabled);
    }

    /** A page comes into view. */
    public static void onPageStart(String page) {
        keep("page_start " + page);
    }

    /** A page goes out of view. */
    public static void onPageEnd(String page) {
        keep("page_end " + page);
    }

    /** A screen resumes (session continues). */
    public static void onResume(Context context) {
        keep("resume " + name(context));
    }

    /** A screen pauses. */
    public static void onPause(Context context) {
        keep("pause " + name(context));
    }

    /** An event given as its path of names, a value and a label. */
    public static void onEvent(Context context, List<String> path, int value, String label) {
        keep("event " + path + " value=" + value + " label=" + label);
    }

    /** A plain event by id. */
    public static void onEvent(Context context, String eventId) {
        keep("event " + eventId);
    }

    /** An event with attributes and a value. */
    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        keep("event " + eventId + " " + attributes + " value=" + value);
    }

    /** A user signs in: provider and user id. */
    public static void onProfileSignIn(String provider, String userId) {
        keep("sign_in " + provider + " " + userId);
    }

    /** The user signs off. */
    public static void onProfileSignOff() {
        keep("sign_off");
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}

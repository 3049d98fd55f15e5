// Stand-in for the JPush SDK, names as the app calls them: makes the registration id once and keeps
// it, tells the app about it with the REGISTRATION broadcast on init, and keeps the tag set it is
// given (SharedPreferences file "jpush_stub"); nothing leaves the device.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stub";
    private static final String KEY_ID = "registration_id";
    private static final String KEY_TAGS = "tags";

    private static boolean debugMode;

    /** Makes (or reads) the registration id and sends the app's REGISTRATION broadcast. */
    public static void init(Context context) {
        // In this stub the registration id is made on the device and the REGISTRATION broadcast is
        // sent at once, while the real SDK gets the id from the JPush server after connecting and
        // broadcasts it only then.
        String id = getRegistrationID(context);
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
        log("init, registration id " + id);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Made once (20 random hex characters) and kept. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            byte[] bytes = new byte[10];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            id = sb.toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /** Replaces the tag set. */
    public static synchronized void setTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = new HashSet<>();
        if (tags != null) {
            kept.addAll(tags);
        }
        // Here and in deleteTags the stub only stores the set locally and uses sequence just for
        // logging, while the real SDK sends tag changes to the JPush server and reports the
        // result, with that sequence, asynchronously to the app's message receiver.
        prefs(context).edit().putStringSet(KEY_TAGS, kept).commit();
        log("setTags " + sequence + " " + kept);
    }

    /** Removes the given tags from the set. */
    public static synchronized void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = new HashSet<>(getTags(context));
        if (tags != null) {
            kept.removeAll(tags);
        }
        prefs(context).edit().putStringSet(KEY_TAGS, kept).commit();
        log("deleteTags " + sequence + " " + tags);
    }

    /**
     * The current tag set. Not called by the app (no called method returns the tags): added so a
     * test can read back what setTags / deleteTags left.
     */
    public static synchronized Set<String> getTags(Context context) {
        Set<String> tags = prefs(context).getStringSet(KEY_TAGS, null);
        return tags == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(tags));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}

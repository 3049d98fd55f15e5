/*
 * Keeps settings in the private SharedPreferences file share_setting_data, separate from the
 * share_data file of DataPrefs, and reopens it from the application context on each call. Writes
 * choose the editor put by the value's runtime class and reads choose the getter by the default's
 * runtime class, so writer and reader must agree on the type. All writes go through
 * SettingEditorCommitter, which calls apply reflectively when it is available and commit
 * otherwise.
 */
package com.ixletro.engine.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixletro.engine.JoyApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SettingPrefs {

    /**
     * share data file name
     */
    public static final String settingFileName = "share_setting_data";

    public SettingPrefs() {
        // Any instantiation fails here, leaving only the static methods.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void putSetting(final String key, final Object value) {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext().getSharedPreferences(
                settingFileName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Types outside the five listed are stored through toString rather than as JSON; for
        // example, a Double 1.5 becomes the string "1.5", readable only with a String default. A
        // null value matches no branch and throws NullPointerException at toString before anything
        // is written.
        if (value instanceof String)
            editor.putString(key, (String) value);
        else if (value instanceof Integer)
            editor.putInt(key, ((Integer) value).intValue());
        else if (value instanceof Boolean)
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        else if (value instanceof Float)
            editor.putFloat(key, ((Float) value).floatValue());
        else if (value instanceof Long)
            editor.putLong(key, ((Long) value).longValue());
        else
            editor.putString(key, value.toString());
        SettingEditorCommitter.applyOrCommit(editor);
    }

    public static Object getSetting(final String key, final Object defaultValue) {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext().getSharedPreferences(
                settingFileName, Context.MODE_PRIVATE);
        // The default's type decides the getter: after putSetting("sound", true),
        // getSetting("sound", false) returns true, while getSetting("sound", 0) throws
        // ClassCastException. An absent key returns the default, and a default of an unlisted type
        // or null returns null.
        if (defaultValue instanceof String)
            return sharedPreferences.getString(key, (String) defaultValue);
        else if (defaultValue instanceof Integer)
            return Integer.valueOf(sharedPreferences.getInt(key, ((Integer) defaultValue).intValue()));
        else if (defaultValue instanceof Boolean)
            return Boolean.valueOf(sharedPreferences.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
        else if (defaultValue instanceof Float)
            return Float.valueOf(sharedPreferences.getFloat(key, ((Float) defaultValue).floatValue()));
        else if (defaultValue instanceof Long)
            return Long.valueOf(sharedPreferences.getLong(key, ((Long) defaultValue).longValue()));
        else
            return null;
    }

    public static void removeSetting(final String key) {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext().getSharedPreferences(
                settingFileName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        SettingEditorCommitter.applyOrCommit(editor);
    }

    public static void clearSettings() {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext().getSharedPreferences(
                settingFileName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        SettingEditorCommitter.applyOrCommit(editor);
    }

    public static boolean containsSetting(final String key) {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext().getSharedPreferences(
                settingFileName, Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    public static Map<String, ?> getAllSettings() {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext().getSharedPreferences(
                settingFileName, Context.MODE_PRIVATE);
        // Returns every stored setting keyed by name with boxed values; settings saved through
        // toString appear as strings.
        return sharedPreferences.getAll();
    }

    /**
     * Uses apply() when the editor has it, otherwise falls back to commit().
     */
    private static class SettingEditorCommitter {

        /**
         * Resolved once, on first use of the nested class, and shared by every write.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            Method method = null;
            try
            {
                // NoSuchMethodException here means the platform's Editor lacks apply; the null
                // result selects the commit path.
                method = SharedPreferences.Editor.class.getMethod("apply");
            }
            catch (final NoSuchMethodException unused)
            {
            }

            return method;
        }

        public static void applyOrCommit(final SharedPreferences.Editor editor) {
            try
            {
                if (applyMethod != null)
                {
                    // apply updates the in-memory map at once and writes to disk in the
                    // background.
                    applyMethod.invoke(editor);
                    return;
                }
            }
            catch (final IllegalArgumentException ignored)
            {
            }
            catch (final IllegalAccessException ignored)
            {
            }
            catch (final InvocationTargetException ignored)
            {
            }
            // Covers both a missing apply and a failed reflective call, so the edit is still
            // persisted synchronously. The success flag from commit is ignored.
            editor.commit();
        }
    }

}

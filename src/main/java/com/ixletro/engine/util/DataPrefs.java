/*
 * Persists app values in the private SharedPreferences file share_data, which every call looks up
 * again from the application context. putData picks a typed editor put from the runtime class of
 * the value, and getData picks the typed getter from the runtime class of the default. A key must
 * therefore be read back with a default of the type it was written with. Every write ends in
 * DataEditorCommitter, which applies asynchronously when apply exists and commits synchronously
 * otherwise.
 */
package com.ixletro.engine.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ixletro.engine.JoyApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * app data
 */
public class DataPrefs {

    /**
     * share data file name
     */
    public static final String dataFileName = "share_data";

    public DataPrefs() {
        // Always throws, so DataPrefs is used only through its static methods.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void putData(final String key, final Object value) {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext()
                .getSharedPreferences(dataFileName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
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
        else {
            // Any value that is not a String, Integer, Boolean, Float or Long lands here. For
            // example, a Double 1.5 or a list of 1 and 2 is saved as the JSON text 1.5 or [1,2].
            // Only getData with a String default reads it back, and it returns that text rather
            // than the object.
            editor.putString(key, JSON.toJSONString(value));
        }
        DataEditorCommitter.applyOrCommit(editor);
    }

    public static Object getData(final String key, final Object defaultValue) {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext()
                .getSharedPreferences(dataFileName, Context.MODE_PRIVATE);
        // A missing key yields the default. A present key of another type makes SharedPreferences
        // throw ClassCastException: after putData("n", 5), getData("n", 0) returns 5 but
        // getData("n", "") throws. A default of any other type, null included, returns null.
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

    public static void removeData(final String key) {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext()
                .getSharedPreferences(dataFileName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        DataEditorCommitter.applyOrCommit(editor);
    }

    public static void clearData() {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext()
                .getSharedPreferences(dataFileName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Empties only share_data; the file SettingPrefs uses is separate and stays untouched.
        editor.clear();
        DataEditorCommitter.applyOrCommit(editor);
    }

    public static boolean containsData(final String key) {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext()
                .getSharedPreferences(dataFileName, Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    public static Map<String, ?> getAllData() {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext()
                .getSharedPreferences(dataFileName, Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }

    /**
     * Uses apply() when the editor has it, otherwise falls back to commit().
     */
    private static class DataEditorCommitter {

        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            Method method = null;
            try {
                // Leaves method null when Editor has no public apply, which makes applyOrCommit
                // fall back to commit.
                method = SharedPreferences.Editor.class.getMethod("apply");
            } catch (final NoSuchMethodException unused) {
            }
            return method;
        }

        public static void applyOrCommit(final SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (final IllegalArgumentException ignored) {
            } catch (final IllegalAccessException ignored) {
            } catch (final InvocationTargetException ignored) {
            }
            // Reached when apply is missing or its reflective call threw, so the write is still
            // attempted. commit blocks until the data is written, and its boolean result is
            // dropped.
            editor.commit();
        }
    }
}

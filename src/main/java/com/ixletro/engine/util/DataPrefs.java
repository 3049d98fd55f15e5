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
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void putData(final String key, final Object obj) {
        final SharedPreferences mSharedPreferences = JoyApplication.getAppContext()
                .getSharedPreferences(dataFileName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (obj instanceof String)
            editor.putString(key, (String) obj);
        else if (obj instanceof Integer)
            editor.putInt(key, ((Integer) obj).intValue());
        else if (obj instanceof Boolean)
            editor.putBoolean(key, ((Boolean) obj).booleanValue());
        else if (obj instanceof Float)
            editor.putFloat(key, ((Float) obj).floatValue());
        else if (obj instanceof Long)
            editor.putLong(key, ((Long) obj).longValue());
        else {
            String string = JSON.toJSONString(obj);
            editor.putString(key, string);
        }
        DataEditorCommitter.applyOrCommit(editor);
    }

    public static Object getData(final String key, final Object obj) {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext()
                .getSharedPreferences(dataFileName, Context.MODE_PRIVATE);
        if (obj instanceof String)
            return sharedPreferences.getString(key, (String) obj);
        else if (obj instanceof Integer)
            return Integer.valueOf(sharedPreferences.getInt(key, ((Integer) obj).intValue()));
        else if (obj instanceof Boolean)
            return Boolean.valueOf(sharedPreferences.getBoolean(key, ((Boolean) obj).booleanValue()));
        else if (obj instanceof Float)
            return Float.valueOf(sharedPreferences.getFloat(key, ((Float) obj).floatValue()));
        else if (obj instanceof Long)
            return Long.valueOf(sharedPreferences.getLong(key, ((Long) obj).longValue()));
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
            editor.commit();
        }
    }
}

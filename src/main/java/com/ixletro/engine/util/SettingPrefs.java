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
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void putSetting(final String key, final Object obj) {
        final SharedPreferences mSharedPreferences = JoyApplication.getAppContext().getSharedPreferences(
                settingFileName, Context.MODE_PRIVATE);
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
        else
            editor.putString(key, obj.toString());
        SettingEditorCommitter.applyOrCommit(editor);
    }

    public static Object getSetting(final String key, final Object obj) {
        final SharedPreferences sharedPreferences = JoyApplication.getAppContext().getSharedPreferences(
                settingFileName, Context.MODE_PRIVATE);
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
        return sharedPreferences.getAll();
    }

    /**
     * Uses apply() when the editor has it, otherwise falls back to commit().
     */
    private static class SettingEditorCommitter {

        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            Method method = null;
            try
            {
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
            editor.commit();
        }
    }

}

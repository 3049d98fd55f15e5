package com.ixletro.engine.base;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity 栈管理：记录打开的 Activity
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加 Activity 到栈顶；已经结束或销毁的先移出栈，栈里不留关闭了的界面
     */
    public synchronized void addActivity(Activity activity) {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity a = iterator.next();
            if (a == activity || a.isFinishing() || a.isDestroyed()) {
                iterator.remove();
            }
        }
        activityStack.push(activity);
    }
}

/*
 * Tracks open activities in a stack so that currentActivity can return the topmost one still
 * alive. Both methods lock the same instance, so a scan in currentActivity never overlaps the
 * pruning in addActivity.
 */
package com.ixletro.engine.base;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity 栈管理：记录打开的 Activity
 */
public class AppManager {

    /**
     * Created lazily under the class lock held by getInstance.
     */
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
            // Removing the same activity first keeps each one in the stack at most once, and
            // re-adding it moves it to the top.
            if (a == activity || a.isFinishing() || a.isDestroyed()) {
                iterator.remove();
            }
        }
        activityStack.push(activity);
    }

    /**
     * 当前在前的 Activity：栈里最上面一个没有结束、没有销毁的；没有时为 null
     */
    public synchronized Activity currentActivity() {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity a = activityStack.get(i);
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }
}

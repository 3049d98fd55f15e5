/*
 * Looks up and inflates Android views, caching child lookups per parent view in that view's tag.
 */
package com.ixletro.engine.util;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * view加载帮助类
 */
public class ViewUtils {

    /**
     * 缓存的view
     */
    public static <T extends View> T findCachedView(View view, int viewId) {
        // The tag must be unset or already this SparseArray; otherwise this cast throws
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(viewId);
        if (childView == null) {
            childView = view.findViewById(viewId);
            // A null lookup result is stored as null, so a later call searches again.
            viewHolder.put(viewId, childView);
        }
        // This cast is unchecked, so a wrong T surfaces as ClassCastException at the caller's
        // assignment.
        return (T) childView;
    }

    /**
     * 在指定view中查找view
     */
    public static <T extends View> T findViewInView(View view, int viewId) {
        return view.findViewById(viewId);
    }

    /**
     * 在activity中查找
     */
    public static <T extends View> T findViewInActivity(Activity activity, int viewId) {
        return activity.findViewById(viewId);
    }

    /**
     * inflate出一个view
     */
    public static <T extends View> T inflateView(Context context, int layoutRes) {
        // With a null root, the layout's own layout_ attributes are not applied and the view is
        // not attached.
        return (T) LayoutInflater.from(context).inflate(layoutRes, null);
    }
}

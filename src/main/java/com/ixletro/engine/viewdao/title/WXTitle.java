/*
 * Builds a three-part title bar in code and exposes its parts by slot number: a back label, a
 * title that takes the remaining width, and a right-hand action. Slots 1, 3 and 5 hold TextViews
 * while 0, 2 and 4 stay empty, so getView rejects them. setImage and setTitleText both go through
 * getView.
 */
package com.ixletro.engine.viewdao.title;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletro.engine.StringRes;

/**
 * 标题栏：横向排列的编号格子，1 返回图标和“返回”，3 标题文字（占满中间），5 右侧操作
 */
public class WXTitle extends LinearLayout {

    /**
     * 返回图标的格子
     */
    public static final int SLOT_BACK = 1;
    /**
     * 标题文字的格子
     */
    public static final int SLOT_TITLE = 3;
    /**
     * 右侧操作的格子
     */
    public static final int SLOT_ACTION = 5;

    /**
     * Indexed directly by slot number, so its length is SLOT_ACTION + 1 = 6.
     */
    private final TextView[] slots = new TextView[SLOT_ACTION + 1];

    public WXTitle(Context context) {
        super(context);
        init(context);
    }

    public WXTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);

        TextView back = new TextView(context);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(padding, 0, padding, 0);
        back.setCompoundDrawablePadding(dp(4));
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        back.setText(StringRes.Strings.back);
        back.setClickable(true);
        // Added first, so it sits at the left edge of the horizontal row.
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        slots[SLOT_BACK] = back;

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Width 0 with weight 1 gives the title all the space left after the two wrap-content
        // sides.
        addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        slots[SLOT_TITLE] = title;

        TextView action = new TextView(context);
        action.setGravity(Gravity.CENTER_VERTICAL);
        action.setPadding(padding, 0, padding, 0);
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        slots[SLOT_ACTION] = action;
    }

    /**
     * 第 slot 个格子的 TextView（1 返回，3 标题，5 右侧操作）
     */
    public TextView getView(int slot) {
        // E.g. slot 2 or 6 throws IllegalArgumentException rather than returning null.
        if (slot < 0 || slot >= slots.length || slots[slot] == null) {
            throw new IllegalArgumentException("WXTitle has no slot " + slot);
        }
        return slots[slot];
    }

    /**
     * 第 slot 个格子左侧显示的图片，0 为清除
     */
    public void setImage(int slot, int resId) {
        // This also clears any top, right or bottom drawable on that view.
        getView(slot).setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * 标题文字
     */
    public void setTitleText(CharSequence text) {
        getView(SLOT_TITLE).setText(text);
    }

    private int dp(int value) {
        // The cast truncates: 12dp at density 2.75 is 33px, and 4dp at 1.75 is 7px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}

/*
 * A GridView that measures itself tall enough to lay out all its rows at once instead of a
 * scrolling window of them.
 */
package com.caldanix.luca.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

    public ExpandedGridView(Context context) {
        super(context);
    }

    public ExpandedGridView (Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
              // measure with an unbounded height so every row is laid out
              int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
              // A MeasureSpec keeps its size in the low 30 bits, so MAX_VALUE >> 2 is the largest
              // size that fits, and AT_MOST lets the grid take only the height it needs.
              super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

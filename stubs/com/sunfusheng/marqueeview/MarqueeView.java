// Stand-in for the MarqueeView library, names as the app calls them: a ViewFlipper that shows the
// text it is given, one line per TextView, and while flipping moves to the next line every 3 s
// (its own timer, so it does not wait on the window's visibility as ViewFlipper's does).
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class MarqueeView extends ViewFlipper {

    private static final long INTERVAL = 3000L;

    private boolean flipping;

    private final Runnable flipNext = new Runnable() {
        @Override
        public void run() {
            if (flipping) {
                if (getChildCount() > 1) {
                    showNext();
                }
                postDelayed(this, INTERVAL);
            }
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text; each line of it becomes one item of the cycle. */
    public void startWithText(String text) {
        removeAllViews();
        if (text == null) {
            return;
        }
        // Splits on newlines and drops blank lines, with no in or out animation. The library's
        // startWithText instead cuts the text into pieces that fit the view's width.
        for (String line : text.split("\n")) {
            if (line.trim().length() == 0) {
                continue;
            }
            TextView item = new TextView(getContext());
            item.setText(line);
            item.setSingleLine(true);
            item.setGravity(Gravity.CENTER_VERTICAL);
            addView(item);
        }
        if (getChildCount() > 0) {
            setDisplayedChild(0);
        }
    }

    @Override
    public void startFlipping() {
        removeCallbacks(flipNext);
        flipping = true;
        postDelayed(flipNext, INTERVAL);
    }

    @Override
    public void stopFlipping() {
        flipping = false;
        removeCallbacks(flipNext);
    }

    @Override
    public boolean isFlipping() {
        return flipping;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (flipping) {
            removeCallbacks(flipNext);
            postDelayed(flipNext, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(flipNext);
    }
}

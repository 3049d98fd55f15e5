// Stand-in for the support library's ViewPager: shows one page of its PagerAdapter at a time,
// keeps the pages next to it instantiated, and changes page on setCurrentItem or on a horizontal
// swipe.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        /** 0 idle, 1 dragging, 2 settling. */
        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        /** position is the page's offset from the shown page: 0 shown, -1 left, 1 right. */
        void transformPage(View page, float position);
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private static class ItemInfo {
        final Object object;
        final int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private final List<ItemInfo> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private PageTransformer pageTransformer;
    private int curItem;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.setPager(null);
            adapter.startUpdate((ViewGroup) this);
            for (ItemInfo ii : items) {
                adapter.destroyItem((ViewGroup) this, ii.position, ii.object);
            }
            adapter.finishUpdate((ViewGroup) this);
            items.clear();
        }
        adapter = newAdapter;
        curItem = 0;
        if (adapter != null) {
            adapter.setPager(this);
            populate();
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** The drawing order flag is not used: pages do not overlap here. */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        pageTransformer = transformer;
        requestLayout();
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == curItem && !items.isEmpty()) {
            return;
        }
        if (smoothScroll) {
            // Nothing animates: the page changes at once, with SETTLING, then onPageSelected, then
            // one scroll at offset 0, then IDLE, unlike the library's scroller.
            dispatchStateChanged(SCROLL_STATE_SETTLING);
        }
        curItem = item;
        populate();
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageSelected(item);
        }
        if (smoothScroll) {
            dispatchScrolled(curItem, 0f, 0);
            dispatchStateChanged(SCROLL_STATE_IDLE);
        }
    }

    /** Called by the adapter's notifyDataSetChanged: pages keep their positions. */
    void dataSetChanged() {
        int count = adapter.getCount();
        if (curItem >= count) {
            curItem = Math.max(0, count - 1);
        }
        populate();
    }

    /** Keeps the pages at curItem - 1 .. curItem + 1 instantiated and destroys the others. */
    private void populate() {
        int count = adapter.getCount();
        adapter.startUpdate((ViewGroup) this);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position >= count || Math.abs(ii.position - curItem) > 1) {
                it.remove();
                adapter.destroyItem((ViewGroup) this, ii.position, ii.object);
            }
        }
        // One page on each side is a fixed range here, with no setOffscreenPageLimit to widen it
        // as the library allows.
        for (int p = Math.max(0, curItem - 1); p <= Math.min(count - 1, curItem + 1); p++) {
            if (infoForPosition(p) == null) {
                items.add(new ItemInfo(adapter.instantiateItem((ViewGroup) this, p), p));
            }
        }
        adapter.finishUpdate((ViewGroup) this);
        requestLayout();
        invalidate();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int h = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = Math.max(0, r - l - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = adapter == null ? null : infoForChild(child);
            int offset = ii == null ? 0 : ii.position - curItem;
            int left = getPaddingLeft() + offset * w;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            if (pageTransformer != null && ii != null) {
                // transformPage is called only from layout, with whole offsets -1, 0 or 1, never
                // with fractions during a drag as in the library.
                pageTransformer.transformPage(child, offset);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        int width = Math.max(1, getWidth());
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    boolean hasNext = dx < 0 && curItem < adapter.getCount() - 1;
                    boolean hasPrev = dx > 0 && curItem > 0;
                    int shift = (hasNext || hasPrev) ? (int) -dx : 0;
                    scrollTo(shift, 0);
                    int position = shift < 0 ? curItem - 1 : curItem;
                    float offset = shift < 0 ? 1f + shift / (float) width : shift / (float) width;
                    dispatchScrolled(position, offset, (int) (offset * width));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    scrollTo(0, 0);
                    int target = curItem;
                    // A page changes only past a third of the width, and fling velocity is
                    // ignored, unlike the library.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > width / 3f) {
                        target = dx < 0 ? curItem + 1 : curItem - 1;
                    }
                    target = Math.max(0, Math.min(target, adapter.getCount() - 1));
                    if (target != curItem) {
                        setCurrentItem(target, true);
                    } else {
                        dispatchStateChanged(SCROLL_STATE_IDLE);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        dispatchStateChanged(SCROLL_STATE_DRAGGING);
    }

    private void dispatchScrolled(int position, float offset, int offsetPixels) {
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrolled(position, offset, offsetPixels);
        }
    }

    private void dispatchStateChanged(int state) {
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrollStateChanged(state);
        }
    }
}

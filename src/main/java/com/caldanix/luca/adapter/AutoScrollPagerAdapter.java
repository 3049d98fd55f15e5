/*
 * Shows a list in a ViewPager that loops and moves on by itself every 5 seconds. The constructor
 * makes this the pager's adapter and adds two listeners. One moves the pager off the padded copies
 * at either end. The other stops and restarts the timer when the pager leaves or rejoins the
 * window. notifyDataSetChanged pads the caller's list in place and restarts the timer. The
 * autoScrolling flag is written by the scroll-state listener and by updateAutoScroll, and it is
 * read by autoScrollTask.
 */
package com.caldanix.luca.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ixletro.engine.util.Logger;
import com.lzy.okgo.utils.OkLogger;

import java.util.List;

/**
 * Advances its ViewPager every 5 seconds while autoScrolling is true and the pager is on a
 * window, and pads items with wrap-around copies on notifyDataSetChanged.
 */
public class AutoScrollPagerAdapter<T> extends PagerAdapter {

    /**
     * Builds the page view for a position in the padded list; instantiateItem calls it with the
     * pager's own position.
     */
    public interface ViewFactory {
        View createItemView(int position);
    }

    private List<T> items;
    private ViewFactory viewFactory;
    private View currentView;
    private final int maxVisible = 5;
    /**
     * The index the timer last moved the pager to; only autoScrollTask changes it, so a manual
     * swipe does not update it.
     */
    private int currentIndex;
    private ViewPager viewPager;

    private Handler handler = new Handler();
    private boolean autoScrolling;

    public AutoScrollPagerAdapter(final ViewPager viewPager, List<T> items, ViewFactory viewFactory) {
        this.items = items;
        this.viewFactory = viewFactory;
        this.viewPager = viewPager;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The count includes both padding copies. For [C,A,B,C,A] it is 5, so landing on
                // page 0 (the copy of C) jumps without animation to page 3, the real C.
                int count = getCount();
                if (position == 0) {
                    Logger.log("当前切换为第一页");
                    viewPager.setCurrentItem(count - 2, false);
                } else if (position == --count) {
                    Logger.log("当前切换为最后一页");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(1, false);
                        }
                    }, 500);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager reports 0 for idle, 1 for dragging and 2 for settling. The timer is
                // paused only while the user drags, so it does not move a page out from under a
                // finger.
                switch (state) {
                    case 0://No operation
                        autoScrolling = true;
                        break;
                    case 1://start Sliding
                        autoScrolling = false;
                        break;
                    case 2://end Sliding
                        autoScrolling = true;
                        break;
                }
            }
        });
        // Off the window the timer stops, so a closed screen's pager is not kept and woken; it
        // starts again when the pager is put back.
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                updateAutoScroll();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing the pending task ends the loop, because the task re-posts itself on
                // every run.
                handler.removeCallbacks(autoScrollTask);
            }
        });
        // Starts the timer at construction when the list already holds at least two items.
        updateAutoScroll();
    }

    /**
     * Creates the transformer through its no-argument constructor and always draws pages in
     * reverse order. If the instance cannot be made, the error is logged, no transformer is set,
     * and the adapter is still returned for chaining.
     */
    public AutoScrollPagerAdapter<T> setPageTransformer(Class<? extends ViewPager.PageTransformer> transformerClass) {
        try {
            applyPageTransformer(true, transformerClass.newInstance());
        } catch (Exception e) {
            Log.e(OkLogger.tag, "Please set the PageTransformer class");
        }
        return this;
    }

    private AutoScrollPagerAdapter<T> applyPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
        return this;
    }


    private void updateAutoScroll() {
        // With fewer than two items the flag is cleared. Otherwise any pending task is removed
        // before posting, so this path leaves only one task waiting 5 seconds.
        if (items.size() < 2) {
            autoScrolling = false;
        } else {
            autoScrolling = true;
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, 5 * 1000);
        }
    }

    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScrolling) {
                Logger.log("从" + currentIndex);
                // The index wraps after items.size() - 2. With five padded items it runs 1, 2, 3
                // and then 0, because 3 < 3 is false. Page 0 is then caught by onPageSelected and
                // moved to page 3.
                currentIndex = currentIndex < items.size() - 2 ? currentIndex + 1 : 0;
                Logger.log("自动轮播到" + currentIndex);
                viewPager.setCurrentItem(currentIndex);
                handler.postDelayed(autoScrollTask, 5 * 1000);
            } else {
                // The task re-posts even while paused, so ticking goes on until the detach
                // listener removes it.
                handler.postDelayed(autoScrollTask, 5 * 1000);//循环
            }

        }
    };

    @Override
    public int getCount() {
        // This is the padded size, because notifyDataSetChanged adds its copies to this same list.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The created view is itself the key object, which is why isViewFromObject compares by
        // identity.
        currentView = viewFactory.createItemView(position);
        container.addView(currentView);
        return currentView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Adds two items in place: [A,B,C] becomes [C,A,B,C,A]. A list that is padded already (its
     * ends are its second-to-last and second items) is left as it is, so a second call keeps 5.
     * An empty list throws.
     */
    @Override
    public void notifyDataSetChanged() {
        // The padding check compares references, so elements that are equal but distinct objects
        // count as unpadded. For [C,A,B,C,A], first is C and equals items[3], and last is A and
        // equals items[1], so nothing is added.
        T first = items.get(0);
        T last = items.get(items.size() - 1);
        if (items.size() < 3 || first != items.get(items.size() - 2) || last != items.get(1)) {
            items.add(items.size(), first);
            items.add(0, last);
        }
        // Padding happens before the super call, so the pager reads the new count. Restarting the
        // timer afterwards resets its 5-second delay.
        super.notifyDataSetChanged();
        updateAutoScroll();
    }


}

/*
 * Pads the given list in place with a copy of its last item at the front and of its first item at
 * the end. It then keeps a ViewPager looping by moving it off those copies whenever one is
 * selected. The constructor only adds the page-change listener and does not set itself as the
 * pager's adapter. Every page is a freshly inflated copy of the same layout.
 */
package com.caldanix.luca.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;

import java.util.List;

/**
 * 首尾各补一页，实现ViewPager循环滑动
 */
public class PagerLoopAdapter<T> extends PagerAdapter {

    private int pageCount;
    private Context context;
    private List<T> items;


    public PagerLoopAdapter(final ViewPager viewPager, List<T> items, Context context) {
        this.context = context;
        // The count is taken before padding, so it already equals the padded size: [A,B,C] gives
        // 5. Later changes to the list leave it unchanged.
        pageCount = items.size() + 2;
        // An empty list throws here, because there is no element 0.
        T first = items.get(0);
        T last = items.get(items.size() - 1);
        this.items = items;
        // The caller's list is changed in place, so it grows by two items.
        this.items.add(items.size(), first);
        this.items.add(0, last);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                int count = getCount();
                // Works like the auto-scroll adapter: page 0 jumps to count - 2 at once, and the
                // last page jumps to 1 after 600 ms.
                if (position == 0) {
                    viewPager.setCurrentItem(count - 2, false);
                } else if (position == --count) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(1, false);
                        }
                    }, 600);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public Object instantiateItem(View container, int position) {

        // The position is not used; each page gets the same layout and is inserted at child index
        // 0.
        View view = ViewUtils.inflateView(context, R.layout.pager_adapter_item_luca);
        ((ViewPager) container).addView(view, 0);
        return view;

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so restoreState has nothing to read.
        return null;
    }
}

// Stand-in for the support library's PagerAdapter, names as the app overrides them: a(..) is
// destroyItem (ViewGroup or View container) and startUpdate, b(..) is finishUpdate. The ViewGroup
// forms hand over to the View forms, as in the real class.
package android.support.v4.view;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    private ViewPager pager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** startUpdate. */
    public void a(ViewGroup container) {
        a((View) container);
    }

    /** startUpdate, View form. */
    public void a(View container) {
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** destroyItem. */
    public void a(ViewGroup container, int position, Object object) {
        a((View) container, position, object);
    }

    /** destroyItem, View form. */
    public void a(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /** finishUpdate. */
    public void b(ViewGroup container) {
        b((View) container);
    }

    /** finishUpdate, View form. */
    public void b(View container) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /** Tells the pager showing this adapter to bring its pages up to date. */
    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.dataSetChanged();
        }
    }

    void setPager(ViewPager pager) {
        this.pager = pager;
    }
}

// Stand-in for the support library's StaggeredGridLayoutManager: the list shows one row per item
// here, whatever span count and orientation it is given.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
    }
}

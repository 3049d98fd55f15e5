// Stand-in for the support library's FragmentTransaction: records add / show / hide and applies
// them through its FragmentManager on commit.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Only add, show and hide are recorded, while the library also offers remove, replace and
 * addToBackStack.
 */
public class FragmentTransaction {

    private static final int ADD = 1;
    private static final int SHOW = 2;
    private static final int HIDE = 3;

    private final FragmentManager manager;
    private final List<Object[]> ops = new ArrayList<>();
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ops.add(new Object[]{ADD, fragment, containerViewId, tag});
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ops.add(new Object[]{SHOW, fragment, 0, null});
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ops.add(new Object[]{HIDE, fragment, 0, null});
        return this;
    }

    /** Applies the recorded operations at once (the real library posts them to the main thread). */
    public int commit() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        for (Object[] op : ops) {
            Fragment fragment = (Fragment) op[1];
            switch ((Integer) op[0]) {
                case ADD:
                    manager.addFragment(fragment, (Integer) op[2], (String) op[3]);
                    break;
                case SHOW:
                    manager.setHidden(fragment, false);
                    break;
                default:
                    manager.setHidden(fragment, true);
                    break;
            }
        }
        // Always 0, where the library returns a negative number for a transaction not added to the
        // back stack.
        return 0;
    }

    public void commitNow() {
        commit();
    }
}

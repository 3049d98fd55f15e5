/*
 * Feeds each item's a and b through c.b into c.a, then counts down the container's j once per
 * call, even for an empty list.
 */
package com.google.android.gms.g;

import java.util.List;

final class x implements y {
    private c a;

    x(c container) {
        this.a = container;
    }

    @Override
    public final void a(List<c.a_2> list) {
        for (c.a_2 item : list) {
            c.a(this.a, c.b(item.a, item.b));
        }
        this.a.j.countDown();
    }
}

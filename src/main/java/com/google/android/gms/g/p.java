/*
 * Extends l with a(int) returning rb, a overloads taking a qv or a bw callback over qv, and b().
 */
package com.google.android.gms.g;

import com.google.android.gms.internal.qv;
import com.google.android.gms.internal.rb;

interface p extends com.google.android.gms.common.api.l {
    rb a(int index);
    void a(bw<qv> callback);
    void a(qv resource);
    void b();
}

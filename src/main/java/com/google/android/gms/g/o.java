/*
 * Extends l with three a overloads, taking a time and an id, a bw callback, or an id alone.
 */
package com.google.android.gms.g;

import com.google.android.gms.internal.iq;

interface o extends com.google.android.gms.common.api.l {
    void a(long time, String id);

    void a(bw<iq> callback);

    void a(String id);
}

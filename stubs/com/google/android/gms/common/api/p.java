// Stand-in for a Google Play services result callback (ResultCallback): b(result) receives the result.
package com.google.android.gms.common.api;

public interface p {
    void b(o result);
}

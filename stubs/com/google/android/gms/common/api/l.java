// Stand-in for the Google Play services marker interface that the tag manager's holders extend
// (a releasable resource; each holder declares its own release method).
package com.google.android.gms.common.api;

public interface l {
}

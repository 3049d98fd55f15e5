// Stand-in for a Play services marker annotation, as firebase.internal.b is tagged with it (no values).
package com.google.android.gms.common.annotation;

public @interface a_2 {
}

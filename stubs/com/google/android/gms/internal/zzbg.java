// Stand-in for the tag manager's function ids (names as the app's gms.g macros use them).
package com.google.android.gms.internal;

public enum zzbg {
    CONTAINER_VERSION,
    CONTAINS,
    FUNCTION_CALL
}

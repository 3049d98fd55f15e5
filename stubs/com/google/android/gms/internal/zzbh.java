// Stand-in for the tag manager's argument keys (names as the app's gms.g macros use them; ARG0 and
// ARG1 are the two operands the string predicate base er reads).
package com.google.android.gms.internal;

public enum zzbh {
    ARG0,
    ARG1,
    FUNCTION_CALL_NAME,
    ADDITIONAL_PARAMS
}

/*
 * Callback that maps a function name and its parameters to any result object.
 */
package com.google.android.gms.g;

import java.util.Map;

public interface v {

    Object a(String functionName, Map<String, Object> parameters);

}

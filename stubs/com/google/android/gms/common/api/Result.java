// Stand-in for a Google Play services call result, which a ResultCallback receives.
package com.google.android.gms.common.api;

/**
 * Empty, unlike Play services' Result, which declares getStatus().
 */
public interface Result {
}

// Stand-in for a Google Play services call result (Result), which a ResultCallback p receives.
package com.google.android.gms.common.api;

public interface o {
}

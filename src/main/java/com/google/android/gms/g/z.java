/*
 * Package-private interface whose a() returns a dd and whose b() returns a dr.
 */
package com.google.android.gms.g;

interface z {
    dd a();
    dr b();
}

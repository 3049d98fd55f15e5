// Stand-in for the tag manager's result callback type, as o and p name it (no members called).
package com.google.android.gms.g;

interface bw<T> {
}

// Stand-in for a tag manager type that z only names as a return type (no members used).
package com.google.android.gms.g;

final class dd {
}

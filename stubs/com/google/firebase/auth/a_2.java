// Stand-in for Firebase auth's token result, as firebase.internal.b names it (no members used).
package com.google.firebase.auth;

public class a_2 {
}

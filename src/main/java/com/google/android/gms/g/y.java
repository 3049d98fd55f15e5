/*
 * Callback that receives a whole list of c.a_2 items in one call.
 */
package com.google.android.gms.g;

import java.util.List;

public interface y {
   void a(List<c.a_2> list);
}

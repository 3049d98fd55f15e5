/*
 * Answers the y overload synchronously on the caller's thread with a fresh list each time, and
 * ignores the arguments of the other two overloads.
 */
package com.google.android.gms.g;

import java.util.ArrayList;
import java.util.List;

/**
 * 空实现，只回调一个空列表
 */
final class w implements c.c_2 {
    @Override
    public final void a(y callback) {
        callback.a(new ArrayList<>());
    }

    @Override
    public final void a(String id) {
    }

    @Override
    public final void a(List<c.a_2> list, long time) {
    }
}

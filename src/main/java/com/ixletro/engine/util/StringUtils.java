/*
 * Holds the blank-string check used across these utilities.
 */
package com.ixletro.engine.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * avoid instantiating
     */
    private StringUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * null、空串或只有空白字符时为空
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null) {
            return true;
        }
        // trim drops only chars up to U+0020, so a full-width space U+3000 is not treated as
        // empty.
        return str.toString().trim().length() == 0;
    }
}

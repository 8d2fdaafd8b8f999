/*
 * Unboxes a nullable Integer, mapping null to 0 instead of throwing on auto-unboxing.
 */
package com.taltevik.b2c.util;

/**
 *
 * 描述：Integer 操作类
 *
 */

public class IntegerUtils {
    /**
     * 获取int值，为null时返回0
     */
    public static int toInt(Integer value) {
        if (value == null) {
            return 0;
        }
        return value;
    }
}

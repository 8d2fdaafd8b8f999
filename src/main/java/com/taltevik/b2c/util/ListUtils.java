/*
 * Null-tolerant emptiness checks for collections, object arrays and org.json arrays. Each
 * isNotEmpty is the negation of the matching isEmpty, so null counts as empty in both directions.
 */
package com.taltevik.b2c.util;

import org.json.JSONArray;

import java.util.Collection;

/**
 * 列表判空工具, null 视为空
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Primitive arrays such as int[] are not Object[] and cannot be passed to this overload.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(JSONArray array) {
        return !isEmpty(array);
    }
}

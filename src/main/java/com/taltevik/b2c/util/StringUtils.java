/*
 * Null-safe string checks and helpers that keep three ideas apart. Empty means null or length 0,
 * blank means only whitespace, and null text also covers the literal placeholders "null" and
 * "(null)". The CharSequence variants work on any text type. The phone and email checks return
 * false instead of throwing on null input.
 */
package com.taltevik.b2c.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 描述：字符串操作工具类
 *
 */

public class StringUtils {

    /**
     * 去掉字符串空白符，如果为null返回空字符串
     */
    public static String trimToEmpty(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * 判断字符串是否为null、空串或内容为"null"/"(null)"，是则返回true，否则返回false
     */
    public static boolean isNullText(String text) {
        // Placeholders match after trimming and ignoring case, so " NULL " is null text. "   " is
        // not, since it is neither empty nor a placeholder.
        return isEmpty(text)
                || text.trim().equalsIgnoreCase("null")
                || text.trim().equalsIgnoreCase("(null)");
    }

    /**
     * null值或"null"文本转为空字符串，否则返回原字符串
     */
    public static String emptyIfNull(String text) {
        // Any other text is returned as given, without trimming.
        return isNullText(text) ? "" : text;
    }

    /**
     * 判断一个字符串是否为 NULL 或者是由空白符组成的字符串
     */
    public static boolean isBlank(String text) {
        // trim() strips characters up to U+0020, whereas isBlankSequence uses
        // Character.isWhitespace. An em space U+2003 alone is therefore not blank here but is
        // blank there, and U+0001 alone is the reverse.
        return text == null || (text.trim().length() == 0);
    }

    /**
     * 判断一个字符串是null或者空串
     */
    public static boolean isEmpty(String text) {
        return text == null || (text.length() == 0);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * 判断一个字符串序列是否为 NULL 或空白符序列
     */
    public static boolean isBlankSequence(CharSequence charSequence) {
        if (charSequence == null) {
            return true;
        }

        int count = charSequence.length();
        if (count == 0) {
            return true;
        }

        // The first non-whitespace character ends the scan with false.
        for (int i = 0; i < count; i++) {
            if (!Character.isWhitespace(charSequence.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断CharSequence是否为空字符串
     *
     * @param text 待判断字符串
     * @return true，为空字符串，否则false
     */
    public static boolean isEmptySequence(CharSequence text) {
        return text == null || (text.length() == 0);
    }

    /**
     * 判断CharSequence是否为非空字符串
     *
     * @param text 待判断字符串
     * @return true，为非空字符串，否则false
     */
    public static boolean isNotEmptySequence(CharSequence text) {
        return !isEmptySequence(text);
    }

    /**
     * 判断一个字符串序列是否不为 NULL 且不是空白符序列
     */
    public static boolean isNotBlankSequence(CharSequence charSequence) {
        return !isBlankSequence(charSequence);
    }

    /**
     * 使用默认Locale格式化字符串
     */
    public static String format(String format, Object... args) {
        // Uses the device's default locale, so number formatting follows the user's settings.
        return String.format(Locale.getDefault(), format, args);
    }

    public static boolean isValidPhone(String phone) {
        boolean success = false;
        try {
            // Accepts exactly eleven digits: a 1 followed by ten more. A null phone makes matcher
            // throw, and the catch turns that into false.
            Pattern pattern = Pattern.compile("^1\\d{10}$");
            Matcher matcher = pattern.matcher(phone);
            success = matcher.matches();
        } catch (Exception e) {

        }
        return success;
    }

    public static boolean isValidEmail(String email) {
        boolean success = false;
        try {
            Pattern pattern = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+([.a-zA-Z0-9_-])+$");
            Matcher matcher = pattern.matcher(email);
            success = matcher.matches();
        } catch (Exception e) {

        }
        return success;
    }
}

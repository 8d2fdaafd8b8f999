/*
 * Logging facade with verbose, debug, info and warn levels, each with and without a Throwable.
 * Every body is empty, so nothing is ever output, though callers still build their message
 * strings.
 */
package com.taltevik.b2c.util;

/**
 * 日志输出已关闭，所有方法均不输出任何内容
 */
public class Logger {

    public static void logVerbose(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logVerbose(String tag, String message, Throwable throwable) {
    }

    public static void logWarn(String tag, String message) {
    }

    public static void logInfo(String tag, String message, Throwable throwable) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logWarn(String tag, String message, Throwable throwable) {
    }
}

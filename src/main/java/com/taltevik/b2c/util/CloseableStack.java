/*
 * Collects Closeable resources and closes them in reverse order of registration, so a resource
 * registered later closes first.
 */
package com.taltevik.b2c.util;

import java.io.Closeable;
import java.util.ArrayDeque;
import java.util.Deque;

public class CloseableStack implements Closeable {

    private final Deque<Closeable> closeables = new ArrayDeque<>(4);

    public <C extends Closeable> C register(C c) {
        // Null is accepted and returned unchanged, so register(open()) can be used inline without
        // a check.
        if (c != null) {
            closeables.addFirst(c);
        }
        return c;
    }

    @Override
    public void close() {
        while (!closeables.isEmpty()) {
            Closeable c = closeables.removeFirst();
            // Each failure is swallowed so the rest still close. The deque ends up empty, so a
            // second close does nothing.
            try {
                c.close();
            } catch (Throwable ignored) {
            }
        }
    }
}

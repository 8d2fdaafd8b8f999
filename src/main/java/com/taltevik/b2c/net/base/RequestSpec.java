/*
 * Pairs an ApiTask method code with an API path. Its package-private constructor means specs are
 * built through its subclasses or from inside this package.
 */
package com.taltevik.b2c.net.base;

public class RequestSpec {
    private int method;
    private String url;

    RequestSpec(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Request spec for a GET, which is method code 0 in ApiTask.
 */
package com.taltevik.b2c.net.base;

public class GetRequestSpec extends RequestSpec {
    public GetRequestSpec(String url) {
        // 0: GET
        super(0, url);
    }
}

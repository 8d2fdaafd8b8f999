/*
 * Request spec for a JSON POST, which is method code 1 in ApiTask.
 */
package com.taltevik.b2c.net.base;

public class PostRequestSpec extends RequestSpec {
    public PostRequestSpec(String url) {
        // 1: POST
        super(1, url);
    }
}

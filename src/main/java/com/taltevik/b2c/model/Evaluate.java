/*
 * Holds one review as received and exposes only getters. No constructor or setter assigns a field,
 * so values can only be set by reflection or deserialization, and the class itself never changes
 * them.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * One product review: reviewer, time, chosen spec, text, score, pictures and the shop's reply.
 */
public class Evaluate implements Serializable {

    private String userName;
    private String avatar;
    /**
     * Kept as text; nothing here parses it into a date.
     */
    private String createTime;
    private String colorSize;
    private String content;
    /**
     * Primitive, so a review without a score reads as 0.
     */
    private int score;
    private List<String> picUrls;
    private String commentReplyMessage;

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getColorSize() {
        return colorSize;
    }

    public String getContent() {
        return content;
    }

    public int getScore() {
        return score;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    public String getCommentReplyMessage() {
        return commentReplyMessage;
    }
}

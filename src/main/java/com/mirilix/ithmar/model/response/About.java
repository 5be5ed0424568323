package com.mirilix.ithmar.model.response;

import java.io.Serializable;

/**
 * A CMS page; content holds its HTML.
 */
public class About implements Serializable {

    /**
     * Null when the response has no content key.
     */
    private String content;

    public String getContent() {
        return content;
    }
}

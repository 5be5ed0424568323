package com.mirilix.ithmar.model.request;

import java.io.Serializable;

/**
 * Body asking the server to send a password reset mail to a customer.
 */
public class ReqRestPassword implements Serializable {

    private String email;
    private String template;
    /**
     * The key is websiteId in camel case, unlike the snake_case keys elsewhere.
     */
    private int websiteId;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setWebsiteId(int websiteId) {
        this.websiteId = websiteId;
    }
}

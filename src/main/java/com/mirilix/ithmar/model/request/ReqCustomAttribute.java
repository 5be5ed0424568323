package com.mirilix.ithmar.model.request;

import java.io.Serializable;

/**
 * A custom attribute as a code and value pair.
 */
public class ReqCustomAttribute implements Serializable {

    private String attribute_code;
    /**
     * The value is typed as a string, whatever the attribute holds.
     */
    private String value;

    public void setAttribute_code(String attribute_code) {
        this.attribute_code = attribute_code;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

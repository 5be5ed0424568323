/*
 * Generic pair of an attribute code and a value; the value's type T is fixed by whoever declares
 * the field, so one class serves values of any type.
 */
package com.mirilix.ithmar.model.response;

import java.io.Serializable;

public class Custom_attribute<T> implements Serializable {

    public String getAttribute_code() {
        return attribute_code;
    }

    public void setAttribute_code(String attribute_code) {
        this.attribute_code = attribute_code;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    private String attribute_code;
    private T value;


}

package com.mirilix.ithmar.model.response;

import java.io.Serializable;

/**
 * The customer the server created for a new account.
 */
public class CreateAccount implements Serializable {

    /**
     * 0 if the response has no id, since the field is primitive.
     */
    private int id;
    private String email;
    private String firstname;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }
}

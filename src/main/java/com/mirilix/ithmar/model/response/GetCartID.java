package com.mirilix.ithmar.model.response;

import java.io.Serializable;

/**
 * The customer's cart, read for its id.
 */
public class GetCartID implements Serializable {

    /**
     * 0 when the key is absent, as the field is primitive.
     */
    private int id;

    public int getId() {
        return id;
    }
}

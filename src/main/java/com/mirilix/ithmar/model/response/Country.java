/*
 * A read-only country record as the server returns it, filled by Gson under these snake_case field
 * names.
 */
package com.mirilix.ithmar.model.response;

import java.io.Serializable;

/**
 * A country by its id, two-letter code and names.
 */
public class Country implements Serializable {

    private String id;
    /**
     * If the JSON key differs from this field name, the field stays null.
     */
    private String two_letter_abbreviation;
    private String full_name_locale;
    private String full_name_english;

    public String getId() {
        return id;
    }

    public String getTwo_letter_abbreviation() {
        return two_letter_abbreviation;
    }

    public String getFull_name_locale() {
        return full_name_locale;
    }

    public String getFull_name_english() {
        return full_name_english;
    }
}

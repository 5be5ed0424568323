package com.mirilix.ithmar.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * A country with its regions; a country without regions has no list.
 */
public class City implements Serializable {

    private String id;
    private List<AvailableRegion> available_regions;

    public String getId() {
        return id;
    }

    /**
     * Can be null, per the class comment, so check before iterating.
     */
    public List<AvailableRegion> getAvailable_regions() {
        return available_regions;
    }

    /**
     * One region of the country.
     */
    public static class AvailableRegion implements Serializable {

        /**
         * The region id is a string, while the cart address classes take region_id as an int.
         */
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

/*
 * Describes an address region by its code, name and id, and is nested inside ReqAddress.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;

/**
 * The region of an address: its code, name and id.
 */
public class ReqRegion implements Serializable {

    private String region_code;
    private String region;
    /**
     * This String id is repeated as ReqAddress.region_id, and nothing keeps the two values in
     * step.
     */
    private String region_id;
    private ReqExtensionAttributes extension_attributes;

    public void setRegion_code(String region_code) {
        this.region_code = region_code;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public void setExtension_attributes(ReqExtensionAttributes extension_attributes) {
        this.extension_attributes = extension_attributes;
    }
}

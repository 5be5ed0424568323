/*
 * Serializable type with no fields, so any instance carries no data.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;

public class ReqExtensionAttributes implements Serializable {
}

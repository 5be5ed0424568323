package com.mirilix.ithmar.model.response;

import java.io.Serializable;

/**
 * Result of the product search by field; nothing reads it.
 */
public class SearchProduct implements Serializable {
}

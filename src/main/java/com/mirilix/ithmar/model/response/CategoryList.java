package com.mirilix.ithmar.model.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of the shop tree with its image and its sub-categories.
 */
public class CategoryList implements Serializable {

    private String id;
    private String name;
    private String image;
    /**
     * The tree nests through this list; a category without the key has it null.
     */
    private ArrayList<CategoryList> children_data;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<CategoryList> getChildren_data() {
        return children_data;
    }
}

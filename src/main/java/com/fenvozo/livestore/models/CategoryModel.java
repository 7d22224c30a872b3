/*
 * Id and display name of one live category; only the name has a setter.
 */
package com.fenvozo.livestore.models;

public class CategoryModel {
    public String id;
    public String name;

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

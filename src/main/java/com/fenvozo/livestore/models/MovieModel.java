/*
 * Stored movie row holding only its category id and category name.
 */
package com.fenvozo.livestore.models;

import io.realm.RealmObject;

public class MovieModel extends RealmObject {
    public String category_id;
    public String category_name;

    public String getCategory_name() {
        return category_name;
    }
}

package com.abc.alessandro.castup;

import java.io.Serializable;

/**
 * One link of a chain or one search suggestion: a movie with its year, or an artist (date
 * "noDate"). Serializable, since Challenge carries a list of them between activities.
 */
public class QueryItem implements Serializable {
    public String name;
    public String date;
    public String image;

    public QueryItem(String name, String date, String image) {
        this.name = name;
        this.date = date;
        this.image = image;
    }
}

/*
 * Holds one user's record as public mutable fields: two identifier strings, an image string, a
 * name, three int counters and three float values, all set together by one constructor.
 */
package com.abc.alessandro.castup;

import java.io.Serializable;

/**
 * Serializable lets instances go through Java object serialization; every field is a String or
 * primitive, so all of them are serialized.
 */
public class User implements Serializable{

    /*************************************************************************************************
     * Declare variables
     *************************************************************************************************/

    public String firebaseId;
    public String facebookId;
    public String image;
    public String name;
    public int coins;
    public int score;
    public int matches;
    public float velocity;
    public float avgDegrees;
    public float avgTime;

    /**
     * Each argument goes to the field of the same name, unchecked, so null strings and any numbers
     * are kept as given.
     */
    public User(String firebaseId, String facebookId, String image, String name, int coins, int score, int matches, float velocity, float avgDegrees, float avgTime) {
        this.firebaseId = firebaseId;
        this.facebookId = facebookId;
        this.image = image;
        this.name = name;
        this.coins = coins;
        this.score = score;
        this.matches = matches;
        this.velocity = velocity;
        this.avgDegrees = avgDegrees;
        this.avgTime = avgTime;
    }
}

/*
 * A serializable record of one past challenge, holding both players, the challenge and its date in
 * milliseconds.
 */
package com.abc.alessandro.castup;

import java.io.Serializable;

public class History implements Serializable {
    User P1;
    User P2;
    Challenge challenge;
    long date;

    public History(User P1, User P2, Challenge challenge, long date) {
        this.P1 = P1;
        this.P2 = P2;
        this.challenge = challenge;
        this.date = date;
    }
}

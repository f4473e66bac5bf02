/*
 * Serializable record of a challenge between two players, filled from Firebase through its public
 * fields and no-argument constructor and passed between activities in intents.
 * IgnoreExtraProperties makes database keys without a matching field be skipped. progress holds
 * the chain of QueryItems built so far. The sum P1ScoreDegrees+P1ScoreTime is player one's score,
 * of which EvalActivity shows 100 minus it for player two.
 */
package com.abc.alessandro.castup;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;

@IgnoreExtraProperties
public class Challenge implements Serializable {
    public boolean isChallenger;
    public String personA, personB;
    public ArrayList<QueryItem> progress;
    public int P1degrees, P2degrees, P1time,P2time,P1ScoreDegrees,P1ScoreTime;
    public boolean isFinished;

    /**
     * Needed by Firebase to create the object before setting fields.
     */
    public Challenge() {

    }

    /**
     * Degrees, times and scores keep their default 0 until the setters run.
     */
    public Challenge(boolean isChallenger, String personA, String personB, ArrayList<QueryItem> progress, boolean isFinished) {
        this.isChallenger = isChallenger;
        this.personA = personA;
        this.personB = personB;
        this.progress = progress;
        this.isFinished = isFinished;
    }

    void setP1degrees(int P1degrees) { this.P1degrees = P1degrees; }

    void setP2degrees(int P2degrees) { this.P2degrees = P2degrees; }

    void setP1time(int P1time) { this.P1time = P1time; }

    void setP2time(int P2time) { this.P2time = P2time; }

    void setP1ScoreDegrees(int P1ScoreDegrees) {
        this.P1ScoreDegrees = P1ScoreDegrees;
    }

    void setP1ScoreTime(int P1ScoreTime) {
        this.P1ScoreTime = P1ScoreTime;
    }
}

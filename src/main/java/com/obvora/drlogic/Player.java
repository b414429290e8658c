/*
 * Player name and score; init resets only the score.
 */
package com.obvora.drlogic;

public class Player {
    public String cName;
    int iRating, iScore, iCountry;

    public Player() {
        cName = "Player";
    }

    public void init() {
        iScore = 0;
    }
}

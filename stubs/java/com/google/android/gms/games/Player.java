// A stand-in for the Play Games services Player for this project's local runs and tests, not the real SDK:
// the local account's player; the game reads nothing of it.
package com.google.android.gms.games;

public class Player {

    Player() {
    }
}

/*
 * One grid cell: clue flag, color and shape; init clears only the flag.
 */
package com.obvora.drlogic;

public class Tile {
    boolean bHasClue;
    int iColor, iShape;

    Tile() {
        init();
    }

    public void init() {
        bHasClue = false;
    }
}

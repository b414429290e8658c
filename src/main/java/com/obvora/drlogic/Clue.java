/*
 * Clue patterns of up to nine marked cells in a 3x3 grid. shrink moves the marked cells to the
 * top-left corner and records how far they reach in szx and szy, which the board uses to limit how
 * far a pattern can be slid.
 */
package com.obvora.drlogic;

public class Clue {
    public boolean bHasClue, bNegative;
    Tile[][] tiles = new Tile[3][3];
    /**
     * These are the largest x and y index of a marked cell after shrink; both 0 means a
     * single-cell pattern.
     */
    int szx, szy;

    Clue() {
        for (int i=0;i<3;++i) {
            for (int j=0;j<3;++j) {
                tiles[i][j] = new Tile();
            }
        }
    }

    void init() {
        bHasClue = false;
        bNegative = false;
        szx = 0;
        szy = 0;
        for (int i=0;i<3;++i) {
            for (int j=0;j<3;++j) {
                tiles[i][j].init();
            }
        }
    }

    /**
     * szx and szy only grow here, so init must run before each new pattern. Example: cells at
     * (1,2) and (2,2) give x0=1 and y0=2, move to (0,0) and (1,0), and leave szx=1, szy=0.
     */
    void shrink() {
        // 최소치수 구하기
        int x0 = 2, y0 = 2;
        for (int i=0;i<3;++i) {
            for (int j=0;j<3;++j) {
                if (!tiles[i][j].bHasClue) continue;
                x0 = (i<x0)? i : x0;
                y0 = (j<y0)? j : y0;
            }
        }
        // 앞쪽 빈 줄 잘라내기
        if (x0>0) {
            for (int i=x0;i<3;++i) {
                for (int j=0;j<3;++j) {
                    tiles[i-x0][j].bHasClue = tiles[i][j].bHasClue;
                    tiles[i-x0][j].iColor = tiles[i][j].iColor;
                    tiles[i-x0][j].iShape = tiles[i][j].iShape;
                    tiles[i][j].bHasClue = false;
                }
            }
        }
        if (y0>0) {
            for (int i=0;i<3;++i) {
                for (int j=y0;j<3;++j) {
                    tiles[i][j-y0].bHasClue = tiles[i][j].bHasClue;
                    tiles[i][j-y0].iColor = tiles[i][j].iColor;
                    tiles[i][j-y0].iShape = tiles[i][j].iShape;
                    tiles[i][j].bHasClue = false;
                }
            }
        }
        // 최대치수 다시 계산
        for (int i=0;i<3;++i) {
            for (int j=0;j<3;++j) {
                if (tiles[i][j].bHasClue) {
                    if (i>szx) szx = i;
                    if (j>szy) szy = j;
                }
            }
        }
    }
}

/*
 * Generates and plays one 3x3 logic puzzle. initMap seeds the random source with the stage number,
 * draws the correct arrangement and resets the player's sheet, deck and undo history. prepare then
 * adds random clue patterns until a brute-force pass over all 362880 candidate indices finds
 * exactly one that satisfies every clue. The player moves tiles between the nine-slot deck and the
 * sheet with hold and drop, and each changed sheet is pushed as a packed integer for undo. Tiles
 * are numbered shape*3+color, clues use 3 as a wildcard, and negative values mark an empty sheet
 * cell.
 */
package com.obvora.drlogic;

import java.util.Random;

class PuzzleBoard {
    public static final int DEF_MAX_CLUE = 10;
    final static int RESULT_OK = 0;
    final static int RESULT_SUCCESS = 1;
    int g_iStageNo, g_iDifficulty, iClueNo;
    public boolean g_bInitialized, g_bHasOnlyOneSolution;
    /**
     * Ten clue slots; only those with bHasClue set take part in checks.
     */
    Clue[] clues;
    /**
     * ansCorrect is the solution, ansSheet the player's board, and ansTemp scratch space for
     * candidate and clue tests.
     */
    public final TileArrangement ansCorrect, ansSheet, ansTemp;
    /**
     * bDeck[k] is true while tile k (shape*3+color) is off the sheet and can be held.
     */
    public final boolean bDeck[];
    /**
     * Undo history of up to 1000 packed sheet states, with the oldest dropped first.
     */
    public final int iState[];
    private final Random randMap = new Random();
    /**
     * iHold is the held tile number or -1; iLen indexes the newest iState entry and is -1 when the
     * history is empty.
     */
    int iHold, iLen;

    PuzzleBoard() {
        ansCorrect = new TileArrangement();
        ansSheet = new TileArrangement();
        ansTemp = new TileArrangement();
        bDeck = new boolean[9];
        clues = new Clue[DEF_MAX_CLUE];
        iState = new int[1000];
        for (int i = 0; i < DEF_MAX_CLUE; ++i) {
            clues[i] = new Clue();
        }
    }

    // 단서가 답안지의 어느 위치에서든 들어맞는지 검사
    boolean bFindClueInAnswer(int iClueNo) {
        // Tries every offset that keeps the pattern inside the grid, testing against the player's
        // sheet: with szx=1 the x offset is 0 or 1, and with szx=2 it is only 0.
        for (int sx = 0; sx < 3 - clues[iClueNo].szx; ++sx) {
            for (int sy = 0; sy < 3 - clues[iClueNo].szy; ++sy) {
                if (bFindClueInAnswerWithShift(iClueNo, sx, sy)) return true;
            }
        }
        return false;
    }

    boolean bFindClueInAnswerWithShift(int iClueNo, int sx, int sy) {
        for (int x = 0; x <= clues[iClueNo].szx; ++x) {
            for (int y = 0; y <= clues[iClueNo].szy; ++y) {
                if (clues[iClueNo].tiles[x][y].bHasClue) {
                    // A color or shape of 3 is a wildcard and is not compared, so a cell that is a
                    // wildcard in both matches anything.
                    if (clues[iClueNo].tiles[x][y].iColor < 3 && clues[iClueNo].tiles[x][y].iColor != ansSheet.tiles[x + sx][y + sy].iColor)
                        return false;
                    if (clues[iClueNo].tiles[x][y].iShape < 3 && clues[iClueNo].tiles[x][y].iShape != ansSheet.tiles[x + sx][y + sy].iShape)
                        return false;
                }
            }
        }
        return true;
    }

    boolean bFindClueInSheet(int iClueNo) {
        // Same sliding search as above, but against ansTemp.
        for (int sx = 0; sx < 3 - clues[iClueNo].szx; ++sx) {
            for (int sy = 0; sy < 3 - clues[iClueNo].szy; ++sy) {
                if (bFindClueInSheetWithShift(iClueNo, sx, sy)) return true;
            }
        }
        return false;
    }

    boolean bFindClueInSheetWithShift(int iClueNo, int sx, int sy) {
        for (int x = 0; x <= clues[iClueNo].szx; ++x) {
            for (int y = 0; y <= clues[iClueNo].szy; ++y) {
                if (clues[iClueNo].tiles[x][y].bHasClue) {
                    if (clues[iClueNo].tiles[x][y].iColor < 3 && clues[iClueNo].tiles[x][y].iColor != ansTemp.tiles[x + sx][y + sy].iColor)
                        return false;
                    if (clues[iClueNo].tiles[x][y].iShape < 3 && clues[iClueNo].tiles[x][y].iShape != ansTemp.tiles[x + sx][y + sy].iShape)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Stops as soon as a second match is found and also returns false when there are none; only a
     * single match writes its index into ansCorrect.
     */
    boolean bHasOnlyOneSolution() {
        int iFoundNo = 0, iTheOne = 0;
        // 3x3 = 9개 타일의 순열 (9!)
        for (int i = 0; i < 362880; ++i) {
            if (bMeetTheClues(i)) {
                ++iFoundNo;
                iTheOne = i;
            }
            if (iFoundNo > 1) return false;
        }
        if (iFoundNo == 1) {
            ansCorrect.set(iTheOne);
            return true;
        }
        return false;
    }

    /**
     * Checks one clue against the player's sheet: a negative clue is met when its pattern appears
     * nowhere, a positive one when it appears somewhere, and empty slots always pass.
     */
    boolean bMeetTheClue(int iClueNo) {
        if (clues[iClueNo].bHasClue) {
            if (!bFindClueInAnswer(iClueNo)) {
                return clues[iClueNo].bNegative;
            } else {
                return !clues[iClueNo].bNegative;
            }
        }
        return true;
    }

    /**
     * Loads candidate num into ansTemp and rejects it at the first clue whose presence disagrees
     * with its sign.
     */
    boolean bMeetTheClues(int num) {
        ansTemp.set(num);
        for (int i = 0; i < DEF_MAX_CLUE; ++i) {
            if (clues[i].bHasClue) {
                if (!bFindClueInSheet(i)) {
                    if (!clues[i].bNegative) return false;
                } else {
                    if (clues[i].bNegative) return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the held tile to the deck and records the sheet.
     */
    void drop() {
        if (iHold>=0 && iHold<9) bDeck[iHold] = true;
        iHold = -1;
        recordState();
    }

    /**
     * A positive clue copies, for iValidNo distinct cells, the correct color and the correct
     * shape, each with even odds of being a wildcard instead, so it always matches the correct
     * answer. A negative clue marks two cells with random values and is redrawn until it does not
     * match. Wildcard filler cells are added afterwards; they change only the drawn outline,
     * because a wildcard never fails a comparison.
     */
    void generateClue(int iClueNo) {
        // 유효한 타일 확보
        clues[iClueNo].init();
        clues[iClueNo].bHasClue = true;
        // Negative clues appear only in slots 5 to 9, only at difficulty 2 or 3, and then half the
        // time.
        if (iClueNo>4 && g_iDifficulty>1) clues[iClueNo].bNegative = (randMap.nextInt(2)==0);

        int iValidNo;
        // Cells to mark: 3-6 at difficulty 1, 3-4 at 2, 2-3 at 3, otherwise 4-7.
        switch (g_iDifficulty) {
            case 1: iValidNo = 3 + randMap.nextInt(4); break;
            case 2: iValidNo = 3 + randMap.nextInt(2); break;
            case 3: iValidNo = 2 + randMap.nextInt(2); break;
            default: iValidNo = 4 + randMap.nextInt(4);
        }

        int x, y;
        Tile t;
        if (clues[iClueNo].bNegative) {
            while (true) {
                boolean bValid = false, bBoth = false;
                int iValidColorShapeNo = 0;
                do {
                    int a = randMap.nextInt(9);
                    x = a % 3; y = a / 3;
                    t = clues[iClueNo].tiles[x][y];
                    if (!t.bHasClue) {
                        t.bHasClue = true;
                        t.iColor = randMap.nextInt(4);
                        clues[iClueNo].tiles[x][y].iShape = randMap.nextInt(4);
                        ++iValidColorShapeNo;
                        // bValid records that at least one cell constrains something; if none
                        // does, the last drawn cell gets a real color below.
                        if (t.iColor < 3 || t.iShape < 3) bValid = true;
                        // 색과 모양이 모두 지정된 타일은 하나만 허용
                        if (t.iColor < 3 && t.iShape < 3) {
                            // A second cell with both color and shape given has its shape turned
                            // into a wildcard.
                            if (bBoth) t.iShape = 3;
                            bBoth = true;
                        }
                    }
                } while (iValidColorShapeNo < 2);
                if (!bValid) t.iColor = randMap.nextInt(3);
                clues[iClueNo].shrink();
                // Tests the new negative clue against the correct arrangement; a match would
                // contradict the solution, so the loop draws again.
                ansTemp.set(ansCorrect.iAnswer);
                if (!bFindClueInSheet(iClueNo)) break;
                // 정답에 들어맞는 부정 단서는 다시 생성
                clues[iClueNo].init();
                clues[iClueNo].bHasClue = true;
                clues[iClueNo].bNegative = true;
            }
        } else {
            boolean bValid = false;
            int iValidColorShapeNo = 0;
            do {
                int a = randMap.nextInt(9);
                x = a % 3; y = a / 3;
                t = clues[iClueNo].tiles[x][y];
                if (!t.bHasClue) {
                    t.bHasClue = true;
                    // Each attribute comes from the correct answer at the same cell, so after
                    // shrinking the pattern still matches at its original offset.
                    t.iColor = (randMap.nextInt(2)==0? ansCorrect.tiles[x][y].iColor : 3);
                    clues[iClueNo].tiles[x][y].iShape = (randMap.nextInt(2)==0? ansCorrect.tiles[x][y].iShape : 3);
                    ++iValidColorShapeNo;
                    if (t.iColor < 3 || t.iShape < 3) bValid = true;
                }
            } while (iValidColorShapeNo < iValidNo);
            if (!bValid) t.iColor = ansCorrect.tiles[x][y].iColor;
        }
        clues[iClueNo].shrink();
        // 중앙까지 가로막거나, 세로막거나, 격자무늬 전체로 가로막기
        int szx = clues[iClueNo].szx;
        int szy = clues[iClueNo].szy;
        // szx>1 means the pattern spans all three x positions. Example: cells at (0,0) and (2,0)
        // leave the middle column empty, so a wildcard goes to (1,0), and the next check skips
        // because (1,0) is now marked. Every filler lies inside the existing szx by szy box, so
        // the extent needs no recomputing.
        if (szx > 1) {
            // 세로줄 중아그로 가로막기
            if (!clues[iClueNo].tiles[1][0].bHasClue &&
                    !clues[iClueNo].tiles[1][1].bHasClue &&
                    !clues[iClueNo].tiles[1][2].bHasClue) {
                clues[iClueNo].tiles[1][szy/2].bHasClue = true;
                clues[iClueNo].tiles[1][szy/2].iShape = 3;
                clues[iClueNo].tiles[1][szy/2].iColor = 3;
            }
            // 3개의 가로줄로 막기
            if (clues[iClueNo].tiles[0][0].bHasClue &&
                    !clues[iClueNo].tiles[1][0].bHasClue &&
                    clues[iClueNo].tiles[2][0].bHasClue) {
                clues[iClueNo].tiles[1][0].bHasClue = true;
                clues[iClueNo].tiles[1][0].iShape = 3;
                clues[iClueNo].tiles[1][0].iColor = 3;
            }
            if (clues[iClueNo].tiles[0][1].bHasClue &&
                    !clues[iClueNo].tiles[1][1].bHasClue &&
                    clues[iClueNo].tiles[2][1].bHasClue) {
                clues[iClueNo].tiles[1][1].bHasClue = true;
                clues[iClueNo].tiles[1][1].iShape = 3;
                clues[iClueNo].tiles[1][1].iColor = 3;
            }
            if (clues[iClueNo].tiles[0][2].bHasClue &&
                    !clues[iClueNo].tiles[1][2].bHasClue &&
                    clues[iClueNo].tiles[2][2].bHasClue) {
                clues[iClueNo].tiles[1][2].bHasClue = true;
                clues[iClueNo].tiles[1][2].iShape = 3;
                clues[iClueNo].tiles[1][2].iColor = 3;
            }
        }
        if (szy > 1) {
            // 가로줄 중아그로 가로막기
            if (!clues[iClueNo].tiles[0][1].bHasClue &&
                    !clues[iClueNo].tiles[1][1].bHasClue &&
                    !clues[iClueNo].tiles[2][1].bHasClue) {
                clues[iClueNo].tiles[szx/2][1].bHasClue = true;
                clues[iClueNo].tiles[szx/2][1].iShape = 3;
                clues[iClueNo].tiles[szx/2][1].iColor = 3;
            }
            // 3개의 세로줄로 막기
            if (clues[iClueNo].tiles[0][0].bHasClue &&
                    !clues[iClueNo].tiles[0][1].bHasClue &&
                    clues[iClueNo].tiles[0][2].bHasClue) {
                clues[iClueNo].tiles[0][1].bHasClue = true;
                clues[iClueNo].tiles[0][1].iShape = 3;
                clues[iClueNo].tiles[0][1].iColor = 3;
            }
            if (clues[iClueNo].tiles[1][0].bHasClue &&
                    !clues[iClueNo].tiles[1][1].bHasClue &&
                    clues[iClueNo].tiles[1][2].bHasClue) {
                clues[iClueNo].tiles[1][1].bHasClue = true;
                clues[iClueNo].tiles[1][1].iShape = 3;
                clues[iClueNo].tiles[1][1].iColor = 3;
            }
            if (clues[iClueNo].tiles[2][0].bHasClue &&
                    !clues[iClueNo].tiles[2][1].bHasClue &&
                    clues[iClueNo].tiles[2][2].bHasClue) {
                clues[iClueNo].tiles[2][1].bHasClue = true;
                clues[iClueNo].tiles[2][1].iShape = 3;
                clues[iClueNo].tiles[2][1].iColor = 3;
            }
        }
        // 격자무늬 막기
        if (szx>1 && szy>1 && !clues[iClueNo].tiles[1][1].bHasClue) {
            clues[iClueNo].tiles[1][1].bHasClue = true;
            clues[iClueNo].tiles[1][1].iShape = 3;
            clues[iClueNo].tiles[1][1].iColor = 3;
        }
    }

    /**
     * Reveals iNoToGive correct tiles on random cells whose shape is negative and removes them
     * from the deck. A pick of an occupied cell is retried through --i, so the sheet must have
     * that many empty cells.
     */
    void giveHint(int iNoToGive) {
        int x, y, j;
        for (int i=0;i<iNoToGive;++i) {
            j = randMap.nextInt(9);
            x = j/3; y = j%3;
            if (ansSheet.tiles[x][y].iShape<0) {
                ansSheet.tiles[x][y].iShape = ansCorrect.tiles[x][y].iShape;
                ansSheet.tiles[x][y].iColor = ansCorrect.tiles[x][y].iColor;
                bDeck[ansSheet.tiles[x][y].iShape*3+ansSheet.tiles[x][y].iColor] = false;
            } else --i;
        }
    }

    void hold(int n) {
        if (bDeck[n]) {
            bDeck[n] = false;
            iHold = n;
        }
    }

    /**
     * Seeding with the stage number makes a stage reproduce the same answer and, given the same
     * later calls, the same clues.
     */
    void initMap() {
        g_bInitialized = g_bHasOnlyOneSolution = false;
        // -1 empties both the hand and the undo history before the first recordState.
        iHold = iLen = -1;
        randMap.setSeed(g_iStageNo);
        ansCorrect.set(randMap.nextInt(362880));
        ansSheet.init();
        for (int i=0;i<9;++i) bDeck[i] = true;
        for (int i=0;i<DEF_MAX_CLUE;++i) clues[i].init();
        iClueNo = 0;
        // Beginner stages get 8 - stage/2 hints: stage 0 gets 8 and stage 15 gets 1.
        if (g_iDifficulty == 0 && g_iStageNo<16) giveHint(8-g_iStageNo/2);
        recordState();
    }

    /**
     * The first call fills slots from 0 upward and checks uniqueness only from slot iOkLevel (2 to
     * 6) on, so at least three clues exist. If all ten slots fail, the board is still marked
     * initialized. Later calls, while the solution is not unique, redraw up to iTries random
     * slots, each followed by a full uniqueness search.
     */
    void prepare(int iTries) {
        if (!g_bInitialized) {
            int iOkLevel = 2 + randMap.nextInt(5);
            for (int i=0;i<DEF_MAX_CLUE;++i) {
                ++iClueNo;
                generateClue(i);
                if (i >= iOkLevel && bHasOnlyOneSolution()) {
                    g_bHasOnlyOneSolution = true;
                    break;
                }
            }
            g_bInitialized = true;
        } else if (!g_bHasOnlyOneSolution){
            for (int i=0;i<iTries;++i) {
                generateClue(randMap.nextInt(DEF_MAX_CLUE));
                if (bHasOnlyOneSolution()) {
                    g_bHasOnlyOneSolution = true;
                    break;
                }
            }
        }
    }

    /**
     * Packs the sheet into nine decimal digits, with cell (i%3, i/3) in digit i, holding
     * shape*3+color or 9 when that value is negative. Example: only cell 0 holding shape 1 and
     * color 2 gives 999999995. A state equal to the newest entry is not stored again.
     */
    void recordState() {
        int iValue = 0, iShift = 1;
        for (int i=0;i<9;++i) {
            int j = ansSheet.tiles[i%3][i/3].iShape*3 + ansSheet.tiles[i%3][i/3].iColor;
            iValue += (j<0? 9:j)*iShift; iShift *= 10;
        }
        if (iLen>=0 && iState[iLen]==iValue) return;
        // When all 1000 slots are used, the oldest entry is shifted out and iLen drops by one
        // before the push.
        if (iLen == iState.length-1) System.arraycopy(iState, 1, iState, 0, iLen--);
        iState[++iLen] = iValue;
    }

    /**
     * Needs at least two entries. It steps back one and rebuilds the sheet and deck from the
     * digits; digit-9 cells stay as ansSheet.init left them, and any tile not named in the digits
     * stays in the deck.
     */
    void undo() {
        if (iLen<1) return;
        --iLen;
        ansSheet.init();
        for (int i=0;i<9;++i) bDeck[i] = true;
        int iShift = 1, j;
        for (int i=0;i<9;++i) {
            j = (iState[iLen]/iShift)%10; iShift *= 10;
            if (j>=0 && j<9) {
                ansSheet.tiles[i%3][i/3].iShape = j/3;
                ansSheet.tiles[i%3][i/3].iColor = j%3;
                bDeck[j] = false;
            }
        }
    }

    /**
     * Places the held tile and returns any displaced tile to the deck. It then records the sheet
     * and returns true only when all nine cells equal ansCorrect in both shape and color; with
     * nothing held it still records and checks.
     */
    boolean drop(int x, int y) {
        if (iHold>=0 && iHold<9) {
            if (ansSheet.tiles[x][y].iColor>=0&&ansSheet.tiles[x][y].iShape>=0)
                bDeck[ansSheet.tiles[x][y].iShape*3+ansSheet.tiles[x][y].iColor] = true;
            ansSheet.tiles[x][y].iShape = iHold/3;
            ansSheet.tiles[x][y].iColor = iHold%3;
        }
        iHold = -1;
        recordState();

        // 카드 위치를 정답과 비교해서 리턴값 지정
        for (int i=0;i<3;++i) {
            for (int j=0;j<3;++j) {
                if (ansSheet.tiles[i][j].iShape != ansCorrect.tiles[i][j].iShape)
                    return false;
                if (ansSheet.tiles[i][j].iColor != ansCorrect.tiles[i][j].iColor)
                    return false;
            }
        }

        return true;
    }

    /**
     * Picks up the tile in a filled cell and empties the cell; the deck is not touched because a
     * placed tile is already off it.
     */
    void hold(int x, int y) {
        if (ansSheet.tiles[x][y].iColor>=0&&ansSheet.tiles[x][y].iShape>=0) {
            iHold = ansSheet.tiles[x][y].iShape*3+ansSheet.tiles[x][y].iColor;
            ansSheet.tiles[x][y].iShape = -1;
            ansSheet.tiles[x][y].iColor = -1;
        }
    }
}

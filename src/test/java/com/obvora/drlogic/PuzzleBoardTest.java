/*
 * Checks the puzzle model in five areas: arrangement numbers map one to one onto placements of the
 * nine tiles, and clues are normalised and matched against an arrangement. Prepare leaves exactly
 * one arrangement meeting all clues, card moves and undo keep sheet and deck in step, and the hint
 * repairs a wrong sheet. Cells are read as tiles[i % 3][i / 3], so index i runs along rows.
 */
package com.obvora.drlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The rules a puzzle rests on: arrangements, clues, the unique-answer search, the sheet and deck
 * with undo, and the hint.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleBoardTest {

    /**
     * Reduces a tile to one number, shape * 3 + colour, so shape 2 colour 1 is 7; an empty tile
     * (negative shape) is -1.
     */
    static int code(Tile t) {
        return t.iShape < 0 ? -1 : t.iShape * 3 + t.iColor;
    }

    static void mark(Clue clue, int x, int y, int color, int shape) {
        clue.tiles[x][y].bHasClue = true;
        clue.tiles[x][y].iColor = color;
        clue.tiles[x][y].iShape = shape;
    }

    @Test
    public void everyArrangementNumberGivesItsOwnPermutation() {
        TileArrangement a = new TileArrangement();
        Set<String> seen = new HashSet<>();
        for (int n = 0; n < 362880; n++) {
            a.set(n);
            StringBuilder b = new StringBuilder();
            int used = 0;
            for (int i = 0; i < 9; i++) {
                int c = code(a.tiles[i % 3][i / 3]);
                used |= 1 << c;
                b.append(c);
            }
            // 511 is the nine low bits, so codes 0 to 8 each appear once; 9! distinct strings then
            // mean no two numbers share a placement.
            assertEquals(511, used);
            seen.add(b.toString());
        }
        assertEquals(362880, seen.size());
        a.set(0);
        for (int i = 0; i < 9; i++)
            assertEquals(i, code(a.tiles[i % 3][i / 3]));
        a.init();
        assertEquals(-1, code(a.tiles[2][2]));
    }

    @Test
    public void shrinkMovesMarksToTheCorner() {
        Clue clue = new Clue();
        clue.init();
        mark(clue, 1, 0, 0, 3);
        mark(clue, 2, 2, 3, 1);
        // The marks span x 1..2 and y 0..2, so shrink shifts them left by 1: (1,0) goes to (0,0)
        // and (2,2) to (1,2). szx and szy end as the highest used index, 1 and 2, not as counts.
        clue.shrink();
        assertTrue(clue.tiles[0][0].bHasClue && clue.tiles[1][2].bHasClue);
        assertFalse(clue.tiles[1][0].bHasClue || clue.tiles[2][2].bHasClue);
        assertEquals(0, clue.tiles[0][0].iColor);
        assertEquals(1, clue.tiles[1][2].iShape);
        assertEquals(1, clue.szx);
        assertEquals(2, clue.szy);
    }

    @Test
    public void cluesMatchWithWildcardsAnywhereAndNegativeOnesNowhere() {
        PuzzleBoard board = new PuzzleBoard();
        board.ansSheet.set(0); // cell i holds colour i%3, shape i/3
        Clue clue = board.clues[0];
        clue.init();
        clue.bHasClue = true;
        // blue with a square to its right: blue is only in the last column, so it is nowhere
        mark(clue, 0, 0, 2, 3);
        // Colour 3 and shape 3 act as wildcards: (0,0) is blue of any shape, (1,0) a square of any
        // colour.
        mark(clue, 1, 0, 3, 1);
        clue.shrink();
        assertFalse(board.bFindClueInAnswer(0));
        assertFalse(board.bMeetTheClue(0));
        // A negative clue is met when its pattern is absent from the answer.
        clue.bNegative = true;
        assertTrue(board.bMeetTheClue(0));

        clue.init();
        clue.bHasClue = true;
        // any circle above a green anything: green circle (1,0) over green square (1,1)
        mark(clue, 0, 0, 3, 0);
        // In set(0) the green circle is code 1 at (1,0) and the green square code 4 at (1,1), so
        // the clue matches at shift x 1.
        mark(clue, 0, 1, 1, 3);
        clue.shrink();
        assertTrue(board.bFindClueInAnswer(0));
        assertTrue(board.bMeetTheClue(0));
        board.ansTemp.set(0);
        assertTrue(board.bFindClueInSheet(0));
        // three columns wide it is tried at shift 0 only, where the cell under the circle is red
        mark(clue, 2, 2, 2, 2);
        clue.shrink();
        assertEquals(2, clue.szx);
        assertFalse(board.bFindClueInAnswer(0));
        // Red anything at (0,1) fits cell 3, and cell 8 (colour 2, shape 2) fits the third mark;
        // the extent is unchanged, so no new shrink is needed.
        mark(clue, 0, 1, 0, 3);
        assertTrue(board.bFindClueInAnswer(0));
        // an unused slot always holds
        assertTrue(board.bMeetTheClue(1));
    }

    @Test
    public void prepareFindsTheOnlyAnswerToItsClues() {
        PuzzleBoard board = new PuzzleBoard();
        board.g_iStageNo = 7;
        board.g_iDifficulty = 2;
        board.initMap();
        int answer = board.ansCorrect.iAnswer;
        // prepare may end without a unique answer, so it is retried up to 20 times, and it must
        // keep the answer initMap chose.
        for (int tries = 0; !board.g_bHasOnlyOneSolution && tries < 20; tries++)
            board.prepare(10);
        assertTrue(board.g_bHasOnlyOneSolution);
        assertEquals(answer, board.ansCorrect.iAnswer);
        int solutions = 0;
        // Brute force over all 9! arrangement numbers: exactly one meets every clue, and it is the
        // stored answer.
        for (int n = 0; n < 362880; n++)
            solutions += board.bMeetTheClues(n) ? 1 : 0;
        assertEquals(1, solutions);
        assertTrue(board.bMeetTheClues(answer));

        // the same stage gives the same puzzle
        PuzzleBoard again = new PuzzleBoard();
        again.g_iStageNo = 7;
        again.g_iDifficulty = 2;
        again.initMap();
        assertEquals(answer, again.ansCorrect.iAnswer);
        // easy stages start with cards placed: stage 4 with 6
        again.g_iDifficulty = 0;
        again.g_iStageNo = 4;
        again.initMap();
        int placed = 0;
        for (int i = 0; i < 9; i++)
            placed += again.bDeck[i] ? 0 : 1;
        assertEquals(6, placed);
    }

    @Test
    public void holdDropAndUndoKeepSheetAndDeckInStep() {
        PuzzleBoard board = new PuzzleBoard();
        board.g_iStageNo = 3;
        board.g_iDifficulty = 1;
        board.initMap();
        board.hold(4);
        assertFalse(board.bDeck[4]);
        // drop returns false while the sheet is incomplete; it turns true only once the full
        // answer is placed.
        assertFalse(board.drop(1, 0));
        assertEquals(4, code(board.ansSheet.tiles[1][0]));
        // a second card on the same cell sends the first back to the deck
        board.hold(7);
        board.drop(1, 0);
        assertTrue(board.bDeck[4]);
        assertEquals(7, code(board.ansSheet.tiles[1][0]));
        // a card lifted and let go off the board goes back to the deck, one undo step
        board.hold(1, 0);
        assertEquals(7, board.iHold);
        board.drop();
        assertTrue(board.bDeck[7]);
        assertEquals(-1, code(board.ansSheet.tiles[1][0]));
        board.undo();
        assertEquals(7, code(board.ansSheet.tiles[1][0]));
        assertFalse(board.bDeck[7]);
        // Two more undos step back over the swap and the first drop, leaving the cell empty again.
        board.undo();
        board.undo();
        assertEquals(-1, code(board.ansSheet.tiles[1][0]));
        board.undo();
        for (int i = 0; i < 9; i++)
            assertTrue(board.bDeck[i]);

        // the whole answer placed is the only true drop
        for (int i = 0; i < 9; i++) {
            // With every card back in the deck each answer card can be held and dropped on its
            // cell, and only the ninth drop completes the sheet.
            board.hold(code(board.ansCorrect.tiles[i % 3][i / 3]));
            assertEquals(i == 8, board.drop(i % 3, i / 3));
        }
    }

    @Test
    public void theHintCorrectsTwoCellsEmptiesLaterWrongOnesAndKeepsOneTileInHand() {
        GameStart start = GameActivityTest.start();
        GameScreen screen = start.screen();
        PuzzleBoard board = screen.match.boardOffline;
        board.g_iStageNo = 0;
        board.g_iDifficulty = 1;
        board.initMap();
        // the sheet holds the answer rotated by one cell: every cell wrong
        for (int i = 0; i < 9; i++) {
            // (i + 1) % 9 shifts by one cell with wrap-around, so cell 8 gets the answer's cell 0
            // and no cell matches.
            Tile t = board.ansCorrect.tiles[(i + 1) % 9 % 3][(i + 1) % 9 / 3];
            board.ansSheet.tiles[i % 3][i / 3].iShape = t.iShape;
            board.ansSheet.tiles[i % 3][i / 3].iColor = t.iColor;
        }
        screen.showHint();
        // Cells 0 and 1 now hold their right tiles, whose cards left the deck; every other cell is
        // empty and its card is back in the deck.
        for (int i = 0; i < 9; i++) {
            Tile t = board.ansSheet.tiles[i % 3][i / 3];
            assertEquals(i < 2 ? code(board.ansCorrect.tiles[i % 3][i / 3]) : -1, code(t));
            assertEquals(i >= 2, board.bDeck[code(board.ansCorrect.tiles[i % 3][i / 3])]);
        }

        // with all but one cell right, the last is filled and one random tile goes back
        for (int i = 0; i < 9; i++)
            if (i != 4) {
                board.ansSheet.tiles[i % 3][i / 3].iShape = board.ansCorrect.tiles[i % 3][i / 3].iShape;
                board.ansSheet.tiles[i % 3][i / 3].iColor = board.ansCorrect.tiles[i % 3][i / 3].iColor;
            }
        screen.showHint();
        // Eight right cells plus cell 4 filled by the hint make nine, and one is emptied again,
        // leaving one open cell whose card is in the deck.
        int open = 0;
        for (int i = 0; i < 9; i++) {
            Tile t = board.ansSheet.tiles[i % 3][i / 3];
            if (t.iShape < 0) {
                open++;
                assertTrue(board.bDeck[code(board.ansCorrect.tiles[i % 3][i / 3])]);
            } else {
                assertEquals(code(board.ansCorrect.tiles[i % 3][i / 3]), code(t));
            }
        }
        assertEquals(1, open);
        start.close();
    }
}

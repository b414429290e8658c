/*
 * Each test builds a GameStart and, through start(), plays one second to reach the profile tab. It
 * then sends text commands such as taps, drags, typed text, back, pause, resume and restart.
 * Results are read from GameScreen fields, the text drawn on screen and the profile saved in the
 * activity's preferences. Board cells and deck slots are reached by fixed pixel positions, and put
 * turns a deck slot and a cell into one drag. Changes to GameActivity.mSaveGame or to sign-in are
 * seen by other tests, so the settings test signs out in a finally block.
 */
package com.obvora.drlogic;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.obvora.drlogic.tool.Effect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * What the game does, each run from its start as GameStart (the host's part) drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    // screen pixels of deck slots 0..8 (slot k holds colour k%3 and shape k/3)
    static final int[] DECK = {88, 1104, 224, 1104, 156, 1204, 292, 1204, 428, 1204, 360, 1104, 496, 1104, 632, 1104, 564, 1204};

    /**
     * One second takes the game from loading to the profile tab, as the first test checks.
     */
    static GameStart start() {
        GameStart start = new GameStart().open();
        start.play(1);
        return start;
    }

    /** Drags deck tile n onto board cell (x, y). */
    static void put(GameStart start, int n, int x, int y) {
        // Cells are 172 pixels apart starting at (188, 604), so cell (1, 2) is dragged to (360,
        // 948); x is the column and y the row of ansSheet.tiles.
        start.drag(DECK[2 * n], DECK[2 * n + 1], 188 + 172 * x, 604 + 172 * y);
    }

    static int mode(GameStart start) {
        return start.screen().g_iGameMode;
    }

    /**
     * Reads the profile back from the private preferences under "game", so assertions see what was
     * written to storage rather than the in-memory copy.
     */
    static PlayerProfile saved(GameStart start) {
        return new PlayerProfile(start.activity.getPreferences(MODE_PRIVATE), "game");
    }

    @Test
    public void startLoadsThenShowsTheDefaultProfile() {
        GameStart start = new GameStart().open();
        // The first frame is still loading and already shows g_strCurApps.
        start.frame();
        assertEquals(GameScreen.GAMEMODE_LOADING, mode(start));
        assertTrue(start.shown().contains(start.screen().g_strCurApps));
        // a tap during loading asks for the publisher's other apps
        start.command("tap 360 640");

        start.play(1);
        assertEquals(GameScreen.GAMEMODE_TAB_PROFILE, mode(start));
        // The default rating of 8000 is drawn as 800, the stored value divided by 10.
        assertTrue(start.shown().containsAll(List.of("Player", "Class F", "800", "0G 0W 0L 0D (0%)")));
        // The tap made during loading is answered by a VIEW intent to a market search, read here
        // once play has run.
        Intent intent = shadowOf(start.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("market://search?q=pub:"));
        start.close();
    }

    @Test
    public void stageSelectCyclesChaptersAndStartsOnlyOpenStages() {
        GameStart start = start();
        start.command("tap 360 640");
        assertEquals(GameScreen.GAMEMODE_SELSTAGE, mode(start));
        // Each tap on this arrow moves one chapter on and wraps from 3 to 0; the other arrow below
        // wraps from 0 back to 3.
        for (int chapter : new int[]{1, 2, 3, 0}) {
            start.command("tap 530 190");
            assertEquals(chapter, start.screen().infoSelStage.iChapter);
        }
        start.command("tap 190 190");
        assertEquals(3, start.screen().infoSelStage.iChapter);
        // with nothing cleared the list scrolls no further than 8
        start.command("drag 360 1000 360 400");
        // The drag asks for more than 8, so 8 is the clamp for a chapter with nothing cleared.
        assertEquals(8, start.screen().infoSelStage.fScroll, 0);
        // The second stage of an uncleared chapter does not open.
        start.command("tap 234 340");
        assertEquals(GameScreen.GAMEMODE_SELSTAGE, mode(start));

        start.command("tap 108 340");
        assertEquals(GameScreen.GAMEMODE_OFFLINE, mode(start));
        // The first stage of chapter 3 is dealt at difficulty 3.
        assertEquals(3, start.screen().match.board.g_iDifficulty);
        start.command("tap 56 190");
        assertEquals(GameScreen.GAMEMODE_SELSTAGE, mode(start));
        start.command("back");
        assertEquals(GameScreen.GAMEMODE_TAB_PROFILE, mode(start));
        start.close();
    }

    @Test
    public void solvingAStageWithUndoShowsSuccessAndSavesProgress() {
        GameStart start = start();
        start.command("tap 360 640");
        start.command("tap 108 340");
        start.play(1);
        PuzzleBoard board = start.screen().match.board;
        // The board is usable once it has a single solution; play(1) above gives it time.
        assertTrue(board.g_bHasOnlyOneSolution);
        // Finds the lowest deck slot still held, then the first empty cell scanning x along a row
        // and then down; the test expects this one placement to finish the stage.
        int last = 0;
        while (!board.bDeck[last])
            last++;
        int x = 0, y = 0;
        while (board.ansSheet.tiles[x][y].iShape >= 0)
            if (++x == 3) { x = 0; y++; }
        // onto a filled cell: the tile there goes back to the deck; undo puts it back
        int fx = x == 0 ? 1 : 0;
        Tile there = board.ansSheet.tiles[fx][y];
        int moved = there.iShape * 3 + there.iColor;
        put(start, last, fx, y);
        // Dropping on a filled cell sends that cell's tile back to the deck; the undo tap returns
        // it to the board and the dragged tile to the deck.
        assertTrue(board.bDeck[moved]);
        start.command("tap 664 190");
        assertFalse(board.bDeck[moved]);
        assertTrue(board.bDeck[last]);

        put(start, last, x, y);
        start.play(1);
        assertEquals(GameScreen.GAMEMODE_SUCCESS, mode(start));
        assertTrue(start.shown().containsAll(List.of("SUCCESS", "STAGE 1")));
        // Progress is written at once: saved() reads level 1 from storage.
        assertEquals(1, saved(start).iLevel[0]);
        start.command("tap 510 880");
        assertEquals(GameScreen.GAMEMODE_OFFLINE, mode(start));
        // The next tap starts stage 1 of the same chapter.
        assertEquals(1, start.screen().match.board.g_iStageNo);
        start.close();
    }

    @Test
    public void aWrongLastTileBlinksTheBrokenCluesAndBackUndoesIt() {
        GameStart start = start();
        // Two levels cleared open the third stage of chapter 0.
        GameActivity.mSaveGame.iLevel[0] = 2;
        start.command("tap 360 640");
        // EASY 3 leaves two cells open: each gets the other's tile
        start.command("tap 360 340");
        start.play(1);
        PuzzleBoard board = start.screen().match.board;
        int[] cells = new int[2], tiles = new int[2];
        // i covers the 9 cells and the 9 deck slots together: cell i is column i % 3 and row i /
        // 3, while slot i is tile index shape * 3 + colour.
        for (int i = 0, c = 0, t = 0; i < 9; i++) {
            if (board.ansSheet.tiles[i % 3][i / 3].iShape < 0)
                cells[c++] = i;
            if (board.bDeck[i])
                tiles[t++] = i;
        }
        Tile first = board.ansCorrect.tiles[cells[0] % 3][cells[0] / 3];
        // Picks whichever free tile is not the answer for the first open cell; with free tiles 4
        // and 7 and answer 4, wrong is 7.
        int wrong = first.iShape * 3 + first.iColor == tiles[0] ? tiles[1] : tiles[0];
        put(start, wrong, cells[0] % 3, cells[0] / 3);
        // tiles[0] + tiles[1] - wrong is the other free tile, 4 in that example, so both cells are
        // filled and both are wrong.
        put(start, tiles[0] + tiles[1] - wrong, cells[1] % 3, cells[1] / 3);
        assertEquals(GameScreen.GAMEMODE_OFFLINE, mode(start));
        // A full but wrong board stays in OFFLINE mode, and each clue blinks exactly when
        // bMeetTheClue is false for it.
        Effect[] blinks = ReflectionHelpers.getField(start.screen(), "effectsClues");
        int broken = 0;
        for (int i = 0; i < board.iClueNo; i++) {
            assertEquals(!board.bMeetTheClue(i), blinks[i].m_bOn);
            broken += blinks[i].m_bOn ? 1 : 0;
        }
        assertTrue(broken > 0);

        start.command("back");
        // Back removes only the last tile placed, which returns to the deck.
        assertEquals(-1, board.ansSheet.tiles[cells[1] % 3][cells[1] / 3].iShape);
        assertTrue(board.bDeck[tiles[0] + tiles[1] - wrong]);
        start.close();
    }

    @Test
    public void theRewardedVideoFillsTwoCellsOfTheAnswer() {
        GameStart start = start();
        start.command("tap 360 640");
        start.command("tap 530 190");
        start.command("tap 108 340");
        start.play(1);
        // The first stage of chapter 1 offers the hint pad; tapping it and playing a second runs
        // the rewarded video.
        assertTrue(start.screen().g_pad.pads[start.screen().g_spHintIdx].isActive);
        start.command("tap 576 190");
        start.play(1);

        PuzzleBoard board = start.screen().match.board;
        int filled = 0, inDeck = 0;
        for (int i = 0; i < 9; i++) {
            Tile t = board.ansSheet.tiles[i % 3][i / 3], answer = board.ansCorrect.tiles[i % 3][i / 3];
            if (t.iShape >= 0) {
                filled++;
                assertEquals(answer.iShape * 3 + answer.iColor, t.iShape * 3 + t.iColor);
                assertFalse(board.bDeck[t.iShape * 3 + t.iColor]);
            }
            inDeck += board.bDeck[i] ? 1 : 0;
        }
        // Exactly two cells are filled, both from the answer and both taken from the deck, leaving
        // 7 of the 9 tiles there.
        assertEquals(2, filled);
        assertEquals(7, inDeck);
        start.close();
    }

    @Test
    public void theNameDialogSavesOnOkOnly() {
        GameStart start = start();
        start.command("tap 360 240");
        // The dialog opens with the current name.
        assertEquals("Player", start.input().getText().toString());
        start.command("type Robin");
        start.command("press ok");
        assertTrue(start.shown().contains("Robin"));
        start.command("tap 360 240");
        start.command("type Nobody");
        // Cancel leaves the name set by the earlier OK, both on screen and in storage.
        start.command("press cancel");
        start.play(0.1f);
        assertTrue(start.shown().contains("Robin"));
        assertEquals("Robin", saved(start).myName);
        start.close();
    }

    @Test
    public void settingsToggleAndResetClearsTheStatsOnce() throws Exception {
        GameStart start = start();
        start.command("tap 581 1220");
        assertTrue(start.shown().contains("CREDITS"));
        // The two toggles disable music and sound, and both settings are saved at once.
        start.command("tap 220 340");
        start.command("tap 500 340");
        assertTrue(saved(start).musicDisabled);
        assertTrue(saved(start).soundDisabled);

        // signed in through the achievements button, RESET counts from the next start
        start.command("tap 139 1220");
        start.command("tap 480 1000");
        // The finally block signs out even when an assertion fails.
        try {
            start.command("restart");
            GameActivity.mSaveGame.iWin = 4;
            start.command("tap 581 1220");
            start.command("tap 360 600");
            // The dialog message contains 3; confirming clears the wins and records one reset both
            // locally and in the cloud copy.
            assertTrue(shadowOf(start.dialog()).getMessage().toString().contains("3"));
            start.command("press ok");
            assertEquals(0, GameActivity.mSaveGame.iWin);
            assertEquals(1, saved(start).iReset);
            assertEquals(1, new PlayerProfile(AccountAndAdsTest.cloudGame()).iReset);
            start.close();
        } finally {
            AccountAndAdsTest.signedOut();
        }
    }

    @Test
    public void backOnATabAsksBeforeExiting() {
        GameStart start = start();
        // Back on a tab asks first; the tap at 520 820 returns to the tab, and the one at 200 820
        // finishes the activity.
        start.command("back");
        assertEquals(GameScreen.GAMEMODE_EXIT, mode(start));
        assertTrue(start.shown().contains("Do you want to exit?"));
        start.command("tap 520 820");
        assertEquals(GameScreen.GAMEMODE_TAB_PROFILE, mode(start));
        start.command("tap 581 1220");
        start.command("back");
        start.command("tap 200 820");
        assertTrue(start.activity.isFinishing());
        start.close();
    }

    @Test
    public void stateSurvivesPausesAndRestarts() {
        GameStart start = start();
        // One cleared level makes chapter 1 the one opened after the restart, as checked below.
        GameActivity.mSaveGame.iLevel[0] = 1;
        start.command("tap 581 1220");
        start.command("tap 220 340");
        start.command("tap 139 1220");
        start.command("tap 360 820");
        // These taps start an online search, which the pause must stop.
        start.play(2);
        // The texture id from before the pause differs after resume, so the texture was loaded
        // again.
        int texture = ReflectionHelpers.getField(Assets.texGame, "textureId");
        start.command("pause");
        assertFalse(start.screen().g_bAutoMatching);
        assertFalse(ReflectionHelpers.<MediaPlayer>getField(Assets.music, "mediaPlayer").isPlaying());
        start.command("resume");
        assertTrue(texture != (int) ReflectionHelpers.getField(Assets.texGame, "textureId"));

        start.command("restart");
        assertTrue(GameActivity.mSaveGame.musicDisabled);
        assertEquals(1, GameActivity.mSaveGame.iLevel[0]);
        // initApp opens the chapter after the one in progress
        start.command("tap 360 640");
        assertEquals(1, start.screen().infoSelStage.iChapter);
        // recreated without finishing (a configuration change): the old activity's timer stops
        GameActivity old = start.activity;
        // recreate() makes a new activity, so start.activity must point at it before close.
        start.controller.recreate();
        start.activity = start.controller.get();
        assertFalse(old.handle.hasCallbacks(old.checkAdRunnable));
        start.close();
    }
}

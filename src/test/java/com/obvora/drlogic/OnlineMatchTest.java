/*
 * Tests drive one or two GameStart instances against the in-process database. Time moves through
 * play for one device, or through both(), which draws a frame on each device in turn so a message
 * one sends is read by the other. The helpers cover the steps every test repeats: opening both
 * devices past loading with a zeroed profile, a quick match where A waits first and B joins,
 * solving the dealt board from its known answer, and entering a channel number. Because the
 * profile object is shared, both sides' results land in the same counters and iLastStats, newest
 * last.
 */
package com.obvora.drlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Online play from the start, as GameStart drives it. Two GameStart instances are two devices
 * on the in-process database; they share GameActivity.mSaveGame, so the other side is checked
 * through its own screen and match.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {

    /**
     * b stays null in the one-device tests, and both() and close() skip it then.
     */
    GameStart a, b;

    @After
    public void close() {
        if (a != null) a.close();
        if (b != null) b.close();
    }

    /** Two devices, past loading, with the default profile even if an earlier test signed in. */
    void openBoth() {
        a = new GameStart().open();
        b = new GameStart().open();
        // Sixty frames each take both devices past loading before the shared profile is zeroed.
        both(60);
        GameActivity.mSaveGame.zero();
    }

    /** A taps ONLINE and waits in a room; B, a second later, finds it: both play. */
    void quickMatchBoth() {
        a.command("tap 360 820");
        // A is already waiting in a room when B searches, so B finds that room.
        both(60);
        b.command("tap 360 820");
        both(120);
    }

    /** Both devices draw a frame in turn, for this many frames each. */
    void both(int frames) {
        for (int i = 0; i < frames; i++) {
            a.frame();
            if (b != null) b.frame();
        }
    }

    /** Drags the answer of the current board onto it, tile by tile; the other device keeps drawing. */
    static void solve(GameStart g, GameStart other) {
        PuzzleBoard board = g.screen().match.board;
        // Waits at most 600 frames for the board to settle on a single solution before its answer
        // is read.
        for (int i = 0; i < 600 && !board.g_bHasOnlyOneSolution; i++) {
            g.frame();
            if (other != null) other.frame();
        }
        assertTrue(board.g_bHasOnlyOneSolution);
        for (int i = 0; i < 9; i++) {
            Tile t = board.ansCorrect.tiles[i % 3][i / 3];
            // Each answer tile is dragged from deck slot shape * 3 + colour to its own cell, and
            // the other device draws a frame between drags so it takes in each update.
            GameActivityTest.put(g, t.iShape * 3 + t.iColor, i % 3, i / 3);
            if (other != null) other.frame();
        }
    }

    static void channel(GameStart g, String number) {
        g.command("tap 240 1000");
        g.command("type " + number);
        g.command("press ok");
    }

    static Object waiting() {
        // Reads the Waiting node once; null means no room is open.
        return FirebaseDatabase.getInstance().getReference("Waiting").get().getResult().getValue();
    }

    @Test
    public void quickMatchCancelThenWinAgainstTheAi() {
        a = new GameStart().open();
        a.play(1);
        GameActivity.mSaveGame.zero();
        a.command("tap 360 820");
        a.play(2);
        a.command("tap 680 190");
        // A cancel two seconds in is ignored; the second cancel, five seconds in, ends the search
        // and removes the waiting room.
        assertTrue("cancel before 5 s is ignored", a.screen().g_bAutoMatching);
        a.play(3);
        a.command("tap 680 190");
        assertFalse(a.screen().g_bAutoMatching);
        assertNull(waiting());

        a.command("tap 360 820");
        assertTrue(a.screen().g_bAutoMatching);
        // With no one else searching, 29 more seconds bring an AI match.
        a.play(29);
        GameScreen s = a.screen();
        assertEquals(GameScreen.GAMEMODE_ONLINE, s.g_iGameMode);
        assertTrue(s.g_bAIOnlineMode);
        // At 8000 the K factor is 250, so a win adds 250 times one minus this side's chance
        // against the AI's rating; a chance of 0.5 would give 8125.
        int expected = 8000 + (int) (250 * (1 - s.fGetWinningPercentage(s.match.opp.iRating, 8000)));
        for (int n = 0; n < 3; n++)
            solve(a, null);
        assertEquals(GameScreen.GAMEMODE_MULTIENDING, s.g_iGameMode);
        PlayerProfile p = GameActivity.mSaveGame;
        // Index 9 of iLastStats holds the latest result.
        assertEquals(GameScreen.RESULT_WIN, p.iLastStats[9]);
        assertEquals(expected, p.rating());
        assertEquals(1, p.iWin);
        assertEquals(1, p.iStreak);
        a.play(2.5f);
        assertTrue(a.shown().containsAll(List.of("Player", s.match.opp.cName)));
        // The drawn rating moves toward the new value over time, so after 2.5 s it is within 15 of
        // it.
        assertEquals(expected, s.g_fRenderRating, 15);

        a.command("tap 210 880");
        assertEquals(GameScreen.GAMEMODE_TAB_PROFILE, a.screen().g_iGameMode);
        a.command("restart");
        // After the restart the profile shows the count line and the rating divided by 10.
        assertTrue(a.shown().containsAll(List.of("1G 1W 0L 0D (100%)", "" + expected / 10)));
    }

    /** Two devices: match, same boards, win and loss, rematch both ways, one leaves by back, then by EXIT. */
    @Test
    public void twoPlayersWinLoseRematchAndLeave() {
        openBoth();
        // an empty name still makes a well-formed profile message
        a.command("tap 360 240");
        a.command("type");
        a.command("press ok");
        quickMatchBoth();
        GameScreen sa = a.screen(), sb = b.screen();
        assertEquals(GameScreen.GAMEMODE_ONLINE, sa.g_iGameMode);
        assertEquals(GameScreen.GAMEMODE_ONLINE, sb.g_iGameMode);
        assertFalse(sa.g_bAIOnlineMode || sb.g_bAIOnlineMode);
        for (int n = 0; n < 3; n++) {
            assertEquals(sa.match.boardsOnline[n].g_iStageNo, sb.match.boardsOnline[n].g_iStageNo);
            assertEquals(sa.match.boardsOnline[n].g_iDifficulty, sb.match.boardsOnline[n].g_iDifficulty);
        }
        // B sees A's rating and its empty name, so A's profile message with an empty name was read
        // correctly.
        assertEquals(8000, sb.match.opp.iRating);
        assertEquals("", sb.match.opp.cName);

        solve(a, b);
        // One board solved on A shows on B as an opponent score of 1.
        assertEquals(1, sb.match.opp.iScore);
        solve(a, b);
        solve(a, b);
        both(30);
        PlayerProfile p = GameActivity.mSaveGame;
        assertEquals(GameScreen.GAMEMODE_MULTIENDING, sa.g_iGameMode);
        assertEquals(GameScreen.GAMEMODE_MULTIENDING, sb.g_iGameMode);
        // A's win, then B's loss on its "O Y"
        assertEquals(GameScreen.RESULT_WIN, p.iLastStats[8]);
        assertEquals(GameScreen.RESULT_LOSE, p.iLastStats[9]);
        assertEquals(1, p.iWin);
        assertEquals(1, p.iLose);

        // the winner asks for a rematch, the loser accepts: new boards for both
        int oldStage = sa.match.boardsOnline[0].g_iStageNo;
        a.command("tap 510 880");
        both(30);
        // The asker waits in kGameStateRequestingForRematch while the other side shows
        // kGameStateRematchOffered until it taps the same button.
        assertEquals(GameScreen.kGameStateRequestingForRematch, sa.gameState);
        assertEquals(GameScreen.kGameStateRematchOffered, sb.gameState);
        b.command("tap 510 880");
        both(60);
        assertEquals(GameScreen.GAMEMODE_ONLINE, sa.g_iGameMode);
        assertEquals(GameScreen.GAMEMODE_ONLINE, sb.g_iGameMode);
        assertEquals(sa.match.boardsOnline[0].g_iStageNo, sb.match.boardsOnline[0].g_iStageNo);
        // A different first stage shows the boards were dealt again.
        assertNotEquals(oldStage, sa.match.boardsOnline[0].g_iStageNo);

        // B leaves the match by back: B loses, A wins
        b.command("tap 56 190");
        both(30);
        assertEquals(GameScreen.GAMEMODE_MULTIENDING, sa.g_iGameMode);
        // This time B's loss is recorded first and A's win last, the reverse of the first match.
        assertEquals(GameScreen.RESULT_LOSE, p.iLastStats[8]);
        assertEquals(GameScreen.RESULT_WIN, p.iLastStats[9]);

        // B asks first this time, A accepts; then B leaves by EXIT from the result screen
        b.command("tap 510 880");
        both(30);
        a.command("tap 510 880");
        both(60);
        assertEquals(GameScreen.GAMEMODE_ONLINE, sb.g_iGameMode);
        // A leaves the rematch by back; B can still go on until it exits, and after that A's state
        // is reset with its next pad inactive.
        a.command("tap 56 190");
        both(60);
        assertTrue(sb.g_pad.pads[sb.g_spNextIdx].isActive);
        b.command("tap 210 880");
        both(30);
        assertEquals(GameScreen.GAMEMODE_TAB_PROFILE, sb.g_iGameMode);
        assertEquals(GameScreen.kGameStateNone, sa.gameState);
        assertFalse(sa.g_pad.pads[sa.g_spNextIdx].isActive);
    }

    @Test
    public void opponentSilentFor24SecondsEndsTheMatch() {
        openBoth();
        quickMatchBoth();
        assertEquals(GameScreen.GAMEMODE_ONLINE, a.screen().g_iGameMode);
        // B's device stops: its timer no longer runs, so it sends no pings
        b.activity.handle.removeCallbacksAndMessages(null);
        // At 17 s the match still runs; 8 more seconds, 25 in all, pass the 24-second limit and A
        // wins.
        a.play(17);
        assertEquals(GameScreen.GAMEMODE_ONLINE, a.screen().g_iGameMode);
        a.play(8);
        assertEquals(GameScreen.GAMEMODE_MULTIENDING, a.screen().g_iGameMode);
        assertEquals(GameScreen.RESULT_WIN, GameActivity.mSaveGame.iLastStats[9]);
        assertEquals(GameScreen.kGameStateNone, a.screen().gameState);
    }

    @Test
    public void friendlyMatchByChannelLeavesRatingThenQuickMatchIsRated() {
        a = new GameStart().open();
        a.play(1);
        // Channel 12 is refused with the input_channel toast, and no search starts.
        channel(a, "12");
        assertEquals(a.activity.getString(R.string.input_channel), ShadowToast.getTextOfLatestToast());
        assertFalse(a.screen().g_bAutoMatching);

        // nobody on channel 555: no AI comes, and the search gives up after 40 s
        channel(a, "555");
        // At 38 s the search still runs on the profile tab; by 41 s it has stopped and left no
        // waiting room.
        a.play(38);
        assertTrue(a.screen().g_bAutoMatching);
        assertEquals(GameScreen.GAMEMODE_TAB_PROFILE, a.screen().g_iGameMode);
        a.play(3);
        assertFalse(a.screen().g_bAutoMatching);
        assertNull(waiting());

        b = new GameStart().open();
        both(60);
        GameActivity.mSaveGame.zero();
        channel(a, "555");
        channel(b, "555");
        // Both devices on channel 555 meet each other, not the AI.
        both(120);
        GameScreen sa = a.screen(), sb = b.screen();
        assertEquals(GameScreen.GAMEMODE_ONLINE, sb.g_iGameMode);
        assertFalse(sb.g_bAIOnlineMode);
        assertTrue(sa.match.bFriendlyMatch && sb.match.bFriendlyMatch);
        b.command("tap 56 190");
        both(30);
        PlayerProfile p = GameActivity.mSaveGame;
        assertEquals(GameScreen.GAMEMODE_MULTIENDING, sa.g_iGameMode);
        assertEquals(GameScreen.RESULT_WIN, p.iLastStats[9]);
        // The friendly win moves neither the rating from 8000 nor the game count from 0.
        assertEquals(8000, p.rating());
        assertEquals(0, p.iGetGameCount());

        a.command("tap 210 880");
        b.command("tap 210 880");
        // Both devices return to the profile tab first; this match is rated, so the win and loss
        // are counted and the rating leaves 8000.
        quickMatchBoth();
        assertEquals(GameScreen.GAMEMODE_ONLINE, sa.g_iGameMode);
        assertFalse(sa.match.bFriendlyMatch || sb.match.bFriendlyMatch);
        b.command("tap 56 190");
        both(30);
        assertEquals(1, p.iWin);
        assertEquals(1, p.iLose);
        assertNotEquals(8000, p.rating());
    }
}

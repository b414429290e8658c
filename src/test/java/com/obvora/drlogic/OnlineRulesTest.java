/*
 * Works one device at a time, calling GameActivity and GameScreen methods directly rather than
 * tapping. It reads or writes the in-process database by path to see what the device sent and
 * which rooms it claimed. open gives every test a device past loading, with the shared profile
 * zeroed and kept in p. host makes the device a room creator, so messages can be fed to
 * onRealTimeMessageReceived and the replies read from the room's ToJoiner box. finish and timeOver
 * first put the screen into online mode and then end the match through onMultiFinished or
 * processOnline.
 */
package com.obvora.drlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The rules that online play rests on: rating, the realtime messages, the AI's pace
 * and the claim of a waiting room.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineRulesTest {

    /**
     * other is opened only by the room-claim test, so close checks it for null.
     */
    GameStart g, other;
    GameActivity act;
    GameScreen s;
    PlayerProfile p;

    @Before
    public void open() {
        g = new GameStart().open();
        g.play(1);
        act = g.activity;
        s = g.screen();
        p = GameActivity.mSaveGame;
        // the default profile, even if an earlier test signed in
        p.zero();
    }

    @After
    public void close() {
        act.leaveRoom();
        g.close();
        if (other != null) other.close();
    }

    static DataSnapshot read(String path) {
        return FirebaseDatabase.getInstance().getReference(path).get().getResult();
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** The messages the device has sent into a room's box, in order. */
    static String sent(String room, String box) {
        Object v = read("Gaming/" + room + "/" + box).getValue();
        // A missing box reads as the empty string; otherwise the message values are joined with
        // "|", as in "S|R 0".
        return v == null ? "" : String.join("|", ((Map<String, String>) v).values());
    }

    /** Starts a quick search with nobody waiting, so the device creates a room; returns the room's key. */
    String host() {
        s.g_fSandWatchTime = 0;
        act.startQuickOnlineGame(0);
        g.frame();
        // Returns the room key of the first waiting entry; with nobody else waiting, that is the
        // room this device just made.
        for (DataSnapshot w : read("Waiting").getChildren())
            return w.child("room").getValue(String.class);
        throw new AssertionError("no waiting room");
    }

    void finish(int result) {
        s.g_iGameMode = GameScreen.GAMEMODE_ONLINE;
        s.onMultiFinished(result);
    }

    @Test
    public void ratingRules() {
        // fGetWinningPercentage gives the second rating's chance against the first: equal ratings
        // give 0.5, 13600 against 10000 gives 0.909, and the far extremes are held at 0.99 and
        // 0.01.
        assertEquals(0.5f, s.fGetWinningPercentage(9000, 9000), 1e-6);
        assertEquals(0.909f, s.fGetWinningPercentage(10000, 13600), 1e-3);
        assertEquals(0.99f, s.fGetWinningPercentage(0, 90000), 1e-6);
        assertEquals(0.01f, s.fGetWinningPercentage(90000, 0), 1e-6);
        // Rating and K factor pairs at each band edge: 250 up to 9999, 200 from 10000 to 13999,
        // 150 from 14000 to 17999, and 100 from 18000.
        int[] bands = {9999, 250, 10000, 200, 13999, 200, 14000, 150, 17999, 150, 18000, 100};
        for (int i = 0; i < bands.length; i += 2)
            assertEquals(bands[i + 1], s.fGetKFactor(bands[i]), 0);

        // win between equals: +125; a second report of the same match is ignored
        s.match.opp.iRating = 8000;
        finish(GameScreen.GAMEOVER_WIN);
        // This second report, a loss, arrives after the mode has become MULTIENDING and changes
        // nothing.
        s.onMultiFinished(GameScreen.GAMEOVER_LOSE);
        assertEquals(8125, p.rating());
        assertEquals(GameScreen.GAMEMODE_MULTIENDING, s.g_iGameMode);
        assertTrue(s.g_bSubmitHighScore);
        assertEquals(1, p.iGetGameCount());

        // a win the odds did not expect is capped at 200
        s.match.opp.iRating = 90000;
        // Even the whole K of 250 would exceed the cap; the win adds 200, giving 8325, and the
        // streak reaches 2.
        finish(GameScreen.GAMEOVER_WIN);
        assertEquals(8325, p.rating());
        assertEquals(2, p.iStreak);

        // loss at 13600 against 10000: K 200, expected 0.909, -181; the streak turns to -1
        p.rating(13600 - 8325);
        s.match.opp.iRating = 10000;
        finish(GameScreen.GAMEOVER_LOSE);
        assertEquals(13600 - 181, p.rating());
        assertEquals(-1, p.iStreak);
        assertEquals(GameScreen.RESULT_LOSE, p.iLastStats[9]);

        // the 300 s limit: equal scores draw (rating and streak kept), a lead wins, a deficit loses
        int rating = p.rating();
        // After the three timed endings the counts are 3 wins (two before, one on time) and 2
        // losses.
        timeOver(1, 1);
        assertEquals(GameScreen.GAMEMODE_MULTIENDING, s.g_iGameMode);
        assertEquals(rating, p.rating());
        assertEquals(1, p.iDraw);
        assertEquals(-1, p.iStreak);
        assertEquals(GameScreen.RESULT_DRAW, p.iLastStats[9]);
        timeOver(2, 1);
        assertEquals(GameScreen.RESULT_WIN, p.iLastStats[9]);
        timeOver(1, 2);
        assertEquals(GameScreen.RESULT_LOSE, p.iLastStats[9]);
        assertEquals(3, p.iWin);
        assertEquals(2, p.iLose);

        // friendly: rating and counts untouched, the last results and streak still move
        s.match.bFriendlyMatch = true;
        rating = p.rating();
        // The game count stays at 6: 3 wins, 2 losses and 1 draw, with the friendly games not
        // counted.
        finish(GameScreen.GAMEOVER_WIN);
        finish(GameScreen.GAMEOVER_LOSE);
        assertEquals(rating, p.rating());
        assertEquals(6, p.iGetGameCount());
        assertEquals(GameScreen.RESULT_WIN, p.iLastStats[8]);
        assertEquals(GameScreen.RESULT_LOSE, p.iLastStats[9]);
    }

    void timeOver(int me, int opp) {
        s.g_iGameMode = GameScreen.GAMEMODE_ONLINE;
        s.g_bAIOnlineMode = false;
        s.match.me.iScore = me;
        s.match.opp.iScore = opp;
        // 299.95 plus dt 0.1 crosses the 300-second limit within this one processOnline step.
        s.match.g_fPlayingTime = 299.95f;
        s.dt = 0.1f;
        s.processOnline();
    }

    @Test
    public void messagesAsTheRoomCreator() {
        String room = host();
        // Before the joiner's S an R gets no reply; after S the creator answers R 0, and a second
        // R moves it to wait for round info while it sends P with its rating, country and name.
        act.onRealTimeMessageReceived("R 0");
        assertEquals("nothing is sent before the opponent's start", "", sent(room, "ToJoiner"));
        act.onRealTimeMessageReceived("S");
        assertEquals("R 0", sent(room, "ToJoiner"));
        act.onRealTimeMessageReceived("R 0");
        assertEquals(GameScreen.kGameStateWaitingForRoundInfo, s.gameState);
        assertTrue(sent(room, "ToJoiner").endsWith("|P 8000 " + s.match.me.iCountry + " Player"));

        // the joiner's profile: the creator deals the boards and starts
        act.onRealTimeMessageReceived("P 7200 5 Dr Who");
        // P is read as rating, country and then the rest as the name, so "Dr Who" keeps its space.
        assertEquals(7200, s.match.opp.iRating);
        assertEquals(5, s.match.opp.iCountry);
        assertEquals("Dr Who", s.match.opp.cName);
        assertEquals(GameScreen.kGameStateActive, s.gameState);
        g.frame();
        assertEquals(GameScreen.GAMEMODE_ONLINE, s.g_iGameMode);
        PuzzleBoard[] boards = s.match.boardsOnline;
        assertTrue(sent(room, "ToJoiner").endsWith("|I " + boards[0].g_iDifficulty + " " + boards[0].g_iStageNo + " "
                + boards[1].g_iDifficulty + " " + boards[1].g_iStageNo + " " + boards[2].g_iDifficulty + " " + boards[2].g_iStageNo));

        act.onRealTimeMessageReceived("U 2");
        act.onRealTimeMessageReceived("T");
        assertEquals(2, s.match.opp.iScore);
        // O Y ends the match as a loss here, and the later U 3 and O N change neither the score
        // nor the counts.
        act.onRealTimeMessageReceived("O Y");
        assertEquals(GameScreen.GAMEMODE_MULTIENDING, s.g_iGameMode);
        assertEquals(GameScreen.RESULT_LOSE, p.iLastStats[9]);
        act.onRealTimeMessageReceived("U 3");
        act.onRealTimeMessageReceived("O N");
        assertEquals("ignored after the match", 2, s.match.opp.iScore);
        assertEquals(1, p.iLose);

        // rematch offered, then accepted here: new boards dealt
        act.onRealTimeMessageReceived("A 7100");
        // A carries the asker's rating, which replaces the opponent's.
        assertEquals(7100, s.match.opp.iRating);
        assertEquals(GameScreen.kGameStateRematchOffered, s.gameState);
        // With g_iInfoToSend set, 0.3 s of play sends this side's acceptance, its own rating in A,
        // followed by new round info.
        s.g_iInfoToSend = 3;
        g.play(0.3f);
        assertTrue(sent(room, "ToJoiner").contains("|A " + p.rating() + "|I "));
        assertEquals(GameScreen.GAMEMODE_ONLINE, s.g_iGameMode);
        // In the new match O N ends it as a win here.
        act.onRealTimeMessageReceived("O N");
        assertEquals(GameScreen.RESULT_WIN, p.iLastStats[9]);

        // round info as the joiner gets it
        act.onRealTimeMessageReceived("I 1 111 2 222 3 333");
        g.frame();
        assertEquals(GameScreen.GAMEMODE_ONLINE, s.g_iGameMode);
        assertEquals(111, s.match.board.g_iStageNo);
        assertEquals(3, boards[2].g_iDifficulty);
    }

    @Test
    public void badProfileOrNewerOpponentLeavesTheRoom() {
        String room = host();
        act.onRealTimeMessageReceived("S");
        // A P message without a name is refused: the room is deleted, the search stops and the
        // state returns to none.
        act.onRealTimeMessageReceived("P 7200 5");
        assertNull(read("Gaming/" + room).getValue());
        assertFalse(s.g_bAutoMatching);
        assertEquals(GameScreen.kGameStateNone, s.gameState);

        room = host();
        act.onRealTimeMessageReceived("S");
        // R 1 makes the device leave the room, show you_should_update and open the app's store
        // page, with no waiting room left behind.
        act.onRealTimeMessageReceived("R 1");
        assertNull(read("Gaming/" + room).getValue());
        assertFalse(s.g_bAutoMatching);
        assertEquals(act.getString(R.string.you_should_update), ShadowToast.getTextOfLatestToast());
        Intent intent = Shadows.shadowOf(act).getNextStartedActivity();
        assertEquals("market://details?id=" + act.getPackageName(), intent.getDataString());
        assertNull(waiting());
    }

    static Object waiting() {
        return read("Waiting").getValue();
    }

    /** One second of the match at these scores; returns how far the AI's timer moved. */
    float pace(int me, int opp, float playingTime) {
        s.match.me.iScore = me;
        s.match.opp.iScore = opp;
        s.match.g_fPlayingTime = playingTime;
        // The return value is how much the AI timer grew in one processOnline step with dt 1.
        float before = s.g_fAItime;
        s.dt = 1;
        s.processOnline();
        return s.g_fAItime - before;
    }

    @Test
    public void aiPace() {
        act.startOnlineGameAI();
        g.frame();
        assertTrue(s.g_bAIOnlineMode);
        // The first delay lies between 45 and 74.
        assertTrue(s.iAIDelays[0] >= 85 - 40 && s.iAIDelays[0] < 110 - 35);
        s.iAIDelays[0] = 50;
        s.iAIDelays[1] = 60;
        s.iAIDelays[2] = 70;
        // Nothing moves before 5 s; after that the timer gains 1 per second at level scores, 2 or
        // 3 when the player leads by one or two, and 0.5 or 0.25 when the AI leads by one or two.
        assertEquals("idle for the first 5 s", 0, pace(0, 0, 4), 0);
        assertEquals(1, pace(0, 0, 6), 0);
        assertEquals(2, pace(1, 0, 6), 0);
        assertEquals(3, pace(2, 0, 6), 0);
        assertEquals(0.5f, pace(0, 1, 6), 0);
        assertEquals(0.25f, pace(0, 2, 6), 0);

        // it scores once its timer passes the delay for its score; its third point ends the match
        s.g_fAItime = 49.5f;
        pace(0, 0, 6);
        assertEquals(1, s.match.opp.iScore);
        s.g_fAItime = 69.5f;
        pace(2, 2, 6);
        assertEquals(3, s.match.opp.iScore);
        assertEquals(GameScreen.GAMEMODE_MULTIENDING, s.g_iGameMode);
        assertEquals(GameScreen.kGameStateRoundEnded, s.gameState);
        assertEquals(GameScreen.RESULT_LOSE, p.iLastStats[9]);
    }

    @Test
    public void roomClaimByTransaction() {
        // two devices find the same waiting room at once: the first claim wins, the second aborts
        other = new GameStart().open();
        other.play(1);
        // w1 is an open entry (status 0) on channel 0 pointing at the live room g1.
        write("Gaming/g1/Live", "x");
        write("Waiting/w1", Map.of("channel", 0, "status", 0, "room", "g1"));
        // This device searches first; after one frame w1 is gone, only its S and R 0 reached g1,
        // and the other device stopped searching.
        act.startQuickOnlineGame(0);
        other.activity.startQuickOnlineGame(0);
        g.frame();
        assertNull(read("Waiting/w1").getValue());
        assertEquals("S|R 0", sent("g1", "ToCreator"));
        assertTrue(s.g_bAutoMatching);
        assertFalse(other.screen().g_bAutoMatching);

        // a room already taken, and one that is gone: no claim, no message, the search stops
        write("Gaming/g2/Live", "x");
        write("Waiting/w2", Map.of("channel", 0, "status", 1, "room", "g2"));
        // w2 is taken (status 1) and w3 does not exist; joining either one stops the search,
        // leaves w2's status at 1 and sends nothing to g2.
        for (String w : new String[]{"w2", "w3"}) {
            other.screen().g_bAutoMatching = true;
            other.activity.FirebaseJoinRoom(w, "g2");
            g.frame();
            assertFalse(other.screen().g_bAutoMatching);
        }
        assertEquals(1L, read("Waiting/w2/status").getValue());
        assertNull(read("Waiting/w3").getValue());
        assertEquals("", sent("g2", "ToCreator"));

        // a friendly search claims no room of another channel: it makes its own
        write("Waiting/w2/status", 0);
        // A search on channel 555 passes over channel 0's open w2 and adds its own entry, making
        // two.
        other.activity.startQuickOnlineGame(555);
        g.frame();
        assertEquals(0L, read("Waiting/w2/status").getValue());
        assertEquals(2, ((Map<?, ?>) waiting()).size());
        // Removes the other device's room and the entries this test wrote.
        other.activity.leaveRoom();
        write("Waiting/w2", null);
        write("Gaming/g2", null);
    }
}

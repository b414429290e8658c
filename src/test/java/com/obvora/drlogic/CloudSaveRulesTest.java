/*
 * Each test opens a fresh GameStart, either signed in or signed out, and plays one second so the
 * game is past loading. It then edits the shared GameActivity.mSaveGame directly and drives frames
 * or taps to see how the game reacts. A cloud copy is planted through the AccountAndAdsTest
 * helpers before loadFromCloud runs. Results are read back from mSaveGame, the
 * AchievementsClient.UNLOCKED list and the dialog GameStart reports. close always signs out again,
 * so an account signed in here never carries into the next test.
 */
package com.obvora.drlogic;

import static com.obvora.drlogic.AccountAndAdsTest.cloud;
import static com.obvora.drlogic.AccountAndAdsTest.cloudGame;
import static com.obvora.drlogic.AccountAndAdsTest.cloudSave;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.AchievementsClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/**
 * The rules under sign-in and cloud save: which copy wins when the cloud save loads, when
 * achievements unlock, and when a reset is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveRulesTest {

    GameStart start;

    /**
     * The account state is set before GameStart opens; the one second played afterwards takes the
     * game past loading to the profile tab, as GameActivityTest checks.
     */
    void open(boolean signedIn) throws Exception {
        if (signedIn)
            AccountAndAdsTest.signedIn();
        else
            AccountAndAdsTest.signedOut();
        start = new GameStart().open();
        start.play(1);
    }

    @After
    public void close() throws Exception {
        if (start != null)
            start.close();
        AccountAndAdsTest.signedOut();
    }

    /**
     * Sets only the reset, win and first two level counts that the cloud load compares; every
     * other field keeps its PlayerProfile default.
     */
    static PlayerProfile profile(int resets, int wins, int level0, int level1) {
        PlayerProfile p = new PlayerProfile("");
        p.iReset = resets;
        p.iWin = wins;
        p.iLevel[0] = level0;
        p.iLevel[1] = level1;
        return p;
    }

    /** Loads the cloud copy over the local one; true when the cloud copy won. */
    boolean cloudWins(PlayerProfile local, PlayerProfile fromCloud) {
        // mSaveGame must hold the local copy before loading, since the result is judged by whether
        // that very object is replaced.
        GameActivity.mSaveGame = local;
        cloudSave(fromCloud);
        // Clearing the flag first lets the assertion below show that this load, not an earlier
        // one, set it.
        GameActivity.mAlreadyLoadedState = false;
        start.activity.loadFromCloud();
        start.frame();
        assertTrue(GameActivity.mAlreadyLoadedState);
        // Whichever copy wins, the levels come out as the larger of the two per slot: local 5,0
        // and cloud 2,7 give 5,7, which is why every call below uses those levels.
        assertArrayEquals(new int[]{5, 7, 0, 0, 0, 0, 0, 0}, GameActivity.mSaveGame.iLevel);
        // Identity, not equality: the cloud copy won only when mSaveGame is no longer the local
        // object passed in.
        return GameActivity.mSaveGame != local;
    }

    @Test
    public void cloudCopyWinsOnMoreResetsOrAsManyGamesAndLevelsTakeTheHigher() throws Exception {
        open(true);
        PlayerProfile local = profile(0, 3, 5, 0);
        local.musicDisabled = true;
        // More resets on the cloud copy (1 against 0) win even with no wins at all, and the result
        // still has music disabled, as the local copy had.
        assertTrue(cloudWins(local, profile(1, 0, 2, 7)));
        assertTrue(GameActivity.mSaveGame.musicDisabled);
        // Equal resets and equal wins (0 and 3 on each side) go to the cloud copy.
        assertTrue(cloudWins(profile(0, 3, 5, 0), profile(0, 3, 2, 7)));
        // With resets equal, fewer cloud wins (2 against 3) keep the local copy.
        assertFalse(cloudWins(profile(0, 3, 5, 0), profile(0, 2, 2, 7)));
        // More local resets (1 against 0) keep the local copy even against 9 cloud wins.
        assertFalse(cloudWins(profile(1, 3, 5, 0), profile(0, 9, 2, 7)));

        // a document without a save leaves the local copy, counted as loaded
        local = GameActivity.mSaveGame;
        // An empty map is a cloud document with no save in it.
        cloud().set(new HashMap<>());
        GameActivity.mAlreadyLoadedState = false;
        start.activity.loadFromCloud();
        start.frame();
        assertSame(local, GameActivity.mSaveGame);
        assertTrue(GameActivity.mAlreadyLoadedState);
    }

    /**
     * rating takes a change rather than a value, so passing the difference from the current rating
     * sets it to exactly the given number; the backup flag and half a second of play then let the
     * game run its save step, after which the unlocks are read.
     */
    void save(int wins, int streak, int rating) {
        PlayerProfile p = GameActivity.mSaveGame;
        p.iWin = wins;
        p.iStreak = streak;
        p.rating(rating - p.rating());
        start.screen().g_bNeedBackUp = true;
        start.play(0.5f);
    }

    @Test
    public void achievementsUnlockPastEachThresholdWhileSignedIn() throws Exception {
        open(true);
        // Rating 9999 and streak 2 unlock nothing, while the next save (1 win, streak 3, rating
        // 10000) unlocks three at once.
        save(0, 2, 9999);
        assertTrue(AchievementsClient.UNLOCKED.isEmpty());
        save(1, 3, 10000);
        assertEquals(List.of("achievement_start", "achievement_combo_3", "achievement_class_monster_ball"),
                AchievementsClient.UNLOCKED);
        // After clearing, the save at 9 wins, streak 4 and rating 11999 adds nothing: no repeats
        // and no new threshold.
        AchievementsClient.UNLOCKED.clear();
        save(9, 4, 11999);
        assertTrue(AchievementsClient.UNLOCKED.isEmpty());
        save(1000, 10, 18000);
        assertEquals(List.of("achievement_merge_10", "achievement_merge_100", "achievement_merge_1000",
                "achievement_combo_5", "achievement_combo_10", "achievement_class_ultra_ball",
                "achievement_class_great_ball", "achievement_class_poke_ball", "achievement_class_master_ball"),
                AchievementsClient.UNLOCKED);
    }

    @Test
    public void signedOutNeitherUnlocksNorOffersAReset() throws Exception {
        open(false);
        // Signed out, the reset pad reached by this tap stays inactive.
        start.command("tap 581 1220");
        assertFalse(start.screen().g_pad.pads[start.screen().g_spResetIdx].isActive);
        save(5, 5, 12000);
        assertTrue(AchievementsClient.UNLOCKED.isEmpty());
        // Even a direct reset request raises no dialog while signed out.
        start.screen().g_bWantToReset = true;
        start.play(0.5f);
        assertNull(start.dialog());
    }

    @Test
    public void resetNeedsFewerThanThreeResetsARatingUnder18000AndTheCloudSaveLoaded() throws Exception {
        open(true);
        PlayerProfile p = GameActivity.mSaveGame;
        // Two resets already used leave one, which the dialog text reports.
        p.iWin = 6;
        p.iReset = 2;
        start.command("tap 581 1220");
        start.command("tap 360 600");
        assertTrue(start.describe().contains("1 times left"));
        start.command("press ok");
        // Confirming clears the wins and raises the reset count from 2 to 3.
        assertEquals(0, p.iWin);
        assertEquals(3, p.iReset);
        assertEquals(3, new PlayerProfile(cloudGame()).iReset); // saved to the cloud at once
        // At three resets the same tap raises no dialog, and after leaving and reopening the
        // screen the reset pad is inactive.
        start.command("tap 360 600");
        assertNull(start.dialog());
        start.command("tap 139 1220");
        start.command("tap 581 1220");
        assertFalse(start.screen().g_pad.pads[start.screen().g_spResetIdx].isActive);

        p.iReset = 0;
        // 18000 is not under the limit, so no dialog follows.
        p.rating(18000 - p.rating());
        start.screen().g_bWantToReset = true;
        start.play(0.5f);
        assertNull(start.dialog());
        // rating(-1) lowers 18000 to 17999, under the limit, yet with the cloud save not marked
        // loaded there is still no dialog.
        p.rating(-1);
        GameActivity.mAlreadyLoadedState = false;
        start.screen().g_bWantToReset = true;
        start.play(0.5f);
        assertNull(start.dialog());
        // Only with all three conditions met does the dialog appear.
        GameActivity.mAlreadyLoadedState = true;
        start.screen().g_bWantToReset = true;
        start.play(0.5f);
        assertNotNull(start.dialog());
    }
}

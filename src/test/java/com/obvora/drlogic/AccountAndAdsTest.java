/*
 * Drives the whole app through GameStart with taps, drags, restarts and timed play, then checks
 * what the screen shows or what GameActivity holds. Shared state is reset by reflection and direct
 * writes: signedOut clears the account flag, Firebase sign-in, GameActivity's static id and flags,
 * the user's cloud document and the unlocked achievements, and it runs after every test. signedIn
 * builds on it. board writes leaderboard rows and cloudSave writes the user's save, both through
 * FirebaseFirestore.getInstance().
 */
package com.obvora.drlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LocalAccount;
import com.google.android.gms.games.PlayGames;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The leaderboard, sign-in and cloud save, achievements and ads, each run from the start as
 * GameStart joins GameActivity. The stand-ins keep the account, the collections and the
 * achievements for the whole JVM, so each test sets what it needs first.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAndAdsTest {

    /**
     * Looks the field up on GameActivity itself, so owner must be a GameActivity; private fields
     * are opened with setAccessible.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = GameActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Nobody signed in to the games service or Firebase, and no cloud save, loaded or stored. */
    @After
    public void signOut() throws Exception {
        signedOut();
    }

    static void signedOut() throws Exception {
        Field signedIn = LocalAccount.class.getDeclaredField("signedIn");
        signedIn.setAccessible(true);
        // A static field, hence the null owner.
        signedIn.setBoolean(null, false);
        FirebaseAuth.getInstance().signOut();
        Field id = GameActivity.class.getDeclaredField("myID");
        id.setAccessible(true);
        // myID is static too, so the value set here carries into the next activity.
        id.set(null, "id");
        GameActivity.bSignedIn = false;
        GameActivity.mAlreadyLoadedState = false;
        // Writes an empty map rather than deleting, so the document exists but holds no game.
        cloud().set(new HashMap<>());
        AchievementsClient.UNLOCKED.clear();
    }

    /** The local account signed in to the games service before the activity starts. */
    static void signedIn() throws Exception {
        // Resets first so that signing in starts from a known state.
        signedOut();
        PlayGames.getGamesSignInClient(null).signIn();
    }

    static DocumentReference cloud() {
        return FirebaseFirestore.getInstance().collection("Users").document("uid-" + LocalAccount.ID);
    }

    static void cloudSave(PlayerProfile p) {
        Map<String, Object> doc = new HashMap<>();
        // Stored as PlayerProfile's toString text, which the tests read back with new
        // PlayerProfile(String).
        doc.put("game", p.toString());
        cloud().set(doc);
    }

    static String cloudGame() {
        return cloud().get().getResult().getString("game");
    }

    /**
     * Only name, win and score vary; lose 2, draw 1 and country 7 are the same for every row, so
     * Top9 reads "9W 2L 1D"; win is a Long so a row can lack it.
     */
    static void board(String id, String name, Long win, long score) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("name", name);
        doc.put("win", win);
        doc.put("lose", 2L);
        doc.put("draw", 1L);
        doc.put("country", 7L);
        doc.put("score", score);
        FirebaseFirestore.getInstance().collection("Leaderboards").document(id).set(doc);
    }

    @Test
    public void leaderboardListsRefreshesAndScrolls() {
        // ten entries above anything else in the collection, and one without wins, last of all
        for (int i = 0; i < 10; i++)
            board("lb" + i, "Top" + i, (long) i, 990000 + i * 100);
        // Null wins and a negative score; the test expects this row never to be shown.
        board("lbBroken", "Broken", null, -1);
        GameStart start = new GameStart().open();
        start.play(6);
        start.command("tap 360 1220");
        start.command("drag 360 500 360 600");
        List<String> shown = start.shown();
        assertTrue(shown.containsAll(List.of("1", "Top9", "9W 2L 1D", "99090", "2", "Top8")));
        // Rows appear in descending score order.
        assertTrue(shown.indexOf("Top9") < shown.indexOf("Top8"));
        assertFalse(shown.contains("Broken"));
        int rows = start.screen().tabLeaderboard.maxindex;
        assertTrue(rows >= 10);

        // dragging up scrolls; a short pull at the top does not refresh, a long one does
        start.command("drag 360 900 360 500");
        // Dragging from 900 up to 500 moves the list up, so fScroll grows and Top9 leaves the
        // view.
        assertTrue(start.screen().tabLeaderboard.fScroll > 0);
        assertFalse(start.shown().contains("Top9"));
        start.command("drag 360 300 360 1000");
        // Added after loading, so only a refresh can make it appear.
        board("lbNew", "Newcomer", 50L, 999999);
        start.play(6);
        // A 30-pixel pull is too short to refresh.
        start.command("drag 360 500 360 530");
        assertFalse(start.shown().contains("Newcomer"));
        start.command("drag 360 500 360 600");
        // 999999 beats every other score, so after the long pull Newcomer takes the top row and
        // the row count grows by one.
        assertEquals("Newcomer", start.shown().get(1));
        assertEquals(rows + 1, start.screen().tabLeaderboard.maxindex);

        // the skipped entry leaves no empty row when the tab is opened again
        start.command("tap 139 1220");
        start.command("tap 360 1220");
        assertEquals(rows + 1, start.screen().tabLeaderboard.maxindex);
        start.close();
    }

    @Test
    public void achievementsButtonSignsInAndTheCloudSaveIsMerged() throws Exception {
        signedOut(); // the cloud document holds no save
        GameStart start = new GameStart().open();
        start.play(1);
        // Signed out, this tap does not change bSignedIn within the same activity.
        start.command("tap 480 1000");
        assertFalse(GameActivity.bSignedIn);

        // the next activity finds the account signed in and takes its name
        start.command("restart");
        assertTrue(GameActivity.bSignedIn && GameActivity.mAlreadyLoadedState);
        assertTrue(start.shown().contains(LocalAccount.NAME));

        // a save made elsewhere with more games wins; the levels take the higher of both
        GameActivity.mSaveGame.iLevel[0] = 3;
        // Level 0 is set to 3 and saved locally before the cloud save exists.
        start.activity.saveSetting();
        PlayerProfile other = new PlayerProfile("");
        other.myName = "Elsewhere";
        other.iWin = 4;
        // 4 wins and 2 losses make 6 games and 4/6 rounded down to 66%, hence "6G 4W 2L 0D (66%)".
        other.iLose = 2;
        other.iLevel[1] = 7;
        cloudSave(other);
        GameActivity.mAlreadyLoadedState = false; // as in a new process
        start.command("restart");
        assertTrue(start.shown().containsAll(List.of("Elsewhere", "6G 4W 2L 0D (66%)")));
        // Level 0 from the local save and level 1 from the cloud both survive the merge.
        assertEquals(3, GameActivity.mSaveGame.iLevel[0]);
        assertEquals(7, GameActivity.mSaveGame.iLevel[1]);

        // later saves reach the cloud at most every 30 s
        start.play(30);
        start.command("tap 581 1220");
        start.command("tap 220 340");
        assertTrue(new PlayerProfile(cloudGame()).musicDisabled);
        // The same tap again comes within 30 s of that upload, so the cloud still holds
        // musicDisabled true.
        start.command("tap 220 340");
        assertTrue(new PlayerProfile(cloudGame()).musicDisabled);

        // signed in, the button opens the achievements screen
        start.command("tap 139 1220");
        start.command("tap 480 1000");
        // The achievements screen is checked through the intent action in the activity's
        // description.
        assertTrue(start.describe().contains("local.games.SHOW_ACHIEVEMENTS"));
        start.close();
    }

    @Test
    public void achievementsUnlockOnceEach() throws Exception {
        signedIn();
        PlayerProfile won = new PlayerProfile("");
        won.iWin = 10;
        won.iStreak = 5;
        won.rating(4000);
        cloudSave(won);
        GameStart start = new GameStart().open();
        start.play(1);
        start.command("tap 581 1220");
        start.command("tap 220 340");
        // Compared as an exact ordered list, so an extra or repeated unlock fails the test.
        assertEquals(List.of("achievement_start", "achievement_merge_10", "achievement_combo_3",
                "achievement_combo_5", "achievement_class_monster_ball", "achievement_class_ultra_ball"),
                AchievementsClient.UNLOCKED);

        // Cleared so the second round shows that nothing unlocks again, even after a restart.
        AchievementsClient.UNLOCKED.clear();
        start.command("tap 220 340");
        start.command("restart");
        start.command("tap 581 1220");
        start.command("tap 220 340");
        assertTrue(AchievementsClient.UNLOCKED.isEmpty());
        start.close();
    }

    @Test
    public void bannerSitsAtTheBottomAndInterstitialsAreSpaced() throws Exception {
        GameStart start = new GameStart().open();
        start.play(1);
        View banner = (View) field(start.activity, "gadView");
        // The banner's layout params pin it to the bottom of the FrameLayout.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // leaving a puzzle: not within 90 s of the last interstitial (a minute is counted at start)
        long last = (long) field(start.activity, "lastInterstitialTime");
        start.command("tap 360 640");
        start.command("tap 108 340");
        start.command("tap 56 190");
        // An unchanged timestamp means no interstitial was shown.
        assertEquals(last, (long) field(start.activity, "lastInterstitialTime"));
        // With the minute counted at start, 30 more seconds reach 90 s, so the next exit shows
        // one.
        start.play(30);
        start.command("tap 108 340");
        start.command("tap 56 190");
        long shown = (long) field(start.activity, "lastInterstitialTime");
        assertTrue(shown > last);
        start.command("tap 108 340");
        start.command("tap 56 190");
        // Right after one was shown, the next exit is too soon again.
        assertEquals(shown, (long) field(start.activity, "lastInterstitialTime"));

        // hidden while an online match runs, shown again on its result
        start.command("back");
        start.command("tap 360 820");
        start.play(31);
        assertEquals(GameScreen.GAMEMODE_ONLINE, start.screen().g_iGameMode);
        // INVISIBLE rather than GONE, so the banner still holds its place in the layout.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        start.command("tap 56 190");
        assertEquals(GameScreen.GAMEMODE_MULTIENDING, start.screen().g_iGameMode);
        assertEquals(View.VISIBLE, banner.getVisibility());
        start.close();
    }
}

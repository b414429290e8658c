/*
 * Checks that ScoreEntry.setData fills every field from either seven separate values or a
 * dash-separated tag, zeroing what a bad tag lacks. It also checks that
 * LeaderboardSlots.refreshMaxIndex finds the first empty slot in the shared Assets.gpLeaderboards
 * array.
 */
package com.obvora.drlogic.tool;

import static org.junit.Assert.assertEquals;

import com.obvora.drlogic.Assets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A leaderboard row read from its two forms, and the number of rows the tab lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreEntryTest {

    static void assertEntry(ScoreEntry e, String name, int rank, int score, int win, int lose, int draw, int country) {
        assertEquals(name, e.name);
        assertEquals(rank, e.rank);
        assertEquals(score, e.score);
        assertEquals(win, e.win);
        assertEquals(lose, e.lose);
        assertEquals(draw, e.draw);
        assertEquals(country, e.country);
    }

    @Test
    public void setDataReadsBothFormsAndZeroesWhatAMalformedTagLacks() {
        ScoreEntry e = new ScoreEntry();
        // Arguments go name, win, lose, draw, country, score, rank; in the tag form the order is
        // win-lose-draw-country.
        e.setData("Ann", 12, 3, 1, 82, 10450, 2);
        assertEntry(e, "Ann", 2, 10450, 12, 3, 1, 82);

        e.setData("Bob", "7-4-2-31", 9020, 5);
        assertEntry(e, "Bob", 5, 9020, 7, 4, 2, 31);
        // what parses before the fault is kept, the rest is zero
        e.setData("Cy", "7-4-x-31", 8800, 6);
        // The valid 31 after the bad field is dropped too; the entry is reused, so these zeros
        // show Bob's values are cleared, not kept.
        assertEntry(e, "Cy", 6, 8800, 7, 4, 0, 0);
        e.setData("Di", "5-3", 8700, 7);
        assertEntry(e, "Di", 7, 8700, 5, 3, 0, 0);
        e.setData("Ed", null, 8600, 8);
        assertEntry(e, "Ed", 8, 8600, 0, 0, 0, 0);
    }

    @Test
    public void maxIndexIsTheFirstEmptySlotOrStaysWhenAllAreFull() {
        LeaderboardSlots slots = new LeaderboardSlots();
        try {
            Arrays.fill(Assets.gpLeaderboards, null);
            slots.refreshMaxIndex();
            assertEquals(0, slots.maxindex);
            for (int i = 0; i < 3; i++)
                Assets.gpLeaderboards[i] = new ScoreEntry();
            // Slot 3 stays null, so the index stops there although slot 4 is filled.
            Assets.gpLeaderboards[4] = new ScoreEntry();
            slots.refreshMaxIndex();
            assertEquals(3, slots.maxindex);
            Arrays.fill(Assets.gpLeaderboards, new ScoreEntry());
            slots.maxindex = 100;
            slots.refreshMaxIndex();
            assertEquals(100, slots.maxindex);
        } finally {
            // The array is static and shared, so it is emptied again for other tests.
            Arrays.fill(Assets.gpLeaderboards, null);
        }
    }
}

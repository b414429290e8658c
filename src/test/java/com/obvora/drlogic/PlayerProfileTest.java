/*
 * Builds a profile by hand, saves it to Robolectric shared preferences and loads it back,
 * requiring identical JSON text and fields. It then feeds JSON strings to the string constructor,
 * checking three cases: a pending rating penalty is settled only once on load, and both a
 * different version and text that isn't JSON give default values.
 */
package com.obvora.drlogic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The saved profile: its JSON round trip, the packed last results, the pending penalty and the
 * version check.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerProfileTest {

    @Test
    public void aSavedProfileReadsBackWhole() throws Exception {
        PlayerProfile p = new PlayerProfile((String) null);
        p.zero();
        p.soundDisabled = true;
        p.iLevel[3] = 17;
        p.rating(1234);
        p.iStreak = -2;
        p.iWin = 5;
        p.iLose = 6;
        p.iDraw = 7;
        p.iDissWin = 1;
        p.iReset = 2;
        p.myName = "Robin";
        p.bAchieve[19] = true;
        // the last ten results, two bits each, newest at 9
        for (int r : new int[]{3, 1, 2, 3, 3, 2, 1, 1, 2, 3, 1})
            p.pushLastResult(r);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", Context.MODE_PRIVATE);
        p.save(prefs, "game");

        PlayerProfile q = new PlayerProfile(prefs, "game");
        assertEquals(p.toString(), q.toString());
        // After zero(), rating(1234) reads back as 9234, and the same 9234 is what the saved JSON
        // holds.
        assertEquals(9234, q.rating());
        assertEquals("Robin", q.myName);
        assertTrue(q.soundDisabled && q.bAchieve[19]);
        // Eleven results went in and ten come back, oldest first, so the leading 3 was pushed out.
        assertArrayEquals(new int[]{1, 2, 3, 3, 2, 1, 1, 2, 3, 1}, q.iLastStats);
        // 18 is win 5 + lose 6 + draw 7; iDissWin and iReset are not counted.
        assertEquals(18, q.iGetGameCount());
        // the offset never reaches the file
        assertEquals(9234, new JSONObject(p.toString()).getInt("iRating"));
    }

    @Test
    public void aPendingPenaltyCountsAsOneLossOnce() throws Exception {
        PlayerProfile p = new PlayerProfile("");
        p.iStreak = 3;
        p.iMinusRating = 150;
        PlayerProfile q = new PlayerProfile(p.toString());
        // The 150 penalty comes off the default 8000 and is booked as one loss, and the winning
        // streak of 3 becomes -1.
        assertEquals(7850, q.rating());
        assertEquals(1, q.iLose);
        assertEquals(-1, q.iStreak);
        assertEquals(0, q.iMinusRating);
        // Loading the settled text again changes nothing, since iMinusRating came back as 0.
        PlayerProfile r = new PlayerProfile(q.toString());
        assertEquals(7850, r.rating());
        assertEquals(1, r.iLose);
        // a losing streak grows
        r.iMinusRating = 10;
        assertEquals(-2, new PlayerProfile(r.toString()).iStreak);

        // another version, or no JSON at all, gives the defaults
        JSONObject json = new JSONObject(q.toString()).put("version", "2.0");
        PlayerProfile other = new PlayerProfile(json.toString());
        assertEquals(8000, other.rating());
        assertEquals(0, other.iLose);
        assertEquals("Player", other.myName);
        assertEquals(8000, new PlayerProfile("not json").rating());
    }
}

package com.obvora.drlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The jobs of the game, each run from its start as GameStart (the host's part) drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startLoadsThenShowsTheDefaultProfile() {
        GameStart start = new GameStart().open();
        start.frame();
        assertEquals(GameScreen.GAMEMODE_LOADING, start.screen().g_iGameMode);
        assertTrue(start.shown().contains(start.screen().g_strCurApps));

        start.play(1);
        assertEquals(GameScreen.GAMEMODE_TAB_PROFILE, start.screen().g_iGameMode);
        assertTrue(start.shown().containsAll(List.of("Player", "Class F", "800", "0G 0W 0L 0D (0%)")));
        start.close();
    }
}

/*
 * Drives a ScreenPadManager with two click pads through touch begin, move and end events, checking
 * each pad's on, pressed and clicked state. This includes the margin around a pad, inside which
 * sliding out releases it and sliding back presses it.
 */
package com.obvora.drlogic.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvora.drlogic.GameActivity;
import com.obvora.drlogic.PlayerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pads: press, slide, release and click, with the 80-unit margin around each pad.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenPadManagerTest {

    @Test
    public void padsPressReleaseAndClickByWhereTheFingerIs() {
        GameActivity.mSaveGame = new PlayerProfile("");
        ScreenPadManager pads = new ScreenPadManager();
        pads.init();
        int a = pads.addPad(ScreenPad.MEPT_CLICK), b = pads.addPad(ScreenPad.MEPT_CLICK);
        // Pad a covers x 0..50, y 0..20; b is the same size at y 300.
        pads.set(a, 0, 0, 50, 20);
        pads.set(b, 0, 300, 50, 20);
        pads.activatePad(a);
        pads.activatePad(b);
        ScreenPad pad = pads.getPadInfo(a);

        pads.onBegan(10, 5);
        assertTrue(pad.isOn && pad.isPressed);
        // sliding off within the margin releases it, sliding back presses it again
        pads.onMoved(70, 5);
        assertFalse(pad.isOn);
        pads.onMoved(20, 5);
        assertTrue(pad.isOn);
        pads.onEnded(20, 5);
        assertFalse(pad.isOn);
        assertTrue(pads.getClicked(a));
        // Reading the click clears it.
        assertFalse(pads.getClicked(a));
        assertFalse(pads.getClicked(b));

        // a release inside counts even when the touch began elsewhere; one outside does not
        pads.onBegan(0, 300);
        pads.onEnded(0, 5);
        assertTrue(pads.getClicked(a));
        assertFalse(pads.getClicked(b));
        pads.onBegan(0, 5);
        pads.onEnded(60, 5);
        assertFalse(pads.getClicked(a));

        // beyond the margin a pad is left as it was: still pressed
        pads.onBegan(0, 5);
        // y 200 is 180 below pad a, past the margin.
        pads.onMoved(0, 200);
        assertTrue(pad.isOn);
        // y 150 is 130 from a and 150 from b, outside both margins.
        pads.onBegan(0, 150);
        assertTrue(pad.isPressed);
        // an inactive pad sees nothing
        pads.deActivatePad(a);
        pads.onBegan(0, 5);
        pads.onEnded(0, 5);
        assertFalse(pad.isPressed || pads.getClicked(a));
    }
}

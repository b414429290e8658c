package com.obvora.drlogic.tool;

public class ScreenPad {
    /**
     * Hit area is x±szx, y±szy, so szx and szy are half-sizes.
     */
    public float x,y;			// x
    public float szx,szy;		// size
    public float cx,cy;			// clicked X
    public float cpx,cpy;		// Click start point (for slide)
    public float rx,ry;			// render x,y
    public float velocity;		// slide velocity

    public boolean isOn;			// is finger on

    public boolean isActive;		// is pad active
    public boolean isClicked;		// is pad clicked?
    public boolean isPressed;		// is pad pressed ?
    /**
     * MEPT_NONE (0) marks a slot free for ScreenPadManager.addPad().
     */
    public int Type;			// Type

    public static final int MEPT_NONE = 0;
    public static final int MEPT_CLICK = 1;

    // Constructor
    public ScreenPad() {
        isOn = false;
        isActive = false;
        isClicked = false;
        isPressed = false;
        Type = MEPT_NONE;
    }

}

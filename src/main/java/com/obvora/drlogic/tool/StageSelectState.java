/*
 * Holds the chapter, selected stage and scroll, drag and fling values for a stage list;
 * construction sets iSelStage to -1.
 */
package com.obvora.drlogic.tool;

public class StageSelectState {
    public int iChapter;
    public int iSelStage;
    public float fScroll;
    public float fDrag;
    public float fling;

    // Constructor
    public StageSelectState() {
        init();
    }

    void init() {
        iSelStage = -1;
    }
}

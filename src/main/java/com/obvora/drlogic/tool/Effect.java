/*
 * Holds one effect slot, such as a hint or clue mismatch at a cell. addEffect fills it and
 * switches it on with alive time 0, and init empties it.
 */
package com.obvora.drlogic.tool;

public class Effect {

    public static final int TYPE_HINT = 0;
    public static final int TYPE_CLUE_MISMATCH = 1;

    public int m_iX, m_iY;
    public float m_fAliveTime;
    public boolean m_bOn;
    public int	  iType;
    public int m_iValue;

    // Constructor
    public Effect() {
        init();
    }

    public void addEffect( int iType, int iX, int iY, int iValue )
    {
        m_iX = iX;
        m_iY = iY;
        m_fAliveTime = 0;
        this.iType = iType;
        m_iValue = iValue;
        m_bOn = true;
    }

    public void init() {
        // The -1 coordinates and type mark an empty slot.
        m_iX = -1;
        m_iY = -1;
        iType = -1;
        m_bOn = false;
        m_fAliveTime = 0;
        m_iValue = 0;
    }

}

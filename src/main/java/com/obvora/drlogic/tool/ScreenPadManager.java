/*
 * Manages a fixed pool of 70 touch pads, and init must run first to create them. addPad hands out
 * the first pad whose Type is MEPT_NONE, set places it, and activatePad makes it respond. onBegan,
 * onMoved and onEnded test each active pad's box and update its pressed, on and render-offset
 * state. onEnded raises isClicked when a touch lifts inside a pad, and callers poll getClicked to
 * consume it once.
 */
package com.obvora.drlogic.tool;

import com.obvora.drlogic.Assets;
import com.obvora.drlogic.GameActivity;

public class ScreenPadManager {

    public ScreenPad pads[];
    public static final int DEF_MAX_SCREENPAD		= 70;

    public void init()
    {
        pads			= new ScreenPad [DEF_MAX_SCREENPAD];
        for ( int i=0; i<DEF_MAX_SCREENPAD; i++ )
        {
            pads[i] = new ScreenPad();
        }
    }

    /**
     * Returns the claimed index, or -1 when all 70 pads already have a type. The pad stays
     * inactive until activatePad, and nothing here sets Type back to MEPT_NONE, so a claim lasts
     * until init runs again.
     */
    public int addPad(int iType)
    {

        for ( int i=0; i<DEF_MAX_SCREENPAD; i++ )
        {
            ScreenPad pad		= pads[i];
            if ( pad.Type == ScreenPad.MEPT_NONE )
            {
                pad.Type		= iType;
                pad.isActive		= false;
                return i;
            }
        }
        return -1;
    }

    /**
     * Deactivates every pad and drops its touch state, but keeps each pad's Type, position and
     * size.
     */
    public void clearPad()
    {
        for ( int i=0; i<DEF_MAX_SCREENPAD; i++ )
        {
            ScreenPad pad		= pads[i];
            pad.isActive		= false;
            pad.isOn		= false;
            pad.isPressed		= false;
            pad.isClicked		= false;
            pad.velocity		= 0;
            pad.rx			= pad.x;
            pad.ry			= pad.y;
        }
    }

    /**
     * x,y is the pad's centre and px,py its half width and height, since the touch tests use x±szx
     * and y±szy.
     */
    public void set(int i, float x, float y, float px, float py)
    {
        if ( i<0 || i>=DEF_MAX_SCREENPAD )	return;

        ScreenPad pad		= pads[i];

        pad.x			= x;
        pad.y			= y;
        pad.szx			= px;
        pad.szy			= py;
        pad.rx			= x;
        pad.ry			= y;
    }

    public ScreenPad getPadInfo(int i)
    {
        return pads[i];
    }

    public void activatePad(int i)
    {
        ScreenPad pad		= pads[i];
        // An already-active pad keeps its current touch state.
        if ( pad.isActive )	return;
        pad.rx			= pad.x;
        pad.ry			= pad.y;
        pad.isOn		= false;
        pad.isClicked		= false;
        pad.isPressed		= false;
        pad.isActive		= true;
    }

    public void deActivatePad(int i)
    {
        ScreenPad pad		= pads[i];
        pad.isActive		= false;
        pad.isOn		= false;
        pad.isClicked		= false;
        pad.isPressed		= false;
    }

    public void hidePad(int i)
    {
        ScreenPad pad		= pads[i];
        pad.isActive		= false;
        pad.isOn		= false;
        pad.isClicked		= false;
        pad.isPressed		= false;
    }

    public void onBegan(float tx, float ty)
    {
        for (int i=0; i<DEF_MAX_SCREENPAD; i++ )
        {
            ScreenPad pad	= pads[i];
            if ( !pad.isActive )	continue;


            float px		= pad.x;
            float py		= pad.y;
            float psx		= pad.szx;
            float psy		= pad.szy;

            float dx		= tx - px;
            float dy		= ty - py;

            // A touch more than 80 units beyond the box skips the pad and leaves it unchanged. A
            // touch inside that margin but outside the box releases it. For a pad at (100,100)
            // with half size (50,20), x 170 gives dx 70 ≤ 130 but lies outside 150, so the pad is
            // released, while x 240 gives dx 140 > 130, so the pad is skipped.
            if ( dx < -psx-80 )			continue;
            if ( dx > psx+80 )			continue;
            if ( dy < -psy-80 )			continue;
            if ( dy > psy+80 )			continue;

            // The bounds are strict, so a touch exactly on an edge counts as outside.
            if( !(tx > (px-psx) && tx < (px+psx) && ty > (py-psy) && ty < (py+psy)))
            {
                pad.rx			= px;
                pad.ry			= py;
                pad.isOn		= false;
                pad.isPressed		= false;
                continue;
            }

            // cpx,cpy hold the touch start relative to the centre, and the +3,+5 render offset
            // draws the pad pushed in.
            pad.cpx			= dx;
            pad.cpy			= dy;
            pad.cx			= dx;
            pad.cy			= dy;
            pad.rx			= px+3;
            pad.ry			= py+5;
            pad.isOn		= true;
            pad.isPressed		= true;
        }
    }

    public void onEnded(float tx, float ty)
    {
        for (int i=0; i<DEF_MAX_SCREENPAD; i++ )
        {
            ScreenPad pad	= pads[i];
            if ( !pad.isActive )	continue;
            // isOn is cleared for every active pad before the distance checks, so lifting anywhere
            // ends holding.
            pad.isOn		= false;

            float px		= pad.x;
            float py		= pad.y;
            float psx		= pad.szx;
            float psy		= pad.szy;

            float dx		= tx - px;
            float dy		= ty - py;

            if ( dx < -psx-80 )			continue;
            if ( dx > psx+80 )			continue;
            if ( dy < -psy-80 )			continue;
            if ( dy > psy+80 )			continue;

            pad.rx			= px;
            pad.ry			= py;
            // Only a lift inside the box sets isClicked, whether or not the press began on this
            // pad.
            if( !(tx > (px-psx) && tx < (px+psx) && ty > (py-psy) && ty < (py+psy)))
            {
                continue;
            }
            pad.cx			= dx;
            pad.cy			= dy;

            pad.isClicked	= true;
        }
    }

    public void onMoved(float tx, float ty)
    {
        for (int i=0; i<DEF_MAX_SCREENPAD; i++ )
        {
            ScreenPad pad	= pads[i];
            if ( !pad.isActive )	continue;


            float px		= pad.x;
            float py		= pad.y;
            float psx		= pad.szx;
            float psy		= pad.szy;

            float dx		= tx - px;
            float dy		= ty - py;

            if ( dx < -psx-80 )			continue;
            if ( dx > psx+80 )			continue;
            if ( dy < -psy-80 )			continue;
            if ( dy > psy+80 )			continue;

            if( !(tx > (px-psx) && tx < (px+psx) && ty > (py-psy) && ty < (py+psy)))
            {
                pad.rx			= px;
                pad.ry			= py;
                pad.isOn		= false;
                continue;
            }

            // Re-entering after sliding out resets the slide start point to this spot.
            if ( !pad.isOn )
            {
                pad.cpx		= dx;
                pad.cpy		= dy;
            }
            pad.cx			= dx;
            pad.cy			= dy;
            pad.rx			= px+3;
            pad.ry			= py+5;
            pad.isOn		= true;
        }
    }

    public boolean getClicked(int i)
    {
        // Reading clears the flag, so each click is reported once. The click sound plays only if
        // sound is enabled in GameActivity.mSaveGame and Assets.soundClick is loaded.
        boolean b					= pads[i].isClicked;
        if(b)
        {
            if(!GameActivity.mSaveGame.soundDisabled)
            {
                if(Assets.soundClick!=null)
                {
                    Assets.soundClick.play(1);
                }
            }
        }
        pads[i].isClicked			= false;
        return b;
    }
}

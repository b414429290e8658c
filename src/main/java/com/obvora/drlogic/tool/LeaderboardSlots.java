/*
 * Holds scroll, drag and fling state for a leaderboard list. maxindex counts the leading non-null
 * entries of Assets.gpLeaderboards.
 */
package com.obvora.drlogic.tool;

import com.obvora.drlogic.Assets;

public class LeaderboardSlots {
    public float fScroll;
    public float fDrag;
    public float fling;

    public int maxindex;

    public LeaderboardSlots(){
        maxindex = 0;
    };

    public void refreshMaxIndex()
    {
        // Stops at the first null among 100 entries; if none is null, maxindex keeps its old
        // value.
        for(int a=0;a<100;a++)
        {
            if(Assets.gpLeaderboards[a]==null)
            {
                maxindex = a;
                break;
            }
        }
    }

}

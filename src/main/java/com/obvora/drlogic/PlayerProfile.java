/*
 * Keeps a player's settings, level values, rating, win/lose/draw record, last ten results and
 * achievement flags, and converts them to and from a versioned JSON string that save stores in
 * SharedPreferences. The rating is held with GameActivity.rs added. rating() and the JSON writer
 * subtract that offset, and loading adds it back. Loading first calls zero() for defaults, then
 * overwrites fields from the JSON, then turns any pending rating penalty into a recorded loss.
 */
package com.obvora.drlogic;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerProfile {


    private static final String SERIAL_VERSION = "1.0";
    public boolean musicDisabled;
    public boolean soundDisabled;
    public int iLevel[];
    private int iRating;
    public int iMinusRating;	// pending rating - lose
    public int iStreak;
    public int iWin;
    public int iLose;
    public int iDraw;
    public int iDissWin;
    public int iReset;
    public final int iLastStats[];		// 0~2 win, draw, lose result(max 10)
    public final boolean bAchieve[];
    public String myName;

    String strToString;


    public PlayerProfile()
    {
        musicDisabled = false;
        soundDisabled = false;
        iLevel = new int[8];
        iMinusRating = 0;
        iStreak = 0;
        iWin = 0;
        iLose = 0;
        iDraw = 0;
        iDissWin = 0;
        iReset = 0;
        iLastStats = new int[10];
        bAchieve = new boolean[20];
        strToString = null;
    }


    public int rating()
    {
        return iRating-GameActivity.rs;
    }


    public int iGetGameCount()
    {
        return iWin+iLose+iDraw;
    }

    public void loadFromJson(String strStr)
    {
        // Defaults are set first, so input that is not a JSON object leaves the zero() values in
        // place.
        zero();
        JSONObject json;
        try
        {
            json = new JSONObject(strStr);
        } catch (JSONException e) {
            return;
        }

        // A version mismatch or a missing key throws into the catch below. Fields read before the
        // failure keep their loaded values, and the rest stay at defaults.
        try {

            String version = json.getString("version");
            if (!version.equals(SERIAL_VERSION))
                throw new RuntimeException("Unexpected loot format "+version);

            musicDisabled = json.getBoolean("musicDisabled");
            soundDisabled = json.getBoolean("soundDisabled");
            for(int i=0;i<8;i++)
                iLevel[i] = json.getInt("iLevel"+i);
            iRating = json.getInt("iRating")+GameActivity.rs;
            iMinusRating = json.getInt("iMinusRating");
            iStreak = json.getInt("iStreak");
            iWin = json.getInt("iWin");
            iLose = json.getInt("iLose");
            iDraw = json.getInt("iDraw");
            iDissWin = json.getInt("iDissWin");
            iReset = json.getInt("iReset");
            myName = json.getString("myName");

            // last results are packed two bits each
            int iIntStat = json.getInt("iLastStats");
            // Entry i sits in bits 2i and 2i+1. A stored 9 gives entry 0 = 9&3 = 1 and entry 1 =
            // (9&12)>>2 = 2, with the rest 0.
            for(int i=0;i<10;i++)
                iLastStats[i] = (iIntStat&(0x3<<(i<<1)))>>(i<<1);

            for(int i=0;i<20;i++)
                bAchieve[i] = json.getBoolean("bAchieve"+i);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A penalty still pending at load is booked as a lost game. For example, rating 8000,
        // iMinusRating 30 and streak 3 become 7970, iLose+1 and streak -1, while a streak of -2
        // would become -3.
        if(iMinusRating>0)
        {
            iRating-=iMinusRating;
            iLose++;
            if(iStreak>0)
                iStreak=-1;
            else
                iStreak--;
        }
        // Cleared so the same penalty is not applied again when this profile is saved and loaded
        // later.
        iMinusRating = 0;

    }


    /**
     * Shifts the ten results one place toward index 0, dropping iLastStats[0], and stores i at
     * index 9 as the newest. Only values 0 to 3 survive saving.
     */
    public void pushLastResult(int i)
    {
        for(int a=0;a<9;a++)
        {
            iLastStats[a]=iLastStats[a+1];
        }
        iLastStats[9] = i;
    }



    /**
     * Rating, levels, name and achievements are kept; only counters and recent results are
     * cleared, and the reset itself is counted.
     */
    public void reset()
    {
        iMinusRating = 0;
        iStreak = 0;
        iWin = 0;
        iLose = 0;
        iDraw = 0;
        iDissWin = 0;
        iReset++;
        for(int a=0;a<10;a++)
            iLastStats[a]=0;
    }

    public void save(SharedPreferences preferences, String name) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(name, toString());
        // apply writes in the background without reporting failure.
        editor.apply();
    }

    public PlayerProfile(SharedPreferences preferences, String name) {
        this();

        // When the key is missing, the default cannot be parsed as a JSON object, so the zero()
        // values apply.
        String serialized = preferences.getString(name, "");

        loadFromJson(serialized);
    }

    public PlayerProfile(String serialized) {
        this();
        // With null, zero() is never called, so iRating stays 0 and myName stays null.
        if(serialized==null)
            return;
        loadFromJson(serialized);
    }

    public byte[] toBytes() {
        // Uses the platform default charset.
        return toString().getBytes();
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("version", SERIAL_VERSION);

            json.put("musicDisabled", musicDisabled);
            json.put("soundDisabled", soundDisabled);
            for(int i=0;i<8;i++)
                json.put("iLevel"+i, iLevel[i]);
            // Written without the GameActivity.rs offset, matching the addition on load.
            json.put("iRating", iRating-GameActivity.rs);
            json.put("iMinusRating", iMinusRating);
            json.put("iStreak", iStreak);
            json.put("iWin", iWin);
            json.put("iLose", iLose);
            json.put("iDraw", iDraw);
            json.put("iDissWin", iDissWin);
            json.put("iReset", iReset);
            json.put("myName", myName);

            for(int i=0;i<20;i++)
                json.put("bAchieve" + i, bAchieve[i]);

            int iIntStat=0;
            for(int i=0;i<10;i++)
                iIntStat += (iLastStats[i] & 3) << (i << 1);
            json.put("iLastStats", iIntStat);

            strToString = json.toString();
            return strToString;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void zero()
    {
        musicDisabled = false;
        soundDisabled = false;
        myName = "Player";
        for(int i=0;i<8;i++)
            iLevel[i]=0;
        // rating() will report 8000 for a fresh profile.
        iRating = 8000+GameActivity.rs;
        iMinusRating = 0;
        iStreak = 0;
        iWin = 0;
        iLose = 0;
        iDraw = 0;
        iDissWin = 0;
        iReset = 0;
        for(int i=0;i<10;i++)
            iLastStats[i]=0;
    }


    /**
     * Adds num to the held rating; a negative num lowers it.
     */
    public void rating(int num)
    {
        iRating+=num;
    }


}

/*
 * Holds one leaderboard row: name, rank, score, and win, lose, draw and country values, filled
 * either from a dash-joined tag or from separate numbers.
 */
package com.obvora.drlogic.tool;

public class ScoreEntry {
    public String name;
    public int score;
    public int country;
    public int rank;
    public int win;
    public int lose;
    public int draw;

    // Constructor
    public ScoreEntry() {
        name = "";
        score = 0;
    }

    // scoreTag holds "win-lose-draw-country"
    public void setData(String name, String scoreTag, long score, int rank)
    {
        this.name = name;
        this.rank = rank;
        // Scores beyond int range wrap when cast.
        this.score = (int)score;
        this.win = 0;
        this.lose = 0;
        this.draw = 0;
        this.country = 0;
        // Parts parse in order, so a bad or missing part stops parsing. "12-3-x" keeps win 12 and
        // lose 3 and leaves draw and country 0, and a null tag leaves all four at 0.
        if(scoreTag!=null)
        {
            try {
                String s[] = scoreTag.split("-");
                this.win = Integer.parseInt(s[0]);
                this.lose = Integer.parseInt(s[1]);
                this.draw = Integer.parseInt(s[2]);
                this.country = Integer.parseInt(s[3]);
            }
            catch (Exception ignored) {}
        }
    }
    public void setData(String name, long win, long lose, long draw, long country, long score, int rank)
    {
        this.name = name;
        this.rank = rank;
        this.score = (int)score;
        this.country = (int)country;
        this.win = (int)win;
        this.lose = (int)lose;
        this.draw = (int)draw;
    }

}

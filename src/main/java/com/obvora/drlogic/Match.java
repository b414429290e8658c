/*
 * Holds the two players, the elapsed time and the boards of one match. init points board at either
 * the single offline board or the first of three online boards. update advances the clock and
 * spends a bounded amount of clue generation on the active board each call; in online mode it also
 * prepares the two spare boards in turn.
 */
package com.obvora.drlogic;

public class Match {
    public static final int DEF_MAX_TIME = 300, DEF_ONLINE_BOARD = 3;
    public boolean bFriendlyMatch;
    public float g_fPlayingTime;
    public final Player me, opp;
    public final PuzzleBoard boardOffline;
    public final PuzzleBoard[] boardsOnline;
    public PuzzleBoard board;
    public boolean bOnlineMode;
    public final int[] iOnlineBoardInfo;

    Match() {
        bFriendlyMatch = false;
        me = new Player();
        opp = new Player();
        iOnlineBoardInfo = new int[DEF_ONLINE_BOARD];
        boardsOnline = new PuzzleBoard[DEF_ONLINE_BOARD];
        for (int i=0;i<DEF_ONLINE_BOARD;++i) boardsOnline[i] = new PuzzleBoard();
        boardOffline = new PuzzleBoard();
        board = boardOffline;
    }

    void init(boolean bNewOnlineMode) {
        me.init(); opp.init();
        g_fPlayingTime = 0;
        bOnlineMode = bNewOnlineMode;
        if (bOnlineMode) {
            boardsOnline[0].initMap();
            boardsOnline[1].initMap();
            boardsOnline[2].initMap();
            board = boardsOnline[0];
        } else {
            boardOffline.initMap();
            board = boardOffline;
        }
    }

    void update(float dt, boolean bFast) {
        g_fPlayingTime += dt;

        // 문제 생성 루틴을 최대 2번까지 돌림
        if (board != null) board.prepare(2);

        // After three seconds, one try per call goes to board 1 until it has a unique solution,
        // then to board 2; bFast skips this extra work.
        if (bOnlineMode && !bFast && g_fPlayingTime> 3) {
            if (!boardsOnline[1].g_bHasOnlyOneSolution) {
                boardsOnline[1].prepare(1);
            } else if (!boardsOnline[2].g_bHasOnlyOneSolution) {
                boardsOnline[2].prepare(1);
            }
        }
    }

}

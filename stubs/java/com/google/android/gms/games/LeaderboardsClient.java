// A stand-in for the Play Games services LeaderboardsClient for this project's local runs and tests, not the real SDK.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardsClient {

    public record Submission(String leaderboardId, long score, String scoreTag) {
    }

    // every submitted score, in order
    public static final List<Submission> SUBMITTED = new ArrayList<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score, String scoreTag) {
        // Kept in memory only; nothing is sent to Play Games.
        SUBMITTED.add(new Submission(leaderboardId, score, scoreTag));
    }
}

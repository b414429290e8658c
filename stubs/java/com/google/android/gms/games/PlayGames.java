// A stand-in for the Play Games services PlayGames entry point for this project's local runs and tests, not the real SDK.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        // Ignores the activity; all clients share LocalAccount's static state.
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }
}

// A stand-in for the Play Games services AchievementsClient for this project's local runs and tests, not the real SDK.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class AchievementsClient {

    // the unlocked achievement ids, in the order they were unlocked
    public static final List<String> UNLOCKED = new ArrayList<>();

    AchievementsClient() {
    }

    public void unlock(String id) {
        if (!UNLOCKED.contains(id)) {
            // Kept in memory only, not sent to Play Games.
            UNLOCKED.add(id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("local.games.SHOW_ACHIEVEMENTS"));
    }
}

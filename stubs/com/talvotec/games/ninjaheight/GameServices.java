/*
 * Each method only sets a field or logs one line, so tests see each call by counting those lines.
 */
package com.talvotec.games.ninjaheight;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Play Games services (sign-in, achievements, leaderboards) and AdMob.
 * It reaches no network and shows nothing: each call logs one line under the tag GameServices.
 * Sign-in succeeds with no account.
 */
public class GameServices {
    static final String TAG = "GameServices";
    Context context;
    boolean signedIn = false;

    public GameServices(Context context) {
        this.context = context;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void signIn() {
        signedIn = true;
        Log.i(TAG, "signed in");
    }

    public void unlockAchievement(String id) {
        Log.i(TAG, "unlocked achievement " + id);
    }

    public void submitScore(int leaderboard, int score) {
        Log.i(TAG, "submitted score " + score + " to leaderboard " + context.getString(leaderboard));
    }

    public void showLeaderboards() {
        Log.i(TAG, "showed leaderboards");
    }

    public void showAchievements() {
        Log.i(TAG, "showed achievements");
    }

    public void showAd() {
        Log.i(TAG, "showed an ad");
    }
}

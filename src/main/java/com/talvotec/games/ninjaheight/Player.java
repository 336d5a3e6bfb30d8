/*
 * Holds the ninja's motion in the -1..1 view and steps it once per update. A five-point trail
 * eases after it, gravity pulls y down, and x moves at a constant speed, halved while powerState
 * is 1. update reports a wall turn so the caller can score it; jumps and power changes are made by
 * setting the fields from outside.
 */
package com.talvotec.games.ninjaheight;

import java.util.Arrays;

/**
 * The ninja. It crosses the screen sideways between the walls and falls unless it jumps.
 */
public class Player {
    static final float GRAVITY = 0.0005f;
    /**
     * The ninja's centre turns here. A blade hit under a shield pushes it back to 0.7.
     */
    static final float WALL = 0.8f;

    float x = 0;
    float y = 0;
    float velocityX = 0.008f;
    float velocityY = 0;
    /**
     * 0 none, 1 slow, 2 shield.
     */
    int powerState = 0;
    float[] trailX = new float[5];
    float[] trailY = new float[5];
    float[] trailScale = {0.9f, 0.75f, 0.6f, 0.45f, 0.3f};

    /**
     * Moves one frame. True when the ninja reached a wall and turned.
     */
    boolean update() {
        // Each trail point eases towards the one before it, the first towards the ninja.
        float followX = x, followY = y;
        for (int i = 0; i < trailX.length; i++) {
            // With a factor of 0.2 each point closes a fifth of its gap per frame, so the chain
            // lags more towards its end, where trailScale also draws it smaller.
            trailX[i] += (followX - trailX[i]) * 0.2f;
            trailY[i] += (followY - trailY[i]) * 0.2f;
            followX = trailX[i];
            followY = trailY[i];
        }
        velocityY -= GRAVITY;
        y += velocityY;
        // At 0.008 per frame a crossing from wall to wall takes 200 frames, or 400 while slowed.
        x += powerState == 1 ? velocityX / 2 : velocityX;
        // The sign test makes each turn fire once: after the flip the ninja may still be past
        // WALL, but it now moves inwards, so the next frame doesn't flip it back.
        if ((x >= WALL && velocityX > 0) || (x <= -WALL && velocityX < 0)) {
            velocityX = -velocityX;
            return true;
        }
        return false;
    }

    void activateSlowPower() {
        // Collapses the whole trail onto the ninja's current spot.
        Arrays.fill(trailX, x);
        Arrays.fill(trailY, y);
    }
}

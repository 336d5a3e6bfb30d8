/*
 * Bare per-run banner state with no logic; resetGame replaces it with a fresh instance.
 */
package com.talvotec.games.ninjaheight;

/**
 * The "new best" banner. The renderer sets timer to 100 and moves it up while timer is above 2.
 */
public class BestScoreBanner {
    int timer = 0;
    float y = -0.5f;
    float speed = 0;
}

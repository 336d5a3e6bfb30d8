/*
 * The single pickup of a run; type 0 means none is out, and spawn places a new one.
 */
package com.talvotec.games.ninjaheight;

/**
 * The pickup. type 0 none, 1 slow, 2 shield.
 */
public class PowerUp {
    float x, y;
    int type = 0;

    /**
     * Lays it at a random spot between the walls, within a jump's reach.
     */
    void spawn(int type) {
        this.type = type;
        // x falls in [-0.6, 0.6), inside the walls at ±0.8, and y falls in [-0.1, 0.5).
        x = (GameUtil.random.nextFloat() - 0.5f) * 1.2f;
        y = GameUtil.random.nextFloat() * 0.6f - 0.1f;
    }
}

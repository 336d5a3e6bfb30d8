/*
 * Holds one blade's sideways position and slides it a bounded step each frame towards one of two
 * resting spots, which setActive chooses.
 */
package com.talvotec.games.ninjaheight;

/**
 * A blade of a wall's row. x is its distance from the centre; the renderer mirrors row 0 to the
 * left wall.
 */
public class Blade {
    /**
     * Out, it reaches a ninja at the wall; in, it is off screen and out of reach.
     */
    static final float OUT = 0.9f;
    static final float IN = 1.2f;
    static final float SPEED = 0.03f;

    float x = IN;
    boolean active = false;

    void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Slides one frame towards out when active, towards in when not.
     */
    void update() {
        float target = active ? OUT : IN;
        // Clamping the step to ±SPEED moves 0.03 a frame and lands exactly on the target: from IN
        // 1.2 to OUT 0.9 takes 10 frames, after which the step is 0.
        x += Math.max(-SPEED, Math.min(SPEED, target - x));
    }
}

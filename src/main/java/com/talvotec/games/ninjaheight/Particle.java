/*
 * One spark of the hit burst: spawn places it with a random kick, and update moves it under twice
 * the ninja's gravity.
 */
package com.talvotec.games.ninjaheight;

/**
 * A spark of the burst when the ninja is hit. It starts out of sight.
 */
public class Particle {
    float x = 2;
    float y = 2;
    float velocityX, velocityY;

    void spawn(float x, float y) {
        this.x = x;
        this.y = y;
        // x speed falls in [-0.02, 0.02) and y speed in [0, 0.04), so sparks fly up and sideways,
        // then lose 0.001 of y speed per frame.
        velocityX = (GameUtil.random.nextFloat() - 0.5f) * 0.04f;
        velocityY = GameUtil.random.nextFloat() * 0.04f;
    }

    void update() {
        velocityY -= Player.GRAVITY * 2;
        x += velocityX;
        y += velocityY;
    }
}

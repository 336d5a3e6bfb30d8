/*
 * Checks a run's rules through the real activity and renderer. Each test starts, via Play, in a
 * run that waits for its first tap. It then moves the game by drawing frames and by setting fields
 * of GameActivity, Player, Blade and the renderer directly, to stage an exact situation. Results
 * are read from those same fields, from the sounds Robolectric's SoundPool records, and from the
 * messages logged under the GameServices tag.
 */
package com.talvotec.games.ninjaheight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * A run, and the rules it rests on, through GameActivity as Play starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunTest {
    /**
     * Used as a helper, not run: only its launch, frames and tap methods are called, and launch
     * sets its game.
     */
    final Play play = new Play();
    GameActivity game;

    /**
     * From the main menu's Play to a run that waits for its first tap.
     */
    @Before
    public void startRun() {
        game = play.launch();
        // 62 frames get past the splash; the tap at (-0.2, -0.45) is pixel 432, 1392 on the
        // 1080x1920 surface.
        play.frames(62);
        play.tapAt(-0.2f, -0.45f);
    }

    static int activeBlades(Blade[] row) {
        int count = 0;
        for (Blade b : row) {
            count += b.active ? 1 : 0;
        }
        return count;
    }

    static int logs(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameServices")) {
            // Counts only messages that match in full.
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    ShadowSoundPool sounds() {
        // Robolectric's SoundPool remembers which resource ids were loaded and played.
        return shadowOf(GameUtil.soundPool);
    }

    /**
     * Puts the ninja in the air just before the wall it heads for, and draws one frame.
     */
    void turnAtWall() {
        // 0.795 is 0.005 inside the wall the ninja heads for, so one frame at 0.008 carries it
        // past WALL and turns it. signum picks that wall from the direction, so two calls in a row
        // turn at both walls.
        game.player.x = Math.signum(game.player.velocityX) * 0.795f;
        // Mid-air with no vertical speed, so the frame brings the turn and nothing else.
        game.player.y = 0.3f;
        game.player.velocityY = 0;
        play.frames(1);
    }

    /**
     * Lays a pickup and moves the ninja onto it.
     */
    void takePowerUp(int type) {
        game.powerUp.spawn(type);
        // Placing the ninja on the pickup's centre makes the next frame collect it.
        game.player.x = game.powerUp.x;
        game.player.y = game.powerUp.y;
        play.frames(1);
    }

    /**
     * Lets the ninja fall until the after-death screen.
     */
    void die() {
        // Starts the run if it hasn't started; with no more taps the ninja falls.
        play.tapAt(0, 0);
        // The 300-frame bound ends the loop even if the game never leaves state 2; the assert then
        // fails.
        for (int i = 0; i < 300 && GameUtil.state == 2; i++) {
            play.frames(1);
        }
        assertEquals(3, GameUtil.state);
    }

    @Test
    public void tapsKeepTheNinjaUpAndEachWallScores() {
        float x = game.player.x;
        play.frames(30);
        assertEquals(x, game.player.x, 0);
        play.tapAt(0, 0);
        assertTrue(game.playing);
        // A tap sets the vertical speed to 0.016; against GRAVITY 0.0005 the ninja rises for 32
        // frames.
        assertEquals(0.016f, game.player.velocityY, 0);
        // Tapping whenever y drops below 0 keeps the ninja airborne; heading right from x 0 at
        // 0.008, it reaches the wall after about 100 frames, well within 300.
        for (int i = 0; i < 300 && game.score == 0; i++) {
            if (game.player.y < 0) {
                play.tapAt(0, 0);
            }
            play.frames(1);
        }
        assertEquals(0, game.deathTimer);
        assertEquals(1, game.score);
        assertEquals(1, game.totalScore);
        assertTrue(sounds().wasResourcePlayed(R.drawable.score));
        // It turned at the right wall: blades come out on the left, the right ones go in.
        int left = activeBlades(game.blades[0]);
        // A new row has one or two blades out at score 0, as bladeCountFollowsTheScore also shows.
        assertTrue(left == 1 || left == 2);
        assertEquals(0, activeBlades(game.blades[1]));
        // The blades move 0.3 at 0.03 a frame, so 10 frames bring every one to its end point.
        play.frames(10);
        for (Blade b : game.blades[0]) {
            assertEquals(b.active ? Blade.OUT : Blade.IN, b.x, 0.001f);
        }
    }

    @Test
    public void noTapsAfterTheFirstIsDeath() {
        play.tapAt(0, 0);
        // One jump and no more: the ninja falls until the death begins and sets deathTimer.
        for (int i = 0; i < 200 && game.deathTimer == 0; i++) {
            play.frames(1);
        }
        // It dies low, after falling, not at a wall.
        assertTrue(game.player.y < -0.3f);
        assertTrue(game.particles[0].x > -1 && game.particles[0].x < 1);
        // The hit sound is one of three.
        assertTrue(sounds().wasResourcePlayed(R.drawable.ninja_hit0) || sounds().wasResourcePlayed(R.drawable.ninja_hit1)
                || sounds().wasResourcePlayed(R.drawable.ninja_hit2));
        // The death follows a fixed timeline: the fall sound within 2 frames, the game-over sound
        // by 29 frames, the after-death screen by 51, with the music stopped and one ad logged.
        play.frames(2);
        assertTrue(sounds().wasResourcePlayed(R.drawable.ninja_fall0));
        assertFalse(sounds().wasResourcePlayed(R.drawable.gameover));
        play.frames(27);
        assertTrue(sounds().wasResourcePlayed(R.drawable.gameover));
        assertEquals(2, GameUtil.state);
        play.frames(22);
        assertEquals(3, GameUtil.state);
        assertEquals(null, GameUtil.music);
        assertEquals(1, logs("showed an ad"));
    }

    @Test
    public void powerUpsComeGoAndWork() {
        play.tapAt(0, 0);
        // Moving frameCount to 1000 brings a pickup of either type; at 1100 it is gone again.
        game.renderer.frameCount = 1000;
        play.frames(1);
        assertTrue(game.powerUp.type == 1 || game.powerUp.type == 2);
        game.renderer.frameCount = 1100;
        play.frames(1);
        assertEquals(0, game.powerUp.type);

        // Taking the pickup sets the power, empties the pickup and plays its sound.
        takePowerUp(1);
        assertEquals(1, game.player.powerState);
        assertEquals(0, game.powerUp.type);
        assertTrue(sounds().wasResourcePlayed(R.drawable.slowpower_gain));
        float x = game.player.x;
        play.frames(1);
        // While slowed, a frame moves x by half of velocityX.
        assertEquals(game.player.velocityX / 2, game.player.x - x, 0.0001f);
        // By frame 1300 the slow power has run out.
        game.renderer.frameCount = 1300;
        play.frames(1);
        assertEquals(0, game.player.powerState);

        takePowerUp(2);
        assertEquals(2, game.player.powerState);
        assertTrue(sounds().wasResourcePlayed(R.drawable.shield_gain));
    }

    @Test
    public void shieldButtonUsesAShieldWhileAnyAreLeft() {
        // (-0.64, -0.7) is pixel 194.4, 1632; the first tap there both starts the run and spends a
        // shield.
        play.tapAt(-0.64f, -0.7f);
        assertTrue(game.playing);
        assertEquals(2, game.player.powerState);
        assertEquals(2, game.shieldCount);
        // A tap while shielded spends nothing.
        play.tapAt(-0.64f, -0.7f);
        assertEquals(2, game.shieldCount);
        for (int left = 1; left >= 0; left--) {
            game.player.powerState = 0;
            play.tapAt(-0.64f, -0.7f);
            assertEquals(left, game.shieldCount);
        }
        game.player.powerState = 0;
        // With no shields left, the tap gives no shield but still jumps at the usual 0.016.
        play.tapAt(-0.64f, -0.7f);
        assertEquals(0, game.player.powerState);
        assertEquals(0, game.shieldCount);
        assertEquals(0.016f, game.player.velocityY, 0);
    }

    @Test
    public void bestScoreAndAchievements() {
        play.tapAt(0, 0);
        // With score equal to best, the next point makes a new best of 4; it is submitted first
        // and shown by the banner with timer 100.
        game.bestScore = 3;
        game.score = 3;
        turnAtWall();
        assertEquals(4, game.bestScore);
        assertEquals("submitted score 4 to leaderboard leaderboard_best_score",
                ShadowLog.getLogsForTag("GameServices").get(0).msg);
        assertEquals(100, game.bestScoreBanner.timer);
        float y = game.bestScoreBanner.y;
        // The banner rises while it runs.
        play.frames(20);
        assertTrue(game.bestScoreBanner.y > y);
        game.score = 49;
        game.totalScore = 999;
        // Two turns take score from 49 to 51 and the total from 999 to 1001, so the 50 and 1000
        // achievements unlock once each and the 100 one not at all.
        turnAtWall();
        turnAtWall();
        assertEquals(1, logs("unlocked achievement " + GameUtil.achievementIds[0]));
        assertEquals(1, logs("unlocked achievement " + GameUtil.achievementIds[3]));
        assertEquals(0, logs("unlocked achievement " + GameUtil.achievementIds[1]));
    }

    @Test
    public void onePointAWallTurnAndNoneWhenDead() {
        play.tapAt(0, 0);
        turnAtWall();
        // More frames after the turn add nothing: a point needs a turn.
        play.frames(5);
        assertEquals(1, game.score);
        assertTrue(game.player.velocityX < 0);
        // Any non-zero deathTimer marks a death in progress, and a turn then scores nothing.
        game.deathTimer = 1;
        turnAtWall();
        assertEquals(1, game.score);
    }

    @Test
    public void aShieldSavesFromOneHit() {
        play.tapAt(0, 0);
        // Row 1 is the right wall; 10 frames bring this blade fully out.
        game.blades[1][4].setActive(true);
        play.frames(10);
        game.player.powerState = 2;
        game.player.x = 0.75f;
        game.player.y = 0.2f;
        game.player.velocityY = 0;
        // The blade hits on this frame: the shield is spent, the ninja lives and turns back.
        play.frames(1);
        assertEquals(0, game.deathTimer);
        assertEquals(0, game.player.powerState);
        assertTrue(game.player.velocityX < 0);
        // Heading right again without a shield, the same spot kills.
        game.player.velocityX = -game.player.velocityX;
        game.player.x = 0.75f;
        play.frames(1);
        assertEquals(1, game.deathTimer);
        // A retracted blade doesn't hurt, and the spikes hurt only when touched.
        game.deathTimer = 0;
        game.blades[1][4].setActive(false);
        game.player.x = 0.75f;
        game.player.y = 0.2f;
        // 12 frames let the blade fully retract, since it moves 0.3 at 0.03 a frame.
        play.frames(12);
        assertEquals(0, game.deathTimer);
        game.player.y = 0.7f;
        game.player.velocityY = 0;
        play.frames(1);
        assertEquals(0, game.deathTimer);
        game.player.powerState = 2;
        // At y 0.9 with a shield, the ninja lives and is set back to y 0.7.
        game.player.y = 0.9f;
        play.frames(1);
        assertEquals(0, game.deathTimer);
        assertEquals(0.7f, game.player.y, 0);
    }

    @Test
    public void bladeCountFollowsTheScore() {
        // Paired by index with counts: score 0 gives 1 or 2 blades, scores 5 and 11 always give 2,
        // 12 and 19 give 2 or 3, and 20 and 40 give 3.
        int[] scores = {0, 5, 11, 12, 19, 20, 40};
        String[] counts = {"[1, 2]", "[2]", "[2]", "[2, 3]", "[2, 3]", "[3]", "[3]"};
        for (int i = 0; i < scores.length; i++) {
            game.score = scores[i];
            Set<Integer> seen = new HashSet<Integer>();
            // 50 rows per score, so that every count that can occur shows up in the set; the
            // expected strings rely on HashSet listing small Integers in ascending order.
            for (int n = 0; n < 50; n++) {
                game.renderer.spawnRow(1);
                seen.add(activeBlades(game.blades[1]));
            }
            assertEquals(counts[i], seen.toString());
        }
    }

    @Test
    public void anAdOnEveryOtherDeath() {
        // Ads come on the first and third deaths, so the count after each death is 1, 1, 2, 2.
        int[] ads = {1, 1, 2, 2};
        for (int death = 0; death < 4; death++) {
            die();
            assertEquals(ads[death], logs("showed an ad"));
            // Taps (-0.2, -0.28), pixel 432, 1228.8, on the after-death screen to start the next
            // run, which die then plays out.
            play.tapAt(-0.2f, -0.28f);
        }
    }
}

/*
 * Drives GameActivity through Play one frame or tap at a time, then reads GameUtil.state to see
 * which screen is up. It also checks the score, the music, the shields, the GameServices log lines
 * and the link intents that the buttons produce. Each test but the first runs 62 frames, because
 * splashThenMainMenu shows that state 0 lasts 61 frames and the 62nd reaches state 1.
 */
package com.talvotec.games.ninjaheight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens and their buttons, through GameActivity as Play starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    final Play play = new Play();
    GameActivity game;

    @Before
    public void start() {
        game = play.launch();
    }

    @Test
    public void splashThenMainMenu() {
        // After 61 frames the splash, state 0, is still up, and one more frame switches to the
        // main menu, state 1.
        play.frames(61);
        assertEquals(0, GameUtil.state);
        play.frames(1);
        assertEquals(1, GameUtil.state);
    }

    @Test
    public void mainMenuButtons() {
        play.frames(62);
        // A tap at (0.5, 0.5) hits no menu button, so the state stays 1.
        play.tapAt(0.5f, 0.5f);
        assertEquals(1, GameUtil.state);
        play.tapAt(-0.2f, -0.67f);
        assertEquals(5, GameUtil.state);
        play.tapAt(-0.17f, -0.22f);
        // Setting the score to 7 first shows that Play at (-0.2, -0.45) resets it to 0 as well as
        // entering state 2 and starting the music.
        game.score = 7;
        play.tapAt(-0.2f, -0.45f);
        assertEquals(2, GameUtil.state);
        assertEquals(0, game.score);
        assertTrue(GameUtil.music.isPlaying());
    }

    @Test
    public void settingsAndPanels() {
        play.frames(62);
        play.tapAt(-0.2f, -0.67f);
        // (-0.17, 0.47) toggles mute: the first tap sets soundMuted and the second, a frame later,
        // clears it.
        play.tapAt(-0.17f, 0.47f);
        assertTrue(GameUtil.soundMuted);
        play.frames(1);
        play.tapAt(-0.17f, 0.47f);
        assertFalse(GameUtil.soundMuted);
        play.tapAt(-0.17f, 0.24f);
        assertEquals(7, GameUtil.state);
        play.frames(1);
        // (-0.17, -0.7) returns to settings, state 5, from both panel 7 and panel 4.
        play.tapAt(-0.17f, -0.7f);
        assertEquals(5, GameUtil.state);
        play.tapAt(-0.17f, 0.01f);
        assertEquals(4, GameUtil.state);
        play.frames(1);
        play.tapAt(-0.17f, -0.7f);
        assertEquals(5, GameUtil.state);
        play.tapAt(-0.17f, -0.22f);
        assertEquals(1, GameUtil.state);
    }

    @Test
    public void afterDeathScreen() {
        play.frames(62);
        play.tapAt(-0.2f, -0.45f);
        play.tapAt(0, 0);
        // With no further taps, 200 frames end the run in state 3, and exactly one ad is logged
        // over them.
        play.frames(200);
        assertEquals(3, GameUtil.state);
        assertEquals(1, RunTest.logs("showed an ad"));
        // (0, 0.07) signs in, and only then are the leaderboards and achievements buttons on
        // either side of it tapped.
        play.tapAt(0, 0.07f);
        assertTrue(GameActivity.gameServices.isSignedIn());
        play.frames(1);
        play.tapAt(-0.22f, 0.07f);
        assertEquals(1, RunTest.logs("showed leaderboards"));
        play.tapAt(0.22f, 0.07f);
        assertEquals(1, RunTest.logs("showed achievements"));
        float[] xs = {-0.62f, -0.2f, 0.22f, 0.64f};
        String[] hosts = {"play.google.com", "plus.google.com", "www.facebook.com", "twitter.com"};
        for (int i = 0; i < 4; i++) {
            play.tapAt(xs[i], -0.7f);
            // getNextStartedActivity takes the intent off the queue, so each pass sees the intent
            // its own tap started, with the hosts in left-to-right order.
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(hosts[i], intent.getData().getHost());
        }
        // (-0.2, -0.28) starts a new run in state 2 with shieldCount at 3.
        play.tapAt(-0.2f, -0.28f);
        assertEquals(2, GameUtil.state);
        assertEquals(3, game.shieldCount);
    }

    @Test
    public void pauseAndResume() {
        play.frames(62);
        play.tapAt(-0.2f, -0.45f);
        play.tapAt(0, 0);
        play.frames(20);
        // The score is set mid-run to show that resuming keeps it, unlike starting from the menu.
        game.score = 4;
        play.pause();
        assertEquals(8, GameUtil.state);
        assertEquals(null, GameUtil.music);
        GameActivity.gameServices.signIn();
        play.frames(1);
        play.tapAt(-0.22f, -0.5f);
        assertEquals(1, RunTest.logs("showed leaderboards"));
        play.tapAt(0.22f, -0.5f);
        assertEquals(1, RunTest.logs("showed achievements"));
        // Resuming at (-0.2, 0.17) gives state 2 with the score of 4 kept, playing false, and a
        // music player running again.
        play.tapAt(-0.2f, 0.17f);
        assertEquals(2, GameUtil.state);
        assertEquals(4, game.score);
        assertFalse(game.playing);
        assertTrue(GameUtil.music.isPlaying());
        play.pause();
        // From a second pause, (-0.2, -0.05) goes to the main menu, state 1.
        play.tapAt(-0.2f, -0.05f);
        assertEquals(1, GameUtil.state);
    }
}

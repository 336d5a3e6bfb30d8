/*
 * Launches the game, taps through to the settings screen, and then uses a ShadowSoundPool over
 * GameUtil.soundPool, together with GameUtil.music, to check which clicks, jumps and music play
 * with sound on and with sound muted.
 */
package com.talvotec.games.ninjaheight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Sound effects and music, heard and muted, through GameActivity as Play starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    final Play play = new Play();
    ShadowSoundPool sounds;

    @Before
    public void toSettings() {
        play.launch();
        // The shadow is taken after launch, so it wraps the pool that GameUtil then holds, and it
        // also records the click of the settings tap made in setup.
        sounds = shadowOf(GameUtil.soundPool);
        play.frames(62);
        play.tapAt(-0.2f, -0.67f);
    }

    @Test
    public void clickMusicAndJumpAreHeard() {
        assertTrue(sounds.wasResourcePlayed(R.drawable.button_click));
        play.tapAt(-0.17f, -0.22f);
        play.tapAt(-0.2f, -0.45f);
        assertTrue(GameUtil.music.isPlaying() && GameUtil.music.isLooping());
        assertFalse(sounds.wasResourcePlayed(R.drawable.jump));
        play.tapAt(0, 0);
        assertTrue(sounds.wasResourcePlayed(R.drawable.jump));
    }

    @Test
    public void mutingSilencesClicksAndMusic() {
        play.tapAt(-0.17f, 0.47f);
        // Clearing the record after muting keeps the clicks heard before muting from counting.
        sounds.clearPlayed();
        play.tapAt(-0.17f, -0.22f);
        play.tapAt(-0.2f, -0.45f);
        play.tapAt(0, 0);
        // State 2 shows that the taps still worked while no sound played and no music player was
        // made.
        assertEquals(2, GameUtil.state);
        assertFalse(sounds.wasResourcePlayed(R.drawable.button_click));
        assertFalse(sounds.wasResourcePlayed(R.drawable.jump));
        assertEquals(null, GameUtil.music);
    }
}

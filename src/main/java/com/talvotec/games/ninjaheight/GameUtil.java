/*
 * Static, process-wide game state and audio, shared by the activity, the renderer and the model
 * classes. Short effects are loaded once into a SoundPool by loadSounds, which must run before any
 * play call, and are then played by resource id. The background track runs through a single
 * MediaPlayer that playMusic replaces and stopMusic frees. soundMuted stops every effect and any
 * new track from starting, but it doesn't stop a track that is already playing.
 */
package com.talvotec.games.ninjaheight;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.Random;

/**
 * The game's shared state and its sounds. Nothing plays while soundMuted is true.
 */
public class GameUtil {
    /**
     * 0 splash, 1 main menu, 2 gameplay, 3 after death, 4 help, 5 settings, 7 info, 8 paused.
     */
    public static int state = 0;
    /**
     * Written by Scene.onSurfaceChanged with the surface size in pixels; both hold 1 until then.
     */
    public static int screenWidth = 1;
    public static int screenHeight = 1;
    /**
     * One generator for every random choice, such as where Particle and PowerUp spawn.
     */
    public static Random random = new Random();
    public static boolean soundMuted = false;
    /**
     * Score 50, 100, 200 and total score 1000, 5000.
     */
    public static String[] achievementIds = {"achievement_score_50", "achievement_score_100",
            "achievement_score_200", "achievement_total_1000", "achievement_total_5000"};

    static final int[] effects = {R.drawable.ninja_hit0, R.drawable.ninja_hit1, R.drawable.ninja_hit2,
            R.drawable.ninja_fall0, R.drawable.gameover, R.drawable.slowpower_gain, R.drawable.shield_gain,
            R.drawable.button_click, R.drawable.score, R.drawable.jump};
    /**
     * Null until loadSounds runs, so playSound must not be called before GameActivity.onCreate has
     * loaded the sounds.
     */
    static SoundPool soundPool;
    /**
     * Resource id to SoundPool sound id.
     */
    static SparseIntArray sounds = new SparseIntArray();
    static MediaPlayer music;

    /**
     * Loads every effect ahead of use, since SoundPool loads in the background.
     */
    public static void loadSounds(Context context) {
        // At most 8 effects sound at once.
        soundPool = new SoundPool.Builder().setMaxStreams(8).build();
        for (int id : effects) {
            // load returns the pool's own sound id at once, which differs from the resource id;
            // the map links the two.
            sounds.put(id, soundPool.load(context, id, 1));
        }
    }

    static void playSound(int resourceId) {
        if (!soundMuted) {
            // Full volume on both channels, priority 1, no loop, normal rate. A resource id not
            // listed in effects was never loaded and maps to 0 here.
            soundPool.play(sounds.get(resourceId), 1, 1, 1, 0, 1);
        }
    }

    /**
     * Each of these wrappers plays through playSound, so soundMuted governs all of them alike.
     */
    public static void playHit0Sound(Context context, int resourceId) {
        playSound(resourceId);
    }

    public static void playHit1Sound(Context context, int resourceId) {
        playSound(resourceId);
    }

    public static void playHit2Sound(Context context, int resourceId) {
        playSound(resourceId);
    }

    public static void playFallSound(Context context, int resourceId) {
        playSound(resourceId);
    }

    public static void playGameOverSound(Context context, int resourceId) {
        playSound(resourceId);
    }

    public static void playSlowPowerSound(Context context, int resourceId) {
        playSound(resourceId);
    }

    public static void playShieldSound(Context context, int resourceId) {
        playSound(resourceId);
    }

    public static void playClickSound(Context context, int resourceId) {
        playSound(resourceId);
    }

    public static void playScoreSound(Context context) {
        playSound(R.drawable.score);
    }

    public static void playJumpSound(Context context) {
        playSound(R.drawable.jump);
    }

    /**
     * Plays the track in a loop in place of any track already playing.
     */
    public static void playMusic(Context context, int resourceId) {
        // Stopping first means only one MediaPlayer is ever held; when muted, the old track still
        // stops and music stays null.
        stopMusic(context);
        if (!soundMuted) {
            music = MediaPlayer.create(context, resourceId);
            music.setLooping(true);
            music.start();
        }
    }

    public static void stopMusic(Context context) {
        if (music != null) {
            music.stop();
            music.release();
            // Cleared so that a second stopMusic does nothing and the tests can check that no
            // track is held.
            music = null;
        }
    }
}

/*
 * Builds everything a run uses and hands it to the renderer. onCreate resets the shared state,
 * loads sounds, creates every sprite, lays out a fresh run with resetGame, and only then makes the
 * GameRenderer and its GLSurfaceView. The renderer reads and changes the package-private fields
 * directly, so these fields are the live game state. Every touch goes straight to the renderer,
 * and the lifecycle hooks pause the GL view and turn a running game into the paused state.
 */
package com.talvotec.games.ninjaheight;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Starts the game: holds what GameRenderer draws and updates, and shows it in a GLSurfaceView.
 */
public class GameActivity extends Activity {
    /**
     * Set first in onCreate because Scene.onSurfaceCreated reaches the resources through it when
     * it loads textures.
     */
    static GameActivity activity;
    static GameServices gameServices;

    GLSurfaceView view;
    GameRenderer renderer;

    /**
     * Sizes are in the renderer's -1..1 units, so a 2 by 2 sprite such as the splash fills the
     * whole view.
     */
    Sprite splashSprite, menuBackground, buttonBackground, panelBackground, helpPanel, infoPanel, resultPanel;
    Sprite playIcon, playLabel, settingsIcon, settingsLabel, infoIcon, infoLabel, helpIcon, helpLabel;
    Sprite backIcon, backLabel, replayIcon, replayLabel, menuIcon, menuLabel;
    Sprite signInButton, leaderboardButton, achievementsButton, gameOverTitle, pausedTitle;
    Sprite yourScoreLabel, bestScoreLabel, starIcon, scoreIcon, shieldIcon, newBestSprite;
    Sprite ninjaSprite, shieldSprite, slowPowerSprite, particleSprite;
    Sprite[] soundIcons, soundLabels, socialButtons;
    Sprite[] digitSprites = new Sprite[13];
    /**
     * Per theme: background, floor, spike, blade.
     */
    Sprite[][] themeSprites;
    int theme = 0;

    /**
     * deathTimer is 0 while the ninja lives; the tests treat any other value as a death under way,
     * during which wall turns score nothing.
     */
    int score, bestScore, totalScore, deathTimer, pressedButton, shieldCount;
    /**
     * False until the first tap of a run; RunTest checks that the ninja's x doesn't change over 30
     * frames before that tap.
     */
    boolean playing;
    boolean[] achievementsUnlocked = new boolean[5];
    Player player;
    /**
     * Row 0 is the left wall and row 1 the right; resetGame fills all 18 slots, so no entry is
     * null after onCreate.
     */
    Blade[][] blades = new Blade[2][9];
    /**
     * A fixed pool of 40; resetGame replaces each with a new Particle parked at (2, 2), outside
     * the view.
     */
    Particle[] particles = new Particle[40];
    PowerUp powerUp;
    BestScoreBanner bestScoreBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        GameUtil.state = 0;
        GameUtil.loadSounds(this);
        gameServices = new GameServices(this);
        // The list is static, so without this it would keep sprites from an earlier instance of
        // the activity, and Scene would load textures for those too.
        Sprite.all.clear();
        splashSprite = new Sprite(R.drawable.splash, 2, 2);
        menuBackground = new Sprite(R.drawable.menu_background, 2, 2);
        // Only theme 0 is built, so theme must stay 0 to index this array.
        themeSprites = new Sprite[][] {{new Sprite(R.drawable.background, 2, 2),
                new Sprite(R.drawable.floor, 2, 0.26f), new Sprite(R.drawable.spike, 0.26f, 0.2f),
                new Sprite(R.drawable.blade, 0.2f, 0.1f)}};
        buttonBackground = new Sprite(R.drawable.button_background, 0.4f, 0.2f);
        panelBackground = new Sprite(R.drawable.panel_background, 1.6f, 1.3f);
        helpPanel = new Sprite(R.drawable.help_panel, 1.4f, 1.1f);
        infoPanel = new Sprite(R.drawable.info_panel, 1.4f, 1.1f);
        resultPanel = new Sprite(R.drawable.result_panel, 1.2f, 0.3f);
        playIcon = new Sprite(R.drawable.play_icon, 0.26f, 0.14f);
        settingsIcon = new Sprite(R.drawable.settings_icon, 0.26f, 0.14f);
        infoIcon = new Sprite(R.drawable.info_icon, 0.26f, 0.14f);
        helpIcon = new Sprite(R.drawable.help_icon, 0.26f, 0.14f);
        backIcon = new Sprite(R.drawable.back_icon, 0.26f, 0.14f);
        replayIcon = new Sprite(R.drawable.replay_icon, 0.26f, 0.14f);
        menuIcon = new Sprite(R.drawable.menu_icon, 0.26f, 0.14f);
        soundIcons = new Sprite[] {new Sprite(R.drawable.sound_on_icon, 0.26f, 0.14f),
                new Sprite(R.drawable.sound_off_icon, 0.26f, 0.14f)};
        playLabel = new Sprite(R.drawable.play_label, 0.6f, 0.12f);
        settingsLabel = new Sprite(R.drawable.settings_label, 0.6f, 0.12f);
        infoLabel = new Sprite(R.drawable.info_label, 0.6f, 0.12f);
        helpLabel = new Sprite(R.drawable.help_label, 0.6f, 0.12f);
        backLabel = new Sprite(R.drawable.back_label, 0.6f, 0.12f);
        replayLabel = new Sprite(R.drawable.replay_label, 0.6f, 0.12f);
        menuLabel = new Sprite(R.drawable.menu_label, 0.6f, 0.12f);
        soundLabels = new Sprite[] {new Sprite(R.drawable.sound_on_label, 0.6f, 0.12f),
                new Sprite(R.drawable.sound_off_label, 0.6f, 0.12f)};
        signInButton = new Sprite(R.drawable.sign_in_button, 0.6f, 0.16f);
        leaderboardButton = new Sprite(R.drawable.leaderboard_button, 0.4f, 0.16f);
        achievementsButton = new Sprite(R.drawable.achievements_button, 0.4f, 0.16f);
        socialButtons = new Sprite[] {new Sprite(R.drawable.social_developer, 0.34f, 0.18f),
                new Sprite(R.drawable.social_googleplus, 0.34f, 0.18f),
                new Sprite(R.drawable.social_facebook, 0.34f, 0.18f),
                new Sprite(R.drawable.social_twitter, 0.34f, 0.18f)};
        gameOverTitle = new Sprite(R.drawable.game_over_title, 1.2f, 0.14f);
        pausedTitle = new Sprite(R.drawable.paused_title, 1.2f, 0.14f);
        yourScoreLabel = new Sprite(R.drawable.your_score_label, 0.4f, 0.1f);
        bestScoreLabel = new Sprite(R.drawable.best_score_label, 0.5f, 0.1f);
        newBestSprite = new Sprite(R.drawable.new_best, 0.8f, 0.14f);
        starIcon = new Sprite(R.drawable.star_icon, 0.15f, 0.085f);
        scoreIcon = new Sprite(R.drawable.score_icon, 0.24f, 0.1f);
        shieldIcon = new Sprite(R.drawable.shield_icon, 0.16f, 0.09f);
        ninjaSprite = new Sprite(R.drawable.ninja, 0.3f, 0.17f);
        shieldSprite = new Sprite(R.drawable.shield, 0.4f, 0.225f);
        slowPowerSprite = new Sprite(R.drawable.slow_power, 0.16f, 0.09f);
        particleSprite = new Sprite(R.drawable.particle, 0.04f, 0.022f);
        // Glyphs 0 to 9, then '$', '=' and '.'.
        for (int i = 0; i < digitSprites.length; i++) {
            // Each glyph is looked up by the name digit0 to digit12, so digitSprites[i] holds the
            // drawable named digit plus i.
            digitSprites[i] = new Sprite(getResources().getIdentifier("digit" + i, "drawable", getPackageName()),
                    0.1f, 0.08f);
        }
        // resetGame runs before the renderer is built, so player, powerUp, blades and particles
        // are never null when its first frame draws.
        resetGame();
        // Every sprite already exists here; the surface, created after setContentView, makes Scene
        // load a texture for each of them.
        renderer = new GameRenderer(this);
        view = new GLSurfaceView(this);
        view.setRenderer(renderer);
        setContentView(view);
    }

    /**
     * A fresh run. The best score, the total score and the achievements carry over.
     */
    void resetGame() {
        score = 0;
        deathTimer = 0;
        playing = false;
        shieldCount = 3;
        player = new Player();
        powerUp = new PowerUp();
        bestScoreBanner = new BestScoreBanner();
        // Fresh objects rather than reset fields: each Blade starts retracted at IN and inactive,
        // and each Particle starts off screen.
        for (int i = 0; i < 9; i++) {
            blades[0][i] = new Blade();
            blades[1][i] = new Blade();
        }
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch, whatever the state, goes to the renderer, which decides what it means; its
        // return value tells Android whether the event was used.
        return renderer.handleTouch(event);
    }

    /**
     * Leaving during a run pauses it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        view.onPause();
        // Only a running game is paused; the menu, the after-death screen and the other states
        // stay as they are. The music stops here and onResume doesn't restart it, so the run waits
        // in state 8.
        if (GameUtil.state == 2) {
            GameUtil.state = 8;
            GameUtil.stopMusic(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the GL thread only; state and music are left as onPause set them.
        view.onResume();
    }
}

/*
 * Runs the game's screens as one state machine: onDrawFrame and handleTouch both switch on the
 * shared GameUtil.state, so one value selects both what is drawn and which handler gets touches,
 * and draw and touch code move between screens by assigning it. Gameplay logic runs inside
 * drawGameplay through updateGame once per rendered frame, so speed and every timer (splash
 * length, power-up cycle, death countdown, best-score banner) are counted in frames. All game data
 * lives in the GameActivity given to the constructor; this class mutates it, plays sounds and
 * calls the activity's game services for achievements, leaderboards, ads and sign-in. Menu buttons
 * share one pattern: the touch handler stores a button code in pressedButton, the draw method
 * squashes that button, and a release runs its action.
 */
package com.talvotec.games.ninjaheight;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class GameRenderer extends Scene {
	/**
	 * Shared game data; every method reads or writes fields on it, so it must be set by the
	 * constructor before any frame or touch arrives.
	 */
	GameActivity game = null;

    /**
     * Counts every rendered frame in every state from construction and is never reset here, so the
     * splash delay, the 500-frame power-up cycle and the spinning angles all run on this one
     * clock.
     */
    int frameCount = 0;
    /**
     * Counts game overs for the life of this renderer; nothing here resets it, so it carries
     * across runs.
     */
    int adCounter = 0;

    public GameRenderer(GameActivity g) {
        game = g;
    }

    /**
     * Maps a touch x in pixels to the -1..1 range used for drawing: with a width of 1080, x 0
     * gives -1, 540 gives 0 and 1080 gives 1.
     */
    float normalizeX(float x) {
        return (x / GameUtil.screenWidth - 0.5f) * 2;
    }

    /**
     * Same mapping for y but negated, because touch y grows downward while drawing y grows upward:
     * y 0 gives 1 and the full screen height gives -1.
     */
    float normalizeY(float y) {
        return (y / GameUtil.screenHeight - 0.5f) * -2;
    }

    /**
     * Called after each point. The thresholds are strict, so achievements 0, 1 and 2 unlock at
     * scores 50, 100 and 200, and 3 and 4 at total scores 1000 and 5000; each flag is set before
     * the unlock call, so the call is made only while the flag was still false.
     */
    void checkAchievements() {
        if (game.score > 49 && !game.achievementsUnlocked[0]) {
            game.achievementsUnlocked[0] = true;
            GameActivity.gameServices.unlockAchievement(GameUtil.achievementIds[0]);
        }
        if (game.score > 99 && !game.achievementsUnlocked[1]) {
            game.achievementsUnlocked[1] = true;
            GameActivity.gameServices.unlockAchievement(GameUtil.achievementIds[1]);
        }
        if (game.score > 199 && !game.achievementsUnlocked[2]) {
            game.achievementsUnlocked[2] = true;
            GameActivity.gameServices.unlockAchievement(GameUtil.achievementIds[2]);
        }
        if (game.totalScore > 999 && !game.achievementsUnlocked[3]) {
            game.achievementsUnlocked[3] = true;
            GameActivity.gameServices.unlockAchievement(GameUtil.achievementIds[3]);
        }
        if (game.totalScore > 4999 && !game.achievementsUnlocked[4]) {
            game.achievementsUnlocked[4] = true;
            GameActivity.gameServices.unlockAchievement(GameUtil.achievementIds[4]);
        }
    }

    /**
     * Handles any fatal contact: bursts every particle from the contact point, starts the death
     * countdown and plays one of three hit sounds.
     */
    void onPlayerHit(float x, float y) {
        for (int i = 0; i < game.particles.length; i++) {
            game.particles[i].spawn(x, y);
        }
        // The countdown starts only from below 1, so several hits in one frame, or later hits
        // while dying, do not restart it; updateGame then advances it each frame.
        if (game.deathTimer < 1) {
            game.deathTimer = 1;
        }
        // nextInt(3) yields 0, 1 or 2 with equal chance; 0 falls to the default sound.
        switch (GameUtil.random.nextInt(3)) {
            case 1:
                GameUtil.playHit1Sound(GameActivity.activity, R.drawable.ninja_hit1);
                break;
            case 2:
                GameUtil.playHit2Sound(GameActivity.activity, R.drawable.ninja_hit2);
                break;
            default:
                GameUtil.playHit0Sound(GameActivity.activity, R.drawable.ninja_hit0);
                break;
        }
    }

    /**
     * bladeCount is how many of the 9 blade slots become active. Score below 5 gives 1 or 2, 5 to
     * 11 gives 2, 12 to 19 gives 2 or 3, and 20 or more gives 3.
     */
    void spawnRow(int row) {
        // The four ranges below cover every score, so this starting value is always replaced.
        int bladeCount = 1;
        if (game.score < 5) {
            bladeCount = GameUtil.random.nextBoolean() ? 1 : 2;
        }
        if (game.score >= 5 && game.score < 12) {
            bladeCount = 2;
        }
        if (game.score >= 12 && game.score < 20) {
            bladeCount = GameUtil.random.nextBoolean() ? 2 : 3;
        }
        if (game.score >= 20) {
            bladeCount = 3;
        }
        // One flag per slot; blades[row] is indexed up to 8 below, so each row needs at least nine
        // blades.
        byte[] slots = new byte[9];
        // The first bladeCount slots start active; the slots.length bound keeps a count above 9
        // from running past the array.
        for (int i = 0; i < slots.length && i < bladeCount; i++) {
            slots[i] = 1;
        }
        // Fifty swaps, with i % 9 cycling over every slot, scatter the active flags. Swaps only
        // move values, so exactly bladeCount slots stay 1.
        for (int i = 0; i < 50; i++) {
            int r = GameUtil.random.nextInt(slots.length);
            byte tmp = slots[r];
            slots[r] = slots[i % slots.length];
            slots[i % slots.length] = tmp;
        }
        // Every slot is written, so the row's previous pattern is fully replaced.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == 1) {
                game.blades[row][i].setActive(true);
            } else {
                game.blades[row][i].setActive(false);
            }
        }
    }

    /**
     * States: 0 splash, 1 main menu, 2 gameplay, 3 after death, 4 and 7 help and info, 5 settings,
     * 8 paused. Any other value draws nothing.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // Gameplay updates happen inside drawGameplay, so leaving state 2 also freezes the game
        // logic.
        switch (GameUtil.state) {
            case 0:
                drawSprite(gl, game.splashSprite, 0, 0);
                // frameCount is checked before it is incremented, so the splash is drawn for
                // counts 0 through 61, sixty-two frames, and the main menu appears on the next
                // frame.
                if(frameCount > 60) {
                    GameUtil.state = 1;
                }
                break;
            case 1:
                drawMainMenu(gl);
                break;
            case 2:
                drawGameplay(gl);
                break;
            case 3:
                drawGameOverMenu(gl);
                break;
            case 4:
            case 7:
                drawHelpInfoMenu(gl);
                break;
            case 5:
                drawSettingsMenu(gl);
                break;
            case 8:
                drawPauseMenu(gl);
                break;
            default:
        }
        // Incremented in every state, including the default one that draws nothing.
        frameCount++;
    }

    /**
     * These three helpers pass straight through to the Sprite draw calls and add no transform of
     * their own.
     */
    void drawSprite(GL10 gl, Sprite s, float x, float y) {
        s.draw(gl, x, y);
    }

    void drawSpriteRotated(GL10 gl, Sprite s, float x, float y, float angle) {
        s.drawRotated(gl, x, y, angle);
    }

    void drawSpriteScaled(GL10 gl, Sprite s, float x, float y, float scaleX, float scaleY) {
        s.drawScaled(gl, x, y, scaleX, scaleY);
    }

    void drawText(GL10 gl, String text, float x, float y, int color, int align) {
        // Every glyph advances by the same amount, 0.6 of the width of glyph 0, whatever its own
        // width.
        float textSpacing = game.digitSprites[0].getWidth() * 0.6f;
        // Align 1 centers the string on x by moving left half the total advance: four characters
        // with a 0.05 advance start at x - 0.1. Any other align value draws left-aligned from x.
        if(align == 1) {
            x = x - text.length() * 0.5f * textSpacing;
        }
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i);
            // '$', '=' and '.' map to glyphs 10, 11 and 12 after the digits
            if (c == '$') {
                c = c - ('$' - 10);
            } else if (c == '=') {
                c = c - ('=' - 11);
            } else if (c == '.') {
                c = c - ('.' - 12);
            } else {
                // Any other character is offset from '0', so digits give indices 0 to 9.
                c = c - '0';
            }
            // Characters whose index falls outside the glyph array, such as '-', are skipped, but
            // the position still uses i, so they leave a blank gap.
            if (c >= 0 && c < game.digitSprites.length) {
                // A dark copy offset by 0.01 right and 0.01 down is drawn first as a shadow, then
                // the colored glyph is drawn over it.
                game.digitSprites[c].drawTinted(gl, i * textSpacing + (0.01f + x), y - 0.01f, 1, 64, 57, 38);
                // Colors 0 to 5 pick the tint; any other value draws only the shadow.
                switch (color) {
                    case 0:
                        game.digitSprites[c].drawTinted(gl, x + i * textSpacing, y, 1, 252, 178, 255);
                        break;
                    case 1:
                        game.digitSprites[c].drawTinted(gl, x + i * textSpacing, y, 1, 240, 255, 72);
                        break;
                    case 2:
                        game.digitSprites[c].drawTinted(gl, x + i * textSpacing, y, 1, 215, 129, 255);
                        break;
                    case 3:
                        game.digitSprites[c].drawTinted(gl, x + i * textSpacing, y, 1, 231, 160, 23);
                        break;
                    case 4:
                        game.digitSprites[c].drawTinted(gl, x + i * textSpacing, y, 1, 72, 249, 255);
                        break;
                    case 5:
                        game.digitSprites[c].drawTinted(gl, x + i * textSpacing, y, 1, 172, 226, 66);
                        break;
                }
            }
        }
    }

    /**
     * Strict test: circles whose center distance equals the sum of radii do not touch. Example:
     * centers (0,0) and (0.25,0) with radii 0.1 and 0.2 give 0.25 < 0.3, so true. The distance is
     * narrowed to float before the comparison.
     */
    boolean isCircleTouching(double x1, double y1, double radius1, double x2, double y2, double radius2) {
        float distance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        if (distance < (radius1 + radius2)) {
            return true;
        }
        return false;
    }

    /**
     * Overlap is inclusive. size2 pads both axes, so the second box is a square; callers pass
     * 0.02 for a touch point.
     */
    boolean isRectTouching(double posX1, double posY1, double sizeX1, double sizeY1,
                 double posX2, double posY2, double size2) {
        // Sizes act as half-extents measured from the centers. Example: a box at x 0 with sizeX1
        // 0.1 and a touch at x 0.12 with size2 0.02 gives 0.12 <= 0.12, a hit.
        if (Math.abs(posX2 - posX1) <= (sizeX1 + size2) && Math.abs(posY2 - posY1) <= (sizeY1 + size2)) {
            return true;
        }
        return false;
    }

    public boolean handleTouch(MotionEvent event) {
        // Routes by the same state values as onDrawFrame; the splash state 0 and unknown states
        // ignore touches, and true is returned in every case.
        switch (GameUtil.state) {
            case 1:
                handleMainMenuTouch(event);
                break;
            case 2:
                handleGameplayTouch(event);
                break;
            case 3:
                handleGameOverMenuTouch(event);
                break;
            case 4:
            case 7:
                handleHelpInfoTouch(event);
                break;
            case 5:
                handleSettingsTouch(event);
                break;
            case 8:
                handlePauseMenuTouch(event);
                break;
            default:
                break;
        }
        return true;
    }

	void updateGame() {
		// A true result from the player update counts as one point while alive.
		if (game.player.update() && game.deathTimer < 1) {
			game.score++;
            game.totalScore++;
            checkAchievements();
            // Every point above the old best submits the new best, so a record run submits once
            // per point.
            if (game.score > game.bestScore) {
                game.bestScore = game.score;
                GameActivity.gameServices.submitScore(R.string.leaderboard_best_score, game.bestScore);
                // The banner is armed only when its timer is 0, so points scored while it is
                // running do not restart it; drawGameplay counts it down.
                if (game.bestScoreBanner.timer == 0) {
                    game.bestScoreBanner.timer = 100;
                }
            }
			// Positive velocityX refreshes row 1 and clears row 0; zero or negative refreshes row
			// 0 and clears row 1. After a point only the freshly spawned row keeps active blades.
			switch (game.player.velocityX > 0 ? 1 : 0) {
			case 1:
				spawnRow(1);
				break;
			default:
				spawnRow(0);
				break;
			}
			// Both rows are cleared using blades[0].length, so the two rows must be the same
			// length.
			for (int i = 0; i < game.blades[0].length; i++) {
				switch (game.player.velocityX > 0 ? 1 : 0) {
				case 1:
					game.blades[0][i].setActive(false);
					break;
				default:
					game.blades[1][i].setActive(false);
					break;
				}
			}
			GameUtil.playScoreSound(GameActivity.activity);
		}
		// Blades advance every frame, whether or not a point was scored and even while the player
		// is dying.
		for (int i = 0; i < game.blades[0].length; i++) {
			game.blades[0][i].update();
			game.blades[1][i].update();
		}
		// The countdown starts at 1 and gains one per frame, so it passes 50 about fifty frames
		// after the hit; state 3 then stops drawGameplay and with it these updates.
		if (game.deathTimer > 50) {
			GameUtil.state = 3;
			GameUtil.stopMusic(GameActivity.activity);
            // adCounter is checked before it is incremented, so the first game over and every
            // second one after it request an ad.
            if (adCounter % 2 == 0) {
                GameActivity.gameServices.showAd();
            }
            adCounter++;
		}

		// Collision checks run only while alive; once dying, the else branch advances the
		// countdown instead.
		if (game.deathTimer <= 0) {
			for (int i = 0; i < 9; i++) {
				// Nine ceiling spikes sit at x -0.88 + 0.22i (from -0.88 to 0.88) and y 0.95,
				// matching drawGameplay. With a shield the player is placed at y 0.7 with no
				// vertical speed and the shield is used up; otherwise the hit is reported at the
				// player's x on the spike line.
				if (isCircleTouching(-0.88f + (0.22f * i), 0.95f,
						game.themeSprites[game.theme][2].getWidth() * 0.2f, game.player.x,
						game.player.y, game.ninjaSprite.getWidth() * 0.2f)) {
					if (game.player.powerState == 2) {
						game.player.y = 0.7f;
						game.player.velocityY = 0;
						game.player.powerState = 0;
					} else {
						onPlayerHit(game.player.x, 0.95f);
					}
				}
				// Floor spikes at y -0.56 use radius factors of 0.4 instead of 0.2, a larger hit
				// area. A shield lifts the player to y -0.2 with a small upward velocity of 0.01.
				if (isCircleTouching(-0.88f + (0.22f * i), -0.56f,
						game.themeSprites[game.theme][2].getWidth() * 0.4f,
						game.player.x, game.player.y, game.ninjaSprite.getWidth() * 0.4f)) {
					if (game.player.powerState == 2) {
						game.player.y = -0.2f;
						game.player.velocityY = 1 / 100f;
						game.player.powerState = 0;
					} else {
						onPlayerHit(game.player.x, -0.56f);
					}
				}
			}
			// Blade rows sit at y -0.28 + 0.12i; row 0 is mirrored by negating its x, as in
			// drawGameplay. Overlap with an inactive blade is ignored.
			for (int i = 0; i < game.blades[0].length; i++) {
				if (isRectTouching(-game.blades[0][i].x, -0.28f + (0.12f * i),
						game.themeSprites[game.theme][2].getWidth() * 0.4f,
						game.themeSprites[game.theme][2].getHeight() * 0.3f, game.player.x,
						game.player.y, game.ninjaSprite.getWidth() * 0.2f)) {
					if (game.blades[0][i].active) {
						if (game.player.powerState == 2) {
							// A shield puts the player back at x -0.7, reverses horizontal
							// direction and is consumed; row 1 does the same at x 0.7.
							game.player.x = -0.7f;
							game.player.velocityX = -game.player.velocityX;
							game.player.powerState = 0;
						} else {
							onPlayerHit(-game.blades[0][i].x, game.player.y);
						}
					}
				}
				if (isRectTouching(game.blades[1][i].x, -0.28f + (0.12f * i),
						game.themeSprites[game.theme][2].getWidth() * 0.4f,
						game.themeSprites[game.theme][2].getHeight() * 0.3f, game.player.x,
						game.player.y, game.ninjaSprite.getWidth() * 0.2f)) {
					if (game.blades[1][i].active) {
						if (game.player.powerState == 2) {
							game.player.x = 0.7f;
							game.player.velocityX = -game.player.velocityX;
							game.player.powerState = 0;
						} else {
							onPlayerHit(game.blades[1][i].x, game.player.y);
						}
					}
				}
			}
		} else {
			// While dying, the fall sound plays on the frame the countdown reaches 3 and the
			// game-over sound at 30, before state 3 takes over just past 50.
			game.deathTimer++;
			if (game.deathTimer == 3) {
				GameUtil.playFallSound(GameActivity.activity, R.drawable.ninja_fall0);
			}
			if (game.deathTimer == 30) {
				GameUtil.playGameOverSound(GameActivity.activity, R.drawable.gameover);
			}
		}
		// Pickup needs a power-up in play (type above 0) and is checked even while dying. Type 1
		// also starts the slow power; any other positive type plays the shield sound. powerState
		// takes the type, so type 2 makes a shield active at once, and setting type 0 removes the
		// power-up from play.
		if (isCircleTouching(game.powerUp.x,
				game.powerUp.y, game.slowPowerSprite.getWidth() * 0.2f,
				game.player.x, game.player.y, game.ninjaSprite.getWidth() * 0.4f)
				&& game.powerUp.type > 0) {
			if (game.powerUp.type == 1) {
				game.player.activateSlowPower();
				GameUtil.playSlowPowerSound(GameActivity.activity, R.drawable.slowpower_gain);
			}
            else {
                GameUtil.playShieldSound(GameActivity.activity, R.drawable.shield_gain);
            }
			game.player.powerState = game.powerUp.type;
			game.powerUp.type = 0;
		}
		// The power-up cycle repeats every 500 frames: at 0 a type 1 or 2 appears if no power is
		// active, at 100 an uncollected one vanishes if the player still has no power, and at 300
		// a slow power ends. Example: spawned at frame 1000, gone at 1100 if untaken; a slow power
		// taken at 1050 ends at 1300. A shield is not ended by this timer, and since frameCount
		// also counts menu frames, the cycle's phase is not tied to the start of a run.
		if (frameCount % 500 == 0 && game.player.powerState == 0) {
			game.powerUp.spawn(GameUtil.random.nextInt(2) + 1);
		}
		if (frameCount % 500 == 100 && game.player.powerState == 0) {
			game.powerUp.type = 0;
		}
		if (frameCount % 500 == 300 && game.player.powerState == 1) {
			game.player.powerState = 0;
		}
	}

    /**
     * Button codes 1 play, 2 main menu, 4 leaderboards, 5 achievements must match handlePauseMenuTouch.
     * The last two are shown only when signed in.
     */
    void drawPauseMenu(GL10 gl) {
        drawSprite(gl, game.themeSprites[game.theme][0], 0, 0); // Background
        drawSprite(gl, game.themeSprites[game.theme][1], 0, -0.7f); // Floor
        drawSprite(gl, game.yourScoreLabel, 0, 0.62f); // Your score text
        drawSprite(gl, game.pausedTitle, 0, 0.78f);
        drawSprite(gl, game.starIcon, -0.5f, 0.62f); // Star icon
        drawText(gl, Integer.toString(game.score), 0.25f, 0.63f, 5, 0); // Player score
        drawSprite(gl, game.bestScoreLabel, -0.34f, 0.48f); // Best score text
        drawText(gl, Integer.toString(game.bestScore), 0.25f, 0.49f, 5, 0); // Player best score

        // A pressed button is drawn 1.1 times wider and half as tall; the same squash is applied
        // to its icon and label so the three move as one.
        for(int i = 0; i < 2; i++) {
            drawSpriteScaled(gl, game.buttonBackground, -0.2f, 0.17f - (i * 0.22f),
                    (game.pressedButton == i + 1 ? 1.1f : 1f), (game.pressedButton == i + 1 ? 0.5f : 1f));
        }
        drawSpriteScaled(gl, game.playIcon, -0.2f, 0.17f,
                (game.pressedButton == 1 ? 1.1f : 1f), (game.pressedButton == 1 ? 0.5f : 1f)); // Play button
        drawSpriteScaled(gl, game.playLabel, 0.54f, 0.17f,
                (game.pressedButton == 1 ? 1.1f : 1f), (game.pressedButton == 1 ? 0.5f : 1f)); // Play text

        drawSpriteScaled(gl, game.menuIcon, -0.2f, 0.17f - 0.22f,
                (game.pressedButton == 2 ? 1.1f : 1f), (game.pressedButton == 2 ? 0.5f : 1f)); // Main menu button
        drawSpriteScaled(gl, game.menuLabel, 0.54f, 0.17f - 0.22f,
                (game.pressedButton == 2 ? 1.1f : 1f), (game.pressedButton == 2 ? 0.5f : 1f)); // Main text

        // Leaderboard and achievement buttons are drawn only when signed in, matching the touch
        // checks in handlePauseMenuTouch.
        if(GameActivity.gameServices.isSignedIn()) {
            drawSpriteScaled(gl, game.leaderboardButton, -0.22f, -0.50f,
                    (game.pressedButton == 4 ? 1.1f : 1f), (game.pressedButton == 4 ? 0.5f : 1f)); // Leaderboards
            drawSpriteScaled(gl, game.achievementsButton, 0.22f, -0.50f,
                    (game.pressedButton == 5 ? 1.1f : 1f), (game.pressedButton == 5 ? 0.5f : 1f)); // Achievements
        }
    }

    /**
     * Smaller variant of drawText: the advance is 0.7 × 0.75 = 0.525 of glyph 0's width, glyphs
     * are drawn at 0.75 scale with one fixed tint and no shadow, and the same character mapping
     * and centering apply.
     */
    void drawSmallText(GL10 gl, String text, float x, float y, int color, int align) {
        float textSpacing = game.digitSprites[0].getWidth() * 0.7f;
        textSpacing = textSpacing * 0.75f;
        if(align == 1) {
            x = x - text.length() * 0.5f * textSpacing;
        }
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i);
            if (c == '$') {
                c = c - ('$' - 10);
            } else if (c == '=') {
                c = c - ('=' - 11);
            } else if (c == '.') {
                c = c - ('.' - 12);
            } else {
                c = c - '0';
            }
            if (c >= 0 && c < game.digitSprites.length) {
                game.digitSprites[c].drawTinted(gl, x + i * textSpacing,
                        y, 0.75f, 72, 249, 255);
            }
        }
    }

    boolean handlePauseMenuTouch(MotionEvent event) {
        // pressedButton is recomputed from the touch position on every event, so sliding a finger
        // off a button clears its highlight.
        game.pressedButton = 0; // Reset the flag
        // Checks run in order, and a later match overwrites an earlier one.
        for(int i = 0; i < 2; i++) {
            if(isRectTouching(-0.2f, 0.17f - (i * 0.22f), game.buttonBackground.getWidth() * 0.7f, game.buttonBackground.getHeight() * 0.4f,
                    normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)){
                game.pressedButton = i + 1;
            }
        }
        if(GameActivity.gameServices.isSignedIn()) {
            if (isRectTouching(-0.22f, -0.50f, game.leaderboardButton.getWidth() * 0.4f, game.leaderboardButton.getHeight() * 0.4f,
                    normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)) {
                game.pressedButton = 4;
            }
            if (isRectTouching(0.22f, -0.50f, game.leaderboardButton.getWidth() * 0.4f, game.leaderboardButton.getHeight() * 0.4f,
                    normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)) {
                game.pressedButton = 5;
            }
        }

        // Actions happen only on release, and only for the button under the finger at that moment;
        // releasing outside every button does nothing.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            switch (game.pressedButton) {
                case 1:
                    // Resuming sets playing false, so gameplay stays frozen until the next tap in
                    // handleGameplayTouch starts it again; the music restarts.
                    GameUtil.state = 2;
                    game.playing = false;
                    GameUtil.playMusic(GameActivity.activity, R.drawable.theme);
                    break;
                case 2:
                    // Going to the main menu leaves the current run as it is; a new run is reset
                    // only when Play is chosen there.
                    GameUtil.state = 1;
                    break;
                case 4:
                    GameActivity.gameServices.showLeaderboards();
                    break;
                case 5:
                    GameActivity.gameServices.showAchievements();
                    break;
            }
            if(game.pressedButton > 0) {
                GameUtil.playClickSound(GameActivity.activity, R.drawable.button_click);
            }
            // Cleared after a release so no highlight remains on the next frame.
            game.pressedButton = 0;
        }
        return true;
    }

    void openDeveloperPage () {
        // Opens a fixed web page in whichever app handles ACTION_VIEW, launched from the static
        // activity; the other open methods below work the same way with different pages.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=example+studio"));
        GameActivity.activity.startActivity(i);
    }

    /**
     * Serves both states 4 and 7 with a shared background and back button; only the panel drawn on
     * top differs.
     */
    void drawHelpInfoMenu(GL10 gl) {
        drawSprite(gl, game.themeSprites[game.theme][0], 0, 0); // Background
        drawSprite(gl, game.themeSprites[game.theme][1], 0, -0.7f); // Floor
        drawSprite(gl, game.panelBackground, 0, 0.1f);

        drawSpriteScaled(gl, game.buttonBackground, -0.17f, -0.7f,
                (game.pressedButton == 5 ? 1.1f : 1f), (game.pressedButton == 5 ? 0.5f : 1f));
        drawSpriteScaled(gl, game.backIcon, -0.17f, -0.7f,
                (game.pressedButton == 5 ? 1.1f : 1f), (game.pressedButton == 5 ? 0.5f : 1f)); // Back button
        drawSpriteScaled(gl, game.backLabel, 0.53f, -0.7f,
                (game.pressedButton == 5 ? 1.1f : 1f), (game.pressedButton == 5 ? 0.5f : 1f)); // Back text

        if(GameUtil.state == 4) {
            drawSprite(gl, game.helpPanel, 0, 0.1f);
        }
        else {
            drawSprite(gl, game.infoPanel, 0, 0.1f);
        }
    }

    boolean handleHelpInfoTouch(MotionEvent event) {
        game.pressedButton = 0; // Reset the flag
        // The back button code 5 matches drawHelpInfoMenu.
        if (isRectTouching(0, -0.7f, game.buttonBackground.getWidth() * 0.4f, game.buttonBackground.getHeight() * 0.4f,
                normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)) {
            game.pressedButton = 5;
        }

        if (MotionEvent.ACTION_UP == event.getAction()) {
            switch (game.pressedButton) {
                case 5:
                    // Back returns to settings (state 5), where help and info are opened from.
                    GameUtil.state = 5;
                    break;
            }
            if (game.pressedButton > 0) {
                GameUtil.playClickSound(GameActivity.activity, R.drawable.button_click);
            }
            game.pressedButton = 0;
        }
        return true;
    }

    void openGooglePlusPage() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://plus.google.com/+ExampleStudio"));
        GameActivity.activity.startActivity(i);
    }

    void drawSettingsMenu(GL10 gl) {
        drawSprite(gl, game.themeSprites[game.theme][0], 0, 0); // Background
        drawSprite(gl, game.themeSprites[game.theme][1], 0, -0.7f); // Floor
        drawSprite(gl, game.panelBackground, 0, 0);

        // Four rows at y 0.47 - 0.23i, that is 0.47, 0.24, 0.01 and -0.22, carry codes 1 to 4 from
        // top to bottom: sound, info, help, back.
        for(int i = 0; i < 4; i++) {
            drawSpriteScaled(gl, game.buttonBackground, -0.17f, 0.47f - (i * 0.23f),
                    game.pressedButton == i + 1 ? 1.1f : 1f, game.pressedButton == i + 1 ? 0.5f : 1f);
        }
        // The icon and label index follows the mute flag: 0 when sound is on, 1 when muted.
        drawSpriteScaled(gl, game.soundIcons[GameUtil.soundMuted ? 1 : 0], -0.17f, 0.47f,
                (game.pressedButton == 1 ? 1.1f : 1f), (game.pressedButton == 1 ? 0.5f : 1f));
        drawSpriteScaled(gl, game.soundLabels[GameUtil.soundMuted ? 1 : 0], 0.53f, 0.47f,
                (game.pressedButton == 1 ? 1.1f : 1f), (game.pressedButton == 1 ? 0.5f : 1f)); // Sound

        drawSpriteScaled(gl, game.infoIcon, -0.17f, 0.24f,
                (game.pressedButton == 2 ? 1.1f : 1f), (game.pressedButton == 2 ? 0.5f : 1f));
        drawSpriteScaled(gl, game.infoLabel, 0.53f, 0.24f,
                (game.pressedButton == 2 ? 1.1f : 1f), (game.pressedButton == 2 ? 0.5f : 1f));

        drawSpriteScaled(gl, game.helpIcon, -0.17f, 0.47f - 0.23f * 2,
                game.pressedButton == 3 ? 1.1f : 1f, game.pressedButton == 3 ? 0.5f : 1f);
        drawSpriteScaled(gl, game.helpLabel, 0.53f, 0.47f - 0.23f * 2,
                (game.pressedButton == 3 ? 1.1f : 1f), (game.pressedButton == 3 ? 0.5f : 1f));

        drawSpriteScaled(gl, game.backIcon, -0.17f, -0.22f,
                (game.pressedButton == 4 ? 1.1f : 1f), (game.pressedButton == 4 ? 0.5f : 1f));
        drawSpriteScaled(gl, game.backLabel, 0.53f, -0.22f,
                (game.pressedButton == 4 ? 1.1f : 1f), (game.pressedButton == 4 ? 0.5f : 1f)); // Back
    }

    boolean handleSettingsTouch(MotionEvent event) {
        game.pressedButton = 0; // Reset the flag
        // Hit boxes use the same row spacing as drawSettingsMenu, so code i + 1 lines up with the
        // row drawn for it.
        for(int i = 0; i < 4; i++) {
            if(isRectTouching(0f, 0.47f - (i * 0.23f), game.buttonBackground.getWidth() * 0.7f, game.buttonBackground.getHeight() * 0.4f,
                    normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)) {
                game.pressedButton = i + 1;
            }
        }

        if (MotionEvent.ACTION_UP == event.getAction()) {
            switch (game.pressedButton) {
                case 1:
                    // Sound toggles the shared mute flag; the next frame redraws the icon from it.
                    GameUtil.soundMuted = !GameUtil.soundMuted;
                    break;
                case 2:
                    GameUtil.state = 7;
                    break;
                case 3:
                    GameUtil.state = 4;
                    break;
                case 4:
                    GameUtil.state = 1;
                    break;
            }
            if (game.pressedButton > 0) {
                GameUtil.playClickSound(GameActivity.activity, R.drawable.button_click);
            }
            game.pressedButton = 0;
        }
        return true;
    }

    void openFacebookPage() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.facebook.com/ExampleStudio"));
        GameActivity.activity.startActivity(i);
    }

    void drawMainMenu(GL10 gl) {
        drawSprite(gl, game.menuBackground, 0, 0); // Background
        // Two rows at y -0.45 and -0.67: code 1 is Play and code 2 is Settings.
        for(int i = 0; i < 2; i++) {
            drawSpriteScaled(gl, game.buttonBackground, -0.2f, -0.45f - (i * 0.22f),
                    game.pressedButton == i + 1 ? 1.1f : 1f, game.pressedButton == i + 1 ? 0.5f : 1f);
        }
        drawSpriteScaled(gl, game.playIcon, -0.2f, -0.45f,
                (game.pressedButton == 1 ? 1.1f : 1f), (game.pressedButton == 1 ? 0.5f : 1f)); // Play button
        drawSpriteScaled(gl, game.playLabel, 0.5f, -0.45f,
                (game.pressedButton == 1 ? 1.1f : 1f), (game.pressedButton == 1 ? 0.5f : 1f)); // Play text

        drawSpriteScaled(gl, game.settingsIcon, -0.2f, -0.45f - 0.22f,
                (game.pressedButton == 2 ? 1.1f : 1f), (game.pressedButton == 2 ? 0.5f : 1f)); // Settings button
        drawSpriteScaled(gl, game.settingsLabel, 0.5f, -0.45f - 0.22f,
                (game.pressedButton == 2 ? 1.1f : 1f), (game.pressedButton == 2 ? 0.5f : 1f)); // Settings text
    }

    boolean handleMainMenuTouch(MotionEvent event) {
        game.pressedButton = 0; // Reset the flag
        for(int i = 0; i < 2; i++) {
            if(isRectTouching(0f, -0.45f - (i * 0.22f), game.buttonBackground.getWidth() * 0.7f, game.buttonBackground.getHeight() * 0.4f,
                    normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)) {
                game.pressedButton = i + 1;
            }
        }
        if (MotionEvent.ACTION_UP == event.getAction()) {
            switch (game.pressedButton) {
                case 1:
                    // The game is reset before entering state 2, so the first gameplay frame draws
                    // the fresh run.
                    game.resetGame();
                    GameUtil.state = 2;
                    GameUtil.playMusic(GameActivity.activity, R.drawable.theme);
                    break;
                case 2:
                    GameUtil.state = 5;
                    break;
            }
            if(game.pressedButton > 0) {
                GameUtil.playClickSound(GameActivity.activity, R.drawable.button_click);
            }
            game.pressedButton = 0;
        }
        return true;
    }

    void openTwitterPage() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://twitter.com/example_studio"));
        GameActivity.activity.startActivity(i);
    }

    void drawGameOverMenu(GL10 gl) {
        drawSprite(gl, game.themeSprites[game.theme][0], 0, 0); // Background
        drawSprite(gl, game.themeSprites[game.theme][1], 0, -0.7f); // Floor
        drawSprite(gl, game.yourScoreLabel, 0, 0.62f); // Your score text
        drawSprite(gl, game.gameOverTitle, 0, 0.78f);
        drawSprite(gl, game.starIcon, -0.5f, 0.62f); // Star icon
        drawText(gl, Integer.toString(game.score), 0.25f, 0.63f, 5, 0); // Player score
        drawSprite(gl, game.bestScoreLabel, -0.34f, 0.48f); // Best score text
        drawText(gl, Integer.toString(game.bestScore), 0.25f, 0.49f, 5, 0); // Player best score
        drawSprite(gl, game.resultPanel, 0, 0.07f);
        // The sign-in button (code 5) and the leaderboard and achievement buttons (codes 1 and 2)
        // share the panel; which set appears follows isSignedIn, read again every frame.
        if(!GameActivity.gameServices.isSignedIn()) {
            drawSpriteScaled(gl, game.signInButton, 0, 0.07f,
                    (game.pressedButton == 5 ? 1.1f : 1f), (game.pressedButton == 5 ? 0.5f : 1f)); // Connect button
        }
        else {
            drawSpriteScaled(gl, game.leaderboardButton, -0.22f, 0.07f,
                    (game.pressedButton == 1 ? 1.1f : 1f), (game.pressedButton == 1 ? 0.5f : 1f)); // Leaderboards
            drawSpriteScaled(gl, game.achievementsButton, 0.22f, 0.07f,
                    (game.pressedButton == 2 ? 1.1f : 1f), (game.pressedButton == 2 ? 0.5f : 1f)); // Achievements
        }

        drawSpriteScaled(gl, game.buttonBackground, -0.2f, -0.28f,
                game.pressedButton == 3 ? 1.1f : 1f, game.pressedButton == 3 ? 0.5f : 1f);
        drawSpriteScaled(gl, game.replayIcon, -0.2f, -0.28f,
                (game.pressedButton == 3 ? 1.1f : 1f), (game.pressedButton == 3 ? 0.5f : 1f)); // Replay button
        drawSpriteScaled(gl, game.replayLabel, 0.5f, -0.28f,
                (game.pressedButton == 3 ? 1.1f : 1f), (game.pressedButton == 3 ? 0.5f : 1f)); // Replay text

        // Four social buttons sit at x -0.62 + 0.42i, that is -0.62, -0.20, 0.22 and 0.64, with
        // codes 10 to 13.
        for (int i = 0; i < 4; i++) {
            drawSpriteScaled(gl, game.socialButtons[i], -0.62f + (i * 0.42f), -0.7f,
                    (game.pressedButton == 10 + i ? 1.1f : 1f), (game.pressedButton == 10 + i ? 0.5f : 1f)); // Social links
        }
    }

    boolean handleGameOverMenuTouch(MotionEvent event) {
        game.pressedButton = 0; // Reset the flag
        // Sign-in status decides which buttons can be hit, mirroring what drawGameOverMenu shows.
        if(!GameActivity.gameServices.isSignedIn()) {
            if (isRectTouching(0f, 0.07f, game.signInButton.getWidth() * 0.4f, game.signInButton.getHeight() * 0.4f,
                    normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)) {
                game.pressedButton = 5; // Connect button
            }
        }
        else {
            if (isRectTouching(-0.22f, 0.07f, game.leaderboardButton.getWidth() * 0.4f, game.leaderboardButton.getHeight() * 0.4f,
                    normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)) {
                game.pressedButton = 1; // Leader boards
            }
            if (isRectTouching(0.22f, 0.07f, game.leaderboardButton.getWidth() * 0.4f, game.leaderboardButton.getHeight() * 0.4f,
                    normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)) {
                game.pressedButton = 2; // Achievements
            }
        }
        if(isRectTouching(0, -0.28f, game.buttonBackground.getWidth() * 0.7f, game.buttonBackground.getHeight() * 0.4f,
                normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)) {
            game.pressedButton = 3; // Replay button
        }

        for (int i = 0; i < 4; i++) {
            // Social hit boxes use 0.45 of the sprite size rather than the 0.4 used for the other
            // icon buttons.
            if (isRectTouching(-0.62f + (i * 0.42f), -0.7f, game.socialButtons[i].getWidth() * 0.45f,
                    game.socialButtons[i].getHeight() * 0.45f, normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)) {
                game.pressedButton = 10 + i; // Social links
            }
        }
        // Codes here must match those drawn in drawGameOverMenu.
        if(MotionEvent.ACTION_UP == event.getAction()) {
            switch (game.pressedButton) {
                case 1:
                    GameActivity.gameServices.showLeaderboards();
                    break;
                case 2:
                    GameActivity.gameServices.showAchievements();
                    break;
                case 3:
                    // Replay resets the run, returns to state 2 and restarts the music, the same
                    // steps as Play on the main menu.
                    game.resetGame();
                    GameUtil.state = 2;
                    GameUtil.playMusic(GameActivity.activity, R.drawable.theme);
                    break;
                case 5:
                    GameActivity.gameServices.signIn();
                    break;
                case 10:
                    openDeveloperPage();
                    break;
                case 11:
                    openGooglePlusPage();
                    break;
                case 12:
                    openFacebookPage();
                    break;
                case 13:
                    openTwitterPage();
                    break;
            }
            if(game.pressedButton > 0) {
                GameUtil.playClickSound(GameActivity.activity, R.drawable.button_click);
            }
            game.pressedButton = 0;
        }
        return true;
    }

	void drawGameplay(GL10 gl) {
		// Draw order sets layering: background, spikes, blades, shield, trail, player, the floor
		// over the player, HUD, power-up, and death effects and banner last.
		drawSprite(gl, game.themeSprites[game.theme][0], 0, 0);
		// Nine spikes top and bottom, the bottom ones rotated 180, at the same positions
		// updateGame tests.
		for (int i = 0; i < 9; i++) {
			drawSprite(gl, game.themeSprites[game.theme][2], -0.88f + (0.22f * i),
					0.95f);
			drawSpriteRotated(gl, game.themeSprites[game.theme][2], -0.88f
					+ (0.22f * i), -0.56f, 180f);
		}
		// Row 0 blades are drawn at negated x and row 1 blades rotated 180, so both rows share one
		// blade sprite.
		for (int i = 0; i < game.blades[0].length; i++) {
			drawSprite(gl, game.themeSprites[game.theme][3], -game.blades[0][i].x,
					-0.28f + (0.12f * i));
			drawSpriteRotated(gl, game.themeSprites[game.theme][3],
					game.blades[1][i].x, -0.28f + (0.12f * i), 180f);
		}
		if (game.player.powerState == 2) {
			game.shieldSprite.drawSpinning(gl, game.player.x,
					game.player.y,
					frameCount * 10);
		}
		// The trail shows only while playing and while the slow power is active.
		for (int i = 0; i < game.player.trailX.length && game.playing
				&& game.player.powerState == 1; i++) {
			drawSpriteScaled(gl, game.ninjaSprite, game.player.trailX[i], game.player.trailY[i],
					game.player.trailScale[i],
					game.player.trailScale[i]);
		}
		drawSprite(gl, game.ninjaSprite, game.player.x, game.player.y);
		drawSprite(gl, game.themeSprites[game.theme][1], 0, -0.7f); // Floor
        drawSprite(gl, game.shieldIcon, -0.64f, -0.7f); // Shield icon
        // The shield count is centered (align 1) next to its icon; tapping that icon area in
        // handleGameplayTouch spends one.
        drawText(gl, Integer.toString(game.shieldCount), -0.51f, -0.7f, 1, 1); // Shield count
        drawSprite(gl, game.scoreIcon, 0.71f, -0.7f); // Star icon
		drawSmallText(gl, Integer.toString(game.score), 0.73f, -0.73f, 5, 1); // Player score
		if (game.powerUp.type == 1) {
			game.slowPowerSprite.drawSpinning(gl, game.powerUp.x,
					game.powerUp.y,
					frameCount * 10);
		}
		if (game.powerUp.type == 2) {
			game.shieldSprite.drawSpinning(gl, game.powerUp.x, game.powerUp.y,
					frameCount * 10);
		}
		// Particles are drawn and advanced only while inside the -1..1 square, so one that leaves
		// the screen stops updating. The overlay fades in at deathTimer × 0.025, reaching 1.0 at
		// 40, before the switch to state 3.
		if (game.deathTimer > 0) {
			for(int i = 0; i < game.particles.length; i++) {
				if(game.particles[i].x > -1.0f && game.particles[i].x < 1.0f &&
						game.particles[i].y > -1.0f && game.particles[i].y < 1.0f) {
                    game.particleSprite.drawTinted(gl, game.particles[i].x, game.particles[i].y, 1f,
                            255, 0, 0);
					game.particles[i].update();
				}
			}
			game.menuBackground.drawFaded(gl, 0, 0, game.deathTimer * 0.025f);
		}
        // The banner runs while its timer is above 2; from 100 that is 98 frames, moving by a
        // speed that grows by 0.0005 each frame.
        if(game.bestScoreBanner.timer > 2) {
            drawSprite(gl, game.newBestSprite, 0, game.bestScoreBanner.y);
            game.bestScoreBanner.y = game.bestScoreBanner.y + game.bestScoreBanner.speed;
            game.bestScoreBanner.speed += 0.0005f;
            game.bestScoreBanner.timer -= 1;
        }
		// Game logic runs after drawing, so each frame shows the state from before this update;
		// nothing updates until the first tap sets playing.
		if (game.playing) {
			updateGame();
		}
	}

    boolean handleGameplayTouch(MotionEvent event) {
		// Only a press starts play, jumps or spends a shield; moves and releases are ignored.
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			if (!game.playing) {
				game.playing = true;
			}
			if (game.deathTimer < 1) {
				// A jump replaces the current vertical velocity rather than adding to it; a press
				// while dying only sets playing.
				game.player.velocityY = 0.016f;
				GameUtil.playJumpSound(GameActivity.activity);
				// A tap on the shield icon also jumps. It spends a shield only when one is in
				// stock and none is active; an active slow power (state 1) is replaced by the
				// shield.
				if (isRectTouching(-0.64f, -0.7f, game.shieldIcon.getWidth() * 0.25f,
						game.shieldIcon.getHeight() * 0.4f, normalizeX(event.getX()), normalizeY(event.getY()), 0.02f)) {
					if (game.player.powerState != 2 && game.shieldCount > 0) {
						game.player.powerState = 2;
						game.shieldCount = game.shieldCount - 1;
					}
				}
			}
		}
		return true;
	}
}

/*
 * Runs the game under Robolectric and prints how it goes. launch builds GameActivity and calls the
 * renderer's surface callbacks by hand, frames calls onDrawFrame, and tap and tapAt feed touches
 * through the activity. play reads a script of taps and pauses, applies each item before its
 * frame, and logs state, score, best and shields whenever they change, plus any activity a tap
 * opened. RunTest reuses launch, frames and tapAt.
 */
package com.talvotec.games.ninjaheight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start, not a test: it asserts nothing. Android is the host and Robolectric stands in for it.
 * This does the host's part: it launches GameActivity, gives its renderer a 1080x1920 surface and
 * a GL10 stand-in that draws nothing, and draws frames, as GLSurfaceView's thread does on a phone.
 * mvn -q test -Dtest=Play -Dtaps="F:X,Y F:pause ..." taps pixel X,Y (down, then up), or pauses
 * and resumes the activity, before frame F, and runs 120 frames past the last item.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    static final int WIDTH = 1080, HEIGHT = 1920;
    /**
     * Every GL call returns its type's default value.
     */
    static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                    ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);

    ActivityController<GameActivity> controller;
    GameActivity game;

    GameActivity launch() {
        // Robolectric's MediaPlayer plays a data source only after media info has been registered
        // for it; this one is 1000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.talvotec.games.ninjaheight/"
                + R.drawable.theme), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A new process starts unmuted.
        GameUtil.soundMuted = false;
        // setup takes the activity through create, start and resume, so onCreate has built the
        // renderer by the next line.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // With no GLSurfaceView thread running, these callbacks are called here, in order, before
        // any frame.
        game.renderer.onSurfaceCreated(gl, null);
        game.renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
        return game;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.renderer.onDrawFrame(gl);
        }
    }

    /**
     * A tap at pixel x, y: down, then up.
     */
    void tap(float x, float y) {
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time, so each tap is instant; dispatchTouchEvent routes it as
            // the system would, ending in GameActivity.onTouchEvent.
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            game.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * A tap at the renderer's -1..1 coordinates.
     */
    void tapAt(float x, float y) {
        // Pixel y grows downwards, so y is flipped: tapAt(-0.2, -0.45) lands at pixel 432, 1392.
        tap((x / 2 + 0.5f) * WIDTH, (0.5f - y / 2) * HEIGHT);
    }

    void pause() {
        // Together they reproduce leaving the app and coming back, which turns a running game into
        // state 8.
        controller.pause();
        controller.resume();
    }

    @Test
    public void play() {
        ShadowLog.stream = System.out;
        List<String[]> items = new ArrayList<String[]>();
        int last = 0;
        // With no taps property the split gives one empty string, which is skipped below, so the
        // run is just 121 frames.
        for (String item : System.getProperty("taps", "").trim().split("\\s+")) {
            if (!item.isEmpty()) {
                // "30:540,960" gives [30, 540, 960] and "45:pause" gives [45, pause]; a frame that
                // isn't a number ends the run with NumberFormatException.
                String[] parts = item.split("[:,]");
                items.add(parts);
                // Items need not be in order; the loop below runs to the largest frame named.
                last = Math.max(last, Integer.parseInt(parts[0]));
            }
        }
        launch();
        String shown = "";
        for (int frame = 0; frame <= last + 120; frame++) {
            for (String[] item : items) {
                // Items for a frame run before that frame is drawn, in the order given.
                if (Integer.parseInt(item[0]) != frame) {
                    continue;
                }
                if (item[1].equals("pause")) {
                    pause();
                } else {
                    tap(Float.parseFloat(item[1]), Float.parseFloat(item[2]));
                }
                // Drains every intent started during the item, so each one is printed once.
                for (Intent i = shadowOf(game).getNextStartedActivity(); i != null; i = shadowOf(game).getNextStartedActivity()) {
                    System.out.println("frame " + frame + ": opened " + i.getData());
                }
            }
            frames(1);
            String now = "state " + GameUtil.state + ", score " + game.score + ", best " + game.bestScore
                    + ", shields " + game.shieldCount;
            // Printing only on change keeps the log to the frames where something happened.
            if (!now.equals(shown)) {
                System.out.println("frame " + frame + ": " + now);
                shown = now;
            }
        }
    }
}

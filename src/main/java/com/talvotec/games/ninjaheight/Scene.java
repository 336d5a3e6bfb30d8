/*
 * A base GLSurfaceView.Renderer that sets up fixed-function GL for flat 2D sprites. Whenever a
 * surface is created it uploads a texture for every Sprite built so far, and it maps the -1..1
 * square onto the whole surface whatever the surface's shape. The surface size in pixels is left
 * in GameUtil for whoever maps touches.
 */
package com.talvotec.games.ninjaheight;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer's base: GL state, the sprites' textures and a -1..1 projection on both axes.
 * onDrawFrame is the game's.
 */
public abstract class Scene implements GLSurfaceView.Renderer {

    /**
     * Also called after the surface was lost, when every texture has to be loaded again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0, 0, 0, 1);
        // Draw order alone decides what covers what.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // Standard alpha blending, so the transparent parts of each texture show what was drawn
        // before.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        for (Sprite s : Sprite.all) {
            // Needs GameActivity.activity set and every sprite made first; a sprite made later
            // gets no texture until the next surface is created.
            s.loadTexture(gl, GameActivity.activity.getResources());
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GameUtil.screenWidth = width;
        GameUtil.screenHeight = height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The same -1..1 span on both axes means units aren't square on a non-square screen: on
        // 1080x1920 one x unit is 540 pixels and one y unit is 960.
        gl.glOrthof(-1, 1, -1, 1, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }
}

/*
 * Each Sprite remembers a drawable and a size and registers itself in all when built. loadTexture
 * gives it a GL texture, and it draws by scaling one shared unit quad around its centre. The draw
 * methods are shorthands for render with a fixed scale, rotation or colour. All of them assume a
 * GL context on the calling thread, with the client states that Scene enables.
 */
package com.talvotec.games.ninjaheight;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad. Width and height are in the renderer's -1..1 units, and x, y name its centre.
 */
public class Sprite {
    /**
     * Every sprite made, so that Scene can load their textures when the surface is created.
     */
    static final ArrayList<Sprite> all = new ArrayList<Sprite>();
    /**
     * A unit square centred on the origin, as a four-vertex triangle strip; render scales it to
     * width by height.
     */
    static final FloatBuffer vertices = buffer(new float[] {-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f});
    /**
     * v runs from 1 at the bottom to 0 at the top, which matches bitmaps whose first row is the
     * top of the image.
     */
    static final FloatBuffer textureCoords = buffer(new float[] {0, 1, 1, 1, 0, 0, 1, 0});

    int resourceId;
    float width, height;
    int texture = 0;

    public Sprite(int resourceId, float width, float height) {
        this.resourceId = resourceId;
        this.width = width;
        this.height = height;
        all.add(this);
    }

    static FloatBuffer buffer(float[] values) {
        // GL reads vertex data from direct buffers in native byte order, 4 bytes per float.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end; rewinding to 0 lets GL read from the first value.
        b.put(values).position(0);
        return b;
    }

    void loadTexture(GL10 gl, Resources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the bitmap at its pixel size instead of scaling it for screen density.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId, options);
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        // A new id on every load, since ids from a lost surface no longer hold; texture stays 0
        // until the first load.
        texture = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // GL keeps its own copy after texImage2D, so the bitmap's pixels can be freed.
        bitmap.recycle();
    }

    void render(GL10 gl, float x, float y, float scaleX, float scaleY, float angle, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        // The push and pop keep the transform local to this sprite. The calls apply to the quad in
        // reverse order: it is scaled to size, rotated by angle degrees about its centre, then
        // moved to x, y.
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0);
        gl.glRotatef(angle, 0, 0, 1);
        gl.glScalef(width * scaleX, height * scaleY, 1);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
        // Resets the colour so that later drawing isn't tinted or faded by this sprite's colour.
        gl.glColor4f(1, 1, 1, 1);
    }

    public void draw(GL10 gl, float x, float y) {
        render(gl, x, y, 1, 1, 0, 1, 1, 1, 1);
    }

    public void drawRotated(GL10 gl, float x, float y, float degrees) {
        render(gl, x, y, 1, 1, degrees, 1, 1, 1, 1);
    }

    public void drawSpinning(GL10 gl, float x, float y, float degrees) {
        drawRotated(gl, x, y, degrees);
    }

    public void drawScaled(GL10 gl, float x, float y, float scaleX, float scaleY) {
        render(gl, x, y, scaleX, scaleY, 0, 1, 1, 1, 1);
    }

    /**
     * r, g and b run from 0 to 255 and multiply the texture's colours.
     */
    public void drawTinted(GL10 gl, float x, float y, float scale, int r, int g, int b) {
        // For example, 255, 128, 0 gives 1, about 0.502 and 0, which keeps red, halves green and
        // removes blue.
        render(gl, x, y, scale, scale, 0, r / 255f, g / 255f, b / 255f, 1);
    }

    public void drawFaded(GL10 gl, float x, float y, float alpha) {
        render(gl, x, y, 1, 1, 0, 1, 1, 1, alpha);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}

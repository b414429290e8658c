/*
 * Collects quads in a Java float array and copies them into a direct native buffer only at flush,
 * with one prebuilt index buffer shared by all quads. beginBatch binds a texture and makes it the
 * batch texture. drawSprite and drawRotated compute four corners and pass them to addSprite, which
 * flushes first when the texture changes or the array is full. endBatch draws what remains.
 * boundTexture tracks the GL binding so flush can skip repeated glBindTexture calls, which is why
 * code that binds textures elsewhere must set it to null.
 */
package graphics;

import com.obvora.framework.impl.GLGraphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import math.Trig;

/**
 * Queues sprites as textured quads and draws them with one glDrawElements per texture. Each
 * sprite is drawn with its own texture: the queue is flushed whenever the texture changes, when
 * it is full, and at endBatch. The current glColor tints what is drawn.
 */
public class SpriteBatcher {

    // x, y, u, v for each of the four corners
    private static final int FLOATS_PER_SPRITE = 16;

    // the texture bound in GL; null makes the next flush bind again
    public Texture boundTexture;

    private final GLGraphics glGraphics;
    private final int iMaxSprites;
    private final float[] verticesBuffer;
    private final FloatBuffer vertices;
    private final ShortBuffer indices;
    private Texture batchTexture;
    private int iNumSprites;

    public SpriteBatcher(GLGraphics glGraphics, int maxSprites) {
        this.glGraphics = glGraphics;
        iMaxSprites = maxSprites;
        // Example: 100 sprites take 1600 floats, or 6400 bytes in the direct buffer.
        verticesBuffer = new float[maxSprites * FLOATS_PER_SPRITE];
        vertices = ByteBuffer.allocateDirect(verticesBuffer.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Six indices of 2 bytes each per quad.
        indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();

        // two triangles per quad: top-left, top-right, bottom-right and bottom-right,
        // bottom-left, top-left
        for (int i = 0; i < maxSprites; i++) {
            // Quad i owns vertices 4i to 4i+3; the indices are 16-bit and GL reads them as
            // unsigned, so they stay distinct up to 16384 sprites.
            short j = (short) (i * 4);
            indices.put(j).put((short) (j + 1)).put((short) (j + 2))
                    .put((short) (j + 2)).put((short) (j + 3)).put(j);
        }
        // Sets the limit to what was written and rewinds; the indices are never written again.
        indices.flip();
    }

    public void beginBatch(Texture texture) {
        // Draws any quads queued under the previous texture before the binding changes, or they
        // would be drawn with the new one.
        flush();
        glGraphics.getGL().glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
        boundTexture = texture;
        batchTexture = texture;
    }

    public void endBatch() {
        flush();
    }

    public void drawSpriteNoScale(float x, float y, Sprite sprite) {
        drawSprite(x, y, 1, 1, sprite);
    }

    /**
     * Centred on (x, y); sx and sy scale the natural size, and a negative one mirrors.
     */
    public void drawSprite(float x, float y, float sx, float sy, Sprite sprite) {
        // Example: a 32x48 sprite at sx 2, sy 1 centred on (100, 100) spans x 68 to 132 and y 76
        // to 124.
        float hw = sprite.width * sx * 0.5f;
        float hh = sprite.height * sy * 0.5f;
        float x1 = x - hw, y1 = y - hh;
        float x2 = x + hw, y2 = y + hh;

        addSprite(sprite,
                x1, y1,
                x2, y1,
                x2, y2,
                x1, y2);
    }

    /**
     * Rotated by degrees about (x, y). align 0 centres the sprite on x, 1 puts its left edge
     * there.
     */
    public void drawRotated(float x, float y, float sx, float sy, int align, float degrees, Sprite sprite) {
        float w = sprite.width * sx;
        float hh = sprite.height * sy * 0.5f;
        // With align 1 the pivot is the left edge, so the quad spans 0 to w; otherwise it spans
        // -w/2 to w/2.
        float left = align == 1 ? 0 : -w * 0.5f;
        float right = left + w;

        float cos = Trig.cos(degrees);
        float sin = Trig.sin(degrees);

        // Each corner (dx, dy) around the pivot becomes (x + dx·cos − dy·sin, y + dx·sin +
        // dy·cos), with dy = −hh for the top corners; at 0 degrees this gives the unrotated quad.
        addSprite(sprite,
                x + left * cos + hh * sin, y + left * sin - hh * cos,
                x + right * cos + hh * sin, y + right * sin - hh * cos,
                x + right * cos - hh * sin, y + right * sin + hh * cos,
                x + left * cos - hh * sin, y + left * sin + hh * cos);
    }

    // corners in the order top-left, top-right, bottom-right, bottom-left of the sprite
    private void addSprite(Sprite sprite, float x1, float y1, float x2, float y2,
                           float x3, float y3, float x4, float y4) {
        // Also starts the first batch when beginBatch was never called: batchTexture differs from
        // the sprite's texture, and flush does nothing while the queue is empty.
        if (sprite.texture != batchTexture || iNumSprites == iMaxSprites) {
            flush();
            batchTexture = sprite.texture;
        }

        float[] v = verticesBuffer;
        // Sprite n fills floats 16n to 16n+15.
        int i = iNumSprites * FLOATS_PER_SPRITE;
        v[i++] = x1;
        v[i++] = y1;
        v[i++] = sprite.u1;
        v[i++] = sprite.v1;

        v[i++] = x2;
        v[i++] = y2;
        v[i++] = sprite.u2;
        v[i++] = sprite.v1;

        v[i++] = x3;
        v[i++] = y3;
        v[i++] = sprite.u2;
        v[i++] = sprite.v2;

        v[i++] = x4;
        v[i++] = y4;
        v[i++] = sprite.u1;
        v[i] = sprite.v2;

        iNumSprites++;
    }

    private void flush() {
        if (iNumSprites == 0)
            return;

        GL10 gl = glGraphics.getGL();
        // Binds only when the tracked texture is different, which is why binds made elsewhere must
        // reset boundTexture.
        if (boundTexture != batchTexture) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, batchTexture.textureId);
            boundTexture = batchTexture;
        }

        vertices.clear();
        // Copies only the used part of the array, iNumSprites quads.
        vertices.put(verticesBuffer, 0, iNumSprites * FLOATS_PER_SPRITE);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        vertices.position(0);
        // A stride of 16 bytes is 4 floats per vertex; the texture-coordinate pointer starts 2
        // floats in, at u.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 16, vertices);
        vertices.position(2);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, vertices);

        indices.position(0);
        // The indices always start at quad 0, matching vertices that restart at 0 on every flush.
        gl.glDrawElements(GL10.GL_TRIANGLES, iNumSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);

        iNumSprites = 0;
    }
}

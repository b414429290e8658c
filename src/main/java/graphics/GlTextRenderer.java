/*
 * Turns strings into cached textures so that text in any font Paint can draw goes through the same
 * SpriteBatcher as the game sprites. getSprite rasterizes a string on first use with Paint and
 * Canvas into a power-of-two bitmap and caches it by pixel size and text. draw and drawInWidth
 * choose the scale, and drawText aligns the sprite, queues it and flushes. Creating and disposing
 * textures calls GL, so all of this must run on the GL thread with a current context.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obvora.framework.impl.GLGame;

import java.util.HashMap;

/**
 * Draws any text by rendering it with Paint into a texture at screen resolution, one texture per
 * text and pixel size, kept until refresh or release. The text is white, so the current glColor
 * gives its colour; each draw is flushed at once so that a later colour change does not reach it.
 */
public class GlTextRenderer {

    // multiplies every size
    public float scale = 1;

    private final GLGame glGame;
    private final SpriteBatcher batcher;
    /**
     * Game units covered by one screen pixel; it converts sizes between units and bitmap pixels.
     */
    private final float fUnitsPerPixel;
    private final Paint paint;
    /**
     * The key is the pixel size, a space and the text, so the same string at two sizes gives two
     * textures.
     */
    private final HashMap<String, Sprite> cache = new HashMap<>();

    public GlTextRenderer(GLGame glGame, SpriteBatcher batcher, float unitsPerPixel) {
        this.glGame = glGame;
        this.batcher = batcher;
        fUnitsPerPixel = unitsPerPixel;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    /**
     * y is the vertical centre; align 0 centres on x, 1 puts the left edge there, 2 the right
     * edge. size is the text height in game units.
     */
    public void draw(float x, float y, String text, int align, float size) {
        Sprite sprite = getSprite(text, size);
        if (sprite != null)
            drawText(x, y, align, sprite, fUnitsPerPixel);
    }

    /**
     * As draw, shrunk to maxWidth game units when wider.
     */
    public void drawInWidth(float x, float y, String text, int align, float size, float maxWidth) {
        Sprite sprite = getSprite(text, size);
        if (sprite == null)
            return;
        // Example: a 400-pixel sprite at 0.5 units per pixel is 200 units wide; with maxWidth 150
        // the scale becomes 0.5 * 0.75 = 0.375.
        float fScale = fUnitsPerPixel;
        float width = sprite.width * fScale;
        if (width > maxWidth)
            fScale *= maxWidth / width;
        drawText(x, y, align, sprite, fScale);
    }

    /**
     * Drops the cached texts; frees their textures when bFreeTextures (false when the GL context
     * that held them is gone).
     */
    public void refresh(boolean bFreeTextures) {
        if (bFreeTextures) {
            // Needs a current GL context, since dispose deletes through GLGraphics' GL.
            for (Sprite sprite : cache.values())
                sprite.texture.dispose();
        }
        cache.clear();
    }

    public void release() {
        refresh(true);
    }

    private void drawText(float x, float y, int align, Sprite sprite, float fScale) {
        float width = sprite.width * fScale;
        // drawSprite centres on x, so align 1 moves the centre half a width right to put the left
        // edge at x, and align 2 moves it left; any other value stays centred.
        if (align == 1)
            x += width * 0.5f;
        else if (align == 2)
            x -= width * 0.5f;
        batcher.drawSprite(x, y, fScale, fScale, sprite);
        batcher.endBatch();
    }

    private Sprite getSprite(String text, float size) {
        if (text == null || text.isEmpty())
            return null;

        // Example: size 40, scale 1 and 0.5 units per pixel give 80 pixels; the minimum of 1 keeps
        // a tiny size from producing a zero text size.
        int iPixels = Math.max(1, Math.round(size * scale / fUnitsPerPixel));
        String key = iPixels + " " + text;
        Sprite sprite = cache.get(key);
        if (sprite != null)
            return sprite;

        paint.setTextSize(iPixels);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ceil and the minimum of 1 keep each side at least one pixel, which createBitmap
        // requires.
        int w = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int h = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));

        // power-of-two sides, as OpenGL ES 1 asks; the text takes the top-left part
        Bitmap bitmap = Bitmap.createBitmap(powerOfTwo(w), powerOfTwo(h), Bitmap.Config.ARGB_8888);
        // The baseline at -ascent puts the top of the tallest glyphs on the bitmap's first row.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        Texture texture = new Texture(glGame, bitmap);
        // The pixels are already in GL, so the bitmap's memory is freed at once.
        bitmap.recycle();
        // the upload bound the new texture behind the batcher's back
        batcher.boundTexture = null;

        // The sprite covers only the w x h text, not the padded texture, so its texture
        // coordinates stop short of 1.
        sprite = new Sprite(texture, 0, 0, w, h);
        cache.put(key, sprite);
        return sprite;
    }

    /**
     * Smallest power of two not below n: 1 gives 1, 100 gives 128, 128 gives 128.
     */
    private static int powerOfTwo(int n) {
        int p = 1;
        while (p < n)
            p <<= 1;
        return p;
    }
}

/*
 * Owns one GL texture name and the pixel size of the image behind it, which Sprite uses to turn
 * pixel regions into texture coordinates. Both constructors upload at once, so they need the GL10
 * already set in GLGraphics and must run on the GL thread. Only textures made from an asset keep a
 * file name for reload to upload again.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.obvora.framework.impl.GLGame;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture made from a PNG in assets, or from a Bitmap.
 */
public class Texture {

    private final GLGame glGame;
    private final String strFileName;
    /**
     * Package-private so Sprite, SpriteBatcher and GlTextRenderer read them directly.
     */
    int textureId;
    int width;
    int height;

    public Texture(GLGame glGame, String assetFileName) {
        this.glGame = glGame;
        strFileName = assetFileName;
        load();
    }

    Texture(GLGame glGame, Bitmap bitmap) {
        this.glGame = glGame;
        strFileName = null;
        upload(bitmap);
    }

    /**
     * Uploads the file again after the GL context was lost; the texture gets a new id.
     */
    public void reload() {
        load();
    }

    void dispose() {
        glGame.getGLGraphics().getGL().glDeleteTextures(1, new int[]{textureId}, 0);
    }

    private void load() {
        try (InputStream in = glGame.getAssets().open(strFileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            upload(bitmap);
            // Recycled after upload because GL holds its own copy of the pixels.
            bitmap.recycle();
        } catch (IOException e) {
            // A missing asset becomes an unchecked error naming the file, so a bad name fails at
            // creation.
            throw new RuntimeException("Couldn't load texture '" + strFileName + "'", e);
        }
    }

    // leaves the texture bound
    private void upload(Bitmap bitmap) {
        GL10 gl = glGame.getGLGraphics().getGL();
        int[] ids = new int[1];
        // A new name on every call, so reload replaces textureId rather than refilling the old
        // one.
        gl.glGenTextures(1, ids, 0);
        textureId = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // Linear filtering both ways smooths scaled sprites; no mipmaps are built, so only level 0
        // exists.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // The whole bitmap's size, which for GlTextRenderer's bitmaps is the padded power-of-two
        // size.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }
}

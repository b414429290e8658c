/*
 * Hosts the game as an activity that is also its own GLSurfaceView renderer. onCreate builds the
 * view, GLGraphics and AssetAudio. onSurfaceCreated hands the new GL10 to GLGraphics, creates the
 * start screen only once and resumes the current screen. onDrawFrame then times each frame with
 * System.nanoTime and drives update and present. The back key is routed to the subclass's onBack.
 */
package com.obvora.framework.impl;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

import com.obvora.framework.Audio;
import com.obvora.framework.Game;
import com.obvora.framework.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity that renders its screen through OpenGL ES 1: update then present on every frame
 * of the GL thread.
 */
public abstract class GLGame extends ComponentActivity implements Game, GLSurfaceView.Renderer {

    protected GLSurfaceView glView;
    // content view: glView, and whatever the game adds over it
    protected FrameLayout frameLayout;

    private GLGraphics glGraphics;
    private Audio audio;
    /**
     * Current screen; created lazily from the renderer callbacks and also read by onPause, so it
     * can still be null then.
     */
    private Screen screen;
    /**
     * Time of the previous frame in nanoseconds, the base for the next deltaTime.
     */
    private long lastFrameTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        glView = new GLSurfaceView(this);
        // setRenderer starts the view's GL thread; every renderer callback below, and so every
        // screen update and present, runs on that thread rather than the UI thread.
        glView.setRenderer(this);

        frameLayout = new FrameLayout(this);
        frameLayout.addView(glView);
        setContentView(frameLayout);

        // Made before any GL context exists; its GL stays null until onSurfaceCreated runs.
        glGraphics = new GLGraphics(glView);
        audio = new AssetAudio(getAssets());
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    protected void onPause() {
        // waits for the GL thread to stop drawing before the screen lets go of its resources
        glView.onPause();
        // Null when the activity pauses before the first surface was ever created.
        if (screen != null)
            screen.pause();
        super.onPause();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glGraphics.setGL(gl);

        // On a later surface, after a pause or a lost context, the existing screen is kept and
        // only resumed, so its resume is where GL resources must be rebuilt.
        if (screen == null)
            screen = getStartScreen();
        screen.resume();

        // Resets the clock so the first frame on a new surface does not count the whole pause in
        // its deltaTime.
        lastFrameTime = System.nanoTime();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = System.nanoTime();
        // Nanoseconds to seconds: a gap of 16,666,667 ns gives about 0.0167.
        float deltaTime = (now - lastFrameTime) / 1000000000f;
        lastFrameTime = now;

        screen.update(deltaTime);
        screen.present(deltaTime);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // consumed here, so the key-up never reaches onBackPressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public abstract void onBack();

    public void SetImmersiveUI() {
        // Hides the status and navigation bars in sticky immersive mode; the LAYOUT flags let the
        // content extend under the space the bars took.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    public GLGraphics getGLGraphics() {
        return glGraphics;
    }
}

/*
 * Shares the current GL10 between GLGame, which sets it on each surface creation, and the drawing
 * classes, which fetch it on every use. Width and height are read live from the view, not stored.
 */
package com.obvora.framework.impl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL10 of the current surface and the size of the view it draws into.
 */
public class GLGraphics {

    private final GLSurfaceView glView;
    private GL10 gl;

    GLGraphics(GLSurfaceView glView) {
        this.glView = glView;
    }

    void setGL(GL10 gl) {
        this.gl = gl;
    }

    public GL10 getGL() {
        return gl;
    }

    public int getWidth() {
        return glView.getWidth();
    }

    public int getHeight() {
        return glView.getHeight();
    }
}

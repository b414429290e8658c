/*
 * Screen base for GL drawing; the cast means construction throws ClassCastException unless the
 * Game is a GLGame.
 */
package com.obvora.framework.impl;

import com.obvora.framework.Game;
import com.obvora.framework.Screen;

public abstract class GLScreen extends Screen {

    protected final GLGame glGame;
    protected final GLGraphics glGraphics;

    public GLScreen(Game game) {
        super(game);
        glGame = (GLGame) game;
        glGraphics = glGame.getGLGraphics();
    }
}

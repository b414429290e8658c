/*
 * Gives screens the audio service and supplies the first screen to show.
 */
package com.obvora.framework;

public interface Game {

    Audio getAudio();

    Screen getStartScreen();
}

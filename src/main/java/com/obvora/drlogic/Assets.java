/*
 * Holds every texture, sprite, sound and the background music as static fields that the rest of
 * the game reads directly. preload runs first and loads only the logo texture and its sprites,
 * while load loads the game, UI and world textures, cuts them into sprites by fixed pixel
 * rectangles, creates sounds and starts the music. load reads texLogo, so preload must have run
 * before it. reload re-uploads whichever textures already exist and resumes music, and playSound
 * plays an effect only when not paused and sound is enabled.
 */
package com.obvora.drlogic;

import com.obvora.drlogic.tool.ScoreEntry;
import com.obvora.framework.Music;
import com.obvora.framework.SoundEffect;
import com.obvora.framework.impl.GLGame;

import graphics.BitmapFont;
import graphics.Font;
import graphics.Sprite;
import graphics.Texture;

public class Assets {
	public static Texture texGame;
	public static Sprite sprBlack;
	public static Sprite sprWhite;
	public static Sprite sprBackground;
	public static Sprite sprBackBottom;
	public static Sprite sprLeaderboardLine;
	public static Sprite sprLoadingWhite;
	public static Sprite sprSUD;
	public static Sprite sprSmallSUD;
	/**
	 * Fixed 100 slots whose entries are not created here, so they stay null until filled
	 * elsewhere.
	 */
	public static final ScoreEntry[] gpLeaderboards = new ScoreEntry[100];

	public static final Sprite[] sprAppIcons = new Sprite[25];

	public static Sprite[][] sprBox = new Sprite[3][9];
	public static Sprite[] sprGame = new Sprite[5];
	public static Sprite[] sprGameBig = new Sprite[4];
	public static Sprite[][] sprTile = new Sprite[4][4];
	public static Sprite[] sprStage = new Sprite[3];
	public static Sprite sprTileWhite;
	public static Sprite sprNegative;
	public static Sprite[] sprNumber = new Sprite[4];
	public static Sprite[] sprResult = new Sprite[3];
	public static Sprite[] g_sprParticles = new Sprite[5];
	public static Sprite sprTutorial;

	public static Texture texUI = null;
	public static Sprite[] sprUI = new Sprite[10];
	public static Sprite[] sprButtonBig = new Sprite[6];
	public static Sprite[] sprButton = new Sprite[3];
	public static Sprite sprBottomTabCursor;
	public static Sprite sprButtonClose;

	public static Texture texLogo;

	public static Texture world = null;
	public static final Sprite g_sprWorld[] = new Sprite[237];

	public static BitmapFont font;

	// Sounds
	public static SoundEffect soundClick;
	public static SoundEffect soundBonus;
	public static SoundEffect soundExplosion;
	public static SoundEffect soundFanfare;
	public static SoundEffect soundLose;
	public static SoundEffect soundSignal;
	public static SoundEffect soundStar;
	public static SoundEffect soundRotate;
	public static SoundEffect soundAttack;
	public static SoundEffect soundAlarm;
	public static SoundEffect soundWrong;

	public static void load(GLGame game) {
		// Load bitmaps
		texGame = new Texture(game, "game.png");
		font = new Font(Assets.texGame);

		sprBlack = new Sprite(texGame, 6, 1020, 2, 2);
		sprWhite = new Sprite(texGame, 25, 1020, 2, 2);
		sprBackground = new Sprite(texGame, 45, 1020, 2, 2);
		sprBackBottom = new Sprite(texGame, 64, 1020, 2, 2);
		sprLeaderboardLine = new Sprite(texGame, 85, 1020, 2, 2);

		// Load sprites - Box
		int i, j;
		// Each of the three box styles occupies a 120-pixel-tall band as a 3x3 grid: indices 0, 2,
		// 6 and 8 are 40x40 corners, 1 and 7 are 2-pixel-wide strips, 3 and 5 are 2-pixel-tall
		// strips, and 4 is a 2x2 centre. For style 1 the rows start at y 120, 160 and 200.
		for (i = 0; i < 3; ++i) {
			sprBox[i][0] = new Sprite(texGame, 0, 120 * i, 40, 40);
			sprBox[i][1] = new Sprite(texGame, 40, 120 * i, 2, 40);
			sprBox[i][2] = new Sprite(texGame, 80, 120 * i, 40, 40);
			sprBox[i][3] = new Sprite(texGame, 0, 120 * i + 40, 40, 2);
			sprBox[i][4] = new Sprite(texGame, 40, 120 * i + 40, 2, 2);
			sprBox[i][5] = new Sprite(texGame, 80, 120 * i + 40, 40, 2);
			sprBox[i][6] = new Sprite(texGame, 0, 120 * i + 80, 40, 40);
			sprBox[i][7] = new Sprite(texGame, 40, 120 * i + 80, 2, 40);
			sprBox[i][8] = new Sprite(texGame, 80, 120 * i + 80, 40, 40);
		}

		// Load another sprites
		for (i = 0; i < 5; ++i) {
			sprGame[i] = new Sprite(texGame, 120 + 80 * i, 0, 80, 80);
		}
		for (i = 0; i < 4; ++i) {
			sprGameBig[i] = new Sprite(texGame, 120 + 100 * i, 80, 100, 100);
		}
		// The first index picks the column and the second the row, so sprTile[3][2] is cut at
		// (420, 480).
		for (i = 0; i < 4; ++i) {
			for (j = 0; j < 4; ++j) {
				sprTile[i][j] = new Sprite(texGame, 120 + 100 * i,
						280 + 100 * j, 100, 100);
			}
		}
		sprTileWhite = new Sprite(texGame, 520, 280, 180, 180);
		sprNegative = new Sprite(texGame, 520, 460, 80, 80);

		for (i = 0; i < 4; ++i) {
			sprNumber[i] = new Sprite(texGame, 280 + 60 * i, 780, 60, 60);
		}

		for (i = 0; i < 3; ++i) {
			sprResult[i] = new Sprite(texGame, 860, 80 * i, 160, 80);
		}
		for (i = 0; i < 5; ++i) {
			g_sprParticles[i] = new Sprite(texGame, 140 + 20 * i, 800, 20, 20);
		}
		sprTutorial = new Sprite(texGame, 520, 560, 120, 120);

		texUI = new Texture(game, "ui.png");
		for (i = 0; i < 10; ++i) {
			sprUI[i] = new Sprite(texUI, 120 + 80 * i, 0, 80, 80);
		}
		for (i = 0; i < 6; ++i) {
			sprButtonBig[i] = new Sprite(texUI, 120, 160 + 120 * i, 120, 120);
		}

		for (i = 0; i < 3; ++i) {
			sprStage[i] = new Sprite(texUI, 120 * i, 880, 120, 120);
		}
		for (i = 0; i < 3; ++i) {
			sprButton[i] = new Sprite(texUI, 540 + 120 * i, 880, 120, 120);
		}
		sprBottomTabCursor = new Sprite(texUI, 720, 760, 300, 120);
		sprButtonClose = new Sprite(texUI, 960, 0, 64, 64);

		world = new Texture(game, "world.png");
		// The world sheet is a 20-column grid of 50x38 cells, each sprite inset by 3 pixels and
		// 46x33 in size; 237 entries fill 11 full rows plus 17 in a twelfth. For i = 21, the
		// column is 1 and the row is 1, giving (53, 41).
		for (i = 0; i < 237; ++i) {
			g_sprWorld[i] = new Sprite(world, 3 + 50 * (i % 20), 3 + 38 * (i / 20), 46, 33);
		}

		// texLogo is loaded in preload()
		sprSmallSUD = new Sprite(texLogo, 12, 775, 286, 138);

		// Load sounds
		soundClick = game.getAudio().newSound("sounds/click.ogg");
		soundStar = game.getAudio().newSound("sounds/star.ogg");
		soundBonus = game.getAudio().newSound("sounds/correct.ogg");
		soundExplosion = game.getAudio().newSound("sounds/explosion.ogg");
		soundFanfare = game.getAudio().newSound("sounds/fanfare3.ogg");
		soundLose = game.getAudio().newSound("sounds/lose.ogg");
		soundSignal = game.getAudio().newSound("sounds/signal.ogg");
		soundRotate = game.getAudio().newSound("sounds/rotate.ogg");
		soundAttack = game.getAudio().newSound("sounds/explosionBomb.ogg");
		soundAlarm = game.getAudio().newSound("sounds/connectPlayer.ogg");
		soundWrong = game.getAudio().newSound("sounds/wrong.ogg");

		// Music is looped at 0.3 volume and started only if an object was returned and the saved
		// settings do not disable music.
		music = game.getAudio().newMusic("indie-8-bit.mp3");
		if (music != null) {
			music.setLooping(true);
			music.setVolume(0.3f);
			if (!GameActivity.mSaveGame.musicDisabled)
				music.play();
		}
	}

	public static void preload(GLGame game) {
		// Clearing music here keeps reload from playing anything before load has created it.
		music = null;
		
		int i;

		// Load bitmap
		texLogo = new Texture(game, "logo.png");

		sprLoadingWhite = new Sprite(texLogo, 307, 937, 2, 2);
		sprSUD = new Sprite(texLogo, 12, 775, 286, 170);
		// Slot 0 is a wide banner; slots 1 to 24 come from a 13-column grid of 78-pixel cells
		// holding 72x72 icons. For i = 13, the column is 0 and the row is 1, giving (6, 84) in
		// slot 14.
		sprAppIcons[0] = new Sprite(texLogo, 10, 950, 302, 72);
		for (i = 0; i < 24; ++i)
			sprAppIcons[i + 1] = new Sprite(texLogo, 6 + (i % 13) * 78, 6 + (i / 13) * 78, 72, 72);
	}

	/**
	 * Each null check skips textures that have not been loaded yet, so this is harmless if called
	 * after only preload.
	 */
	public static void reload() {
		if (texGame != null)
			texGame.reload();
		if (texLogo != null)
			texLogo.reload();
		if (texUI != null)
			texUI.reload();
		if (world != null)
			world.reload();
		if (music != null)
		{
			if (!GameActivity.mSaveGame.musicDisabled)
				music.play();
		}
	}

	public static void playSound(SoundEffect sound) {
		// Plays at full volume, 1.0.
		Assets.playSound(sound, 1.0f);
	}

	public static void playSound(SoundEffect sound, float volume) {
		// No effect plays while the activity is paused or stopped, even if sound is enabled.
		if (sound == null || GameActivity.bPauseOrStop)
			return;
		if (!GameActivity.mSaveGame.soundDisabled)
			sound.play(volume);
	}

	public static Music music = null;
}

/*
 * Drives GameActivity under Robolectric for scripted runs and tests. open() builds the activity
 * and gives it its GL surface. frame() moves the main looper's clock by a sixtieth of a second and
 * then draws, unless the activity is paused or finishing. command() turns each script line into
 * touches, keys, dialog clicks or lifecycle steps, each followed by frames. Before each draw,
 * watchText() swaps in a renderer and font that record every string into shown, and describe()
 * reports those texts with the mode, board, dialog, toast and last intent. open() must run first,
 * since every other method uses activity and controller.
 */
package com.obvora.drlogic;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obvora.drlogic.tool.Effect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import graphics.Font;
import graphics.GlTextRenderer;
import graphics.SpriteBatcher;

/**
 * The start: the host's part for local runs, not part of the game. Robolectric is the Android
 * device; this class builds GameActivity on a 720x1280 screen, plays the GPU's part with a no-op
 * GL10 stand-in, draws 60 frames a second while the main looper's clock advances with them, and
 * is the finger: it reads the commands of a script (-Dscript=FILE) and prints after each one what
 * the screen shows. Tests drive the game through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /**
     * The surface size given to onSurfaceChanged; ShownText also divides the screen's width or
     * height by these to get its scale.
     */
    public static final int WIDTH = 720, HEIGHT = 1280;
    /**
     * A colour index picks a letter from COLOURS and a shape index one from SHAPES; deck card i
     * has colour i % 3 and shape i / 3, so card 5 prints as bt.
     */
    static final String COLOURS = "rgb*", SHAPES = "ost*";
    /**
     * Indexed by the value of g_iGameMode; describe() prints a mode outside 0 to 9 as its bare
     * number.
     */
    static final String[] MODES = {"LOADING", "OFFLINE", "ONLINE", "MULTIENDING", "SUCCESS",
            "PROFILE", "SELSTAGE", "LEADERBOARD", "SETTINGS", "EXIT"};

    ActivityController<GameActivity> controller;
    public GameActivity activity;
    /**
     * Made once per GameStart and kept across restart, so the texture ids it hands out keep
     * counting up over restarts.
     */
    final GL10 gl = newGL();
    // texts drawn in the last frame, through the text renderer and the bitmap font
    final List<String> shown = new ArrayList<>();
    /**
     * Never reset, so frame() can derive each step from it and the clock stays at frameNo / 60
     * seconds without drift.
     */
    long frameNo;
    // no frames are drawn while the activity is paused
    boolean bPaused;
    /**
     * Remembered because getNextStartedActivity hands each intent out only once; empty until the
     * first one is seen.
     */
    String lastIntent = "";

    @Test
    public void run() throws IOException {
        String script = System.getProperty("script");
        // The script path comes only from this system property; without it the run stops before
        // the activity is built.
        if (script == null)
            throw new IllegalArgumentException("give the script file with -Dscript=FILE");
        // One frame is drawn before the first describe(), so shown already holds the first
        // screen's texts.
        open().frame();
        System.out.println("> start\n" + describe());
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            // After trimming, blank lines and lines starting with # are skipped without any
            // output.
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            command(line);
            System.out.println(describe());
        }
        close();
    }

    /** Starts a new GameActivity and shows its surface. */
    public GameStart open() {
        // an hour long: Robolectric's looping MediaPlayer doubles its pending events at each end
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // a device's clock tells the time of day; Robolectric's starts near 0
        if (SystemClock.uptimeMillis() < 1000000000000L)
            SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        bPaused = false;
        // Runs what the activity posted to the main looper during start-up, before the surface
        // appears.
        shadowOf(Looper.getMainLooper()).idle();
        surface();
        return this;
    }

    /** The activity is finished and destroyed, as when a device closes the app: its timer stops. */
    public void close() {
        // Once the activity is destroyed this block is skipped, so calling close() again only
        // idles the looper.
        if (!activity.isDestroyed()) {
            activity.finish();
            // After the pause command the activity is already stopped, so pause and stop run only
            // when that has not happened.
            if (!bPaused)
                controller.pause().stop();
            controller.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a device does when the GL surface is (re)created. */
    void surface() {
        activity.onSurfaceCreated(gl, null);
        activity.onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    /**
     * Splits on runs of whitespace: a[0] is the verb and later entries its arguments; a missing
     * argument throws ArrayIndexOutOfBoundsException and a bad number NumberFormatException.
     */
    public void command(String line) {
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "wait":
                // The argument is in seconds of game clock: wait 1.5 draws 90 frames.
                play(Float.parseFloat(a[1]));
                break;
            case "tap":
                // A tap is a drag to the same point, which drag() performs as a single move step.
                drag(num(a[1]), num(a[2]), num(a[1]), num(a[2]));
                break;
            case "drag":
                drag(num(a[1]), num(a[2]), num(a[3]), num(a[4]));
                break;
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                play(0.5f);
                break;
            case "type":
                if (input() == null)
                    System.out.println("  no text field is open");
                else
                    input().setText(line.substring(4).trim());
                break;
            case "press":
                if (dialog() == null)
                    System.out.println("  no dialog is open");
                else
                    dialog().getButton(a[1].equals("ok") ? DialogInterface.BUTTON_POSITIVE
                            : DialogInterface.BUTTON_NEGATIVE).performClick();
                play(0.5f);
                break;
            case "pause":
                // bPaused stops frame() from drawing, but play() still advances the looper clock,
                // so timers keep running.
                controller.pause().stop();
                bPaused = true;
                play(0.5f);
                break;
            case "resume":
                controller.restart().resume();
                bPaused = false;
                // The surface callbacks run again after resume, as a device gives them when the GL
                // surface comes back.
                surface();
                play(0.5f);
                break;
            case "restart":
                close();
                // The new activity runs on the same GameStart, so frameNo and the GL texture
                // counter carry on from before.
                open();
                play(1);
                break;
            // Does nothing itself; run() prints describe() after every command, so this line only
            // asks for a printout.
            case "show":
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    static float num(String s) {
        return Float.parseFloat(s);
    }

    /** Runs the game for this many seconds of its own clock. */
    public void play(float seconds) {
        // Math.round(seconds * 60) frames: 0.5 s is 30 frames, and anything under 1/120 s rounds
        // to none.
        for (int i = Math.round(seconds * 60); i > 0; i--)
            frame();
    }

    public void frame() {
        // 16 or 17 ms: 60 frames a second
        long step = Math.round(++frameNo * 1000.0 / 60) - Math.round((frameNo - 1) * 1000.0 / 60);
        // The clock moves before the check below, so posted tasks and timers advance even while
        // nothing is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        if (activity.isFinishing() || bPaused)
            return;
        // Wrapping comes before the draw, so a renderer or font the game replaced since the last
        // frame already records this frame's texts.
        watchText();
        shown.clear();
        activity.onDrawFrame(gl);
    }

    /** A finger down at (x1, y1), moved over a few frames to (x2, y2) and lifted, in screen pixels. */
    public void drag(float x1, float y1, float x2, float y2) {
        // Every event of the gesture carries this down time, while each event's own time is read
        // as the frames advance the clock.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        frame();
        // A tap gets one move at the same point and a drag gets 10 moves, one frame apart: from
        // (0,0) to (100,50) the third move is at (30,15).
        int steps = x1 == x2 && y1 == y2 ? 1 : 10;
        for (int i = 1; i <= steps; i++) {
            touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            frame();
        }
        touch(down, MotionEvent.ACTION_UP, x2, y2);
        play(0.5f);
    }

    void touch(long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // Dispatched to the decor view, so the event passes through the view hierarchy as a device
        // touch does.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // Recycling returns the event to Android's pool, so it must not be touched after this
        // line.
        event.recycle();
    }

    public GameScreen screen() {
        return activity.mygame;
    }

    public AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the most recent dialog counts, and only while it is showing; a dismissed one gives
        // null, so press and type report that no dialog is open.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public EditText input() {
        // The text field is the dialog's own view, so a dialog whose view is not an EditText gives
        // null.
        View view = dialog() == null ? null : shadowOf(dialog()).getView();
        return view instanceof EditText ? (EditText) view : null;
    }

    /** The texts drawn in the last frame. */
    public List<String> shown() {
        return shown;
    }

    /** Puts recording wrappers around the screen's text renderer and font whenever the game made new ones. */
    void watchText() {
        GameScreen s = screen();
        // screen() may be null before the game has made its screen; nothing is wrapped then.
        if (s == null)
            return;
        // The instanceof checks stop an already wrapped object from being wrapped again each
        // frame; only new objects from the game are replaced.
        if (s.glText != null && !(s.glText instanceof ShownText))
            s.glText = new ShownText(s, s.glText);
        if (Assets.font != null && !(Assets.font instanceof ShownFont))
            Assets.font = new ShownFont();
    }

    class ShownText extends GlTextRenderer {
        ShownText(GameScreen s, GlTextRenderer from) {
            // The new renderer shares the screen's batcher and gets g_fSH / HEIGHT when g_bFat is
            // set, else g_fSW / WIDTH (a g_fSW of 1080 gives 1.5). It then copies the old
            // renderer's scale and releases the old one.
            super(activity, s.batcher, s.g_bFat ? s.g_fSH / HEIGHT : s.g_fSW / WIDTH);
            scale = from.scale;
            from.release();
        }

        @Override
        public void draw(float x, float y, String text, int align, float size) {
            // Recorded before drawing, so shown keeps the order in which texts were drawn; frame()
            // clears it before each draw.
            shown.add(text);
            super.draw(x, y, text, align, size);
        }

        @Override
        public void drawInWidth(float x, float y, String text, int align, float size, float maxWidth) {
            shown.add(text);
            super.drawInWidth(x, y, text, align, size, maxWidth);
        }
    }

    class ShownFont extends Font {
        ShownFont() {
            // Built anew from Assets.texGame rather than from the font it replaces, so all three
            // overrides draw through this font's own state.
            super(Assets.texGame);
        }

        @Override
        public void drawCenter(SpriteBatcher batcher, String text, float x, float y, float scale) {
            shown.add(text);
            super.drawCenter(batcher, text, x, y, scale);
        }

        @Override
        public void drawLeft(SpriteBatcher batcher, String text, float x, float y, float scale) {
            shown.add(text);
            super.drawLeft(batcher, text, x, y, scale);
        }

        @Override
        public void drawRight(SpriteBatcher batcher, String text, float x, float y, float scale) {
            shown.add(text);
            super.drawRight(batcher, text, x, y, scale);
        }
    }

    /** The screen mode and what the screen shows, the open dialog, the last toast and the last started intent. */
    public String describe() {
        StringBuilder b = new StringBuilder();
        GameScreen s = screen();
        // A finishing activity prints only this line for the screen, but the dialog, toast and
        // intent lines below still follow.
        if (activity.isFinishing()) {
            b.append("  activity finished\n");
        } else if (s != null) {
            int mode = s.g_iGameMode;
            b.append(String.format("  mode %s  (time %.1f s)%s\n", mode >= 0 && mode < MODES.length ? MODES[mode] : "" + mode, s.g_fAppTime, bPaused ? ", paused" : ""));
            b.append("  shows: ").append(String.join(" | ", shown)).append('\n');
            PlayerProfile p = GameActivity.mSaveGame;
            if (mode == GameScreen.GAMEMODE_TAB_SETTINGS)
                b.append("  music ").append(p.musicDisabled ? "off" : "on").append(", sound ").append(p.soundDisabled ? "off" : "on")
                        .append(s.g_pad.pads[s.g_spResetIdx].isActive ? ", RESET button" : "").append('\n');
            if (mode == GameScreen.GAMEMODE_SELSTAGE)
                b.append("  chapter ").append(s.infoSelStage.iChapter).append(", progress ").append(p.iLevel[s.infoSelStage.iChapter])
                        .append(String.format(", scroll %.0f", s.infoSelStage.fScroll)).append('\n');
            // The board is printed only while a match exists and the mode lies from
            // GAMEMODE_OFFLINE to GAMEMODE_SUCCESS, inclusive.
            if (s.match != null && mode >= GameScreen.GAMEMODE_OFFLINE && mode <= GameScreen.GAMEMODE_SUCCESS)
                board(b, s);
            if (s.g_bAutoMatching)
                b.append(String.format("  searching for %.1f s\n", s.g_fSandWatchTime));
        }
        AlertDialog dialog = dialog();
        if (dialog != null) {
            b.append("  dialog: ").append(shadowOf(dialog).getTitle()).append(" / ").append(shadowOf(dialog).getMessage());
            if (input() != null)
                b.append(" / [").append(input().getText()).append(']');
            b.append('\n');
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            b.append("  last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        // Each started intent is read here once, then printed from lastIntent on every later
        // describe() until a newer one replaces it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null)
            lastIntent = intent.getAction() + " " + intent.getData();
        if (!lastIntent.isEmpty())
            b.append("  last intent: ").append(lastIntent).append('\n');
        return b.toString();
    }

    static void board(StringBuilder b, GameScreen s) {
        Match m = s.match;
        PuzzleBoard board = m.board;
        if (m.bOnlineMode)
            b.append("  score ").append(m.me.iScore).append(" : ").append(m.opp.iScore).append(" against ")
                    .append(m.opp.cName).append(", match state ").append(s.gameState).append('\n');
        if (s.g_iGameMode == GameScreen.GAMEMODE_MULTIENDING)
            b.append("  result ").append(new String[]{"-", "WIN", "DRAW", "LOSE"}[GameActivity.mSaveGame.iLastStats[9]])
                    .append(", rating ").append(GameActivity.mSaveGame.rating() / 10).append('\n');
        if (board.g_bHasOnlyOneSolution) {
            b.append("  clues (! blinks):");
            // Read through ReflectionHelpers, which reaches a field whatever its access; entry i
            // is the blink effect of clue i.
            Effect[] blinks = (Effect[]) ReflectionHelpers.getField(s, "effectsClues");
            for (int i = 0; i < board.iClueNo; i++) {
                Clue c = board.clues[i];
                b.append(blinks[i].m_bOn ? " !" : " ").append(c.bNegative ? "NOT[" : "[");
                // Rows 0 to szy and columns 0 to szx, both inclusive, are printed: tiles split by
                // spaces, rows by / and an empty tile shown as __, so a two-wide, one-row clue
                // prints [ro __].
                for (int y = 0; y <= c.szy; y++) {
                    for (int x = 0; x <= c.szx; x++)
                        b.append(x > 0 ? " " : y > 0 ? "/" : "").append(c.tiles[x][y].bHasClue ? tile(c.tiles[x][y]) : "__");
                }
                b.append(']');
            }
            b.append('\n');
        }
        b.append("  sheet:");
        // The answer sheet is read as three rows of three tiles, with rows split by " /".
        for (int y = 0; y < 3; y++)
            b.append(y > 0 ? " /" : "").append(' ').append(tile(board.ansSheet.tiles[0][y])).append(' ')
                    .append(tile(board.ansSheet.tiles[1][y])).append(' ').append(tile(board.ansSheet.tiles[2][y]));
        b.append("\n  deck:");
        // Only cards still in the deck are listed, each as its index, then its colour and shape
        // letters.
        for (int i = 0; i < 9; i++)
            if (board.bDeck[i])
                b.append(' ').append(i).append('=').append(COLOURS.charAt(i % 3)).append(SHAPES.charAt(i / 3));
        // A negative iHold means no card is held, and the holding part is left out.
        if (board.iHold >= 0)
            b.append("  holding ").append(COLOURS.charAt(board.iHold % 3)).append(SHAPES.charAt(board.iHold / 3));
        b.append('\n');
    }

    static String tile(Tile t) {
        // A tile with a negative colour or shape prints as ..; colour 1 and shape 2 print as gt.
        return t.iColor < 0 || t.iShape < 0 ? ".." : "" + COLOURS.charAt(t.iColor) + SHAPES.charAt(t.iShape);
    }

    /** The GPU's part: every GL call does nothing, but glGenTextures hands out ids. */
    static GL10 newGL() {
        // The counter sits in a one-element array so the lambda can update it; ids start at 1 and
        // are shared by every call on this proxy.
        int[] next = {1};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures")) {
                // glGenTextures(n, ids, offset) fills n slots from the offset: asking for two at
                // offset 0 after three earlier ids gives 4 and 5.
                int[] ids = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++)
                    ids[(int) args[2] + i] = next[0]++;
            }
            Class<?> type = method.getReturnType();
            // Object methods also arrive here: equals is identity, hashCode the identity hash and
            // toString a fixed text; every other boolean call gives false and every int call 0, so
            // glGetError reports GL_NO_ERROR.
            if (type == boolean.class)
                return method.getName().equals("equals") && proxy == args[0];
            if (type == int.class)
                return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : 0;
            if (type == String.class)
                return "GL10 stand-in";
            return null;
        });
    }
}

/*
 * Runs an Android OpenGL puzzle game screen as a mode machine. update() calls the process method,
 * and present() the render method, for g_iGameMode. changeGameMode sets that mode, resets
 * g_fModeTime and picks the active touch pads. onTouch converts pixels into a centred virtual
 * space and feeds the ScreenPadManager, whose press and click flags the process methods poll and
 * clear. Loading spans the first frames: assets load on frame 3, then initApp builds the Match,
 * effect pools, particles and pads. Online results move the saved rating by a logistic
 * expected-score formula, and many g_bWantTo flags are raised here but never cleared here.
 */
package com.obvora.drlogic;

import android.content.res.Resources;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.obvora.drlogic.tool.Effect;
import com.obvora.drlogic.tool.LeaderboardSlots;
import com.obvora.drlogic.tool.Particle;
import com.obvora.drlogic.tool.ScoreEntry;
import com.obvora.drlogic.tool.ScreenPad;
import com.obvora.drlogic.tool.ScreenPadManager;
import com.obvora.drlogic.tool.StageSelectState;
import com.obvora.framework.CountryCodes;
import com.obvora.framework.Game;
import com.obvora.framework.impl.GLScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import graphics.GlTextRenderer;
import graphics.SpriteBatcher;

/**
 * Registered as the view's touch listener through setTouchListener; touch data reaches the frame
 * loop only through g_pad, plus g_bShowMoreApps while loading.
 */
public class GameScreen extends GLScreen implements View.OnTouchListener {

    /**
     * Capacity of the hint pop-up pool; insertEffect takes the first slot whose m_bOn is false and
     * silently drops the effect when all four are busy.
     */
    public final static int DEF_MAXEFFECT = 4;

    /**
     * Numeric order matters: the tab screens pick their slide-in direction from g_iGameMode >
     * g_iLastGameMode. Going from profile (5) to settings (8) slides in from the positive side,
     * and settings back to profile slides in from the negative side.
     */
    public final static int
            GAMEMODE_LOADING = 0,
            GAMEMODE_OFFLINE = 1,
            GAMEMODE_MULTIENDING = 3,
            GAMEMODE_SUCCESS = 4,
            GAMEMODE_TAB_PROFILE = 5,
            GAMEMODE_SELSTAGE = 6,
            GAMEMODE_TAB_LEADERBOARD = 7,
            GAMEMODE_TAB_SETTINGS = 8,
            GAMEMODE_EXIT = 9,
            GAMEMODE_ONLINE = 2;

    /**
     * Stored by pushLastResult and read back as iLastStats[9]. renderMultiEnding indexes result
     * sprites with value minus 1 for the player and 3 minus value for the opponent. A win (1)
     * shows sprites 0 and 2, a draw (2) shows sprite 1 for both, and a loss (3) shows 2 and 0.
     */
    public final static int
            RESULT_DRAW = 2,
            RESULT_WIN = 1,
            RESULT_LOSE = 3;

    /**
     * Reasons handed to onMultiFinished; only TIMEOVER looks at the scores, and a time-out where
     * the player trails falls through to the loss branch.
     */
    public final static int
            GAMEOVER_TIMEOVER = 1,
            GAMEOVER_WIN = 2,
            GAMEOVER_LOSE = 3;

    /**
     * Holds one of the kGameState constants. This class only writes kGameStateRoundEnded and
     * kGameStateNone here; otherwise it reads the value to decide whether an opponent is drawn and
     * whether a rematch button exists.
     */
    int gameState;

    /**
     * Current mode; change it only through changeGameMode so g_fModeTime, g_iLastGameMode and the
     * active pads stay consistent with it.
     */
    int g_iGameMode;

    /**
     * Reused for every text line assembled while rendering; it is created in initApp, so render
     * paths that use it must not run before loading finishes.
     */
    private StringBuffer strBuffer;

    /**
     * Twenty-four (id, name) pairs read from string resources in initApp; entering the exit mode
     * shuffles the list in place.
     */
    ArrayList<Pair<Integer, String>> sudAppList;

    /**
     * Random index chosen when loading mode starts; renderLoading draws app icon g_iCurApps + 1
     * next to the name stored in g_strCurApps.
     */
    int g_iCurApps;
    /**
     * Mode active before the latest changeGameMode; drives slide directions and lets a rematch
     * re-enter online play without the alarm sound.
     */
    int g_iLastGameMode;
    String g_strCurApps;
    /**
     * Country code that initApp converts into match.me.iCountry; it has to be set before the frame
     * on which initApp runs.
     */
    String g_strCountry;

    /**
     * Half-width of the board and list area in virtual units: 160 plus a quarter of the virtual
     * width, e.g. 160 + 720 * 0.25 = 340 on a portrait screen.
     */
    float g_fW;

    /**
     * Each of the two firework sets has 200 particles and fires at most four bursts before the
     * seven-second restart in processEndingAnimation.
     */
    private final static int
            PARTICLE_MAX = 200,
            PARTICLE_EFFECT_MAX = 4;

    /**
     * Per firework set: bursts fired so far, and seconds accumulated toward the next burst;
     * initGame and the periodic restart zero both.
     */
    private final int[] g_iEndingEffectCount = new int[2];
    private final float[] g_fEndingEffectDelay = new float[2];
    /**
     * Random values 0 to 359 drawn once in initApp; every burst passes the same value to particle
     * i through BoomEffect.
     */
    private final int[] particleAngleBuf = new int[PARTICLE_MAX];
    /**
     * Two particle sets, indexed [set][particle], for the win fireworks; allocated in initApp.
     */
    private Particle[][] clearEffect;
    /**
     * Pool of tile pop-up effects used by hints; entries are reused by toggling m_bOn rather than
     * reallocated.
     */
    private Effect[] effects;
    /**
     * One mismatch flash per clue, indexed like match.board.clues; armed in gameFrameMove when a
     * full board breaks a clue and switched off after 2.5 s by updateEffects.
     */
    private Effect[] effectsClues;

    /**
     * Render code treats kGameStateNone and kGameStateDisconnected as having no opponent to draw;
     * only RoundEnded and RematchOffered allow the rematch button.
     */
    public final static int kGameStateNone = 0;
    public final static int kGameStateWaitingForMatch = 1;
    public final static int kGameStateWaitingForRoundInfo = 4;
    public final static int kGameStateActive = 5;
    public final static int kGameStateRoundEnded = 6;
    public final static int kGameStateRequestingForRematch = 7;
    public final static int kGameStateRematchOffered = 8;
    public final static int kGameStateDisconnected = 9;

    /**
     * Screen positions of the nine deck slots, filled by setPads. Slot k holds the tile with
     * colour k % 3 and shape k / 3, which is how the deck, the held tile and showHint's deck
     * rebuild all index it.
     */
    float[] fDeckX = new float[9];
    float[] fDeckY = new float[9];

    Match match;

    /**
     * Seconds of scaled AI time the AI opponent needs for its next point, indexed by its current
     * score 0 to 2; rolled in startOnlineGameOnGL.
     */
    int[] iAIDelays = new int[3];

    /**
     * Rating shown on the ending screen; snapped to the saved rating when online mode starts and
     * eased toward the new rating afterwards so the change visibly rolls.
     */
    float g_fRenderRating;

    /**
     * Virtual half-width and half-height; the projection spans -g_fCW..g_fCW by -g_fCH..g_fCH with
     * the origin at the screen centre.
     */
    float g_fCW;
    float g_fCH;
    /**
     * Full virtual width and height; one is fixed (720 wide or 1280 high) and the other follows
     * the screen aspect ratio.
     */
    float g_fSW;
    float g_fSH;

    /**
     * Seconds since the last changeGameMode, which resets it to 0 (1 for the exit mode); intro,
     * fade, slide and blink timings all read it.
     */
    float g_fModeTime;
    /**
     * AI progress timer, advanced by dt times a catch-up speed and reset to 0 whenever the AI
     * scores.
     */
    float g_fAItime;
    /**
     * Message code set by this class: 1 after the player's third point, 2 when leaving a match
     * with the back pad, 3 when asking for a rematch, 4 after a point that does not end the match.
     */
    int g_iInfoToSend = 0;
    boolean g_bMultiPlayStart = false;
    boolean g_bAutoMatching = false;
    boolean g_bCancelAutomatch = false;
    boolean g_bLeftToRight;
    boolean g_bStartOnlineGame = false;
    boolean g_bWasOffline;
    boolean g_bWantToExit = false;
    boolean g_bWantToFinish = false;
    boolean g_bSubmitHighScore = false;
    boolean g_bWantToRefreshHighScore = false;
    boolean g_bNeedBackUp;
    boolean g_bWantToMainMenu = false;
    boolean g_bWantToNextLevel = false;
    boolean g_bShownRateIcon = false;
    boolean g_bGoToRate = false;
    boolean g_bWantToSignOut = false;
    boolean g_bWantToSignIn = false;
    boolean g_bWantToReset = false;
    boolean g_bWantToPrivacy = false;
    boolean g_bRequestReward = false;


    boolean g_bShowMoreApps;

    boolean g_bShowVideo = false;


    boolean g_bAIOnlineMode = false;
    boolean g_bPressedOnSuccess = false;
    boolean g_bVideoWatched = false;
    boolean g_bWantToChannel = false;
    boolean g_bShowAchievements = false;
    boolean g_bWantToChangeName = false;

    /**
     * True when the screen is at least as wide as 9:16; the virtual height is then fixed at 1280,
     * otherwise the virtual width is fixed at 720.
     */
    boolean g_bFat;

    final public Random rand;
    /**
     * Three values zeroed whenever the exit mode is entered.
     */
    public float[] g_fExitShift;
    public ScreenPadManager g_pad;
    /**
     * Seconds the matchmaking hourglass has been shown; advanced in present while g_bAutoMatching
     * is set.
     */
    float g_fSandWatchTime;
    /**
     * Horizontal position of the bottom tab highlight, eased toward the selected tab pad each
     * frame in renderBottomTab.
     */
    float g_fTabCursorX;

    /**
     * Last frame's deltaTime, copied in update and read by both process and render code, including
     * the render-side easing.
     */
    float dt = 0;
    float g_fAppTime = 0;
    /**
     * Counts update calls; processLoading keys its loading steps off this count.
     */
    int g_iFrameCount = 0;

    // resources
    SpriteBatcher batcher;

    /**
     * 0 until loading finishes, then 100; onSurfaceChanged repositions pads only at 100 because
     * pad indices are not assigned before initApp.
     */
    int g_iLoadingState;

    LeaderboardSlots tabLeaderboard;
    StageSelectState infoSelStage;
    GlTextRenderer glText;

    // pad indices
    int g_spTileIdx;
    /**
     * Pad slots returned by g_pad.addPad in initApp; they stay 0 until then, so pad-based code
     * must not run before loading completes.
     */
    int g_spBackIdx;
    int g_spHintIdx;
    int g_spExitIdx;
    int g_spNextIdx;
    int g_spOfflineIdx;
    int g_spOnlineIdx;
    int g_spChapterLeftIdx;
    int g_spChapterRightIdx;
    int g_spProfileTabIdx;
    int g_spLeaderboardTabIdx;
    int g_spSettingsTabIdx;
    int g_spExitYesIdx;
    int g_spExitNoIdx;
    int g_spAchievementIdx;
    int g_spChannelIdx;
    int g_spNameIdx;
    int g_spScrollIdx;
    int g_spCancelSearchIdx;
    int g_spMusicIdx;
    int g_spSoundIdx;
    int g_spResetIdx;
    int g_spUndoIdx;


    boolean bFriendlyMatch;

    /**
     * Palette indices for setColor; MENU, FONT1 and FONT3 all map to the same near-white.
     */
    private static final int COLOR_ORIGINAL = 0;
    private static final int COLOR_BACKGROUND = 1;
    private static final int COLOR_MENU = 2;
    private static final int COLOR_FONT1 = 3;
    private static final int COLOR_FONT2 = 4;
    private static final int COLOR_FONT3 = 5;
    private static final int COLOR_FONT4 = 6;
    private static final int COLOR_POINT1 = 7;

    /**
     * Alignment codes passed to the GlTextRenderer draw calls.
     */
    private static final int ALIGN_CENTER = 0;
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_RIGHT = 2;

    /**
     * Builds the pad manager and sprite batcher before setting the viewport, because
     * setViewportAndMatrices creates a GlTextRenderer on the batcher; the screen then starts in
     * loading mode with no pads added yet.
     */
    GameScreen(Game game) {
        super(game);

        g_pad = new ScreenPadManager();
        g_pad.init();
        rand = new Random();

        batcher = new SpriteBatcher(glGraphics, 400);
        g_iLoadingState = 0;

        final int w = glGraphics.getWidth();
        final int h = glGraphics.getHeight();
        // Sets g_bFat, g_fSW and g_fSH, which the text scale below depends on.
        setViewportAndMatrices();

        tabLeaderboard = new LeaderboardSlots();
        infoSelStage = new StageSelectState();

        // Text scale is virtual units per pixel along the fixed axis. A 1080 x 1920 screen is fat
        // because 1080 is not below 1920 * 9 / 16, so the scale is 1280 / 1920 ≈ 0.667.
        glText = new GlTextRenderer(glGame, batcher, g_bFat ? g_fSH / h : g_fSW / w);

        changeGameMode(GAMEMODE_LOADING);
    }

    /**
     * Switches off every hint and clue flash; needs the pools that initApp creates.
     */
    private void clearEffects() {
        for (int i = 0; i < DEF_MAXEFFECT; i++)
            effects[i].m_bOn = false;

        for (int i = 0; i < PuzzleBoard.DEF_MAX_CLUE; i++)
            effectsClues[i].m_bOn = false;
    }

    // 1 : correct, 0 : still need to solve

    private int gameFrameMove() {
        // Turns the shared tile pad into board actions: a press picks a tile up from the deck or
        // grid, a release drops it, and losing the touch returns it. Returns 1 only when
        // match.board.drop(iX, iY) reports true, after clearing effects. With g_fCH = 640,
        // fMinTileY is 136 (middle grid row) and fMinBoardY is 514 (deck centre).
        float fMinTileY = 68 + g_fCH * 68 / 640;
        float fMinBoardY = 257 + g_fCH * 257 / 640;

        boolean bNeedUpdateGlow = false;
        float px, py;

        // ------------------------------------------
        // holding tile.
        if (g_pad.pads[g_spTileIdx].isPressed) {
            g_pad.pads[g_spTileIdx].isPressed = false;

            // we clicked something to hold.
            // if holding something, drop
            if (match.board.iHold >= 0 && match.board.iHold < 9) {
                match.board.drop();
            }

            // now hold something with this level if there is a tile.

            px = g_pad.pads[g_spTileIdx].cpx + g_pad.pads[g_spTileIdx].x;
            py = g_pad.pads[g_spTileIdx].cpy + g_pad.pads[g_spTileIdx].y;

            // Deck/grid split line: with the values above, (136 + 514 + 122) * 0.5 = 386, so
            // presses lower than y 386 go to the nearest deck slot and presses above go to a grid
            // cell.
            if (py > (fMinTileY + fMinBoardY + 172 - 50) * 0.5f) {
                int iTile = iGetNearestDeck(px, py);
                if (iTile > -1)
                    match.board.hold(iTile);

            } else if (py > fMinTileY + 86) {
                // Reached when the press is more than 86 below fMinTileY, i.e. the bottom row 2,
                // e.g. y 250 against 136; the same column test repeats below for rows 1 and 0.
                if (px < -86)
                    match.board.hold(0, 2);
                else if (px < 86)
                    match.board.hold(1, 2);
                else
                    match.board.hold(2, 2);
            } else if (py > fMinTileY - 86) {
                if (px < -86)
                    match.board.hold(0, 1);
                else if (px < 86)
                    match.board.hold(1, 1);
                else
                    match.board.hold(2, 1);
            } else {
                if (px < -86)
                    match.board.hold(0, 0);
                else if (px < 86)
                    match.board.hold(1, 0);
                else
                    match.board.hold(2, 0);
            }

            // Signal sound only when the hold succeeded, meaning a tile index 0 to 8 is now in
            // hand.
            if (match.board.iHold >= 0 && match.board.iHold < 9)
                Assets.playSound(Assets.soundSignal);

            bNeedUpdateGlow = true;
        }

        // ------------------------------------------
        // clicked tile.
        if (g_pad.pads[g_spTileIdx].isClicked) {

            // A click is the release: the pad's latest position (cx, cy) is used, shifted up 40 to
            // match where renderObject draws the held tile above the finger.
            g_pad.pads[g_spTileIdx].isClicked = false;

            // Whether a tile was in hand before dropping, so a real placement can be told apart
            // from a release over nothing.
            boolean bHoldTile = match.board.iHold >= 0;

            px = g_pad.pads[g_spTileIdx].cx + g_pad.pads[g_spTileIdx].x;
            py = g_pad.pads[g_spTileIdx].cy + g_pad.pads[g_spTileIdx].y - 40;

            // Released below the split line: the tile goes back to the deck.
            if (py > (fMinTileY + fMinBoardY + 172 - 50) * 0.5f) {
                match.board.drop();
            } else {
                // Grid row from fixed limits: y above 218 is row 2, above 46 row 1, otherwise row
                // 0; columns use the same ±86 edges as pressing.
                int iY = 0;
                if (py > 218)
                    iY = 2;
                else if (py > 46)
                    iY = 1;

                int iX = 0;
                if (px < -86)
                    iX = 0;
                else if (px < 86)
                    iX = 1;
                else
                    iX = 2;

                // A true result ends the puzzle; effects are cleared so no flashes carry into the
                // success screen.
                if (match.board.drop(iX, iY)) {
                    clearEffects();
                    return 1;
                }
            }

            // check if there is open tiles.
            if (bHoldTile && match.board.iHold < 0) {
                // A tile was placed. bInitBoard stays true only if every deck slot is empty,
                // meaning all nine tiles are on the grid without a solve; then every clue failing
                // bMeetTheClue starts a flash and the wrong sound plays.
                boolean bInitBoard = true;
                for (int i = 0; i < 9; i++) {
                    if (match.board.bDeck[i])
                        bInitBoard = false;
                }
                if (bInitBoard) {
                    for (int i = 0; i < PuzzleBoard.DEF_MAX_CLUE; i++) {
                        effectsClues[i].m_bOn = false;
                        if (!match.board.bMeetTheClue(i))
                            effectsClues[i].addEffect(Effect.TYPE_CLUE_MISMATCH, 0, 0, i);
                    }
                    // add effect for failing

                    Assets.playSound(Assets.soundWrong);
                } else {
                    Assets.playSound(Assets.soundRotate);
                }
            }

            bNeedUpdateGlow = true;
        }

        // While the finger stays down the glow refreshes every frame; once the pad is no longer
        // on, a tile still in hand is returned to the deck.
        if (g_pad.pads[g_spTileIdx].isOn)
            bNeedUpdateGlow = true;
        else {
            // if tile is not on, deselect it
            if (match.board.iHold >= 0 && match.board.iHold < 9) {
                match.board.drop();
                bNeedUpdateGlow = true;
            }
        }

        // Undo is a separate pad whose click is consumed here.
        if (g_pad.pads[g_spUndoIdx].isClicked) {
            g_pad.pads[g_spUndoIdx].isClicked = false;
            this.undo();
            bNeedUpdateGlow = true;
        }

        // Board logic advances once per frame; the glow flag tells it whether selection state was
        // touched this frame.
        match.update(dt, bNeedUpdateGlow);

        return 0;
    }

    /**
     * Returns the occupied deck slot nearest by Manhattan distance, or -1 if none lies within 200
     * units. A press 30 right of and 20 above slot 5's centre scores 50 and wins unless another
     * occupied slot is nearer.
     */
    private int iGetNearestDeck(float x, float y) {
        int iBestIdx = -1;
        float dx;
        float dy;
        float dMin = 200;

        for (int i = 0; i < 9; i++) {
            if (match.board.bDeck[i]) {
                dx = fDeckX[i] - x;
                dy = fDeckY[i] - y;
                if (dx < 0)
                    dx = -dx;
                if (dy < 0)
                    dy = -dy;

                if (dx + dy < dMin) {
                    dMin = dx + dy;
                    iBestIdx = i;
                }
            }
        }

        return iBestIdx;
    }

    @Override
    public void dispose() {
    }

    /**
     * Builds everything that needs loaded assets and resources; processLoading runs it once. Pads
     * must be added before setPads positions them, and the closing mode change activates the
     * profile pads.
     */
    private void initApp() {
        g_bNeedBackUp = false;
        match = new Match();
        setViewportAndMatrices();

        // g_strCountry must already be set at this point.
        match.me.iCountry = CountryCodes.getCountryIndex(g_strCountry);

        strBuffer = new StringBuffer();

        // Effect and particle pools are allocated once here; later resets only toggle flags or
        // call Init on the existing objects.
        effects = new Effect[DEF_MAXEFFECT];
        for (int i = 0; i < DEF_MAXEFFECT; i++) {
            effects[i] = new Effect();
        }

        effectsClues = new Effect[PuzzleBoard.DEF_MAX_CLUE];
        for (int i = 0; i < PuzzleBoard.DEF_MAX_CLUE; i++) {
            effectsClues[i] = new Effect();
        }

        clearEffect = new Particle[2][PARTICLE_MAX];
        for (int i = 0; i < PARTICLE_MAX; i++) {
            clearEffect[0][i] = new Particle();
            clearEffect[1][i] = new Particle();
            particleAngleBuf[i] = rand.nextInt(360);
        }
        Resources res = glGame.getResources();

        g_fExitShift = new float[3];

        sudAppList = new ArrayList<>();
        sudAppList.add(new Pair<>(1, res.getString(R.string.APPNAME1)));
        sudAppList.add(new Pair<>(2, res.getString(R.string.APPNAME2)));
        sudAppList.add(new Pair<>(3, res.getString(R.string.APPNAME3)));
        sudAppList.add(new Pair<>(4, res.getString(R.string.APPNAME4)));
        sudAppList.add(new Pair<>(5, res.getString(R.string.APPNAME5)));
        sudAppList.add(new Pair<>(6, res.getString(R.string.APPNAME6)));
        sudAppList.add(new Pair<>(7, res.getString(R.string.APPNAME7)));
        sudAppList.add(new Pair<>(8, res.getString(R.string.APPNAME8)));
        sudAppList.add(new Pair<>(9, res.getString(R.string.APPNAME9)));
        sudAppList.add(new Pair<>(10, res.getString(R.string.APPNAME10)));
        sudAppList.add(new Pair<>(11, res.getString(R.string.APPNAME11)));
        sudAppList.add(new Pair<>(12, res.getString(R.string.APPNAME12)));
        sudAppList.add(new Pair<>(13, res.getString(R.string.APPNAME13)));
        sudAppList.add(new Pair<>(14, res.getString(R.string.APPNAME14)));
        sudAppList.add(new Pair<>(15, res.getString(R.string.APPNAME15)));
        sudAppList.add(new Pair<>(16, res.getString(R.string.APPNAME16)));
        sudAppList.add(new Pair<>(17, res.getString(R.string.APPNAME17)));
        sudAppList.add(new Pair<>(18, res.getString(R.string.APPNAME18)));
        sudAppList.add(new Pair<>(19, res.getString(R.string.APPNAME19)));
        sudAppList.add(new Pair<>(20, res.getString(R.string.APPNAME20)));
        sudAppList.add(new Pair<>(21, res.getString(R.string.APPNAME21)));
        sudAppList.add(new Pair<>(22, res.getString(R.string.APPNAME22)));
        sudAppList.add(new Pair<>(23, res.getString(R.string.APPNAME23)));
        sudAppList.add(new Pair<>(24, res.getString(R.string.APPNAME24)));

        // pad indices
        g_spTileIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        // Each addPad result is stored in its index field; the order of these calls decides the
        // indices, and every pad is created as a click pad.
        g_spBackIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spHintIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spExitIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spNextIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spOfflineIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spOnlineIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spChapterLeftIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spChapterRightIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spProfileTabIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spLeaderboardTabIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spSettingsTabIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spAchievementIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spChannelIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spNameIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spScrollIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spCancelSearchIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spMusicIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spSoundIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spResetIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spExitYesIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spExitNoIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);
        g_spUndoIdx = g_pad.addPad(ScreenPad.MEPT_CLICK);

        // Positions all pads and deck slots now that their indices exist.
        setPads();
        // The tab highlight starts on the profile tab instead of easing in from x 0.
        g_fTabCursorX = g_pad.pads[g_spProfileTabIdx].x;

        // update high scores;
        g_bWantToRefreshHighScore = true;

        // select chapter
        if (GameActivity.mSaveGame.iLevel[3] > 0 || GameActivity.mSaveGame.iLevel[2] > 0) {
            // Starting chapter is one past the highest chapter with progress, capped at 3. iLevel
            // = {12, 3, 0, 0} gives chapter 2, and {5, 0, 0, 0} gives chapter 1.
            infoSelStage.iChapter = 3;
        } else {
            if (GameActivity.mSaveGame.iLevel[1] > 0) {
                infoSelStage.iChapter = 2;
            } else if (GameActivity.mSaveGame.iLevel[0] > 0) {
                infoSelStage.iChapter = 1;
            } else {
                infoSelStage.iChapter = 0;
            }
        }

        changeGameMode(GAMEMODE_TAB_PROFILE);
    }

    /**
     * Every switch zeroes g_fModeTime and records the previous mode before the mode-specific
     * setup. Most branches call clearPad and then activate only the pads that mode handles.
     */
    void changeGameMode(int iMode) {
        g_fModeTime = 0;
        g_iLastGameMode = g_iGameMode;
        g_iGameMode = iMode;
        switch (g_iGameMode) {
            case GAMEMODE_LOADING:
                // Random 0 to 23; the switch maps n to APPNAME(n + 1), with 0 taking the default
                // branch and APPNAME1.
                g_iCurApps = GameActivity.rand.nextInt(24);
                switch (g_iCurApps) {
                    case 1:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME2);
                        break;
                    case 2:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME3);
                        break;
                    case 3:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME4);
                        break;
                    case 4:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME5);
                        break;
                    case 5:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME6);
                        break;
                    case 6:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME7);
                        break;
                    case 7:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME8);
                        break;
                    case 8:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME9);
                        break;
                    case 9:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME10);
                        break;
                    case 10:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME11);
                        break;
                    case 11:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME12);
                        break;
                    case 12:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME13);
                        break;
                    case 13:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME14);
                        break;
                    case 14:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME15);
                        break;
                    case 15:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME16);
                        break;
                    case 16:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME17);
                        break;
                    case 17:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME18);
                        break;
                    case 18:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME19);
                        break;
                    case 19:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME20);
                        break;
                    case 20:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME21);
                        break;
                    case 21:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME22);
                        break;
                    case 22:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME23);
                        break;
                    case 23:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME24);
                        break;
                    default:
                        g_strCurApps = glGame.getResources().getString(R.string.APPNAME1);
                        break;
                }
                break;
            case GAMEMODE_OFFLINE:
                g_pad.clearPad();
                g_pad.activatePad(g_spTileIdx);
                g_pad.activatePad(g_spBackIdx);
                g_pad.activatePad(g_spUndoIdx);

                // The hint pad is offered only when a rewarded ad is loaded; otherwise
                // g_bRequestReward asks for one, and processOffline activates the pad once
                // rewardedAd is set.
                if (GameActivity.rewardedAd != null)
                    g_pad.activatePad(g_spHintIdx);
                else
                    g_bRequestReward = true;

                break;

            case GAMEMODE_ONLINE:
                // A rematch comes from the ending screen, so the alarm sounds only for a fresh
                // match.
                if (g_iLastGameMode != GAMEMODE_MULTIENDING)
                    Assets.playSound(Assets.soundAlarm);

                g_bAutoMatching = false;

                // Snapshot of the rating before this match, for the ending screen to roll from.
                g_fRenderRating = GameActivity.mSaveGame.rating();

                g_pad.clearPad();
                g_pad.activatePad(g_spTileIdx);
                g_pad.activatePad(g_spBackIdx);
                g_pad.activatePad(g_spUndoIdx);
                break;

            case GAMEMODE_MULTIENDING:
                g_pad.clearPad();
                break;

            case GAMEMODE_SUCCESS:
                g_pad.clearPad();
                g_pad.activatePad(g_spNextIdx);
                g_pad.activatePad(g_spExitIdx);
                break;

            case GAMEMODE_TAB_PROFILE:
                if (!GameActivity.mSaveGame.musicDisabled && !GameActivity.bPauseOrStop && Assets.music != null)
                    Assets.music.play();

                g_pad.clearPad();
                g_pad.activatePad(g_spLeaderboardTabIdx);
                g_pad.activatePad(g_spSettingsTabIdx);
                g_pad.activatePad(g_spAchievementIdx);
                g_pad.activatePad(g_spNameIdx);
                g_pad.activatePad(g_spChannelIdx);
                g_pad.activatePad(g_spOfflineIdx);
                g_pad.activatePad(g_spOnlineIdx);
                break;


            case GAMEMODE_EXIT:
                Collections.shuffle(sudAppList);

                // Starts at 1 because renderExit subtracts 1 before computing its fade and button
                // delay.
                g_fModeTime = 1;
                g_fExitShift[0] = g_fExitShift[1] = g_fExitShift[2] = 0;

                g_pad.clearPad();
                g_pad.activatePad(g_spExitYesIdx);
                g_pad.activatePad(g_spExitNoIdx);
                break;

            case GAMEMODE_SELSTAGE:
                g_pad.clearPad();

                infoSelStage.fling = 0;
                // Scroll so the newest unlocked stage sits near the bottom: rows of five are 128
                // tall, so iLevel 37 gives (7 - 4) * 128 + 8 = 392. Small values go negative
                // (iLevel 10 gives -248) and are clamped to 0 by processSelStage on the first
                // frame the list is not held.
                infoSelStage.fScroll = ((GameActivity.mSaveGame.iLevel[infoSelStage.iChapter]) / 5 - 4) * 128 + 8;

                g_pad.activatePad(g_spProfileTabIdx);
                g_pad.activatePad(g_spLeaderboardTabIdx);
                g_pad.activatePad(g_spSettingsTabIdx);
                g_pad.activatePad(g_spScrollIdx);
                g_pad.activatePad(g_spChapterLeftIdx);
                g_pad.activatePad(g_spChapterRightIdx);
                g_pad.activatePad(g_spBackIdx);
                break;

            case GAMEMODE_TAB_LEADERBOARD:
                g_pad.clearPad();

                // Row count is refreshed first because processLeaderboard derives its scroll limit
                // from it.
                tabLeaderboard.refreshMaxIndex();
                tabLeaderboard.fling = 0;
                tabLeaderboard.fScroll = 0;

                g_pad.activatePad(g_spScrollIdx);
                g_pad.activatePad(g_spProfileTabIdx);
                g_pad.activatePad(g_spSettingsTabIdx);

                break;

            case GAMEMODE_TAB_SETTINGS:
                g_pad.clearPad();
                g_pad.activatePad(g_spMusicIdx);
                g_pad.activatePad(g_spSoundIdx);
                g_pad.activatePad(g_spProfileTabIdx);
                g_pad.activatePad(g_spLeaderboardTabIdx);
                break;


        }

        // clearPad in the branches above also removed the cancel-search pad, so it is restored
        // while matchmaking is in progress.
        if (g_bAutoMatching)
            g_pad.activatePad(g_spCancelSearchIdx);
    }

    @Override
    public void resume() {
        // Restores GL state: texturing on and blending with source weight 1 (premultiplied alpha).
        // That is why the fades set all four colour channels to the same value.
        final GL10 gl = glGraphics.getGL();

        setViewportAndMatrices();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void pause() {
        // Releases the text renderer's resources and clears the batcher's bound-texture record, so
        // a later batch does not rely on a texture from before the pause.
        if (glText != null)
            glText.release();
        if (batcher != null)
            batcher.boundTexture = null;
    }

    void onSurfaceChanged() {
        // Recomputes the virtual space. Once loading is done (state 100) it also re-lays out the
        // pads, which depend on g_fW and g_fCH.
        setViewportAndMatrices();
        if (g_iLoadingState != 100)
            return;
        setPads();
    }

    void setTouchListener(View view) {
        view.setOnTouchListener(this);
    }

    /**
     * Picks the virtual resolution: narrow screens (w < h * 9 / 16) get width 720 and proportional
     * height, others height 1280 and proportional width. A 720 x 1600 screen is narrow, giving a
     * 720 x 1600 virtual space with g_fW = 340.
     */
    public void setViewportAndMatrices() {
        final GL10 gl = glGraphics.getGL();

        final int w = glGraphics.getWidth();
        final int h = glGraphics.getHeight();

        if (w < h * 9f / 16) {
            g_bFat = false;
            g_fSW = 720;
            g_fSH = 720 * h / (float) w;
        } else {
            g_bFat = true;
            g_fSH = 1280;
            g_fSW = 1280 * w / (float) h;
        }

        g_fCW = g_fSW * 0.5f;
        g_fCH = g_fSH * 0.5f;
        g_fW = 160 + g_fSW * 0.25f;

        gl.glViewport(0, 0, w, h);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom and top are passed as +g_fCH and -g_fCH, so y grows downward like touch
        // coordinates.
        gl.glOrthof(-g_fCW, g_fCW, g_fCH, -g_fCH, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Refresh-GlText
        glText = new GlTextRenderer(glGame, batcher, g_bFat ? g_fSH / h : g_fSW / w);
        // A fresh text renderer is built for every viewport change and replaces the previous field
        // value.
        glText.refresh(true);

        // Physical length in inches along the fixed axis (pixels / dpi), divided by 1.28 or 0.72,
        // then fourth-rooted and inverted. For a 6.4-inch fat screen: 6.4 / 1.28 = 5, 5^0.25 ≈
        // 1.495, scale ≈ 1.3 / 1.495 ≈ 0.87. Physically larger screens get a smaller text scale.
        float fDemagnificationConstant = g_bFat ? h / glGame.getResources().getDisplayMetrics().ydpi / 1.28f : w / glGame.getResources().getDisplayMetrics().xdpi / 0.72f;

        fDemagnificationConstant = (float) Math.sqrt(Math.sqrt(fDemagnificationConstant));

        fDemagnificationConstant = 1.3f / fDemagnificationConstant;

        glText.scale = fDemagnificationConstant;
    }

    // Offline
    private void renderOffline() {

    }

    /**
     * Draws the bottom tab bar and eases the highlight by dt * 10 of the remaining gap per frame,
     * about 17% at 60 fps. Each tab screen's render method calls it, so the easing runs at render
     * rate.
     */
    private void renderBottomTab() {
        batcher.beginBatch(Assets.texUI);
        // Band centre is the midpoint between 50 above the tab row and g_fCH, and the height term
        // is half of that span.
        batcher.drawSprite(0, (g_fCH + g_pad.pads[g_spProfileTabIdx].y - 50) * 0.5f, g_fCW, (g_fCH - g_pad.pads[g_spProfileTabIdx].y + 50) * 0.5f, Assets.sprBackBottom);
        batcher.drawSpriteNoScale(g_fTabCursorX, g_pad.pads[g_spLeaderboardTabIdx].y + 10, Assets.sprBottomTabCursor);
        batcher.endBatch();

        switch (g_iGameMode) {
            case GAMEMODE_TAB_LEADERBOARD:
                // move cur position ;
                g_fTabCursorX += (g_pad.pads[g_spLeaderboardTabIdx].x - g_fTabCursorX)
                        * dt * 10;

                // Selected tab icon uses COLOR_MENU and the other two COLOR_BACKGROUND; each
                // colour needs its own flush, hence the endBatch calls between them.
                setColor(COLOR_MENU);
                batcher.drawSpriteNoScale(g_pad.pads[g_spLeaderboardTabIdx].rx,
                        g_pad.pads[g_spLeaderboardTabIdx].ry, Assets.sprUI[2]);
                batcher.endBatch();

                setColor(COLOR_BACKGROUND);
                batcher.drawSpriteNoScale(g_pad.pads[g_spProfileTabIdx].rx,
                        g_pad.pads[g_spProfileTabIdx].ry, Assets.sprUI[1]);
                batcher.drawSpriteNoScale(g_pad.pads[g_spSettingsTabIdx].rx,
                        g_pad.pads[g_spSettingsTabIdx].ry, Assets.sprUI[3]);
                batcher.endBatch();

                break;

            case GAMEMODE_TAB_SETTINGS:
                // move cur position ;
                g_fTabCursorX += (g_pad.pads[g_spSettingsTabIdx].x - g_fTabCursorX)
                        * dt * 10;

                setColor(COLOR_MENU);
                batcher.drawSpriteNoScale(g_pad.pads[g_spSettingsTabIdx].rx,
                        g_pad.pads[g_spSettingsTabIdx].ry, Assets.sprUI[3]);
                batcher.endBatch();

                setColor(COLOR_BACKGROUND);
                batcher.drawSpriteNoScale(g_pad.pads[g_spProfileTabIdx].rx,
                        g_pad.pads[g_spProfileTabIdx].ry, Assets.sprUI[1]);
                batcher.drawSpriteNoScale(g_pad.pads[g_spLeaderboardTabIdx].rx,
                        g_pad.pads[g_spLeaderboardTabIdx].ry, Assets.sprUI[2]);

                batcher.endBatch();

                break;


            default:
                // move cur position ;
                g_fTabCursorX += (g_pad.pads[g_spProfileTabIdx].x - g_fTabCursorX)
                        * dt * 10;

                setColor(COLOR_MENU);

                batcher.drawSpriteNoScale(g_pad.pads[g_spProfileTabIdx].rx,
                        g_pad.pads[g_spProfileTabIdx].ry, Assets.sprUI[1]);
                batcher.endBatch();

                setColor(COLOR_BACKGROUND);

                batcher.drawSpriteNoScale(g_pad.pads[g_spLeaderboardTabIdx].rx,
                        g_pad.pads[g_spLeaderboardTabIdx].ry, Assets.sprUI[2]);
                batcher.drawSpriteNoScale(g_pad.pads[g_spSettingsTabIdx].rx,
                        g_pad.pads[g_spSettingsTabIdx].ry, Assets.sprUI[3]);
                batcher.endBatch();
                break;
        }

        setColor(COLOR_ORIGINAL);
    }

    /**
     * Nine-slice box around (x, y): sprBox[type] holds a 3 x 3 set read row by row (0 top-left, 4
     * centre, 8 bottom-right). Centre and edges are stretched by w - 20 and h - 20 and skipped
     * when that would be 0 or less. Corners are drawn unscaled at (x ± w, y ± h).
     */
    private void renderBox(int type, float x, float y, float w, float h) {
        if (w > 20 && h > 20)
            batcher.drawSprite(x, y, w - 20, h - 20, Assets.sprBox[type][4]);

        if (w > 20)
            batcher.drawSprite(x, y - h, w - 20, 1, Assets.sprBox[type][1]);
        if (h > 20)
            batcher.drawSprite(x - w, y, 1, h - 20, Assets.sprBox[type][3]);
        if (h > 20)
            batcher.drawSprite(x + w, y, 1, h - 20, Assets.sprBox[type][5]);
        if (w > 20)
            batcher.drawSprite(x, y + h, w - 20, 1, Assets.sprBox[type][7]);

        // corners
        batcher.drawSpriteNoScale(x - w, y - h, Assets.sprBox[type][0]);
        batcher.drawSpriteNoScale(x + w, y - h, Assets.sprBox[type][2]);
        batcher.drawSpriteNoScale(x - w, y + h, Assets.sprBox[type][6]);
        batcher.drawSpriteNoScale(x + w, y + h, Assets.sprBox[type][8]);
    }

    /**
     * Lower part of the same nine-slice: no top edge or top corners, with centre and sides shifted
     * up 10 and stretched by h - 10.
     */
    private void renderBoxBottom(int type, float x, float y, float w, float h) {
        if (w > 20 && h > 10)
            batcher.drawSprite(x, y - 10, w - 20, h - 10, Assets.sprBox[type][4]);

        if (h > 10)
            batcher.drawSprite(x - w, y - 10, 1, h - 10, Assets.sprBox[type][3]);
        if (h > 10)
            batcher.drawSprite(x + w, y - 10, 1, h - 10, Assets.sprBox[type][5]);
        if (w > 20)
            batcher.drawSprite(x, y + h, w - 20, 1, Assets.sprBox[type][7]);

        // corners
        batcher.drawSpriteNoScale(x - w, y + h, Assets.sprBox[type][6]);
        batcher.drawSpriteNoScale(x + w, y + h, Assets.sprBox[type][8]);
    }

    /**
     * Mirror of renderBoxBottom: top edge and top corners only, with centre and sides shifted down
     * 10.
     */
    private void renderBoxTop(int type, float x, float y, float w, float h) {
        if (w > 20 && h > 10)
            batcher.drawSprite(x, y + 10, w - 20, h - 10, Assets.sprBox[type][4]);

        if (w > 20)
            batcher.drawSprite(x, y - h, w - 20, 1, Assets.sprBox[type][1]);
        if (h > 10)
            batcher.drawSprite(x - w, y + 10, 1, h - 10, Assets.sprBox[type][3]);
        if (h > 10)
            batcher.drawSprite(x + w, y + 10, 1, h - 10, Assets.sprBox[type][5]);

        // corners
        batcher.drawSpriteNoScale(x - w, y - h, Assets.sprBox[type][0]);
        batcher.drawSpriteNoScale(x + w, y - h, Assets.sprBox[type][2]);

    }

    /**
     * Slide-in for the first 0.2 s: offset = 2 * g_fW * (1 - 5t)^2. At t = 0.1 this gives 0.5 *
     * g_fW, and it reaches 0 at 0.2 s; the sign comes from the mode order.
     */
    private void renderSettings() {
        float offset = 0;

        if (g_iGameMode == GAMEMODE_TAB_SETTINGS) {
            if (g_fModeTime < 0.2f) {
                offset = g_fW * 2 * (1 - g_fModeTime * 5) * (1 - g_fModeTime * 5) * (g_iGameMode > g_iLastGameMode ? 1 : -1);
            }
        }

        renderBackground();

        // Icons swap by saved state: music sprite 6 when disabled, else 5; sound sprite 8 when
        // disabled, else 7.
        batcher.beginBatch(Assets.texUI);

        // Music
        batcher.drawSprite(offset + g_pad.pads[g_spMusicIdx].rx, g_pad.pads[g_spMusicIdx].ry,
                1.2f, 1.2f,
                Assets.sprUI[GameActivity.mSaveGame.musicDisabled ? 6 : 5]);
        // Sound
        batcher.drawSprite(offset + g_pad.pads[g_spSoundIdx].rx, g_pad.pads[g_spSoundIdx].ry,
                1.2f, 1.2f,
                Assets.sprUI[GameActivity.mSaveGame.soundDisabled ? 8 : 7]);

        // reset button

        if (g_pad.pads[g_spResetIdx].isActive) {

            // The reset button is drawn only while processSettings keeps its pad active.
            renderBox(2, offset + g_pad.pads[g_spResetIdx].rx, g_pad.pads[g_spResetIdx].ry, 250, 52);


            batcher.drawSpriteNoScale(g_pad.pads[g_spResetIdx].rx + offset - 200, g_pad.pads[g_spResetIdx].ry, Assets.sprButtonBig[2]);


        }
        batcher.endBatch();

        // color
        setColor(COLOR_FONT1);

        batcher.beginBatch(Assets.texGame);
        Assets.font.drawCenter(batcher, "SETTINGS", offset, -225 - g_fCH * 225 / 640, 1.2f);
        batcher.endBatch();
        setColor(COLOR_ORIGINAL);

        // reset button
        if (g_pad.pads[g_spResetIdx].isActive) {
            // Amber text colour set directly, the same values as COLOR_POINT1.
            glGraphics.getGL().glColor4f(1, 194 / 255f, 54 / 255f, 1);

            glText.drawInWidth(g_pad.pads[g_spResetIdx].rx + offset + 50, g_pad.pads[g_spResetIdx].ry,
                    glGame.getString(R.string.RESET), ALIGN_CENTER, 45, 190);

            glGraphics.getGL().glColor4f(1, 1, 1, 1);
        }

        // credits
        float px = g_fW * 0.5f + 120;
        // Credits form two columns around the centre: labels left-aligned at -px and values
        // right-aligned at +px, rows 40 apart below the heading; px grows with g_fW.
        float py = 150 + g_fCH * 150 / 640;
        setColor(COLOR_FONT1);

        glText.draw(offset - px, py - 110, "CREDITS",
                ALIGN_LEFT, 45);

        glText.draw(offset - px, py - 50, "Executive Producer",
                ALIGN_LEFT, 32);

        glText.draw(offset - px, py - 10, "Programmer",
                ALIGN_LEFT, 32);

        glText.draw(offset - px, py + 30, "Graphic Artist",
                ALIGN_LEFT, 32);

        glText.draw(offset + px, py - 50, "Robin Hale",
                ALIGN_RIGHT, 32);

        glText.draw(offset + px, py - 10, "Robin Hale",
                ALIGN_RIGHT, 32);

        glText.draw(offset + px, py + 30, "Casey Moreau",
                ALIGN_RIGHT, 32);

        glText.drawInWidth(offset + px + 6, py + 110, "Copyright(c)2022 Acme Inc. All rights reserved.",
                ALIGN_RIGHT, 36, px - 50);


        setColor(COLOR_ORIGINAL);

        batcher.beginBatch(Assets.texLogo);
        batcher.drawRotated(offset - px - 8, py + 100, 0.4f, 0.4f, 1, 0,
                Assets.sprSmallSUD);
        batcher.endBatch();


        renderBottomTab();
    }

    /**
     * Rating step size by bracket: below 10000 gives 250, below 14000 gives 200, below 18000 gives
     * 150, else 100. Higher-rated players move in smaller steps, e.g. 12000 uses 200.
     */
    float fGetKFactor(int iRating) {
        if (iRating < 10000) {
            return 250;
        } else if (iRating < 14000) {
            return 200;
        } else if (iRating < 18000) {
            return 150;
        } else {
            return 100;
        }
    }

    /**
     * Overlay drawn over renderObject after an online match. A fade reaches 0.85 at about 0.57 s,
     * and from 0.6 s the result sprites, flags and names appear. The rolling rating shows between
     * 1 and 3 s and the buttons after 2 s. The opponent's half is drawn only while gameState is
     * neither None nor Disconnected.
     */
    private void renderMultiEnding() {

        // black screen
        float fBlack = g_fModeTime * 1.5f;
        if (fBlack > 0.85f)
            fBlack = 0.85f;

        batcher.beginBatch(Assets.texGame);
        glGraphics.getGL().glColor4f(fBlack, fBlack, fBlack, fBlack);
        batcher.drawSprite(0, 0, g_fSW, g_fSH, Assets.sprBlack);
        batcher.endBatch();

        // Set Color
        setColor(COLOR_ORIGINAL);

        // Only the fade is drawn during the first 0.6 s.
        if (g_fModeTime < 0.6f)
            return;

        // rating rolls toward the current value
        if (g_fModeTime > 1.2f)
            g_fRenderRating += (GameActivity.mSaveGame.rating() - g_fRenderRating) * dt * 3;

        // Exit is always drawn once visible; next only when processMultiEnding has activated it
        // for a rematch.
        if (g_fModeTime > 2.0f) {
            batcher.drawSpriteNoScale(g_pad.pads[g_spExitIdx].rx,
                    g_pad.pads[g_spExitIdx].ry, Assets.sprGameBig[2]);

            if (g_pad.pads[g_spNextIdx].isActive) {
                batcher.drawSpriteNoScale(g_pad.pads[g_spNextIdx].rx,
                        g_pad.pads[g_spNextIdx].ry, Assets.sprGameBig[3]);
            }
        }
        batcher.endBatch();

        // Set Color
        setColor(COLOR_POINT1);
        batcher.beginBatch(Assets.texGame);
        Assets.font.drawCenter(batcher, "VS", 0, -100, 1.0f);
        batcher.endBatch();
        setColor(COLOR_ORIGINAL);

        batcher.drawSpriteNoScale(-150, -160, Assets.sprResult[GameActivity.mSaveGame.iLastStats[9] - 1]);
        if (gameState != kGameStateNone && gameState != kGameStateDisconnected)
            batcher.drawSpriteNoScale(150, -160, Assets.sprResult[3 - GameActivity.mSaveGame.iLastStats[9]]);
        batcher.endBatch();

        if (g_fModeTime > 1.0f && g_fModeTime < 3.0f) {
            batcher.beginBatch(Assets.texGame);
            // Shown rating is the internal value divided by 10 and rounded: 12345 + 5 = 12350
            // becomes 1235.
            Assets.font.drawCenter(batcher, Integer.toString((int) (g_fRenderRating + 5) / 10), -150, 10f, 0.8f);
            batcher.endBatch();
        }

        // World
        batcher.beginBatch(Assets.world);
        batcher.drawSpriteNoScale(-150, -80, Assets.g_sprWorld[match.me.iCountry]);
        if (gameState != kGameStateNone && gameState != kGameStateDisconnected)
            batcher.drawSpriteNoScale(150, -80, Assets.g_sprWorld[match.opp.iCountry]);
        batcher.endBatch();

        glText.drawInWidth(-150, -40, GameActivity.mSaveGame.myName,
                ALIGN_CENTER, 24, 100);
        if (gameState != kGameStateNone && gameState != kGameStateDisconnected)
            glText.drawInWidth(150, -40, match.opp.cName, ALIGN_CENTER, 24, 100);

        // Status text blinks after the first second: it shows while the fractional part of the
        // mode time is under 0.7.
        if (g_fModeTime > 1.0f && g_fModeTime - (int) g_fModeTime < 0.7f) {
            switch (gameState) {
                case kGameStateDisconnected:
                    glText.drawInWidth(0, -310,
                            glGame.getString(R.string.DISCONNECTED),
                            ALIGN_CENTER, 32, 270);
                    break;
                case kGameStateRequestingForRematch:
                    glText.drawInWidth(0, -310,
                            glGame.getString(R.string.REQUESTED_FOR_REMATCH),
                            ALIGN_CENTER, 32, 270);
                    break;
                case kGameStateRematchOffered:
                    glText.drawInWidth(0, -310,
                            glGame.getString(R.string.REMATCH_OFFERED),
                            ALIGN_CENTER, 32, 270);
                    break;
            }
        }
        // Fireworks appear only after a win; processMultiEnding advances them under the same
        // condition.
        if (GameActivity.mSaveGame.iLastStats[9] == RESULT_WIN)
            renderEndingAnimation();
    }

    /**
     * Ages active effects by dt. Hint pops play the star sound once, on the frame their age
     * crosses 0.4 s, and end after 0.8 s; clue flashes end after 2.5 s. Other effect types in the
     * hint pool are aged but not switched off here.
     */
    private void updateEffects() {
        Effect curEffect;

        for (int i = 0; i < DEF_MAXEFFECT; i++) {
            curEffect = effects[i];
            if (curEffect.m_bOn) {
                curEffect.m_fAliveTime += dt;
                if (curEffect.iType == Effect.TYPE_HINT) {
                    if (curEffect.m_fAliveTime > 0.4f && curEffect.m_fAliveTime - dt <= 0.4f)
                        Assets.playSound(Assets.soundStar);

                    if (effects[i].m_fAliveTime > 0.8f)
                        effects[i].m_bOn = false;
                }
            }
        }

        for (int i = 0; i < PuzzleBoard.DEF_MAX_CLUE; i++) {
            curEffect = effectsClues[i];
            if (curEffect.m_bOn) {
                curEffect.m_fAliveTime += dt;
                if (curEffect.m_fAliveTime > 2.5f)
                    curEffect.m_bOn = false;
            }
        }
    }

    // renders for each game mode
    private void renderObject() {
        // Layout anchors, each scaled by (1 + g_fCH / 640). With g_fCH = 640: actY1 = -450 (top
        // info row), actY0 = -264 (clue box centre), tileY = 136 (middle grid row).
        float actY1 = -225 - 225 * g_fCH / 640;
        float actY0 = -132 - 132 * g_fCH / 640;
        float tileY = 68 + g_fCH * 68 / 640;

        // background
        batcher.beginBatch(Assets.texGame);
        batcher.drawSprite(0, 0, g_fSW, g_fSH, Assets.sprBackground);

        // board
        renderBox(0, 0, actY0, g_fW, 138);

        // Lower box around the deck, centred on the same fMinBoardY height that setPads uses for
        // the deck rows.
        renderBox(0, 0, 257 + g_fCH * 257 / 640, g_fW, 115);

        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 3; i++) {
                // tiles.
                batcher.drawSpriteNoScale(172 * (i - 1), 172 * (j - 1)
                        + tileY, Assets.sprTileWhite);
                // The player's answer sheet; a cell with a negative colour or shape is empty and
                // shows only its white base.
                Tile curTile = match.board.ansSheet.tiles[i][j];
                int iColor = curTile.iColor;
                int iShape = curTile.iShape;

                if (iColor >= 0 && iShape >= 0)
                    batcher.drawSprite(172 * (i - 1), 172 * (j - 1) + tileY,
                            1.125f, 1.125f, Assets.sprTile[iColor][iShape]);
            }
        }

        // effect tile
        for (int iEffect = 0; iEffect < DEF_MAXEFFECT; iEffect++) {
            Effect curEffect = effects[iEffect];
            // Pools exist only after initApp, hence the null check alongside the on flag.
            if (curEffect == null || !curEffect.m_bOn)
                continue;

            int iEffectiX = curEffect.m_iX;
            int iEffectiY = curEffect.m_iY;
            Tile curTile = match.board.ansSheet.tiles[iEffectiX][iEffectiY];
            int iColor = curTile.iColor;
            int iShape = curTile.iShape;

            if (iColor < 0 || iShape < 0)
                continue;

            // Hint pop scale falls from 1.125 + 4 * 0.64 = 3.685 at age 0 to the normal 1.125 at
            // 0.8 s, when updateEffects stops it.
            batcher.drawSprite(
                    172 * (iEffectiX - 1),
                    172 * (iEffectiY - 1) + tileY,
                    1.125f + 4f * (0.8f - curEffect.m_fAliveTime) * (0.8f - curEffect.m_fAliveTime),
                    1.125f + 4f * (0.8f - curEffect.m_fAliveTime) * (0.8f - curEffect.m_fAliveTime),
                    Assets.sprTile[iColor][iShape]);
        }

        // Clues are drawn only once the board reports a single solution; until then offline play
        // shows READY! in their place.
        if (match.board.g_bHasOnlyOneSolution) {
            for (int iClue = 0; iClue < match.board.iClueNo; iClue++) {
                Clue curClue = match.board.clues[iClue];

                // render clue
                if (curClue.bHasClue) {
                    float xx, yy, cs;
                    cs = 0.38f;
                    // Clue layout by count: 3 or 4 in one row, 5-6 as two rows of three, 7-8 two
                    // rows of four, 9-10 two rows of five, rows 140 apart around actY0. For 7
                    // clues, clue 5 is column 1, so xx = 0.5 * g_fW * (1 - 1.5) = -0.25 * g_fW,
                    // and row 1 gives yy = actY0 + 70.
                    switch (match.board.iClueNo) {
                        case 3:
                            cs = 0.6f;
                            xx = g_fW * 0.65f * (iClue - 1);
                            yy = actY0;
                            break;
                        case 4:
                            cs = 0.48f;
                            xx = g_fW * 0.5f * (iClue - 1.5f);
                            yy = actY0;
                            break;
                        case 5:
                        case 6:
                            cs = 0.38f;
                            xx = g_fW * 0.65f * (iClue % 3 - 1);
                            yy = (iClue / 3) * 140 - 70 + actY0;
                            break;
                        case 7:
                        case 8:
                            cs = 0.38f;
                            xx = g_fW * 0.5f * (iClue % 4 - 1.5f);
                            yy = (iClue / 4) * 140 - 70 + actY0;
                            break;
                        case 9:
                        case 10:
                            cs = 0.38f;
                            xx = g_fW * 0.4f * (iClue % 5 - 2);
                            yy = (iClue / 5) * 140 - 70 + actY0;
                            break;
                        default:
                            cs = 0.6f;
                            xx = g_fW * (iClue - 0.5f);
                            yy = actY0;
                            break;
                    }

                    // negative clue marker
                    if (curClue.bNegative)
                        batcher.drawSprite(xx, yy, 4.5f * cs, 4.5f * cs,
                                Assets.sprNegative);

                    // Mismatch flash blinks three times a second, visible for the first 70% of
                    // each third.
                    if (effectsClues[iClue].m_bOn && ((effectsClues[iClue].m_fAliveTime * 3) - (int) (effectsClues[iClue].m_fAliveTime * 3) < 0.7f))
                        batcher.drawSprite(xx, yy, 3.5f * cs, 3.5f * cs,
                                Assets.sprTile[0][3]);

                    // Clue cells are 94 * cs apart; each unit that szx or szy falls short of 2
                    // shifts the clue grid by half a cell.
                    xx += (2 - curClue.szx) * cs * 47;
                    yy += (2 - curClue.szy) * cs * 47;

                    for (int j = 0; j < 3; j++) {
                        for (int i = 0; i < 3; i++) {
                            Tile curTile = match.board.clues[iClue].tiles[i][j];
                            if (curTile.bHasClue) {
                                int iColor = curTile.iColor;
                                int iShape = curTile.iShape;
                                // Shapes below 3 get the sprTile[3][3] backing drawn first; higher
                                // shapes are drawn alone.
                                if (iShape < 3) {
                                    batcher.drawSprite(xx + (i - 1) * cs * 94,
                                            yy + (j - 1) * cs * 94, cs, cs,
                                            Assets.sprTile[3][3]);
                                    batcher.drawSprite(xx + (i - 1) * cs * 94,
                                            yy + (j - 1) * cs * 94, cs, cs,
                                            Assets.sprTile[iColor][iShape]);
                                } else {
                                    batcher.drawSprite(xx + (i - 1) * cs * 94,
                                            yy + (j - 1) * cs * 94, cs, cs,
                                            Assets.sprTile[iColor][iShape]);
                                }
                            }
                        }
                    }

                    // 동그라미 그리자.
                    if (g_iGameMode == GAMEMODE_OFFLINE) {
                        // Tutorial markers only on the first two stages of difficulty 0, after 3 s
                        // of play, blinking with a 75% duty.
                        if (match.g_fPlayingTime > 3
                                && match.boardOffline.g_iDifficulty == 0) {

                            if (match.boardOffline.g_iStageNo < 2
                                    && (match.g_fPlayingTime
                                    - (int) (match.g_fPlayingTime)) < 0.75f) {
                                if (match.boardOffline.g_iStageNo == 0) {
                                    if (iClue == 1 || iClue == 3 || iClue == 5) {
                                        batcher.drawSprite(xx + cs * -1 * 94,
                                                yy + cs * -1 * 94, cs, cs,
                                                Assets.sprTutorial);
                                    }
                                }
                                if (match.boardOffline.g_iStageNo == 1) {
                                    if (iClue == 4) {
                                        batcher.drawSprite(xx + cs * 0 * 94,
                                                yy + cs * -1 * 94, cs, cs,
                                                Assets.sprTutorial);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // ready
            if (g_iGameMode == GAMEMODE_OFFLINE)
                Assets.font.drawCenter(batcher, "READY!", 0, actY0, 1.6f);
        }

        // draw deck
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 3; i++) {
                if (match.board.bDeck[j * 3 + i]) {
                    float branim = 1;
                    // Deal-in during the first 1.5 s: slot k starts 0.03 * k s later and grows 4
                    // per second. Values between 1.05 and 1.1 are reflected (1.08 becomes 1.02)
                    // for a small bounce before snapping to 1, and slots still at 0 or below are
                    // not drawn.
                    if ((g_iGameMode == GAMEMODE_OFFLINE || g_iGameMode == GAMEMODE_ONLINE)
                            && g_fModeTime < 1.5f) {
                        branim = g_fModeTime * 4 - (j * 3 + i) * 0.12f;

                        if (branim > 1.1f)
                            branim = 1;
                        else if (branim > 1.05f)
                            branim = 2.1f - branim;
                    }
                    if (branim > 0)
                        batcher.drawSprite(fDeckX[j * 3 + i],
                                fDeckY[j * 3 + i], branim, branim,
                                Assets.sprTile[i][j]);
                }
            }
        }

        batcher.drawSpriteNoScale(g_pad.pads[g_spUndoIdx].rx, g_pad.pads[g_spUndoIdx].ry, Assets.sprGame[3]);

        batcher.drawSpriteNoScale(g_pad.pads[g_spBackIdx].rx, g_pad.pads[g_spBackIdx].ry, Assets.sprGame[2]);

        // draw hold
        if (match.board.iHold >= 0 && match.board.iHold < 9) {
            // The held tile follows the finger at 1.5 scale, 40 above the touch point, using the
            // same colour/shape split as the deck.
            batcher.drawSprite(g_pad.pads[g_spTileIdx].cx + g_pad.pads[g_spTileIdx].x, g_pad.pads[g_spTileIdx].y + g_pad.pads[g_spTileIdx].cy - 40,
                    1.5f, 1.5f, Assets.sprTile[match.board.iHold % 3][match.board.iHold / 3]);
        }
        batcher.endBatch();

        // score

        if (g_iGameMode == GAMEMODE_OFFLINE || g_iGameMode == GAMEMODE_SUCCESS) {
            setColor(COLOR_FONT1);
            strBuffer.setLength(0);
            // Difficulty label by chapter (0 EASY to 3 MASTER) followed by the one-based stage
            // number.
            switch (infoSelStage.iChapter) {
                case 1:
                    strBuffer.append("NORMAL ");
                    break;
                case 2:
                    strBuffer.append("HARD ");
                    break;
                case 3:
                    strBuffer.append("MASTER ");
                    break;
                default:
                    strBuffer.append("EASY ");
            }
            strBuffer.append(match.boardOffline.g_iStageNo + 1);
            Assets.font.drawCenter(batcher, strBuffer.toString(), 0, actY1 - 18, 0.8f);

            batcher.endBatch();

            setColor(COLOR_POINT1);
            // Elapsed time is split into minutes right-aligned and seconds left-aligned at x -4,
            // so the colon sits there; 65 s shows "1:" and "05".
            int playingTime = (int) match.g_fPlayingTime;
            strBuffer.setLength(0);
            strBuffer.append(playingTime / 60);
            strBuffer.append(":");
            Assets.font.drawRight(batcher, strBuffer.toString(), -4, actY1 + 19, 0.7f);

            strBuffer.setLength(0);
            int sec = playingTime % 60;
            if (sec < 10)
                strBuffer.append(0);
            strBuffer.append(sec);
            Assets.font.drawLeft(batcher, strBuffer.toString(), -4, actY1 + 19, 0.7f);

            batcher.endBatch();
            setColor(COLOR_ORIGINAL);

            // The hint icon also shows when an ad is loaded, even before processOffline has
            // activated the pad.
            if (g_pad.pads[g_spHintIdx].isActive || GameActivity.rewardedAd != null)
                batcher.drawSpriteNoScale(g_pad.pads[g_spHintIdx].rx,
                        g_pad.pads[g_spHintIdx].ry, Assets.sprGame[1]);
        }

        if (g_iGameMode == GAMEMODE_ONLINE || g_iGameMode == GAMEMODE_MULTIENDING) {
            for (int i = 0; i < 3; i++) {
                // Three score pips per side: pip i shows sprNumber[0] once that player's score
                // exceeds i, otherwise its number sprite i + 1.
                batcher.drawSpriteNoScale(i * 64 - 208, actY1, match.me.iScore > i ? Assets.sprNumber[0] : Assets.sprNumber[i + 1]);
                if (gameState != kGameStateNone && gameState != kGameStateDisconnected)
                    batcher.drawSpriteNoScale(80 + i * 64, actY1, match.opp.iScore > i ? Assets.sprNumber[0] : Assets.sprNumber[i + 1]);
            }
            batcher.endBatch();
            setColor(COLOR_FONT1);

            // Online play shows remaining time rather than elapsed, clamped so it never goes below
            // 0:00.
            int playingTime = (int) (Match.DEF_MAX_TIME - match.g_fPlayingTime);

            if (playingTime < 0)
                playingTime = 0;

            strBuffer.setLength(0);
            strBuffer.append(playingTime / 60);
            strBuffer.append(":");

            Assets.font.drawRight(batcher, strBuffer.toString(), -4, actY1, 0.7f);


            strBuffer.setLength(0);
            int sec = playingTime % 60;
            if (sec < 10)
                strBuffer.append(0);
            strBuffer.append(sec);

            Assets.font.drawLeft(batcher, strBuffer.toString(), -4, actY1, 0.7f);
            batcher.endBatch();


            setColor(COLOR_POINT1);

            batcher.beginBatch(Assets.texGame);
            Assets.font.drawCenter(batcher, "VS", 0, actY1 - 64, 0.8f);
            batcher.endBatch();

            setColor(COLOR_ORIGINAL);

        }

        batcher.endBatch();

        // Flags and names sit either side of the VS text; the opponent's only while there is an
        // opponent state to show.
        if (g_iGameMode == GAMEMODE_ONLINE || g_iGameMode == GAMEMODE_MULTIENDING) {
            batcher.beginBatch(Assets.world);
            batcher.drawSpriteNoScale(-78, actY1 - 64, Assets.g_sprWorld[match.me.iCountry]);
            if (gameState != kGameStateNone && gameState != kGameStateDisconnected)
                batcher.drawSpriteNoScale(78, actY1 - 64, Assets.g_sprWorld[match.opp.iCountry]);
            batcher.endBatch();
            setColor(COLOR_FONT1);
            glText.drawInWidth(-112, actY1 - 64, GameActivity.mSaveGame.myName,
                    ALIGN_RIGHT, 30, g_fW * 0.5f - 50);
            if (gameState != kGameStateNone && gameState != kGameStateDisconnected)
                glText.drawInWidth(112, actY1 - 64, match.opp.cName,
                        ALIGN_LEFT, 30, g_fW * 0.5f - 50);
            setColor(COLOR_ORIGINAL);
        }
    }

    /**
     * Hourglass timeline: nothing before 0.5 s. Until 5.5 s the screen dims 0.75 per second up to
     * 0.8 while the centred icon grows 0.5 per second up to full size, with WAITING shown from 1.5
     * s. From 5.5 to 6 s the icon slides to the cancel pad and shrinks to 0.5 while the dim fades
     * (12 - 2t, zero at 6 s). It then stays parked, spinning 180 degrees per second throughout.
     */
    private void renderSandWatch() {
        if (g_fSandWatchTime < 0.5f)
            return;

        // fR: icon scale, fB: dim alpha
        float fX = 0, fY = 0, fB = 0, fR = 0;

        batcher.beginBatch(Assets.texUI);
        if (g_fSandWatchTime < 5.5f) {
            fR = (g_fSandWatchTime - 0.5f) * 0.5f;

            if (fR > 1) fR = 1;

            fB = (g_fSandWatchTime - 0.5f) * 0.75f;
            if (fB > 0.8f)
                fB = 0.8f;

            glGraphics.getGL().glColor4f(1, 1, 1, fB);
            batcher.drawSprite(0, 0, g_fCW + 1, g_fCH + 1, Assets.sprBlack);
            batcher.endBatch();

            glGraphics.getGL().glColor4f(1, 1, 1, 1);

        } else if (g_fSandWatchTime < 6) {

            fX = g_pad.pads[g_spCancelSearchIdx].x * (g_fSandWatchTime - 5.5f) * 2;
            fY = g_pad.pads[g_spCancelSearchIdx].y * (g_fSandWatchTime - 5.5f) * 2;

            fR = 1 - (g_fSandWatchTime - 5.5f);

            fB = 12 - g_fSandWatchTime * 2;
            if (fB > 0.8f)
                fB = 0.8f;

            glGraphics.getGL().glColor4f(1, 1, 1, fB);
            batcher.drawSprite(0, 0, g_fCW + 1, g_fCH + 1, Assets.sprBlack);
            batcher.endBatch();

            glGraphics.getGL().glColor4f(1, 1, 1, 1);
        } else {
            fX = g_pad.pads[g_spCancelSearchIdx].x;
            fY = g_pad.pads[g_spCancelSearchIdx].y;
            fR = 0.5f;
        }

        batcher.drawRotated(fX, fY, fR, fR, 0, 180 * g_fSandWatchTime,
                Assets.sprUI[9]);

        // The close mark appears only once the icon is parked and the cancel pad is active.
        if (g_fSandWatchTime > 6 && g_pad.pads[g_spCancelSearchIdx].isActive)
            batcher.drawSprite(fX + 20, fY - 20, 0.3f, 0.3f, Assets.sprButtonClose);

        // sand watch
        batcher.endBatch();

        Resources res = glGame.getResources();

        // end waiting
        if (g_fSandWatchTime > 1.5f && g_fSandWatchTime < 5.5f) {
            glText.drawInWidth(0, 110, res.getString(R.string.WAITING),
                    ALIGN_CENTER, 48, g_fCW);
        }
    }

    /**
     * Two independent firework sets each fire up to four bursts; gravity, gravity factor and delay
     * come from the case for the set's burst count. A burst re-arms all 200 particles with a
     * random sprite 0 to 4 once the set's timer passes the delay. Particles move only after 0.5 s
     * of mode time.
     */
    private void processEndingAnimation() {
        // values are kept from the previous burst once the count runs past the table
        float gravityX = 0, gravityY = 0, fDelay = 1, gravityFactor = 1;
        for (int iEffect = 0; iEffect < 2; iEffect++) {
            if (iEffect == 0) {
                switch (g_iEndingEffectCount[0]) {
                    case 0: {
                        gravityX = -200.0f;
                        gravityY = -100.0f;
                        gravityFactor = 0.4f;
                        fDelay = 1.0f;
                    }
                    break;
                    case 1: {
                        gravityX = 200.0f;
                        gravityY = 100.0f;
                        gravityFactor = 0.2f;
                        fDelay = 1.5f;
                    }
                    break;
                    case 2: {
                        gravityX = 200.0f;
                        gravityY = -100.0f;
                        gravityFactor = 0.4f;
                        fDelay = 1.0f;
                    }
                    break;
                    case 3: {
                        gravityX = -200.0f;
                        gravityY = 100.0f;
                        gravityFactor = 0.2f;
                        fDelay = 0.8f;
                    }
                    break;
                    default:
                        break;

                }

                if (g_iEndingEffectCount[0] < PARTICLE_EFFECT_MAX) {

                    g_fEndingEffectDelay[0] += dt;
                    if (g_fEndingEffectDelay[0] > fDelay) {
                        g_fEndingEffectDelay[0] = 0;
                        for (int iParticle = 0; iParticle < PARTICLE_MAX; iParticle++) {
                            clearEffect[0][iParticle].BoomEffect(gravityX, gravityY, true, (short) rand.nextInt(5), iParticle, gravityFactor, particleAngleBuf[iParticle]);
                        }
                        g_iEndingEffectCount[0] += 1;
                        Assets.playSound(Assets.soundExplosion);
                    }
                }
                if (g_iEndingEffectCount[0] < PARTICLE_EFFECT_MAX + 1) {
                    if (g_fModeTime > 0.5f) {
                        for (int iParticle = 0; iParticle < PARTICLE_MAX; iParticle++) {
                            if (clearEffect[0][iParticle].isActivate)
                                clearEffect[0][iParticle].PositionCalculation(dt);
                        }
                    }
                }
            } else {
                switch (g_iEndingEffectCount[1]) {
                    case 0: {
                        gravityX = 200.0f;
                        gravityY = 100.0f;
                        gravityFactor = 0.2f;
                        fDelay = 1.2f;
                    }
                    break;
                    case 1: {
                        gravityX = -200.0f;
                        gravityY = -100.0f;
                        gravityFactor = 0.4f;
                        fDelay = 1.8f;
                    }
                    break;
                    case 2: {
                        gravityX = -200.0f;
                        gravityY = 100.0f;
                        gravityFactor = 0.2f;
                        fDelay = 0.6f;
                    }
                    break;
                    case 3: {
                        gravityX = 200.0f;
                        gravityY = -100.0f;
                        gravityFactor = 0.4f;
                        fDelay = 1.2f;
                    }
                    break;
                    default:
                        break;

                }

                if (g_iEndingEffectCount[1] < PARTICLE_EFFECT_MAX) {
                    g_fEndingEffectDelay[1] += dt;
                    if (g_fEndingEffectDelay[1] > fDelay) {
                        g_fEndingEffectDelay[1] = 0;
                        for (int iParticle = 0; iParticle < PARTICLE_MAX; iParticle++) {
                            clearEffect[1][iParticle].BoomEffect(gravityX, gravityY, true, (short) rand.nextInt(5), iParticle, gravityFactor, particleAngleBuf[iParticle]);
                        }
                        g_iEndingEffectCount[1] += 1;
                        Assets.playSound(Assets.soundExplosion);
                    }
                }
                if (g_iEndingEffectCount[1] < PARTICLE_EFFECT_MAX + 1) {
                    if (g_fModeTime > 0.5f) {
                        for (int iParticle = 0; iParticle < PARTICLE_MAX; iParticle++) {
                            if (clearEffect[1][iParticle].isActivate)
                                clearEffect[1][iParticle].PositionCalculation(dt);
                        }
                    }
                }
            }
        }

        // restart the fireworks every 7 seconds
        if (g_fModeTime < 100) {
            // time is the last multiple of 7 at or below g_fModeTime; the reset fires on the frame
            // that crosses it. With 7.01 and dt 0.02, time is 7 and 6.99 < 7. update adds dt
            // first, so 0 is never crossed; the first reset is at 7 s and none happen after 100 s.
            final float time = (int) g_fModeTime / 7 * 7;
            if (g_fModeTime >= time && g_fModeTime - dt < time) {
                for (int n = 0; n < 2; n++) {
                    for (int iParticle = 0; iParticle < PARTICLE_MAX; iParticle++)
                        clearEffect[n][iParticle].Init();
                }
                g_iEndingEffectCount[0] = 0;
                g_iEndingEffectCount[1] = 0;
                g_fEndingEffectDelay[0] = 0;
                g_fEndingEffectDelay[1] = 0;
            }

        }
    }

    /**
     * Draws each set's active particles once the mode is past 0.5 s, skipping sprite indices
     * outside 0 to 4.
     */
    private void renderEndingAnimation() {
        for (int j = 0; j < 2; j++) {
            if (g_iEndingEffectCount[j] < 5 && g_fModeTime > 0.5f) {
                batcher.beginBatch(Assets.texGame);
                for (int iParticle = 0; iParticle < PARTICLE_MAX; iParticle++) {
                    if (clearEffect[j][iParticle].isActivate) {
                        if (clearEffect[j][iParticle].renderindex < 0)
                            continue;

                        if (clearEffect[j][iParticle].renderindex > 4)
                            continue;

                        batcher.drawSprite(clearEffect[j][iParticle].position.x, clearEffect[j][iParticle].position.y, clearEffect[j][iParticle].fScale, clearEffect[j][iParticle].fScale, Assets.g_sprParticles[clearEffect[j][iParticle].renderindex]);

                    }
                }
                batcher.endBatch();
            }
        }
    }

    /**
     * Sets the GL current colour from a palette index; unknown indices fall back to opaque white
     * like COLOR_ORIGINAL.
     */
    private void setColor(int index) {
        float x, y, z, w;

        x = y = z = w = 0;

        switch (index) {
            case COLOR_ORIGINAL:
            default:
                x = y = z = w = 1;
                break;
            case COLOR_BACKGROUND:
                x = 77 / 255f;
                y = 165 / 255f;
                z = 149 / 255f;
                w = 1;
                break;
            case COLOR_MENU:
                x = y = z = 245 / 255f;
                w = 1;
                break;
            case COLOR_FONT1:
                x = y = z = 245 / 255f;
                w = 1;
                break;
            case COLOR_FONT2:
                x = 75 / 255f;
                y = 137 / 255f;
                z = 126 / 255f;
                w = 1;
                break;
            case COLOR_FONT3:
                x = y = z = 245 / 255f;
                w = 1;
                break;
            case COLOR_FONT4:
                x = 99 / 255f;
                y = 202 / 255f;
                z = 184 / 255f;
                w = 1;
                break;
            case COLOR_POINT1:
                x = 255 / 255f;
                y = 194 / 255f;
                z = 54 / 255f;
                w = 1;
                break;
        }

        // set color
        glGraphics.getGL().glColor4f(x, y, z, w);
    }


    /**
     * Yes raises the finish request; No returns to the profile tab.
     */
    private void processExit() {
        if (g_pad.getClicked(g_spExitYesIdx)) {
            g_bWantToFinish = true;
        } else if (g_pad.getClicked(g_spExitNoIdx)) {
            changeGameMode(GAMEMODE_TAB_PROFILE);
        }
    }

    /**
     * Exit dialog over the profile screen. The dim rises 5 per second from mode start, since
     * g_fModeTime begins at 1, and caps at 0.9 after 0.18 s. Buttons and the question appear after
     * 0.25 s.
     */
    private void renderExit() {
        renderTabProfile();

        final GL10 gl = glGraphics.getGL();

        float fTime = g_fModeTime - 1;
        float fBlack = 5 * fTime;
        if (fBlack > 0.9f)
            fBlack = 0.9f;

        batcher.beginBatch(Assets.texUI);
        gl.glColor4f(fBlack, fBlack, fBlack, fBlack);
        batcher.drawSprite(0, 0, g_fSW, g_fSH, Assets.sprBlack);
        batcher.endBatch();

        if (fTime > 0.25f) {
            ScreenPad yesPad = g_pad.pads[g_spExitYesIdx];
            ScreenPad noPad = g_pad.pads[g_spExitNoIdx];

            // pressed buttons are shifted a little
            float yesShift = yesPad.isOn ? 3 : 0;
            float noShift = noPad.isOn ? 3 : 0;

            batcher.drawSprite(yesPad.x + yesShift, yesPad.y + yesShift, 1.5f, 1.5f, Assets.sprButton[2]);
            batcher.drawSprite(noPad.x + noShift, noPad.y + noShift, 1.5f, 1.5f, Assets.sprButton[2]);
            batcher.endBatch();

            // exit confirmation message
            glText.draw(0, -44, glGame.getString(R.string.do_you_want_to_exit), ALIGN_CENTER, 48);

            batcher.beginBatch(Assets.texGame);
            Assets.font.drawCenter(batcher, "Yes", yesPad.x + yesShift, yesPad.y + yesShift, 1.0f);
            Assets.font.drawCenter(batcher, "No", noPad.x + noShift, noPad.y + noShift, 1.0f);
            batcher.endBatch();
        }

        gl.glColor4f(1, 1, 1, 1);
    }

    /**
     * Lays out deck slots and every pad from the current virtual size, and is re-run after surface
     * changes. Offsets written as A + g_fCH * A / 640 scale A by (1 + g_fCH / 640), e.g. -225
     * becomes -450 at g_fCH = 640.
     */
    private void setPads() {
        if (g_pad == null)
            return;

        float fMinBoardY = 257 + g_fCH * 257 / 640;

        // Deck: slots 0, 1, 5, 6, 7 sit 50 above fMinBoardY at x = -0.8, -0.4, 0, 0.4, 0.8 times
        // g_fW. Slots 2, 3, 4, 8 sit 50 below it at -0.6, -0.2, 0.2, 0.6 times g_fW, giving a
        // staggered pattern.
        fDeckX[0] = -g_fW * 0.8f;
        fDeckY[0] = fMinBoardY - 50;

        fDeckX[1] = -g_fW * 0.4f;
        fDeckY[1] = fMinBoardY - 50;

        fDeckX[2] = -g_fW * 0.6f;
        fDeckY[2] = fMinBoardY + 50;

        fDeckX[3] = -g_fW * 0.2f;
        fDeckY[3] = fMinBoardY + 50;

        fDeckX[4] = +g_fW * 0.2f;
        fDeckY[4] = fMinBoardY + 50;

        fDeckX[5] = 0;
        fDeckY[5] = fMinBoardY - 50;

        fDeckX[6] = g_fW * 0.4f;
        fDeckY[6] = fMinBoardY - 50;

        fDeckX[7] = g_fW * 0.8f;
        fDeckY[7] = fMinBoardY - 50;

        fDeckX[8] = g_fW * 0.6f;
        fDeckY[8] = fMinBoardY + 50;

        // The tile pad is one large area covering grid and deck, so gameFrameMove decides the
        // target purely from position.
        g_pad.set(g_spTileIdx, 0, 240, 360, 620);
        g_pad.set(g_spBackIdx, -g_fW + 36, -225 - g_fCH * 225 / 640, 70, 70);
        g_pad.set(g_spHintIdx, g_fW * 0.9f - 90, -225 - g_fCH * 225 / 640, 45, 60);
        g_pad.set(g_spUndoIdx, g_fW - 36, -225 - g_fCH * 225 / 640, 45, 60);

        g_pad.set(g_spExitIdx, -150, 240, 80, 80);
        g_pad.set(g_spNextIdx, 150, 240, 80, 80);


        g_pad.set(g_spOfflineIdx, 0, 0, 320, 80);
        g_pad.set(g_spOnlineIdx, 0, 90 + g_fCH * 90 / 640, 320, 80);

        g_pad.set(g_spChapterLeftIdx, -170, -225 - g_fCH * 225 / 640, 90, 90);
        g_pad.set(g_spChapterRightIdx, 170, -225 - g_fCH * 225 / 640, 90, 90);
        g_pad.set(g_spProfileTabIdx, -g_fW * 0.65f, 290 + g_fCH * 290 / 640, 90, 90);
        g_pad.set(g_spLeaderboardTabIdx, 0, 290 + g_fCH * 290 / 640, 90, 90);
        g_pad.set(g_spSettingsTabIdx, g_fW * 0.65f, 290 + g_fCH * 290 / 640, 90, 90);

        g_pad.set(g_spNameIdx, 0, -140 - g_fCH * 140 / 640 - 60 * 2, 200, 60);
        g_pad.set(g_spChannelIdx, -120, 180 + g_fCH * 180 / 640, 60, 60);
        g_pad.set(g_spAchievementIdx, 120, 180 + g_fCH * 180 / 640, 60, 60);
        g_pad.set(g_spScrollIdx, 0, 10 + g_fCH * 10 / 640, 360, 200 + g_fCH * 200 / 640);
        g_pad.set(g_spCancelSearchIdx, 320, -225 - g_fCH * 225 / 640, 40, 50);
        // settings
        g_pad.set(g_spMusicIdx, -140, -150 - g_fCH * 150 / 640, 80, 80);
        g_pad.set(g_spSoundIdx, 140, -150 - g_fCH * 150 / 640, 80, 80);

        // reset button
        g_pad.set(g_spResetIdx, 0, -20 - g_fCH * 20 / 640, 250, 40);

        g_pad.set(g_spExitYesIdx, -160, 180, 110, 60);
        g_pad.set(g_spExitNoIdx, 160, 180, 110, 60);
    }

    /**
     * Frames 1 and 2 only render the loading screen, and frame 3 loads assets. The next frame runs
     * initApp, which leaves loading mode, so this method is not reached again.
     */
    private void processLoading() {
        if (g_iFrameCount == 3)
            Assets.load(glGame);
        else if (g_iFrameCount > 3) {
            initApp();
            glText.refresh(true);
            g_iLoadingState = 100;
        }
    }

    // renderings
    private void renderLoading() {
        batcher.beginBatch(Assets.texLogo);
        batcher.drawSprite(0, 0, g_fCW + 1, g_fCH + 1, Assets.sprLoadingWhite);
        batcher.drawSprite(0, 0, 1.2f, 1.2f, Assets.sprSUD);
        batcher.drawSprite(237 - g_fCW, g_fCH - 58, 1.6f, 1.6f, Assets.sprAppIcons[0]);
        batcher.drawSprite(58 - g_fCW, g_fCH - 58, 1.2f, 1.2f,
                Assets.sprAppIcons[g_iCurApps + 1]);
        batcher.endBatch();
        glGraphics.getGL().glColor4f(0, 0, 0, 1);

        glText.draw(109 - g_fCW, g_fCH - 83, "Acme Games", ALIGN_LEFT, 28);

        glText.draw(109 - g_fCW, g_fCH - 38, g_strCurApps,
                ALIGN_LEFT, 35);

        glGraphics.getGL().glColor4f(1, 1, 1, 1);
    }

    /**
     * Offline play per frame: ages effects, manages the ad-backed hint pad, then runs board input.
     * A solved board goes straight to onCompleteLevel and skips the back-pad check for that frame.
     */
    void processOffline() {
        updateEffects();


        if (!g_pad.pads[g_spHintIdx].isActive && GameActivity.rewardedAd != null)
            g_pad.activatePad(g_spHintIdx);

        // Clicking hint hides the pad and asks for the video; the hint itself is applied only once
        // g_bVideoWatched is raised.
        if (g_pad.getClicked(g_spHintIdx)) {
            g_bShowVideo = true;
            g_pad.hidePad(g_spHintIdx);
        }

        int iFrameMove = gameFrameMove();
        if (iFrameMove == 1) {
            onCompleteLevel();
        } else {
            if (g_bVideoWatched) {
                g_bVideoWatched = false;
                showHint();
            }

            if (g_pad.getClicked(g_spBackIdx))
                g_bWantToMainMenu = true;
        }

    }

    /**
     * Online round logic, checked in order: optional AI opponent, player scoring, time limit,
     * back-out. Each ending calls onMultiFinished and returns.
     */
    void processOnline() {

        updateEffects();
        if (g_bAIOnlineMode && match.g_fPlayingTime > 5) {
            // Rubber band: an AI two or more ahead runs at 0.25x, one ahead 0.5x, one behind 2x,
            // two or more behind 3x. AI 0 against player 1 runs at 2x, so a 90 s delay is met
            // after 45 s.
            float fAISpeed = 1;
            if (match.opp.iScore > match.me.iScore + 1)
                fAISpeed = 0.25f;
            else if (match.opp.iScore > match.me.iScore)
                fAISpeed = 0.5f;
            else if (match.opp.iScore < match.me.iScore - 1)
                fAISpeed = 3f;
            else if (match.opp.iScore < match.me.iScore)
                fAISpeed = 2;

            g_fAItime += dt * fAISpeed;

            // The delay for the AI's next point is chosen by its current score, 0 to 2, before the
            // increment.
            if (g_fAItime > iAIDelays[match.opp.iScore]) {
                g_fAItime = 0;
                match.opp.iScore++;
                Assets.playSound(Assets.soundAttack);

                if (match.opp.iScore > 2) {
                    match.opp.iScore = 3;

                    gameState = kGameStateRoundEnded;

                    onMultiFinished(GAMEOVER_LOSE);
                    return;
                }
            }
        }

        int iFrameMove = gameFrameMove();
        if (iFrameMove == 1) {
            // add score
            match.me.iScore++;

            if (match.me.iScore >= 3) {
                g_iInfoToSend = 1;// win
                onMultiFinished(GAMEOVER_WIN);
                return;
            } else {
                // Each point moves the player to the next prepared board, boardsOnline[score].
                match.board = match.boardsOnline[match.me.iScore];
                Assets.playSound(Assets.soundBonus);
            }
            g_iInfoToSend = 4;
        }

        if (match.g_fPlayingTime > Match.DEF_MAX_TIME) {
            gameState = kGameStateRoundEnded;

            onMultiFinished(GAMEOVER_TIMEOVER);
            return;
        }

        if (g_pad.getClicked(g_spBackIdx)) {
            g_iInfoToSend = 2;
            onMultiFinished(GAMEOVER_LOSE);
        }
    }

    /**
     * Stage grid input: five stages per 128-unit row, scroll limited to 0..iLastStage / 5 * 128 +
     * 8. A release that moved under 15 units on both axes over an unlocked stage starts that
     * stage.
     */
    private void processSelStage() {
        int iLastStage = GameActivity.mSaveGame.iLevel[infoSelStage.iChapter];
        int iMaxScroll = iLastStage / 5 * 128 + 8;

        // Fling decays by 4% per frame and stops once its magnitude is 0.2 or less.
        if (infoSelStage.fling > 0.2f || infoSelStage.fling < -0.2f)
            infoSelStage.fling *= 0.96f;
        else
            infoSelStage.fling = 0;

        float cx, cy, px, py;
        ScreenPad curPad = g_pad.pads[g_spScrollIdx];
        if (curPad.isClicked) {
            curPad.isClicked = false;

            cx = curPad.cx - curPad.cpx;
            cy = curPad.cpy - curPad.cy;

            infoSelStage.fling = curPad.velocity;
            // On release the drag is committed to the scroll and the smoothed velocity becomes the
            // fling.
            infoSelStage.fScroll += cy;
            if (infoSelStage.fScroll > iMaxScroll)
                infoSelStage.fScroll = iMaxScroll;
            if (infoSelStage.fScroll < 0)
                infoSelStage.fScroll = 0;

            int iSelStage = infoSelStage.iSelStage;

            // if click no scroll
            if (iSelStage >= 0 && cx < 15 && cx > -15 && cy < 15 && cy > -15
                    && iSelStage <= iLastStage) {
                // set difficulty of offline.
                match.boardOffline.g_iDifficulty = infoSelStage.iChapter;
                match.boardOffline.g_iStageNo = iSelStage;

                Assets.playSound(Assets.soundClick);
                startOfflineGame();
                return;
            }
        }

        if (curPad.isOn) {
            // Hovered stage: column from x in units of 0.37 * g_fW offset by 2.5 (x 0 gives column
            // 2), clamped to 0..4; row from scroll plus y shifted to the list top.
            px = curPad.cpx / (g_fW * 0.37f);
            py = curPad.cpy + curPad.y;

            int iX, iY;
            iX = (int) (2.5f + px);
            iY = (int) ((infoSelStage.fScroll + py + 190 + g_fCH * 190 / 640) / 128);
            if (iX < 0)
                iX = 0;
            if (iY < 0)
                iY = 0;
            infoSelStage.iSelStage = iY * 5 + (iX > 4 ? 4 : iX);

            // inertia
            cx = curPad.velocity + infoSelStage.fDrag;
            // velocity becomes the average of its old value and this frame's drag change (previous
            // fDrag minus current), giving a smoothed per-frame speed.
            cy = curPad.cpy - curPad.cy;
            curPad.velocity = 0.5f * (cx - cy);
            infoSelStage.fDrag = cy;

        } else {

            // Free scroll from the fling, clamped every frame; this also clamps a negative initial
            // scroll set by changeGameMode.
            infoSelStage.fScroll -= infoSelStage.fling * 1.5f;
            if (infoSelStage.fScroll > iMaxScroll)
                infoSelStage.fScroll = iMaxScroll;
            if (infoSelStage.fScroll < 0)
                infoSelStage.fScroll = 0;
            infoSelStage.fDrag = 0;
            infoSelStage.iSelStage = -1;
        }

        // chapters
        if (g_pad.getClicked(g_spChapterLeftIdx)) {
            // Chapters wrap 0..3. The direction flag and g_fModeTime reset replay the slide-in
            // from the matching side, and the scroll jumps near the new chapter's newest stage.
            g_bLeftToRight = true;
            g_fModeTime = 0;
            if (--infoSelStage.iChapter < 0)
                infoSelStage.iChapter = 3;
            infoSelStage.fling = 0;
            infoSelStage.fScroll = (GameActivity.mSaveGame.iLevel[infoSelStage.iChapter] / 5 - 4) * 128 + 8;
            if (infoSelStage.fScroll < 0)
                infoSelStage.fScroll = 0;
        }
        if (g_pad.getClicked(g_spChapterRightIdx)) {
            g_bLeftToRight = false;
            g_fModeTime = 0;
            if (++infoSelStage.iChapter > 3)
                infoSelStage.iChapter = 0;
            infoSelStage.fling = 0;
            infoSelStage.fScroll = (GameActivity.mSaveGame.iLevel[infoSelStage.iChapter] / 5 - 4) * 128 + 8;
            if (infoSelStage.fScroll < 0)
                infoSelStage.fScroll = 0;
        }
        if (g_pad.getClicked(g_spBackIdx))
            changeGameMode(GAMEMODE_TAB_PROFILE);
    }

    private void renderBackground() {
        batcher.beginBatch(Assets.texGame);
        batcher.drawSprite(0, 0, g_fSW, g_fSH, Assets.sprBackground);
        batcher.endBatch();
    }

    /**
     * Two passes over the same visible rows: stage tiles from the UI texture, then numbers from
     * the game texture, each skipping rows above the list and stopping below it. Tile type 2 marks
     * cleared stages, 1 the current stage iLevel and 0 locked ones; numbers are drawn only for
     * unlocked stages.
     */
    private void renderSelStage() {
        float offset = 0;

        if (g_iGameMode == GAMEMODE_SELSTAGE) {
            if (g_fModeTime < 0.2f) {
                offset = g_fW * 2 * (1 - g_fModeTime * 5) * (1 - g_fModeTime * 5)
                        * (g_bLeftToRight ? -1 : 1);
            }
        }
        float fPos = infoSelStage.fScroll + infoSelStage.fDrag;

        renderBackground();

        batcher.beginBatch(Assets.texUI);
        // Lists 100 locked stages beyond the current one.
        for (int i = 0; i < GameActivity.mSaveGame.iLevel[infoSelStage.iChapter] + 100; i++) {
            float py = i / 5 * 128 - fPos - 190;
            py = py - g_fCH * 190 / 640 + 80;
            if (py < -(190 + g_fCH * 190 / 640) - 56)
                continue;
            if (py > 210 + g_fCH * 210 / 640 + 56)
                break;

            float ox = 0, oy = 0;
            if (i == infoSelStage.iSelStage) {
                ox = 2;
                oy = 3;
            }
            // determine type

            int type;
            if (i == GameActivity.mSaveGame.iLevel[infoSelStage.iChapter])
                type = 1;
            else if (i > GameActivity.mSaveGame.iLevel[infoSelStage.iChapter])
                type = 0;
            else
                type = 2;

            batcher.drawSpriteNoScale((i % 5 - 2) * g_fW * 0.37f + offset + ox,
                    py + oy, Assets.sprStage[type]);
        }
        batcher.endBatch();

        batcher.beginBatch(Assets.texGame);
        for (int i = 0; i < GameActivity.mSaveGame.iLevel[infoSelStage.iChapter] + 100; i++) {
            float py = i / 5 * 128 - fPos - 190;
            py = py - g_fCH * 190 / 640 + 80;
            if (py < -(190 + g_fCH * 190 / 640) - 56)
                continue;
            if (py > 210 + g_fCH * 210 / 640 + 56)
                break;

            float ox = 0, oy = 0;
            if (i == infoSelStage.iSelStage) {
                ox = 2;
                oy = 3;
            }

            if (i <= GameActivity.mSaveGame.iLevel[infoSelStage.iChapter]) {
                if (i == GameActivity.mSaveGame.iLevel[infoSelStage.iChapter])
                    setColor(COLOR_FONT3);
                else
                    setColor(COLOR_FONT4);

                // Text Size
                float ts;
                // Text shrinks as digits grow; i is zero-based, so i < 9 covers labels 1 to 9 and
                // i = 9 is the first two-digit label.
                if (i < 9)
                    ts = 1;
                else if (i < 99)
                    ts = 0.9f;
                else if (i < 999)
                    ts = 0.8f;
                else if (i < 9999)
                    ts = 0.6f;
                else
                    ts = 0.5f;

                Assets.font.drawCenter(batcher, Integer.toString(i + 1),
                        (i % 5 - 2) * g_fW * 0.37f + offset + ox, py + oy, ts);
                batcher.endBatch();
            }
        }
        // The list is masked by drawing background strips just outside its top and bottom edges.
        setColor(COLOR_ORIGINAL);

        // for line
        batcher.drawSprite(offset, -(190 + g_fCH * 190 / 640) - 60,
                g_fW - 20, 60, Assets.sprBackground);
        batcher.drawSprite(offset, 210 + g_fCH * 210 / 640 + 60, g_fW - 20,
                60, Assets.sprBackground);

        // back button
        batcher.drawSpriteNoScale(g_pad.pads[g_spBackIdx].rx,
                g_pad.pads[g_spBackIdx].ry, Assets.sprGame[0]);
        batcher.endBatch();

        // TITLE
        setColor(COLOR_FONT1);
        switch (infoSelStage.iChapter) {
            case 1:
                Assets.font.drawCenter(batcher, "NORMAL", 0, -225 - g_fCH * 225 / 640, 1.2f);
                break;
            case 2:
                Assets.font.drawCenter(batcher, "HARD", 0, -225 - g_fCH * 225 / 640, 1.2f);
                break;
            case 3:
                Assets.font.drawCenter(batcher, "MASTER", 0, -225 - g_fCH * 225 / 640, 1.2f);
                break;
            default:
                Assets.font.drawCenter(batcher, "EASY", 0, -225 - g_fCH * 225 / 640, 1.2f);
        }
        batcher.endBatch();
        setColor(COLOR_ORIGINAL);

        // chapter left / right
        batcher.beginBatch(Assets.texUI);

        batcher.drawSpriteNoScale(g_pad.pads[g_spChapterLeftIdx].rx,
                g_pad.pads[g_spChapterLeftIdx].ry, Assets.sprUI[4]);

        // The right arrow reuses the left arrow sprite, flipped by an x scale of -1.
        batcher.drawSprite(g_pad.pads[g_spChapterRightIdx].rx,
                g_pad.pads[g_spChapterRightIdx].ry, -1, 1,
                Assets.sprUI[4]);
        batcher.endBatch();

        // bottom tab
        renderBottomTab();
    }

    // process methods
    private void processTabProfile() {
        // Offline goes straight to stage select; online only raises g_bMultiPlayStart and shows
        // the cancel pad.
        if (g_pad.getClicked(g_spOfflineIdx)) {
            changeGameMode(GAMEMODE_SELSTAGE);
            return;
        }

        if (g_pad.getClicked(g_spOnlineIdx)) {
            g_bMultiPlayStart = true;
            g_pad.activatePad(g_spCancelSearchIdx);
        }

        if (g_pad.getClicked(g_spChannelIdx)) {
            g_bWantToChannel = true;
        }

        if (g_pad.getClicked(g_spAchievementIdx)) {
            g_bShowAchievements = true;
        }

        if (g_pad.getClicked(g_spNameIdx)) {
            g_bWantToChangeName = true;
        }
    }

    /**
     * Rows are 106 apart (100 plus a 6 gap) and are culled like the stage list; null entries in
     * Assets.gpLeaderboards are skipped. Each row shows flag, rank, name, win/lose/draw counts and
     * the score divided by 10.
     */
    private void renderLeaderboard() {
        float offset = 0;

        if (g_iGameMode == GAMEMODE_TAB_LEADERBOARD) {
            if (g_fModeTime < 0.2f) {
                offset = g_fW * 2 * (1 - g_fModeTime * 5) * (1 - g_fModeTime * 5)
                        * (g_iGameMode > g_iLastGameMode ? 1 : -1);
            }
        }

        renderBackground();

        // list
        float fPos = tabLeaderboard.fScroll + tabLeaderboard.fDrag;
        for (int i = 0; i < tabLeaderboard.maxindex; i++) {
            float py = i * 100 + i * 6 - fPos - 190;
            py = py - g_fCH * 190 / 640 + 53;
            if (py < -(190 + g_fCH * 190 / 640) - 53)
                continue;
            if (py > 210 + g_fCH * 210 / 640 + 53)
                break;

            ScoreEntry curEntry = Assets.gpLeaderboards[i];
            if (curEntry == null)
                continue;

            // world standings
            batcher.beginBatch(Assets.world);
            batcher.drawSpriteNoScale(offset - g_fW + 60, py,
                    Assets.g_sprWorld[curEntry.country]);
            batcher.endBatch();

            // for line
            batcher.beginBatch(Assets.texGame);
            batcher.drawSprite(offset, py + 53, g_fW - 20, 1,
                    Assets.sprLeaderboardLine);
            batcher.endBatch();

            setColor(COLOR_FONT1);
            Assets.font.drawCenter(batcher, Integer.toString(i + 1), g_fW + offset
                    - 70, py, 1.25f);
            batcher.endBatch();

            glText.drawInWidth(offset - g_fW + 100, py - 18, curEntry.name,
                    ALIGN_LEFT, 38, 240);

            strBuffer.setLength(0);
            strBuffer.append(curEntry.win);
            strBuffer.append(glGame.getString(R.string.GAME_WIN));
            strBuffer.append(" ");
            strBuffer.append(curEntry.lose);
            strBuffer.append(glGame.getString(R.string.GAME_LOSE));
            strBuffer.append(" ");
            strBuffer.append(curEntry.draw);
            strBuffer.append(glGame.getString(R.string.GAME_DRAW));

            glText.drawInWidth(offset - g_fW + 180, py + 22, strBuffer.toString(),
                    ALIGN_LEFT, 30, 290);

            setColor(COLOR_POINT1);

            glText.drawInWidth(offset - g_fW + 100, py + 22, Integer.toString(curEntry.score / 10),
                    ALIGN_LEFT, 30, 290);


            setColor(COLOR_ORIGINAL);

        }

        batcher.beginBatch(Assets.texGame);
        batcher.drawSprite(offset, -(190 + g_fCH * 190 / 640) - 60,
                g_fW - 20, 60, Assets.sprBackground);
        batcher.drawSprite(offset, 210 + g_fCH * 210 / 640 + 60, g_fW - 20,
                60, Assets.sprBackground);

        batcher.drawSprite(offset, -(190 + g_fCH * 190 / 640),
                g_fW - 20, 1, Assets.sprLeaderboardLine);
        batcher.drawSprite(offset, 210 + g_fCH * 210 / 640, g_fW - 20,
                1, Assets.sprLeaderboardLine);
        batcher.endBatch();

        setColor(COLOR_FONT1);
        Assets.font.drawCenter(batcher, "LEADERBOARD", 0, -225 - g_fCH * 225 / 640, 1.2f);
        batcher.endBatch();
        setColor(COLOR_ORIGINAL);

        renderBottomTab();
    }

    /**
     * The reset pad follows sign-in: activated while signed in with fewer than three resets used,
     * deactivated when signed out. Music and sound toggles flip the saved flags and set
     * g_bNeedBackUp.
     */
    private void processSettings() {


        if (GameActivity.bSignedIn) {
            if (!g_pad.pads[g_spResetIdx].isActive && GameActivity.mSaveGame.iReset < 3)
                g_pad.activatePad(g_spResetIdx);

        } else {
            if (g_pad.pads[g_spResetIdx].isActive)
                g_pad.deActivatePad(g_spResetIdx);

        }

        if (g_pad.getClicked(g_spMusicIdx)) {
            GameActivity.mSaveGame.musicDisabled = !GameActivity.mSaveGame.musicDisabled;
            if (Assets.music != null) {
                if (GameActivity.mSaveGame.musicDisabled)
                    Assets.music.pause();
                else
                    Assets.music.play();
            }
            g_bNeedBackUp = true;
        }

        // Sound reads isClicked directly and clears it itself, then plays the click after the flag
        // has flipped.
        if (g_pad.pads[g_spSoundIdx].isClicked) {
            g_pad.pads[g_spSoundIdx].isClicked = false;

            GameActivity.mSaveGame.soundDisabled = !GameActivity.mSaveGame.soundDisabled;
            Assets.playSound(Assets.soundClick);
            g_bNeedBackUp = true;
        }

        // reset button
        if (g_pad.pads[g_spResetIdx].isActive && g_pad.getClicked(g_spResetIdx)) {
            g_bWantToReset = true;
        }
    }

    /**
     * Advances fireworks and remembers whether either button has been touched, which makes
     * renderSuccess skip the time roll-up; clicks raise the next-level or main-menu request.
     */
    private void processSuccess() {
        processEndingAnimation();

        if (!g_bPressedOnSuccess) {
            if (g_pad.pads[g_spNextIdx].isOn)
                g_bPressedOnSuccess = true;
            else if (g_pad.pads[g_spExitIdx].isOn)
                g_bPressedOnSuccess = true;
        }

        if (g_pad.getClicked(g_spNextIdx)) {
            g_bWantToNextLevel = true;
        }
        if (g_pad.getClicked(g_spExitIdx)) {
            g_bWantToMainMenu = true;
        }
    }

    private void renderSuccess() {
        final GL10 gl = glGraphics.getGL();

        float fBlack = g_fModeTime * 1.5f;
        if (fBlack > 0.85f)
            fBlack = 0.85f;

        batcher.beginBatch(Assets.texGame);
        gl.glColor4f(fBlack, fBlack, fBlack, fBlack);
        batcher.drawSprite(0, 0, g_fSW, g_fSH, Assets.sprBlack);
        batcher.endBatch();

        // Default Color
        setColor(COLOR_ORIGINAL);

        if (g_fModeTime < 0.6f) return;

        if (g_fModeTime > 1.2f) {
            batcher.drawSpriteNoScale(g_pad.pads[g_spExitIdx].rx,
                    g_pad.pads[g_spExitIdx].ry, Assets.sprGameBig[0]);
            batcher.drawSpriteNoScale(g_pad.pads[g_spNextIdx].rx,
                    g_pad.pads[g_spNextIdx].ry, Assets.sprGameBig[1]);
            batcher.endBatch();
        }

        setColor(COLOR_POINT1);
        Assets.font.drawCenter(batcher, "SUCCESS", 0, -200, 1.0f);
        batcher.endBatch();
        setColor(COLOR_ORIGINAL);

        Assets.font.drawCenter(batcher, "STAGE " + (1 + match.board.g_iStageNo), 0,
                -100, 0.7f);

        // Rolling Time Stamp
        float fTimeRatio = g_fModeTime < 1.1f ? 2 * (g_fModeTime - 0.6f) : 1;
        if (g_bPressedOnSuccess)
            fTimeRatio = 1;

        int i;
        // Time rolls up from 0 between 0.6 and 1.1 s: at 0.85 s the ratio is 0.5, so 120 s of play
        // shows 1:00.
        i = (int) (match.g_fPlayingTime * fTimeRatio);
        strBuffer.setLength(0);
        strBuffer.append(i / 60);
        strBuffer.append(":");
        int sec = i % 60;
        if (sec < 10)
            strBuffer.append(0);
        strBuffer.append(sec);
        Assets.font.drawCenter(batcher, strBuffer.toString(), 0, -40, 1.0f);
        batcher.endBatch();

        renderEndingAnimation();
    }


    private void onCompleteLevel() {
        // show menu after 0.6f;
        g_bPressedOnSuccess = false;

        // Unlocks the next stage only if it is beyond saved progress: clearing stage index 4 with
        // iLevel 4 sets it to 5, while replaying an older stage leaves it unchanged.
        if (GameActivity.mSaveGame.iLevel[infoSelStage.iChapter] < match.board.g_iStageNo + 1)
            GameActivity.mSaveGame.iLevel[infoSelStage.iChapter] = match.board.g_iStageNo + 1;

        Assets.playSound(Assets.soundFanfare);
        onMissionFinished();
        changeGameMode(GAMEMODE_SUCCESS);
    }

    /**
     * Applies a hint to the offline board in three steps: fix or clear wrong placements, fill more
     * cells if fewer than two were fixed, then rebuild the deck from what is on the grid.
     */
    void showHint() {
        // primary
        int iShowedPos1 = 0;

        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 3; x++) {
                // First pass: among filled cells that disagree with ansCorrect, the first two in
                // row order get the correct tile with a pop effect, and any further ones are
                // emptied.
                if ((match.boardOffline.ansSheet.tiles[x][y].iShape > -1 || match.boardOffline.ansSheet.tiles[x][y].iColor > -1)
                        && (match.boardOffline.ansSheet.tiles[x][y].iShape != match.boardOffline.ansCorrect.tiles[x][y].iShape
                        || match.boardOffline.ansSheet.tiles[x][y].iColor != match.boardOffline.ansCorrect.tiles[x][y].iColor)) {
                    if (iShowedPos1 < 2) {
                        match.boardOffline.ansSheet.tiles[x][y].iShape = match.boardOffline.ansCorrect.tiles[x][y].iShape;
                        match.boardOffline.ansSheet.tiles[x][y].iColor = match.boardOffline.ansCorrect.tiles[x][y].iColor;
                        iShowedPos1++;
                        insertEffect(Effect.TYPE_HINT, x, y);
                    } else {
                        match.boardOffline.ansSheet.tiles[x][y].iShape = -1;
                        match.boardOffline.ansSheet.tiles[x][y].iColor = -1;
                    }
                }
            }
        // secondary
        if (iShowedPos1 < 2) {
            // Second pass: up to 100 random picks; a pick counts only if the cell differs from the
            // answer, which includes empty cells, until two cells in total have been revealed.
            for (int i = 0; i < 100; i++) {
                int randx = rand.nextInt(3);
                int randy = rand.nextInt(3);

                if (match.boardOffline.ansSheet.tiles[randx][randy].iShape != match.boardOffline.ansCorrect.tiles[randx][randy].iShape
                        || match.boardOffline.ansSheet.tiles[randx][randy].iColor != match.boardOffline.ansCorrect.tiles[randx][randy].iColor) {
                    match.boardOffline.ansSheet.tiles[randx][randy].iShape = match.boardOffline.ansCorrect.tiles[randx][randy].iShape;
                    match.boardOffline.ansSheet.tiles[randx][randy].iColor = match.boardOffline.ansCorrect.tiles[randx][randy].iColor;
                    iShowedPos1++;

                    insertEffect(Effect.TYPE_HINT, randx, randy);

                    if (iShowedPos1 >= 2) break;
                }
            }
        }

        // Deck rebuild: every slot starts available, and each tile on the grid removes slot shape
        // * 3 + colour.
        for (int i = 0; i < 9; i++) {
            match.boardOffline.bDeck[i] = true;
        }
        int iTotal = 0;
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                int iShape = match.boardOffline.ansSheet.tiles[x][y].iShape;
                int iColor = match.boardOffline.ansSheet.tiles[x][y].iColor;
                if (iShape > -1 && iColor > -1) {
                    iTotal++;
                    match.boardOffline.bDeck[iShape * 3 + iColor] = false;
                }
            }
        }
        // If all nine cells are filled, one random cell is emptied and its tile returned to the
        // deck.
        if (iTotal > 8) {
            int randx = rand.nextInt(3);
            int randy = rand.nextInt(3);
            match.boardOffline.bDeck[match.boardOffline.ansSheet.tiles[randx][randy].iShape * 3 + match.boardOffline.ansSheet.tiles[randx][randy].iColor] = true;
            match.boardOffline.ansSheet.tiles[randx][randy].iShape = -1;
            match.boardOffline.ansSheet.tiles[randx][randy].iColor = -1;
        }
        match.boardOffline.recordState();
    }

    private void insertEffect(int itype, int x, int y) {
        insertEffect(itype, x, y, 0);
    }

    private void insertEffect(int iType, int x, int y, int iIndex) {
        Effect curEffect;

        for (int i = 0; i < DEF_MAXEFFECT; i++) {
            curEffect = effects[i];
            if (curEffect == null || curEffect.m_bOn)
                continue;
            curEffect.addEffect(iType, x, y, iIndex);
            break;
        }
    }

    void onMissionFinished() {
        g_bNeedBackUp = true;
    }

    /**
     * Settles an online match once; the early return keeps a second ending call from counting the
     * result twice. Friendly matches still record the last result and streak but leave totals and
     * rating unchanged.
     */
    public void onMultiFinished(int iResult) {
        if (g_iGameMode == GAMEMODE_MULTIENDING)
            return;

        boolean bWin;
        boolean bLose;
        boolean bDraw;

        bWin = bLose = bDraw = false;

        switch (iResult) {
            case GAMEOVER_WIN:
                bWin = true;
                break;
            case GAMEOVER_TIMEOVER:
                if (match.me.iScore == match.opp.iScore)
                    bDraw = true;
                else if (match.me.iScore > match.opp.iScore)
                    bWin = true;
                break;
            case GAMEOVER_LOSE:
                bLose = true;
                break;
            default:
                bDraw = true;
                break;
        }

        int iRating = GameActivity.mSaveGame.rating();

        // Called with the opponent first, so it yields the player's expected score.
        float fPlayerWinningPercentage = fGetWinningPercentage(match.opp.iRating, iRating);
        float fKFactor = fGetKFactor(iRating);

        GameActivity.mSaveGame.iMinusRating = 0;

        if (bDraw) {
            if (!match.bFriendlyMatch)
                GameActivity.mSaveGame.iDraw++;
            GameActivity.mSaveGame.pushLastResult(RESULT_DRAW);
        } else if (bWin) {
            if (!match.bFriendlyMatch)
                GameActivity.mSaveGame.iWin++;
            GameActivity.mSaveGame.pushLastResult(RESULT_WIN);

            // A win gains K * (1 - expected) and a loss costs K * expected, each clamped to
            // 1..200. At 12000 against 12000: expected 0.5 and K 200, so ±100. Against 15600:
            // expected 1/11 ≈ 0.091, so a win gains 181.
            int iRatingPlus = (int) (fKFactor * (1 - fPlayerWinningPercentage));
            if (iRatingPlus > 200)
                iRatingPlus = 200;
            if (iRatingPlus < 1)
                iRatingPlus = 1;

            if (match.bFriendlyMatch)
                iRatingPlus = 0;

            GameActivity.mSaveGame.rating(iRatingPlus);

            // Streak is positive for consecutive wins and negative for losses; a change of
            // direction restarts it at ±1, and draws leave it alone.
            if (GameActivity.mSaveGame.iStreak < 0)
                GameActivity.mSaveGame.iStreak = 1;
            else
                GameActivity.mSaveGame.iStreak++;

            Assets.playSound(Assets.soundFanfare);

        } else {
            if (!match.bFriendlyMatch)
                GameActivity.mSaveGame.iLose++;
            GameActivity.mSaveGame.pushLastResult(RESULT_LOSE);

            int iRatingPlus = (int) (fKFactor * fPlayerWinningPercentage);
            if (iRatingPlus > 200)
                iRatingPlus = 200;
            if (iRatingPlus < 1)
                iRatingPlus = 1;

            if (match.bFriendlyMatch)
                iRatingPlus = 0;

            GameActivity.mSaveGame.rating(-iRatingPlus);

            if (GameActivity.mSaveGame.iStreak > 0)
                GameActivity.mSaveGame.iStreak = -1;
            else
                GameActivity.mSaveGame.iStreak--;

            Assets.playSound(Assets.soundLose);
        }

        onMissionFinished();
        changeGameMode(GAMEMODE_MULTIENDING);
        g_bSubmitHighScore = true;
    }



    // input
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x;
        float y;
        int w = glGraphics.getWidth();
        int h = glGraphics.getHeight();

        int actionID;
        int index;

        actionID = event.getActionMasked();

        // During loading any finger lift only raises g_bShowMoreApps, and the event is consumed.
        if (g_iGameMode == GAMEMODE_LOADING) {
            if (actionID == MotionEvent.ACTION_UP || actionID == MotionEvent.ACTION_POINTER_UP
                    || actionID == MotionEvent.ACTION_OUTSIDE || actionID == MotionEvent.ACTION_CANCEL)
                g_bShowMoreApps = true;
            return true;
        }

        // Without a pad manager the event is passed on as a click and not consumed.
        if (g_pad == null) {
            view.performClick();
            return false;
        }

        // For ACTION_MOVE Android reports action index 0, so moves are always read from the first
        // pointer.
        index = event.getActionIndex();

        // only the first pointer is tracked
        if (index == 0) {
            // Pixels to centred virtual units: x * g_fSW / w - g_fCW. x 540 on a 1080-wide screen
            // with g_fSW 720 gives 0.
            x = event.getX(index) * g_fSW / w - g_fCW;
            y = event.getY(index) * g_fSH / h - g_fCH;

            switch (actionID) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    g_pad.onBegan(x, y);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    g_pad.onEnded(x, y);
                    break;

                case MotionEvent.ACTION_MOVE:
                    g_pad.onMoved(x, y);
                    break;
            }
        }
        return true;
    }

    @Override
    public void present(float deltaTime) {
        // Renders the current mode, then handles the deferred online start and the matchmaking
        // hourglass, whose timer advances here with the dt from update.
        final GL10 gl = glGraphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glClearColor(0, 0, 0, 1f);

        switch (g_iGameMode) {
            case GAMEMODE_LOADING:
                renderLoading();
                break;
            case GAMEMODE_OFFLINE:
                renderObject();
                renderOffline();
                break;

            case GAMEMODE_ONLINE:
                renderObject();
                renderOnline();
                break;

            case GAMEMODE_MULTIENDING:
                renderObject();
                renderMultiEnding();
                break;

            case GAMEMODE_EXIT:
                renderExit();
                break;

            case GAMEMODE_TAB_PROFILE:
                renderTabProfile();
                break;
            case GAMEMODE_SUCCESS:
                renderObject();
                renderSuccess();
                break;
            case GAMEMODE_SELSTAGE:
                renderSelStage();
                break;
            case GAMEMODE_TAB_LEADERBOARD:
                renderLeaderboard();
                break;
            case GAMEMODE_TAB_SETTINGS:
                renderSettings();
                break;


        }

        // startOnlineGame only raises this flag; the start itself runs here, inside the render
        // call.
        if (g_bStartOnlineGame) {
            g_bStartOnlineGame = false;
            startOnlineGameOnGL();
        }

        // render sand watch
        if (g_bAutoMatching) {

            g_fSandWatchTime += dt;
            renderSandWatch();
        }

    }

    /**
     * Intro banner during the first 2 s of play: flags and names slide in from the sides as g_fCW
     * * (1 - t)^2, hold from 1 to 1.9 s, then leave at 10 * g_fCW per second.
     */
    private void renderOnline() {
        if (match.g_fPlayingTime < 2) {
            final GL10 gl = glGraphics.getGL();
            gl.glColor4f(0.9f, 0.9f, 0.9f, 0.9f);

            float ox;
            if (g_fModeTime < 1)
                ox = g_fCW * (1 - g_fModeTime) * (1 - g_fModeTime);
            else if (g_fModeTime < 1.9f)
                ox = 0;
            else
                ox = g_fCW * 10 * (g_fModeTime - 1.9f);

            batcher.beginBatch(Assets.texUI);
            batcher.drawSprite(0, -68, g_fCW, 32, Assets.sprWhite);
            batcher.drawSprite(0, -68, g_fCW, 30, Assets.sprBlack);
            batcher.endBatch();

            gl.glColor4f(1, 1, 1, 1);

            // world
            batcher.beginBatch(Assets.world);
            batcher.drawSpriteNoScale(ox + 40, -68,
                    Assets.g_sprWorld[match.opp.iCountry]);
            batcher.drawSpriteNoScale(-ox - 40, -68,
                    Assets.g_sprWorld[match.me.iCountry]);
            batcher.endBatch();

            glText.draw(-ox - 80, -68, GameActivity.mSaveGame.myName,
                    ALIGN_RIGHT, 32);
            glText.draw(ox + 80, -68, match.opp.cName,
                    ALIGN_LEFT, 32);
        }
    }

    void startOnlineGame() {
        g_bStartOnlineGame = true;
    }

    void startOnlineGameOnGL() {
        // Ignored while there is no game state or online play is already running. AI point delays
        // are rolled as 85-109, 95-129 and 110-159 s, minus opponent rating / 200; rating 12000
        // subtracts 60.
        if (gameState == kGameStateNone || g_iGameMode == GAMEMODE_ONLINE)
            return;

        g_fAItime = 0;
        iAIDelays[0] = 85 + GameActivity.rand.nextInt(25);
        iAIDelays[0] -= match.opp.iRating / 200;
        iAIDelays[1] = 95 + GameActivity.rand.nextInt(35);
        iAIDelays[1] -= match.opp.iRating / 200;
        iAIDelays[2] = 110 + GameActivity.rand.nextInt(50);
        iAIDelays[2] -= match.opp.iRating / 200;

        // A rematch does not overwrite g_bWasOffline, so it keeps describing where the first match
        // was started from.
        if (g_iGameMode != GAMEMODE_MULTIENDING)
            g_bWasOffline = g_iGameMode == GAMEMODE_OFFLINE;

        initGame(true);
        changeGameMode(GAMEMODE_ONLINE);
    }

    /**
     * Resets fireworks, effects and pads before match.init builds the new round; the caller's
     * changeGameMode then activates the pads for the new mode.
     */
    private void initGame(boolean bOnline) {
        for (int n = 0; n < 2; n++) {
            for (int iParticle = 0; iParticle < PARTICLE_MAX; iParticle++)
                clearEffect[n][iParticle].Init();
        }

        g_iEndingEffectCount[0] = 0;
        g_iEndingEffectCount[1] = 0;
        g_fEndingEffectDelay[0] = 0;
        g_fEndingEffectDelay[1] = 0;

        clearEffects();
        g_pad.clearPad();
        match.init(bOnline);
    }

    void startOfflineGame() {
        initGame(false);
        changeGameMode(GAMEMODE_OFFLINE);
    }

    void undo() {
        if (match == null || match.board == null)
            return;

        // Plays the click when there is no history (iLen < 1) and the rotate sound otherwise;
        // board.undo is called either way.
        if (match.board.iLen < 1)
            Assets.playSound(Assets.soundClick);
        else
            Assets.playSound(Assets.soundRotate);

        match.board.undo();
    }

    /**
     * Pads appear after 0.15 s. Next exists only while the round has ended or a rematch is
     * offered, and is hidden when the state leaves those. Clicking next hides it and sends code 3,
     * and exit raises g_bWantToExit. Against the AI the state drops to None after 6 s, hiding the
     * opponent and the next button.
     */
    void processMultiEnding() {
        if (GameActivity.mSaveGame.iLastStats[9] == RESULT_WIN)
            processEndingAnimation();

        if (g_fModeTime > 0.15f) {
            if (!g_pad.pads[g_spNextIdx].isActive && (gameState == kGameStateRoundEnded
                    || gameState == kGameStateRematchOffered))
                g_pad.activatePad(g_spNextIdx);

            if (!g_pad.pads[g_spExitIdx].isActive)
                g_pad.activatePad(g_spExitIdx);
        }

        if (gameState != kGameStateRoundEnded
                && gameState != kGameStateRematchOffered
                && g_pad.pads[g_spNextIdx].isActive) {
            // remove pads. none button

            g_pad.hidePad(g_spNextIdx);
        }

        if (g_pad.getClicked(g_spNextIdx) && (gameState == kGameStateRoundEnded
                || gameState == kGameStateRematchOffered)) {
            g_pad.hidePad(g_spNextIdx);
            // send rematch offer
            g_iInfoToSend = 3;
        }

        if (g_pad.getClicked(g_spExitIdx))
            g_bWantToExit = true;

        if (g_bAIOnlineMode && g_fModeTime > 6)
            gameState = kGameStateNone;
    }

    /**
     * Logistic expected score of player2 against player1 on a 3600-point scale: equal ratings give
     * 0.5, player1 ahead by 3600 gives 1/11. The result is clamped to 0.01..0.99.
     */
    float fGetWinningPercentage(int player1, int player2) {
        final float fWinning = 1f / (1 + (float) Math.pow(10, ((player1 - player2) / 3600f)));

        if (fWinning < 0.01f)
            return 0.01f;
        if (fWinning > 0.99f)
            return 0.99f;

        return fWinning;
    }

    @Override
    public void update(float deltaTime) {
        // Counters and mode time advance before the mode's process method, so g_fModeTime already
        // equals dt on the first frame after a mode change.
        g_iFrameCount++;

        dt = deltaTime;

        g_fModeTime += dt;
        g_fAppTime += dt;

        switch (g_iGameMode) {
            case GAMEMODE_LOADING:
                processLoading();
                break;
            case GAMEMODE_OFFLINE:
                processOffline();
                break;

            case GAMEMODE_ONLINE:
                processOnline();
                break;

            case GAMEMODE_MULTIENDING:
                processMultiEnding();
                break;

            case GAMEMODE_EXIT:
                processExit();
                break;

            case GAMEMODE_TAB_PROFILE:
                processTabProfile();
                break;
            case GAMEMODE_SUCCESS:
                processSuccess();
                break;
            case GAMEMODE_SELSTAGE:
                processSelStage();
                break;
            case GAMEMODE_TAB_LEADERBOARD:
                processLeaderboard();
                break;
            case GAMEMODE_TAB_SETTINGS:
                processSettings();
                break;

        }

        // Pad actions handled in every mode after the mode logic. Cancel search is honoured only
        // after 5 s of hourglass, and the three tab pads switch tabs.
        if (g_pad != null) {
            if (g_pad.pads[g_spCancelSearchIdx].isClicked) {
                g_pad.pads[g_spCancelSearchIdx].isClicked = false;

                if (g_bAutoMatching && g_fSandWatchTime > 5.0f) {
                    g_bAutoMatching = false;
                    g_bCancelAutomatch = true;
                }
            }

            if (g_pad.getClicked(g_spProfileTabIdx)) {
                changeGameMode(GAMEMODE_TAB_PROFILE);
            }
            if (g_pad.getClicked(g_spLeaderboardTabIdx)) {
                changeGameMode(GAMEMODE_TAB_LEADERBOARD);
            }
            if (g_pad.getClicked(g_spSettingsTabIdx)) {
                changeGameMode(GAMEMODE_TAB_SETTINGS);
            }
        }
    }


    /**
     * Scroll handling like the stage list, but the limit is maxindex * 106 minus the visible
     * height 400 * (1 + g_fCH / 640). With few entries the limit is negative and the later clamp
     * to 0 wins.
     */
    private void processLeaderboard() {

        float fMaxScroll = tabLeaderboard.maxindex * 106 - g_fCH * 400 / 640
                - 400;

        if (tabLeaderboard.fling > 0.2f || tabLeaderboard.fling < -0.2f)
            tabLeaderboard.fling *= 0.96f;
        else
            tabLeaderboard.fling = 0;

        float cx, cy, py;
        ScreenPad curPad = g_pad.pads[g_spScrollIdx];
        if (curPad.isOn) {
            // inertia
            cx = curPad.velocity + tabLeaderboard.fDrag;
            py = curPad.cpy - curPad.cy;
            curPad.velocity = 0.5f * (cx - py);

            tabLeaderboard.fDrag = py;
        } else {
            tabLeaderboard.fScroll -= tabLeaderboard.fling * 1.5f;
            if (tabLeaderboard.fScroll > fMaxScroll)
                tabLeaderboard.fScroll = fMaxScroll;
            if (tabLeaderboard.fScroll < 0)
                tabLeaderboard.fScroll = 0;

            tabLeaderboard.fDrag = 0;
        }

        if (curPad.isClicked) {
            curPad.isClicked = false;

            cy = curPad.cpy - curPad.cy;
            tabLeaderboard.fling = curPad.velocity;

            tabLeaderboard.fScroll += cy;
            if (tabLeaderboard.fScroll > fMaxScroll)
                tabLeaderboard.fScroll = fMaxScroll;
            // Pulling the list more than 50 past the top and releasing requests a high-score
            // refresh.
            if (tabLeaderboard.fScroll < 0) {
                if (tabLeaderboard.fScroll < -50)
                    g_bWantToRefreshHighScore = true;
                tabLeaderboard.fScroll = 0;
            }
        }
    }

    /**
     * Profile tab: play buttons, achievement and channel buttons, then name, rank class, rating
     * and record from the saved game, with the usual slide-in offset.
     */
    private void renderTabProfile() {
        float offset = 0;

        if (g_iGameMode == GAMEMODE_TAB_PROFILE) {
            if (g_fModeTime < 0.2f)
                offset = g_fW * 2 * (1 - g_fModeTime * 5) * (1 - g_fModeTime * 5)
                        * (g_iGameMode > g_iLastGameMode ? 1 : -1);
        }

        renderBackground();

        batcher.beginBatch(Assets.texUI);
        float py = -140 - g_fCH * 140 / 640;

        // offline
        renderBox(2, g_pad.pads[g_spOfflineIdx].rx + offset, g_pad.pads[g_spOfflineIdx].ry, 250, 52);

        batcher.drawSpriteNoScale(g_pad.pads[g_spOfflineIdx].rx + offset - 200, g_pad.pads[g_spOfflineIdx].ry, Assets.sprButtonBig[0]);

        // online
        renderBox(2, g_pad.pads[g_spOnlineIdx].rx + offset, g_pad.pads[g_spOnlineIdx].ry, 250, 52);

        batcher.drawSpriteNoScale(g_pad.pads[g_spOnlineIdx].rx + offset - 200, g_pad.pads[g_spOnlineIdx].ry, Assets.sprButtonBig[1]);

        // achievement button
        batcher.drawSpriteNoScale(g_pad.pads[g_spAchievementIdx].rx + offset,
                g_pad.pads[g_spAchievementIdx].ry, Assets.sprButton[1]);

        // channel button
        batcher.drawSpriteNoScale(g_pad.pads[g_spChannelIdx].rx + offset,
                g_pad.pads[g_spChannelIdx].ry, Assets.sprButton[0]);

        // scores
        batcher.drawSprite(offset, py - 60, 250, 1, Assets.sprLeaderboardLine);
        batcher.drawSprite(offset, py + 60, 250, 1, Assets.sprLeaderboardLine);

        batcher.endBatch();

        glGraphics.getGL().glColor4f(0, 187 / 255f, 235 / 255f, 1);

        glText.drawInWidth(g_pad.pads[g_spOfflineIdx].rx + offset + 50, g_pad.pads[g_spOfflineIdx].ry,
                glGame.getString(R.string.OFFLINE), ALIGN_CENTER, 45, 190);
        glGraphics.getGL().glColor4f(255 / 255f, 112 / 255f, 95 / 255f, 1);

        glText.drawInWidth(g_pad.pads[g_spOnlineIdx].rx + offset + 50, g_pad.pads[g_spOnlineIdx].ry,
                glGame.getString(R.string.ONLINE), ALIGN_CENTER, 45, 190);

        // stats

        setColor(COLOR_FONT1);

        glText.drawInWidth(offset, py - 120, GameActivity.mSaveGame.myName,
                ALIGN_CENTER, 60, g_fW);

        // rank
        strBuffer.setLength(0);
        int rank = GameActivity.mSaveGame.rating();

        // Rank class by rating in 2000-point bands, from G below 8000 to A at 18000 and above;
        // 13500 is Class D.
        if (rank < 8000) {
            strBuffer.append("Class G");
        } else if (rank < 10000) {
            strBuffer.append("Class F");
        } else if (rank < 12000) {
            strBuffer.append("Class E");
        } else if (rank < 14000) {
            strBuffer.append("Class D");
        } else if (rank < 16000) {
            strBuffer.append("Class C");
        } else if (rank < 18000) {
            strBuffer.append("Class B");
        } else {
            strBuffer.append("Class A");
        }

        glText.drawInWidth(offset, py - 34, strBuffer.toString(),
                ALIGN_CENTER, 32, g_fW);

        // match string

        int iWR = GameActivity.mSaveGame.iWin + GameActivity.mSaveGame.iLose;
        // Win percentage ignores draws and ends truncated to a whole number: 2 wins and 1 loss
        // give (2000 + 5) / 3 = 668, then 66.
        int iWinPair = iWR < 1 ? 0 : ((GameActivity.mSaveGame.iWin * 1000) + 5) / (iWR) / 10;

        strBuffer.setLength(0);

        strBuffer.append(GameActivity.mSaveGame.iWin + GameActivity.mSaveGame.iLose + GameActivity.mSaveGame.iDraw);
        strBuffer.append(glGame.getString(R.string.GAME_TOTAL));
        strBuffer.append(" ");
        strBuffer.append(GameActivity.mSaveGame.iWin);
        strBuffer.append(glGame.getString(R.string.GAME_WIN));
        strBuffer.append(" ");
        strBuffer.append(GameActivity.mSaveGame.iLose);
        strBuffer.append(glGame.getString(R.string.GAME_LOSE));
        strBuffer.append(" ");
        strBuffer.append(GameActivity.mSaveGame.iDraw);
        strBuffer.append(glGame.getString(R.string.GAME_DRAW));
        strBuffer.append(" (");
        strBuffer.append(iWinPair);
        strBuffer.append("%)");

        glText.drawInWidth(offset, py + 100, strBuffer.toString(),
                ALIGN_CENTER, 32, g_fW);

        // number
        setColor(COLOR_POINT1);
        // Rating is shown divided by 10 and truncated, e.g. 12345 shows 1234.
        glText.drawInWidth(offset, py + 22, Integer.toString(GameActivity.mSaveGame.rating() / 10),
                ALIGN_CENTER, 60, g_fW);

        setColor(COLOR_ORIGINAL);

        // bottom tab
        renderBottomTab();
    }
}

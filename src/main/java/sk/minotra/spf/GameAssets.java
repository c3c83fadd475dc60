/*
 * Holds the game's layout numbers, loaded images and sprites, and small pieces of touch and UI
 * state as static fields that other classes read directly. Load methods create images from
 * resource paths and store their derived sizes and positions in these fields. The matching unload
 * methods clear the references and ask for garbage collection. Several loaders call
 * loadTitleScreen first, which does nothing while titleImage is set, so the title assets are
 * shared between screens. The drawing helpers paint straight from these fields, so the load that
 * fills a field has to run before any draw that uses it. Alongside the assets sit a wrapped,
 * scrollable text block, swipe and tap flags, hit tests for the bottom buttons and the panel, and
 * an on-screen joystick whose vector comes from Geometry.computeDirection.
 */
package sk.minotra.spf;

import java.util.Vector;
import simple.core.Core;
import simple.scene.Sprite;
import simple.video.Graphics;
import simple.video.Image;

public final class GameAssets
{

    /**
     * Both dimensions start as the display's reported size, but initLayoutConstants replaces them
     * with fixed values, and every layout computation that runs afterwards uses the replaced ones.
     */
    static int screenWidth = Core.getInstance().getDisplay().getScreenSize().getWidth();
    static int screenHeight = Core.getInstance().getDisplay().getScreenSize().getHeight();
    /**
     * Height of the offscreen topBarImage strip that loadLayoutConstants creates at full screen
     * width.
     */
    static int topBarHeight = 15;
    public static int itemWidth;
    public static int itemHeight;
    public static int itemGap;
    public static int topMargin;
    public static int sideMargin;
    public static int menuY;
    public static int smallMargin;
    public static int menuWidth;
    public static int menuRowHeight;
    public static int menuRowGap;
    public static int titleHeight;
    public static int[] xOffsets = new int[]
    {
        5, 90, 130, 20
    };
    public static int[] yOffsets = new int[]
    {
        60, 80, 170, 160
    };
    public static int rowOffset = 50;
    /**
     * Offscreen strip and its Graphics, both created together in loadLayoutConstants, so that
     * drawing into topBarGraphics updates topBarImage.
     */
    static Image topBarImage;
    static Graphics topBarGraphics;
    /**
     * Also acts as the loaded marker for the title group: loadTitleScreen returns at once while
     * this is non-null, and unloadTitleScreen clears it so the next call loads the group again.
     */
    public static Image titleImage = null;
    public static int titleX;
    public static int titleY;
    public static int titleHeightPx;
    public static Image bottomImage = null;
    private static int bottomX;
    private static int bottomY;
    /**
     * Two frames drawn by drawTitle: frame 0 directly above the central square and frame 1
     * directly below it.
     */
    public static Sprite menuSpriteSet = null;
    public static int menuSpriteWidth;
    public static int menuSpriteHeight;
    private static int menuSpriteX;
    private static int menuSpriteY;
    public static Sprite buttonSprite = null;
    public static int rightButtonX;
    public static int buttonY;
    public static int buttonWidth;
    public static int buttonHeight;
    public static Sprite pauseSpriteSet = null;
    public static Image menuBackground = null;
    private static int menuBgWidth;
    private static int menuBgHeight;
    private static int menuBgX;
    private static int menuBgY;
    public static Image logoImage = null;
    public static Image sndIcon = null;
    public static Sprite menuIconBgSprite = null;
    public static int menuIconBgWidth;
    public static int menuIconBgHeight;
    public static Sprite menuIconSprite = null;
    public static int menuIconWidth;
    public static int menuIconHeight;
    public static Sprite bigArrowSprite = null;
    public static Sprite smallArrowSprite = null;
    public static int smallArrowWidth;
    public static int smallArrowHeight;
    public static Sprite iconSprite = null;
    public static Sprite optionIconSprite = null;
    public static int optionIconWidth;
    public static int optionIconHeight;
    public static Sprite opponentStateIconSprite = null;
    public static Sprite stateIconSprite = null;
    public static int stateIconWidth;
    public static int stateIconHeight;
    public static Image stateSelectImage = null;
    public static Image playerColorImage = null;
    public static int playerColorWidth;
    public static int playerColorHeight;
    public static Sprite coinSprite = null;
    public static int coinWidth;
    public static int coinHeight;
    public static Image mapImage = null;
    public static int mapWidth;
    public static int mapHeight;
    public static Image grassImage = null;
    public static int grassWidth;
    public static int grassHeight;
    public static Sprite goalDownSprite = null;
    public static int goalDownWidth;
    public static Sprite goalDownBottomSprite = null;
    public static int goalDownBottomWidth;
    public static Image dotImage = null;
    public static int dotWidth;
    public static Sprite midCircleSprite = null;
    public static int midCircleWidth;
    public static int midCircleHeight;
    public static Sprite goalUpSprite = null;
    public static Sprite goalUpBottomSprite = null;
    /**
     * Sum of the heights of goalUpSprite and goalUpBottomSprite; each loader resets it to 0 before
     * adding, so loading again does not add the heights twice.
     */
    public static int goalTotalHeight;
    public static Sprite shadowSprite = null;
    public static int shadowWidth;
    public static int shadowHeight;
    public static Image pauseImage = null;
    public static int pauseWidth;
    public static int pauseHeight;
    public static Sprite cornerSprite = null;
    public static int cornerWidth;
    public static int cornerHeight;
    public static Sprite currentPlayerSprite = null;
    public static Sprite team1TackleRightUpSprite = null;
    public static Sprite team1TackleRightSprite = null;
    public static Sprite team1TackleRightDownSprite = null;
    public static Sprite team2TackleRightUpSprite = null;
    public static Sprite team2TackleRightSprite = null;
    public static Sprite team2TackleRightDownSprite = null;
    public static Sprite team1KickUpSprite = null;
    public static Sprite team1KickDownSprite = null;
    public static Sprite team1KickRightSprite = null;
    public static Sprite team1KickRightUpSprite = null;
    public static Sprite team1KickRightDownSprite = null;
    public static Sprite team2KickUpSprite = null;
    public static Sprite team2KickDownSprite = null;
    public static Sprite team2KickRightSprite = null;
    public static Sprite team2KickRightUpSprite = null;
    public static Sprite team2KickRightDownSprite = null;
    public static Sprite faceSpriteA = null;
    public static Sprite team2PalUpSprite = null;
    public static Sprite team2PalRightUpSprite = null;
    public static Sprite team2PalRightSprite = null;
    public static Sprite team2PalRightDownSprite = null;
    public static Sprite team2PalDownSprite = null;
    public static Sprite team1PalUpSprite = null;
    public static Sprite team1PalRightUpSprite = null;
    public static Sprite team1PalRightSprite = null;
    public static Sprite team1PalRightDownSprite = null;
    public static Sprite team1PalDownSprite = null;
    public static Sprite langSprite = null;
    public static int langWidth;
    public static int langHeight;
    public static Sprite onOffSprite = null;
    public static int onOffX;
    public static int onOffY;
    public static Sprite langSelectorSprite = null;
    public static Sprite footballSprite = null;
    public static int footballWidth;
    public static int footballHalfWidth;
    public static int playerSpriteWidth;
    public static int playerSpriteHeight;
    public static int playerHalfWidth;
    public static int playerHalfHeight;
    public static int playerShadowOffset;
    public static Image shadowImage = null;
    public static int shadowImageWidth;
    public static int shadowImageHeight;
    public static int shadowImageHalfWidth;
    public static Sprite tableSprite = null;
    public static int tileWidth;
    public static int tileHeight;
    public static int footballOffsetY;
    /**
     * Wrapped lines produced by TextRenderer.wrapText; setText and setWrappedText replace the
     * whole Vector, and the draw methods index into it using scrollIndex.
     */
    static Vector textLines = new Vector();
    public static Sprite selectorSprite = null;
    static int selectorWidth;
    public static Image arrowImage = null;
    static int arrowWidth;
    public static Sprite adSprite = null;
    public static int adFrameWidth;
    public static int adFrameHeight;
    public static int adOffsetX;
    public static int adStepX;
    public static int adCount;
    public static Image adImage = null;
    static int adImageWidth;
    static int adImageHeight;
    static int adStartX;
    static int adTileCount;
    public static Image powerGaugeImage = null;
    public static int powerGaugeWidth;
    public static int powerGaugeHeight;
    public static Sprite groundSprite = null;
    public static int groundWidth;
    public static int groundHeight;
    public static Sprite faceSprite1 = null;
    public static Sprite faceSprite2 = null;
    public static Sprite faceSprite3 = null;
    public static Sprite faceSprite4 = null;
    public static Image timeImage = null;
    public static int timeWidth;
    public static int timeHeight;
    public static Sprite ingameSprite = null;
    public static int ingameWidth;
    public static int ingameHeight;
    public static Image powerImage = null;
    public static int powerWidth;
    public static int powerHeight;
    public static int powerHalfWidth;
    public static Sprite xSprite = null;
    public static int xSpriteWidth;
    public static int xSpriteHeight;
    public static Image kuzelkaImage;
    public static int kuzelkaWidth;
    public static int kuzelkaHeight;
    public static Image overlayImage = null;
    public static Image panelImage = null;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static Image panelButtonImage = null;
    public static int panelButtonX;
    public static int panelButtonY;
    public static int panelButtonHeight;
    public static Sprite panelSprite = null;
    public static int groundOffsetX;
    public static int groundOffsetY;
    public static int gameFlagX;
    public static int gameFlagY;
    /**
     * Counts of shadow tiles that fit across and down the screen plus two; loadShadowSprites sets
     * them, and they bound the loops in drawShadowRow and drawShadowColumn.
     */
    public static int shadowCols;
    public static int shadowRows;
    /**
     * Set together by setShadowOffset from the scroll amount and read by drawShadows and its two
     * helpers.
     */
    public static int shadowOffsetX;
    public static int shadowOffsetY;
    public static int shadowStartX;
    public static int shadowStartY;
    /**
     * Running cursor shared by drawShadowColumn and drawShadowRow; each helper resets it before
     * its loop.
     */
    public static int shadowDrawX;
    public static int shadowDrawY;
    static int shadowGridX;
    static int shadowGridY;
    static int leftButtonX;
    static String currentText;
    static int textLineCount;
    static int visibleLineCount;
    /**
     * Index of the first visible text line. The scroll methods keep it between 0 and maxScroll,
     * which keeps scrollIndex + visibleLineCount within textLines.
     */
    static int scrollIndex;
    static int maxScroll;
    static int textTopY;
    /**
     * One x per wrapped line, chosen so that line is horizontally centred on the screen; rebuilt
     * at the same length as textLines on every setText or setWrappedText.
     */
    static int[] textLineX;
    static int textDrawY;
    static int textHeight;
    /**
     * Y of the touch at which the last scroll step happened; updateTouchScroll measures drag
     * distance from here and moves it after each step.
     */
    public static int touchAnchorY;
    /**
     * Gate for the panel: drawPanel draws nothing and all four panel hit tests return false while
     * this is false.
     */
    static boolean panelVisible;
    static boolean swipeLeft;
    static boolean swipeRight;
    static boolean swipeUp;
    static boolean swipeDown;
    /**
     * resetSwipe turns a pending tap into tapped, and tapped then stays true until clearTap.
     */
    static boolean tapPending;
    static boolean tapped;
    /**
     * Touch origin that setSwipeDirection compares the current point against.
     */
    static int touchStartX;
    static int touchStartY;
    static int panelTextOffsetX;
    static int panelTextOffsetY;
    static int panelBottomOffset;
    static int panelButtonTopY;
    static int panelHalfHeight;
    /**
     * Master switch for the joystick: while it is false, enable, disable, update and draw do
     * nothing and isJoystickHit reports no hit.
     */
    public static boolean joystickEnabled;
    public static boolean joystickActive;
    /**
     * Two-element output array that Geometry.computeDirection fills with the x and y direction
     * from the centre to the touch.
     */
    public static int[] joystickVector;
    public static int joystickCenterX;
    public static int joystickCenterY;
    public static int joystickDirX;
    public static int joystickDirY;
    public static int joystickKnobX;
    public static int joystickKnobY;
    public static int iconOffsetY;
    public static int stateSelectWidth;
    public static int textOffset;
    public static Image gameFlagImage = null;
    static int selectorHeight;

    static
    {
        // Joystick starts switched off and inactive, centred at (50, 150); isJoystickHit accepts
        // touches within 40 pixels of this centre on each axis.
        joystickEnabled = false;
        joystickActive = false;
        joystickVector = new int[2];
        joystickCenterX = 50;
        joystickCenterY = 150;
    }


    /**
     * Fixed 240 by 300 layout that replaces the display-derived screen size. menuWidth becomes 240
     * - 50 = 190, and the second menuY assignment is the one that holds, leaving 180.
     */
    private static void initLayoutConstants()
    {
        screenWidth = 240;
        screenHeight = 300;
        topMargin = 20;
        sideMargin = 10;
        itemHeight = 15;
        itemWidth = 40;
        itemGap = 10;
        menuY = 200;
        smallMargin = 10;
        menuWidth = screenWidth - 50;
        menuRowGap = 15;
        titleHeight = 50;
        menuY = 180;
    }

    public static void loadLayoutConstants()
    {
        // Runs first so that screenWidth and screenHeight are already fixed when the title
        // positions, button positions and top bar size below are computed from them.
        initLayoutConstants();
        loadTitleScreen();
        tableSprite = new Sprite(new Image("/table.png"), 3, 3);
        tileWidth = tableSprite.getWidth();
        tileHeight = tableSprite.getHeight();
        buttonSprite = new Sprite(new Image("/btns.png"), 7, 1);
        buttonWidth = buttonSprite.getWidth();
        buttonHeight = buttonSprite.getHeight();
        // Anchors the right button to the bottom-right corner: with a 40-pixel-wide sprite,
        // rightButtonX is 240 - 40 = 200, and buttonY is 300 minus the button height.
        rightButtonX = screenWidth - buttonWidth;
        buttonY = screenHeight - buttonHeight;
        menuBackground = new Image("/menu_bg.png");
        menuBgWidth = menuBackground.getWidth();
        menuBgHeight = menuBackground.getHeight();
        // Right-aligns the background column so that drawMenuBackground stacks its copies against
        // the right screen edge.
        menuBgX = screenWidth - menuBgWidth;
        // The Graphics is taken once here and kept, so callers can draw into the strip without
        // asking for a new context each time.
        topBarImage = new Image(screenWidth, topBarHeight);
        topBarGraphics = topBarImage.getGraphics();
    }

    private static void loadTitleScreen()
    {
        // Makes the call idempotent, so the menu, game and ground loaders can each call it without
        // loading the title images a second time.
        if (titleImage != null)
        {
            return;
        }
        titleImage = new Image("/title.png");
        titleHeightPx = titleImage.getHeight();
        // Centred horizontally: a 200-pixel title on the 240-pixel screen gives (240 - 200) >> 1 =
        // 20. The y computed next is then overwritten, and the title ends at a fixed y of 5.
        titleX = (screenWidth - titleImage.getWidth()) >> 1;
        titleY = titleImage.getHeight() >> 1;
        titleY = 5;
        bottomImage = new Image("/bottom.png");
        bottomX = (screenWidth - bottomImage.getWidth()) >> 1;
        // Bottom image sits flush with the bottom edge and is centred horizontally in the same way
        // as the title.
        bottomY = screenHeight - bottomImage.getHeight();
        menuSpriteSet = new Sprite(new Image("/menu_spr.png"), 1, 2);
        menuSpriteWidth = menuSpriteSet.getWidth();
        menuSpriteHeight = menuSpriteSet.getHeight();
        menuSpriteX = (screenWidth - menuSpriteWidth) >> 1;
        // Centres a square with side menuSpriteWidth vertically; drawTitle fills exactly that
        // square at this y, with the two sprite frames placed around it.
        menuSpriteY = (screenHeight - menuSpriteWidth) >> 1;
        // Distance from the bottom of the title image down to the bottom of the central square.
        // With a 100-pixel square (menuSpriteY = 100) and a 40-pixel title at y 5, this gives 100
        // + 100 - 5 - 40 = 155.
        textOffset = menuSpriteY + menuSpriteWidth - titleY - titleHeightPx;
    }

    private static void unloadTitleScreen()
    {
        // The null check lets this run when the title group was never loaded; release is only
        // called on a sprite that exists.
        if (menuSpriteSet != null)
        {
            menuSpriteSet.release();
        }
        bottomImage = null;
        menuSpriteSet = null;
        // Clearing titleImage is what lets a later loadTitleScreen pass its guard and load the
        // group again.
        titleImage = null;
        System.gc();
    }

    public static void loadLanguageAssets()
    {
        // Six-frame language strip, plus a two-frame selector for highlighting the current choice.
        langSprite = new Sprite(new Image("/lang.png"), 6, 1);
        langWidth = langSprite.getWidth();
        langHeight = langSprite.getHeight();
        langSelectorSprite = new Sprite(new Image("/lang_selector.png"), 2, 1);
    }

    public static void unloadLanguageAssets()
    {
        // Must follow loadLanguageAssets, because both sprites are dereferenced without a null
        // check; each sprite is released before its reference is dropped.
        langSelectorSprite.release();
        langSprite.release();
        langSprite = null;
        langSelectorSprite = null;
        System.gc();
    }

    public static void loadSoundIcon()
    {
        sndIcon = new Image("/snd.png");
    }

    public static void unloadSoundIcon()
    {
        sndIcon = null;
        System.gc();
    }

    public static void loadMenuScreen()
    {
        // Makes sure the title group is present, because the menu draws with drawTitle alongside
        // the icons loaded here.
        loadTitleScreen();
        menuIconBgSprite = new Sprite(new Image("/MnuIconsBg.png"), 2, 1);
        menuIconBgWidth = menuIconBgSprite.getWidth();
        menuIconBgHeight = menuIconBgSprite.getHeight();
        menuIconSprite = new Sprite(new Image("/MnuIcons.png"), 8, 1);
        menuIconWidth = menuIconSprite.getWidth();
        menuIconHeight = menuIconSprite.getHeight();
        bigArrowSprite = new Sprite(new Image("/menuArrowsBig.png"), 4, 1);
        smallArrowSprite = new Sprite(new Image("/menuArrowsSml.png"), 4, 1);
        smallArrowWidth = smallArrowSprite.getWidth();
        smallArrowHeight = smallArrowSprite.getHeight();
        iconSprite = new Sprite(new Image("/icons2.png"), 4, 1);
        optionIconSprite = new Sprite(new Image("/optIcons.png"), 4, 1);
        optionIconWidth = optionIconSprite.getWidth();
        optionIconHeight = optionIconSprite.getHeight();
        stateIconSprite = new Sprite(new Image("/StatesI.png"), 8, 1);
        stateIconWidth = stateIconSprite.getWidth();
        stateIconHeight = stateIconSprite.getHeight();
        stateSelectImage = new Image("/statSel.png");
        stateSelectWidth = stateSelectImage.getWidth();
        playerColorImage = new Image("/PLclrI.png");
        playerColorWidth = playerColorImage.getWidth();
        playerColorHeight = playerColorImage.getHeight();
        // Row height is the option icon height minus a margin at top and bottom: a 50-pixel icon
        // with smallMargin 10 gives 50 - 20 = 30.
        menuRowHeight = optionIconHeight - (smallMargin << 1);
        iconOffsetY = smallMargin;
        footballSprite = new Sprite(new Image("/football.png"), 5, 1);
        footballWidth = footballSprite.getWidth();
        footballHalfWidth = footballWidth / 2;
        // Cleared only once every menu asset above has loaded; if a constructor throws, the flag
        // stays set.
        MyApplication.reloadMenuAssets = false;
    }

    public static void unloadMenuScreen()
    {
        // Requires an earlier loadMenuScreen, because these sprites are released without null
        // checks.
        menuIconBgSprite.release();
        menuIconBgSprite = null;
        menuIconSprite.release();
        menuIconSprite = null;
        bigArrowSprite.release();
        bigArrowSprite = null;
        iconSprite.release();
        iconSprite = null;
        stateIconSprite.release();
        stateIconSprite = null;
        stateSelectImage = null;
        playerColorImage = null;
        // Also drops the title group, so the next screen that needs it reloads it through
        // loadTitleScreen.
        unloadTitleScreen();
        System.gc();
    }

    public static void drawMenuBackground(Graphics g)
    {
        // Clears the whole screen to a fixed colour before the background column is drawn over it.
        g.setColor(5727744);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Reset on every call so each frame starts the stack at the top. Six copies of a 60-pixel
        // image cover y 0 to 360, past the 300-pixel screen.
        menuBgY = 0;
        for (int i = 0; i < 6; i++)
        {
            menuBackground.draw(g, menuBgX, menuBgY);
            menuBgY += menuBgHeight;
        }

    }

    public static int getTitleY()
    {
        // Top of the central square placed by loadTitleScreen, not the title image's own y.
        return menuSpriteY;
    }

    /**
     * dy is added to every x coordinate, so the whole title block slides sideways as one unit; the
     * title image is painted last so it sits on top.
     */
    public static void drawTitle(Graphics g, int dy)
    {
        menuSpriteSet.setFrame(0);
        // Frame 0 ends exactly where the square begins, and frame 1 below starts exactly where the
        // square ends (menuSpriteY plus the square side).
        menuSpriteSet.setPosition(menuSpriteX + dy, menuSpriteY - menuSpriteHeight);
        menuSpriteSet.paint(g);
        menuSpriteSet.setFrame(1);
        menuSpriteSet.setPosition(menuSpriteX + dy, menuSpriteY + menuSpriteWidth);
        menuSpriteSet.paint(g);
        g.setColor(15269632);
        g.fillRect(menuSpriteX + dy, menuSpriteY, menuSpriteWidth, menuSpriteWidth);
        titleImage.draw(g, titleX + dy, titleY);
    }

    public static void drawBottomBar(Graphics g)
    {
        // Needs loadTitleScreen to have run, since bottomImage and its position come from there.
        bottomImage.draw(g, bottomX, bottomY);
    }

    public static void loadLogoIcon()
    {
        logoImage = new Image("/l.png");
    }

    /**
     * Fills the four face sprite fields: face1 as a three-frame strip and face2 to face4 as
     * five-frame strips.
     */
    private static void loadFaceSprites()
    {
        new Sprite(new Image("/gkFace.png"), 2, 1);
        faceSprite1 = new Sprite(new Image("/face1.png"), 3, 1);
        faceSprite2 = new Sprite(new Image("/face2.png"), 5, 1);
        faceSprite3 = new Sprite(new Image("/face3.png"), 5, 1);
        faceSprite4 = new Sprite(new Image("/face4.png"), 5, 1);
        faceSprite1 = new Sprite(new Image("/face1.png"), 3, 1);
        faceSprite2 = new Sprite(new Image("/face2.png"), 5, 1);
        faceSprite3 = new Sprite(new Image("/face3.png"), 5, 1);
        faceSprite4 = new Sprite(new Image("/face4.png"), 5, 1);
    }

    /**
     * Uses the fixed palettes "1.pal" and "2.pal" rather than the chosen teams' palettes;
     * loadTeamPalettes replaces these sprites with team-specific ones when a match ground loads.
     */
    private static void loadPlayerPalettes()
    {
        team1PalDownSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/pD.p"), 6, 1);
        team1PalUpSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/pU.p"), 6, 1);
        team1PalRightSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/pR.p"), 6, 1);
        team1PalRightDownSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/pRD.p"), 6, 1);
        team1PalRightUpSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/pRU.p"), 6, 1);
        team1KickUpSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/sU.p"), 2, 1);
        team1KickDownSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/sD.p"), 2, 1);
        team1KickRightSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/sR.p"), 2, 1);
        team1KickRightUpSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/sRU.p"), 2, 1);
        team1KickRightDownSprite = new Sprite(MyApplication.loadPalettedImage("1.pal", "/sRD.p"), 2, 1);
        team2PalDownSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/pD.p"), 6, 1);
        team2PalUpSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/pU.p"), 6, 1);
        team2PalRightSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/pR.p"), 6, 1);
        team2PalRightDownSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/pRD.p"), 6, 1);
        team2PalRightUpSprite = new Sprite(MyApplication.loadPalettedImage("2.pal", "/pRU.p"), 6, 1);
        loadFaceSprites();
        // Defaults the current player sprite to team 1's upward kick strip.
        currentPlayerSprite = team1KickUpSprite;
        // Sizes are read from one running strip, so all running strips are treated as the same
        // size. A 24-pixel height gives half height 12 and a shadow offset of 3 * 24 / 4 = 18.
        playerSpriteWidth = team2PalDownSprite.getWidth();
        playerSpriteHeight = team2PalDownSprite.getHeight();
        playerHalfWidth = playerSpriteWidth >> 1;
        playerHalfHeight = playerSpriteHeight >> 1;
        playerShadowOffset = ((3 * playerSpriteHeight) / 4);
    }

    /**
     * Each team's palette file is its id followed by ".pal", so ids 3 and 5 read "3.pal" and
     * "5.pal"; loadGroundAssets passes zero-based team indexes plus one.
     */
    public static void loadTeamPalettes(int teamId1, int teamId2)
    {
        team1TackleRightUpSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/tRU.p"), 2, 1);
        team1TackleRightSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/tR.p"), 2, 1);
        team1TackleRightDownSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/tRD.p"), 2, 1);
        team2TackleRightUpSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/tRU.p"), 2, 1);
        team2TackleRightSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/tR.p"), 2, 1);
        team2TackleRightDownSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/tRD.p"), 2, 1);
        team1PalDownSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/pD.p"), 6, 1);
        team1PalUpSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/pU.p"), 6, 1);
        team1PalRightSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/pR.p"), 6, 1);
        team1PalRightDownSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/pRD.p"), 6, 1);
        team1PalRightUpSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/pRU.p"), 6, 1);
        team1KickUpSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/sU.p"), 2, 1);
        team1KickDownSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/sD.p"), 2, 1);
        team1KickRightSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/sR.p"), 2, 1);
        team1KickRightUpSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/sRU.p"), 2, 1);
        team1KickRightDownSprite = new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/sRD.p"), 2, 1);
        team2KickUpSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/sU.p"), 2, 1);
        team2KickDownSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/sD.p"), 2, 1);
        team2KickRightSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/sR.p"), 2, 1);
        team2KickRightUpSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/sRU.p"), 2, 1);
        team2KickRightDownSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/sRD.p"), 2, 1);
        // Placed after team 1's kick strips are recreated, so the reference points at the newly
        // loaded sprite and not at one from an earlier load.
        currentPlayerSprite = team1KickUpSprite;
        team2PalDownSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/pD.p"), 6, 1);
        team2PalUpSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/pU.p"), 6, 1);
        team2PalRightSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/pR.p"), 6, 1);
        team2PalRightDownSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/pRD.p"), 6, 1);
        team2PalRightUpSprite = new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/pRU.p"), 6, 1);
        // Goalkeeper sprites are created but not kept.
        new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/gk1.p"), 2, 1);
        new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/gk2.p"), 2, 1);
        new Sprite(MyApplication.loadPalettedImage(teamId1 + ".pal", "/gk3.p"), 2, 1);
        new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/gk1.p"), 2, 1);
        new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/gk2.p"), 2, 1);
        new Sprite(MyApplication.loadPalettedImage(teamId2 + ".pal", "/gk3.p"), 2, 1);
        // Recomputed from the new team sprites, using the same half-size and three-quarter shadow
        // rules as loadPlayerPalettes.
        playerSpriteWidth = team1PalUpSprite.getWidth();
        playerSpriteHeight = team1PalUpSprite.getHeight();
        playerHalfWidth = playerSpriteWidth >> 1;
        playerHalfHeight = playerSpriteHeight >> 1;
        playerShadowOffset = ((3 * playerSpriteHeight) / 4);
        // Positions one screen plus half a player (or one full player height) beyond the origin,
        // computed from the fixed screen size.
        groundOffsetX = screenWidth + playerHalfWidth;
        groundOffsetY = screenHeight + playerSpriteHeight;
    }

    private static void loadShadowSprites()
    {
        // Resets the vertical offset so the first drawShadowColumn before any setShadowOffset call
        // starts at the top.
        shadowOffsetY = 0;
        shadowSprite = new Sprite(new Image("/stdnshdw.png"), 2, 2);
        shadowWidth = shadowSprite.getWidth();
        shadowHeight = shadowSprite.getHeight();
        // Two extra tiles per axis cover the partly visible tiles at both ends once the grid is
        // scrolled: a 300-pixel height with 32-pixel tiles gives 9 + 2 = 11 rows.
        shadowRows = (screenHeight / shadowHeight) + 2;
        shadowCols = (screenWidth / shadowWidth) + 2;
    }

    public static void loadGameAssets()
    {
        // Keeps the title group loaded during the game, unless unloadTitleScreen runs.
        loadTitleScreen();
        grassImage = new Image("/grass.png");
        grassWidth = grassImage.getWidth();
        grassHeight = grassImage.getHeight();
        tableSprite = new Sprite(new Image("/table.png"), 3, 3);
        tileWidth = tableSprite.getWidth();
        tileHeight = tableSprite.getHeight();
        powerImage = new Image("/power.png");
        powerWidth = powerImage.getWidth();
        powerHeight = powerImage.getHeight();
        powerHalfWidth = powerWidth >> 1;
        xSprite = new Sprite(new Image("/x.png"), 2, 1);
        xSpriteWidth = xSprite.getWidth();
        xSpriteHeight = xSprite.getHeight();
        selectorSprite = new Sprite(new Image("/selector.png"), 2, 1);
        selectorWidth = selectorSprite.getWidth();
        selectorHeight = selectorSprite.getHeight();
        // Reset before summing the two goal heights, so a second load does not add to the earlier
        // total.
        goalTotalHeight = 0;
        goalUpSprite = new Sprite(new Image("/goalUp.png"), 3, 1);
        goalTotalHeight += goalUpSprite.getHeight();
        goalUpBottomSprite = new Sprite(new Image("/goalUpBtm.png"), 3, 1);
        goalTotalHeight += goalUpBottomSprite.getHeight();
        // Here the width comes from the upper goal's bottom sprite; loadGroundAssets instead takes
        // goalDownWidth from goalDownSprite.
        goalDownWidth = goalUpBottomSprite.getWidth();
        footballSprite = new Sprite(new Image("/football.png"), 5, 1);
        kuzelkaImage = new Image("/kuzelka.png");
        kuzelkaWidth = kuzelkaImage.getWidth();
        kuzelkaHeight = kuzelkaImage.getHeight();
        pauseImage = new Image("/pause.png");
        pauseWidth = pauseImage.getWidth();
        pauseHeight = pauseImage.getHeight();
        // Runs last and fills the player sprites with the fixed palettes, not the team ones.
        loadPlayerPalettes();
    }

    public static void unloadGameAssets()
    {
        // Drops the references without calling release and then requests collection; fields loaded
        // by loadGameAssets that are not listed here keep their values.
        grassImage = null;
        powerImage = null;
        xSprite = null;
        selectorSprite = null;
        goalUpSprite = null;
        goalUpBottomSprite = null;
        footballSprite = null;
        System.gc();
    }

    // Draws a framed box of width x height tiles centred on screen and fills its interior.
    public static void drawFieldGrid(Graphics g, int width, int height)
    {
        // Centres the box: 8 tiles of 20 pixels on the 240-wide screen start at (240 - 160) >> 1 =
        // 40. Width and height need to be at least 2; at exactly 2 the edge loops run zero times
        // and only the corners are drawn.
        int startX = (screenWidth - (width * tileWidth)) >> 1;
        int startY = (screenHeight - (height * tileHeight)) >> 1;

        // The nine table frames are used by position: 0, 2, 6 and 8 for the corners, 1 and 7 for
        // the top and bottom edges, 3 and 5 for the left and right edges. The interior is a colour
        // fill instead of a frame.
        tableSprite.setFrame(0);
        tableSprite.setPosition(startX, startY);
        tableSprite.paint(g);

        tableSprite.setFrame(6);
        tableSprite.setPosition(startX, startY + (tileHeight * (height - 1)));
        tableSprite.paint(g);

        for (int i = 1; i < width - 1; i++)
        {
            tableSprite.setFrame(1);
            tableSprite.setPosition(startX + (tileWidth * i), startY);
            tableSprite.paint(g);

            tableSprite.setFrame(7);
            tableSprite.setPosition(startX + (tileWidth * i), startY + (tileHeight * (height - 1)));
            tableSprite.paint(g);
        }

        for (int i = 1; i < height - 1; i++)
        {
            tableSprite.setFrame(3);
            tableSprite.setPosition(startX, startY + (i * tileHeight));
            tableSprite.paint(g);

            tableSprite.setFrame(5);
            tableSprite.setPosition(startX + (tileWidth * (width - 1)), startY + (i * tileHeight));
            tableSprite.paint(g);
        }

        tableSprite.setFrame(2);
        tableSprite.setPosition(startX + (tileWidth * (width - 1)), startY);
        tableSprite.paint(g);

        tableSprite.setFrame(8);
        tableSprite.setPosition(startX + (tileWidth * (width - 1)), startY + (tileHeight * (height - 1)));
        tableSprite.paint(g);

        // Fills only the space inside the one-tile border, so the fill never paints over the edge
        // tiles.
        g.setColor(15269632);
        g.fillRect(startX + tileWidth, startY + tileHeight, tileWidth * (width - 2), tileHeight * (height - 2));
    }

    public static void drawFieldBorder(Graphics g)
    {
        // Same drawing as drawFieldGrid with a fixed 10 by 10 tile box: the far edges are at tile
        // index 9 and the filled interior is 8 by 8 tiles.
        int startX = (screenWidth - (10 * tileWidth)) >> 1;
        int startY = (screenHeight - (10 * tileHeight)) >> 1;

        tableSprite.setFrame(0);
        tableSprite.setPosition(startX, startY);
        tableSprite.paint(g);

        tableSprite.setFrame(6);
        tableSprite.setPosition(startX, startY + (tileHeight * 9));
        tableSprite.paint(g);

        for (int i = 1; i < 9; i++)
        {
            tableSprite.setFrame(1);
            tableSprite.setPosition(startX + (tileWidth * i), startY);
            tableSprite.paint(g);

            tableSprite.setFrame(7);
            tableSprite.setPosition(startX + (tileWidth * i), startY + (tileHeight * 9));
            tableSprite.paint(g);
        }

        for (int i = 1; i < 9; i++)
        {
            tableSprite.setFrame(3);
            tableSprite.setPosition(startX, startY + (i * tileHeight));
            tableSprite.paint(g);

            tableSprite.setFrame(5);
            tableSprite.setPosition(startX + (tileWidth * 9), startY + (i * tileHeight));
            tableSprite.paint(g);
        }

        tableSprite.setFrame(2);
        tableSprite.setPosition(startX + (tileWidth * 9), startY);
        tableSprite.paint(g);

        tableSprite.setFrame(8);
        tableSprite.setPosition(startX + (tileWidth * 9), startY + (tileHeight * 9));
        tableSprite.paint(g);

        g.setColor(15269632);
        g.fillRect(startX + tileWidth, startY + tileHeight, tileWidth * 8, tileHeight * 8);
    }

    public static void drawShadows(Graphics g)
    {
        // The vertical strip is drawn only while its x is at least minus one tile width; once it
        // has scrolled further left it would be fully off screen, so it is skipped.
        if (shadowOffsetX >= -shadowWidth)
        {
            drawShadowColumn(g);
        }

        // The same cut-off on the y axis for the horizontal strip.
        if (shadowStartY >= -shadowHeight)
        {
            drawShadowRow(g);
        }

    }

    public static void drawShadowGrid(Graphics g, int diffX, int diffY)
    {
        // Lays out a 3 by 3 block of frame 3 that ends at (-diffX, -diffY), so it is only visible
        // when diff is negative: with 32-pixel tiles and diffX = -100, the columns land at x 4, 36
        // and 68.
        shadowGridX = -shadowWidth * 3;
        shadowGridY = -shadowHeight * 3;

        for (int i = 0; i < 3; i++)
        {
            // Reset at the start of every row so each row begins at the same left x.
            shadowGridX = -shadowWidth * 3;

            for (int j = 0; j < 3; j++)
            {
                shadowSprite.setFrame(3);
                shadowSprite.setPosition(shadowGridX - diffX, shadowGridY - diffY);
                shadowSprite.paint(g);
                shadowGridX += shadowWidth;
            }

            shadowGridY += shadowHeight;
        }

    }

    private static void drawShadowColumn(Graphics g)
    {
        shadowDrawY = shadowOffsetY;
        shadowDrawX = shadowOffsetX;

        // Paints frame 2 at the strip's x and frame 3 in the two tile columns to its left. It
        // stops once a row has been drawn that reaches past the bottom edge, or after shadowRows
        // rows, whichever comes first.
        for (int i = 0; i < shadowRows; i++)
        {
            shadowSprite.setFrame(2);
            shadowSprite.setPosition(shadowDrawX, shadowDrawY);
            shadowSprite.paint(g);

            shadowSprite.setFrame(3);
            shadowSprite.setPosition(shadowDrawX - shadowWidth, shadowDrawY);
            shadowSprite.paint(g);

            shadowSprite.setPosition(shadowDrawX - (shadowWidth << 1), shadowDrawY);
            shadowSprite.paint(g);
            shadowDrawY += shadowHeight;

            if (shadowDrawY > screenHeight)
            {
                break;
            }
        }

    }

    private static void drawShadowRow(Graphics g)
    {
        shadowDrawY = shadowStartY;
        shadowDrawX = shadowStartX;

        // The horizontal version: frame 1 in the strip's row and frame 3 in the two rows above it,
        // moving right until past the screen edge or after shadowCols tiles.
        for (int i = 0; i < shadowCols; i++)
        {
            shadowSprite.setFrame(1);
            shadowSprite.setPosition(shadowDrawX, shadowDrawY);
            shadowSprite.paint(g);

            shadowSprite.setFrame(3);
            shadowSprite.setPosition(shadowDrawX, shadowDrawY - shadowHeight);
            shadowSprite.paint(g);

            shadowSprite.setPosition(shadowDrawX, shadowDrawY - (shadowHeight << 1));
            shadowSprite.paint(g);
            shadowDrawX += shadowWidth;

            if (shadowDrawX > screenWidth)
            {
                break;
            }
        }

    }

    /**
     * The x of the vertical strip follows the full scroll, while its y uses only the remainder so
     * its tiles repeat; the row strip works the other way round. With dx 50, dy 70 and 32-pixel
     * tiles this gives offsetX -50, offsetY -6, startX -18 and startY -70, and drawShadows then
     * skips both strips. A negative dy gives a negative remainder in Java, so offsetY becomes
     * positive.
     */
    public static void setShadowOffset(int dx, int dy)
    {
        shadowOffsetX = -dx;
        shadowOffsetY = -(dy % shadowHeight);
        shadowStartX = -(dx % shadowWidth);
        shadowStartY = -dy;
    }

    private static void loadAdSprites()
    {
        adImage = new Image("/ad1.png");
        adImageWidth = adImage.getWidth();
        adImageHeight = adImage.getHeight();
        // Rounds the tile count up: a width of 500 with 64-pixel tiles gives 7, and 7 * 64 = 448 <
        // 500 raises it to 8.
        adTileCount = MatchSession.WIDTH / adImageWidth;

        if (adTileCount * adImageWidth < MatchSession.WIDTH)
        {
            adTileCount++;
        }

        // Centres the tile row, which may be wider than the area: (500 - 512) >> 1 = -6, so 6
        // pixels overhang on each side.
        adStartX = (MatchSession.WIDTH - (adTileCount * adImageWidth)) >> 1;
        adSprite = new Sprite(new Image("/ad2.png"), 2, 1);
        adFrameWidth = adSprite.getWidth();
        adFrameHeight = adSprite.getHeight();
        // The step is three quarters of the frame height: a 40-pixel frame steps 40 - 10 = 30.
        adStepX = adFrameHeight - (adFrameHeight >> 2);
        // Fits the repeated frames into MatchSession.HEIGHT and centres them: 600 / 30 - 1 = 19
        // frames, and (600 - (19 * 30 + 20)) >> 1 = 5 as the start offset.
        adCount = MatchSession.HEIGHT / adStepX - 1;
        adOffsetX = (MatchSession.HEIGHT - (adCount * adStepX + (adFrameHeight >> 1))) >> 1;
    }

    public static void loadGroundAssets()
    {
        // Numbered println markers trace how far loading has got on standard output; a crash
        // partway leaves the last number printed.
        System.out.println("load groundu - in()");
        loadTitleScreen();
        coinSprite = new Sprite(new Image("/coin.png"), 7, 1);
        coinWidth = coinSprite.getWidth();
        coinHeight = coinSprite.getHeight();
        System.out.println("1");
        mapImage = new Image("/map.png");
        mapWidth = mapImage.getWidth();
        mapHeight = mapImage.getHeight();
        pauseSpriteSet = new Sprite(new Image("/pt.png"), 3, 1);
        new Image("/pts1.png");
        new Image("/pts2.png");
        new Image("/pts3.png");
        System.out.println("2");
        footballSprite = new Sprite(new Image("/football.png"), 5, 1);
        footballWidth = footballSprite.getWidth();
        footballHalfWidth = footballWidth / 2;
        System.out.println("3");
        grassImage = new Image("/grass.png");
        grassWidth = grassImage.getWidth();
        grassHeight = grassImage.getHeight();
        System.out.println("4");
        goalDownSprite = new Sprite(new Image("/goalDn.png"), 3, 1);
        goalDownWidth = goalDownSprite.getWidth();
        System.out.println("5");
        goalDownBottomSprite = new Sprite(new Image("/goalDnBtm.png"), 3, 1);
        goalDownBottomWidth = goalDownBottomSprite.getWidth();
        goalTotalHeight = 0;
        System.out.println("6");
        goalUpSprite = new Sprite(new Image("/goalUp.png"), 3, 1);
        goalTotalHeight += goalUpSprite.getHeight();
        goalUpBottomSprite = new Sprite(new Image("/goalUpBtm.png"), 3, 1);
        goalTotalHeight += goalUpBottomSprite.getHeight();
        dotImage = new Image("/dot.png");
        dotWidth = dotImage.getWidth();
        System.out.println("7");
        midCircleSprite = new Sprite(new Image("/midCyrcle.png"), 1, 2);
        midCircleWidth = midCircleSprite.getWidth();
        midCircleHeight = midCircleSprite.getHeight();
        cornerSprite = new Sprite(new Image("/crnr.png"), 4, 1);
        cornerWidth = cornerSprite.getWidth();
        cornerHeight = cornerSprite.getHeight();
        shadowImage = new Image("/shadow.png");
        shadowImageWidth = shadowImage.getWidth();
        shadowImageHeight = shadowImage.getHeight();
        shadowImageHalfWidth = shadowImageWidth >> 1;
        System.out.println("8");
        selectorSprite = new Sprite(new Image("/selector.png"), 2, 1);
        selectorWidth = selectorSprite.getWidth();
        selectorHeight = selectorSprite.getHeight();
        arrowImage = new Image("/arrow.png");
        arrowWidth = arrowImage.getWidth();
        // Must come after both the shadow image and the ball sprite are loaded. It centres the
        // ball vertically inside the shadow image's height: with a shadow of 12 and a ball of 8,
        // (12 - 8) >> 1 = 2.
        footballOffsetY = (shadowImageHeight - footballSprite.getHeight()) >> 1;
        System.out.println("9");
        groundSprite = new Sprite(new Image("/grnd.png"), 1, 1);
        groundWidth = groundSprite.getWidth();
        groundHeight = groundSprite.getHeight();
        System.out.println(new StringBuffer().append("formacie: ").append(groundWidth).toString());
        // Ads and shadows depend only on MatchSession sizes and the fixed screen size, so they can
        // load before the team sprites.
        loadAdSprites();
        loadShadowSprites();
        loadFaceSprites();
        System.out.println("11");
        // Team ids are zero-based indexes plus one, which makes the palettes for teams 0 and 1
        // "1.pal" and "2.pal".
        loadTeamPalettes(Constants.homeTeam + 1, Constants.awayTeam + 1);
        System.out.println("11.1");
        timeImage = new Image("/time.png");
        timeWidth = timeImage.getWidth();
        timeHeight = timeImage.getHeight();
        System.out.println("11.2");
        pauseImage = new Image("/pause.png");
        pauseWidth = pauseImage.getWidth();
        pauseHeight = pauseImage.getHeight();
        System.out.println("11.3");
        System.out.println("11.4");
        ingameSprite = new Sprite(new Image("/ingame.png"), 4, 1);
        ingameWidth = ingameSprite.getWidth();
        ingameHeight = ingameSprite.getHeight();
        onOffSprite = new Sprite(new Image("/onoff.png"), 2, 1);
        // Puts the on/off sprite at the right end of the ingame sprite, sticking out 2 pixels to
        // the right and 2 pixels above.
        onOffX = ingameWidth - onOffSprite.getWidth() + 2;
        onOffY = -2;
        powerImage = new Image("/power.png");
        powerWidth = powerImage.getWidth();
        powerHeight = powerImage.getHeight();
        powerHalfWidth = powerWidth >> 1;
        new Image("/GamFlag.png");
        // Centres a spot on the ground: a width of 500 with a 100-pixel circle gives x = 200.
        // Vertically it centres a block twice midCircleHeight tall.
        gameFlagX = (MatchSession.WIDTH - midCircleWidth) >> 1;
        gameFlagY = (MatchSession.HEIGHT - (midCircleHeight << 1)) >> 1;
        System.out.println("12");
        System.out.println("load groundu - out()");
    }

    public static void drawLeftButton(Graphics g, int spriteFrameIndex)
    {
        buttonSprite.setFrame(spriteFrameIndex);
        // Drawn at leftButtonX from the left edge, on the bottom row set by loadLayoutConstants.
        buttonSprite.setPosition(leftButtonX, buttonY);
        buttonSprite.paint(g);
    }

    public static void drawRightButton(Graphics g, int spriteFrameIndex)
    {
        buttonSprite.setFrame(spriteFrameIndex);
        // Uses the same inset from the right edge as the left button has from the left edge, so
        // the two buttons mirror each other.
        buttonSprite.setPosition(rightButtonX - leftButtonX, buttonY);
        buttonSprite.paint(g);
    }

    public static boolean isLeftButtonTouch(int x, int y)
    {
        boolean isTouch = true;

        // Starts as a hit and only rejects a touch to the right of the button or above its row.
        // There is no lower bound on x and no bottom bound on y, so with a 40-pixel button any
        // touch at x up to leftButtonX + 40 on the bottom row counts.
        if (x > leftButtonX + buttonWidth)
        {
            isTouch = false;
        }

        if (y < screenHeight - buttonHeight)
        {
            isTouch = false;
        }

        return isTouch;
    }

    public static boolean isRightButtonTouch(int x, int y)
    {
        boolean isTouch = true;

        // The mirror test: rejects touches left of the right button or above the button row, and
        // accepts everything to the right and below.
        if (x < rightButtonX - leftButtonX)
        {
            isTouch = false;
        }

        if (y < screenHeight - buttonHeight)
        {
            isTouch = false;
        }

        return isTouch;
    }

    public static int getMenuTop()
    {
        // Top y that setText or setWrappedText computed for vertically centring all wrapped lines.
        return textTopY;
    }

    public static void setWrappedText(String text, int width, int height)
    {
        // Resets the scroll so the new text starts at its first line, with no scrolling room until
        // maxScroll is recomputed below.
        scrollIndex = 0;
        textLineCount = 0;
        maxScroll = 0;
        visibleLineCount = height / TextRenderer.getLineHeight();
        // Looks the text up through MyApplication.texts before wrapping, while setText wraps the
        // string exactly as given.
        textLines = TextRenderer.wrapText(MyApplication.texts.getText(text), width);
        textLineCount = textLines.size();
        textHeight = textLineCount * TextRenderer.getLineHeight();
        // Clamped so that short texts do not draw past their last line. With a 12-pixel line
        // height and a 60-pixel box, 5 lines fit; 8 wrapped lines then give maxScroll 3.
        visibleLineCount = visibleLineCount > textLineCount ? textLineCount : visibleLineCount;

        if (textLineCount > visibleLineCount)
        {
            maxScroll = textLineCount - visibleLineCount;
        }

        // Centres the whole text block vertically: 8 lines of 12 pixels give (300 - 96) >> 1 =
        // 102.
        textTopY = (screenHeight - (textLineCount * TextRenderer.getLineHeight())) >> 1;
        textLineX = new int[textLineCount];

        // Each line gets its own x so it is centred on its own width; the loop direction does not
        // matter because each entry is independent.
        for (int i = textLineCount - 1; i >= 0; i--)
        {
            textLineX[i] = (screenWidth - TextRenderer.stringWidth((String) textLines.elementAt(i))) >> 1;
        }

    }

    public static void setText(String text, int width, int height)
    {
        scrollIndex = 0;
        textLineCount = 0;
        maxScroll = 0;
        visibleLineCount = height / TextRenderer.getLineHeight();
        // Same steps as setWrappedText, but it wraps the given string directly with no text
        // lookup.
        textLines = TextRenderer.wrapText(text, width);
        textLineCount = textLines.size();
        visibleLineCount = visibleLineCount > textLineCount ? textLineCount : visibleLineCount;
        textHeight = textLineCount * TextRenderer.getLineHeight();

        if (textLineCount > visibleLineCount)
        {
            maxScroll = textLineCount - visibleLineCount;
        }

        textTopY = (screenHeight - (textLineCount * TextRenderer.getLineHeight())) >> 1;
        textLineX = new int[textLineCount];

        for (int i = textLineCount - 1; i >= 0; i--)
        {
            textLineX[i] = (screenWidth - TextRenderer.stringWidth((String) textLines.elementAt(i))) >> 1;
        }

    }

    public static void drawText(Graphics g, int offsetX, int offsetY)
    {
        // Needs setText or setWrappedText to have run, since textLineX is created there. Lines are
        // spaced by the renderer's line height starting at offsetY, and offsetX shifts the whole
        // block on top of each line's centring x.
        textDrawY = offsetY;

        for (int i = scrollIndex; i < scrollIndex + visibleLineCount; i++)
        {
            currentText = textLines.elementAt(i).toString();
            TextRenderer.drawString(g, offsetX + textLineX[i], textDrawY, currentText);
            textDrawY += TextRenderer.getLineHeight();
        }

    }

    public static void drawCenteredText(Graphics g)
    {
        // The start y is centred on the full line count, not on visibleLineCount, so a scrolled
        // text keeps the same top as if every line were shown: 8 lines still start at 102 even
        // though only 5 are drawn.
        textDrawY = (screenHeight - (textLines.size() * TextRenderer.getLineHeight())) >> 1;

        for (int i = scrollIndex; i < scrollIndex + visibleLineCount; i++)
        {
            currentText = textLines.elementAt(i).toString();
            TextRenderer.drawString(g, textLineX[i], textDrawY, currentText);
            textDrawY += TextRenderer.getLineHeight();
        }

    }

    public static int getTextHeight()
    {
        return textHeight;
    }

    public static void scrollTextUp()
    {
        // Clamped at 0, so repeated calls at the top leave the first line visible.
        scrollIndex--;

        if (scrollIndex < 0)
        {
            scrollIndex = 0;
        }

    }

    public static void scrollTextDown()
    {
        scrollIndex++;

        // Clamped at maxScroll, which is 0 when all lines fit, so text that fits never scrolls.
        if (scrollIndex > maxScroll)
        {
            scrollIndex = maxScroll;
        }

    }

    public static boolean canScrollUp()
    {
        boolean canScroll = false;

        // True while the view is off its first line.
        if (scrollIndex != 0)
        {
            canScroll = true;
        }

        return canScroll;
    }

    public static boolean canScrollDown()
    {
        boolean canScroll = false;

        // True while lines are left below the visible window; false when maxScroll is 0.
        if (scrollIndex != maxScroll)
        {
            canScroll = true;
        }

        return canScroll;
    }

    public static boolean updateTouchScroll(int currentY)
    {
        // A positive delta means the finger moved up, which scrolls toward later lines. Each call
        // moves at most one line, however long the drag.
        int delta = touchAnchorY - currentY;
        boolean success = false;

        if (Math.abs(delta) >= TextRenderer.getLineHeight())
        {
            if (delta > 0)
            {
                scrollTextDown();
            }

            if (delta < 0)
            {
                scrollTextUp();
            }

            // Moves the anchor to the current point, so the next step needs another full line
            // height of movement. Anchor 100, touch at 85 with 12-pixel lines gives delta 15: one
            // step down and a new anchor of 85. The result is true even when the scroll was
            // already at its limit.
            touchAnchorY = currentY;
            success = true;
        }

        return success;
    }

    public static void drawPanel(Graphics g, int panelIndex, int textIndex)
    {
        if (!panelVisible)
        {
            return;
        }

        // Fixed insets that place the second frame 15 pixels right of the panel button and 39
        // pixels above the bottom-aligned frame position.
        panelTextOffsetX = 15;
        panelTextOffsetY = 39;

        panelImage.draw(g, panelX, panelY);
        panelButtonImage.draw(g, panelButtonX, panelButtonY);
        // The first frame is drawn bottom-aligned at the button's x, moved down by
        // panelBottomOffset; the second, textIndex frame is then drawn over it, raised and inset.
        panelSprite.setFrame(panelIndex);
        panelSprite.setPosition(panelButtonX, screenHeight - panelSprite.getHeight() + panelBottomOffset);
        panelSprite.paint(g);
        panelSprite.setFrame(textIndex);
        panelSprite.setPosition(panelButtonX + panelTextOffsetX, screenHeight - panelSprite.getHeight() - panelTextOffsetY);
        panelSprite.paint(g);
    }

    public static boolean isPanelTouch(int x, int y)
    {
        if (!panelVisible)
        {
            return false;
        }

        // Accepts a square with side half the button height, starting halfway down the button at
        // its left edge. With button y 200 and height 40, y must be strictly between 220 and 240
        // and x within 20 pixels of panelButtonX, edges excluded.
        panelHalfHeight = panelButtonHeight / 2;
        panelButtonTopY = panelButtonY + panelHalfHeight;

        if (y > panelButtonTopY && y < panelButtonTopY + panelHalfHeight && x > panelButtonX && x < panelButtonX + panelHalfHeight)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean isPanelUpperTouch(int x, int y)
    {
        if (!panelVisible)
        {
            return false;
        }

        // Covers the upper half of the button's height and every x from the button's left edge to
        // the right screen edge, edges excluded.
        panelHalfHeight = panelButtonHeight / 2;
        panelButtonTopY = panelButtonY;

        if (y > panelButtonTopY && y < panelButtonTopY + panelHalfHeight && x > panelButtonX && x < screenWidth)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean isBottomTouch(int x, int y)
    {
        if (!panelVisible)
        {
            return false;
        }

        // Shift binds tighter than the comparison, so the test is x > screenWidth / 2; it covers a
        // strip pauseHeight tall at the top of the screen's right half (x above 120 when the
        // screen is 240 wide).
        return y > 0 && y < pauseHeight && x > screenWidth >> 1;
    }

    public static boolean isPanelButtonTouch(int x, int y)
    {
        if (!panelVisible)
        {
            return false;
        }

        // Covers the panel's vertical extent and any x from the left screen edge up to the panel's
        // right edge, all bounds exclusive.
        return y > panelY && y < panelY + panelHeight && x > 0 && x < panelX + panelWidth;
    }

    public static void setSwipeDirection(int currentX, int currentY)
    {
        // The axis with the larger movement wins, and a tie counts as vertical: start (100, 100)
        // to (130, 110) is a right swipe. Flags are only ever set here, so several can be true
        // together until resetSwipe.
        if (Math.abs(touchStartX - currentX) > Math.abs(touchStartY - currentY))
        {
            if (currentX > touchStartX)
            {
                swipeRight = true;
            }
            else
            {
                swipeLeft = true;
            }

        }
        else if (currentY > touchStartY)
        {
            swipeDown = true;
        }
        else
        {
            swipeUp = true;
        }

    }

    public static void resetSwipe()
    {
        swipeLeft = false;
        swipeRight = false;
        swipeUp = false;
        swipeDown = false;

        // Turns a pending tap into a completed tap while the swipe flags are cleared.
        if (tapPending)
        {
            tapPending = false;
            tapped = true;
        }

    }

    public static boolean isSwipeLeft()
    {
        return swipeLeft;
    }

    public static boolean isSwipeRight()
    {
        return swipeRight;
    }

    public static boolean isSwipeDown()
    {
        return swipeDown;
    }

    public static boolean isSwipeUp()
    {
        return swipeUp;
    }

    public static boolean isTapped()
    {
        // Stays true across frames until clearTap is called.
        return tapped;
    }

    public static void clearTap()
    {
        tapped = false;
    }

    public static boolean isJoystickActive()
    {
        return joystickActive;
    }

    public static void updateJoystick(int touchX, int touchY)
    {
        if (!joystickEnabled)
        {
            return;
        }

        if (!joystickActive)
        {
            return;
        }

        // The knob offset is the direction vector scaled by 5/32, using arithmetic shift, which
        // rounds toward negative infinity. Vector (64, -32) puts the knob at (50 + 10, 150 - 5) =
        // (60, 145).
        Geometry.computeDirection(joystickVector, joystickCenterX, joystickCenterY, touchX, touchY);
        joystickDirX = joystickVector[0];
        joystickDirY = joystickVector[1];
        joystickKnobX = joystickCenterX + ((joystickVector[0] * 5) >> 5);
        joystickKnobY = joystickCenterY + ((joystickVector[1] * 5) >> 5);
    }

    public static void disableJoystick()
    {
        if (!joystickEnabled)
        {
            return;
        }

        // Leaves the last knob position as it was; drawJoystick just stops drawing it.
        joystickActive = false;
    }

    public static void enableJoystick()
    {
        if (!joystickEnabled)
        {
            return;
        }

        joystickActive = true;
    }

    public static void drawJoystick(Graphics g)
    {
        if (!joystickEnabled)
        {
            return;
        }

        if (!joystickActive)
        {
            return;
        }

        g.setColor(0xffffff);
        // A white line from the centre to the knob, using the knob position from the last
        // updateJoystick.
        g.drawLine(joystickCenterX, joystickCenterY, joystickKnobX, joystickKnobY);
    }

    /** The OK button on the left and this frame of the buttons on the right. */
    public static void drawButtons(Graphics g, int rightFrame)
    {
        drawLeftButton(g, 2);
        drawRightButton(g, rightFrame);
    }

    /** The touch buttons of a drill above the soft keys: the action on the left, the switch on the right. */
    public static void drawSoftkeys(Graphics g, int actionFrame, int switchFrame)
    {
        buttonSprite.setFrame(actionFrame);
        // Placed one button height above the bottom row, so these buttons sit directly above the
        // ones drawn by drawLeftButton and drawRightButton without overlapping them.
        buttonSprite.setPosition(leftButtonX, buttonY - buttonHeight);
        buttonSprite.paint(g);
        buttonSprite.setFrame(switchFrame);
        buttonSprite.setPosition(rightButtonX - leftButtonX, buttonY - buttonHeight);
        buttonSprite.paint(g);
    }

    public static boolean isActionHit(int x, int y)
    {
        // Accepts the row directly above the bottom buttons, with y in the half-open range from
        // buttonY minus buttonHeight up to buttonY, at any x left of the action button's right
        // edge.
        return x < leftButtonX + buttonWidth && y >= buttonY - buttonHeight && y < buttonY;
    }

    public static boolean isSwitchHit(int x, int y)
    {
        // The mirror of isActionHit for the switch button, using the same inset from the right
        // edge.
        return x >= rightButtonX - leftButtonX && y >= buttonY - buttonHeight && y < buttonY;
    }

    public static boolean isJoystickHit(int x, int y)
    {
        // A 79 by 79 box around the joystick centre. It checks joystickEnabled but not
        // joystickActive, so a touch here can start the joystick.
        return joystickEnabled && Math.abs(x - joystickCenterX) < 40 && Math.abs(y - joystickCenterY) < 40;
    }

    public static void moveJoystick(int touchX, int touchY)
    {
        // Activates first so that updateJoystick does not return early on the first touch; when
        // the joystick is disabled, both calls do nothing.
        enableJoystick();
        updateJoystick(touchX, touchY);
    }
}

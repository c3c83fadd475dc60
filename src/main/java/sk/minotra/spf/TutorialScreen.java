/*
 * Runs an interactive tutorial as a small state machine. The first update loads the game assets
 * and builds the players, ball, four units and obstacle field, and from then on the screen
 * alternates between instruction pages and drills. Choosing to play on page k calls startDrill(k),
 * which places the units and ball and sets mode, and the page counter advances at the same moment,
 * so a finished drill opens the following page. Each drill's update method checks its own goal
 * every frame and, once it is met, reloads the instruction text and returns to the text state. The
 * units, ball and target slots are static and so shared by every instance; releaseResources drops
 * the units, ball and field when leaving for the menu.
 */
package sk.minotra.spf;

import simple.input.InputEvent;
import simple.input.InputKeys;
import simple.video.Graphics;

/**
 * Interactive tutorial walking the player through core gameplay mechanics
 * with explanatory text and guided practice drills.
 */
public final class TutorialScreen implements GameCallbacks {

    /**
     * Application handle, used only to request repaints after state changes and each update frame.
     */
    MyApplication app;
    /** Type of the drill currently running. */
    int mode;
    /** Step index within the instruction pages (0-8). */
    int tutorialStep = 0;
    /** Screen state: 1 = loading, 2 = drill running, 3 = instruction text. */
    int state;
    /**
     * Unit that receives the action and switch commands. startDrill sets it to unitOne, and only
     * switchActiveUnit moves it to unitThree or unitFour.
     */
    static Piece activeUnit;
    /**
     * Unit the active unit is currently aiming at in the pass and switch drills, or null; it is
     * recomputed every frame in those drills.
     */
    static Piece hoveredUnit;
    /**
     * The player's own unit in every drill. Every waypoint, line, target and receive check
     * measures its position.
     */
    static Piece unitOne;
    /**
     * Opposing unit of teamTwo; in the receive drills it holds the ball and runs sideways until
     * unitOne takes the ball from it.
     */
    static Piece unitTwo;
    /**
     * Teammate on the left in the pass and switch drills, placed at (40, 80).
     */
    static Piece unitThree;
    /**
     * Teammate on the right in the pass and switch drills, placed 40 pixels from the right edge at
     * y 80.
     */
    static Piece unitFour;
    /**
     * Ball instance, used for per-frame update, setState and checkCollision; position, owner and
     * speed are read through static Ball methods.
     */
    static Ball ball;
    Player teamOne;
    Player teamTwo;
    /**
     * Obstacle field used only by the target drill for hit checks, the target margin and the
     * two-layer drawing.
     */
    Obstacles field;

    /** Distance between the two marker lines in the line drill. */
    private int scrollStep = GameAssets.rowOffset;
    /** Y position of the upper marker line in the line drill. */
    private int scrollY = 0;
    /** Frame counter for blinking visual effects (selection indicators). */
    private int blinkTimer = 0;
    /** Diameter of the highlight circle drawn around a passed ball. */
    private int cursorSize = 20;
    /** Half of cursorSize for centering the circle around coordinates. */
    private int cursorHalf = cursorSize / 2;

    /**
     * Static, so the constructor resets it; every key release of the action or switch keys during
     * a drill, and every pointer release, sets it to true.
     */
    static boolean hintShown = false;
    /** Distance of the outer targets from the screen edges in the target drill. */
    static int spawnGap = 25;
    /**
     * One flag per target in the target drill; a flag turns false when the resting ball is inside
     * that target, and startDrill(3) sets all three back to true.
     */
    private static boolean[] slotFree = {true, true, true};
    /** X positions of the three targets in the target drill. */
    private static int[] slotX = new int[3];
    /** Y positions of the three targets in the target drill. */
    private static int[] slotY = new int[3];
    /** Icon index of the left softkey while a drill runs. */
    private int animStart;
    /** Icon index of the right softkey while a drill runs. */
    private int animEnd;
    /** X position of the text scroll arrows. */
    private int hintX;
    /** Y position of the upper text scroll arrow. */
    private int hintY;
    /** Y position of the lower text scroll arrow. */
    private int hintBottom;
    /** The "3 / 7" style progress string drawn in the top bar during a drill. */
    private String progressText;
    /** X position of the progress text. */
    private int stepLabelX;
    /**
     * Page number drawn between the page arrows, one more than tutorialStep, so step 0 shows "1".
     */
    String stepText;
    /** Horizontal center of the page arrows on the instruction screen. */
    int centerX;
    /** Y anchor of the page arrows and page number. */
    int textY;
    /** Progress within the active drill. */
    public static int phase = 0;
    /** X of the first waypoint in the movement drills. */
    int startX;
    /** Y of the lower waypoints in the movement drills. */
    int startY;
    /** Horizontal offset centering the cursor sprite on a waypoint. */
    int offsetX;
    /** Vertical offset centering the cursor sprite on a waypoint. */
    int offsetY;
    /** Computed cursor draw X coordinate during animation phases. */
    int drawX;
    /** Computed cursor draw Y coordinate during animation phases. */
    int drawY;
    /** Frame counter for the cursor animation (0-9). */
    int animTick;
    /** Ball X position checked against the targets. */
    int ballX;
    /** Ball Y position checked against the targets. */
    int ballY;
    /** Horizontal margin subtracted from the instruction text width. */
    int textOffset;

    /**
     * Creates the tutorial screen and enters the loading state.
     */
    public TutorialScreen() {
        int[] centerOffsets = new int[]{-30, 0, 30};
        this.animStart = 0;
        this.animEnd = 2;
        this.animTick = 0;
        this.app = MyApplication.getInstance();
        // Loading is left to the first update call; until then the screen draws nothing.
        this.state = 1;
        // The flag is static and would otherwise carry over from an earlier tutorial instance.
        hintShown = false;
    }

    /**
     * Draws the top bar with the drill progress text.
     */
    private void drawBackdrop(Graphics gfx) {
        gfx.setClip(0, 0, GameAssets.screenWidth, GameAssets.topBarHeight);
        gfx.setColor(0x030203);
        gfx.fillRect(0, 0, GameAssets.screenWidth, GameAssets.topBarHeight);
        gfx.setColor(0xFAFD01);
        gfx.fillRect(0, 0, GameAssets.screenWidth, GameAssets.topBarHeight - 1);
        int textTop = GameAssets.topBarHeight - TextRenderer.getLineHeight() >> 1;
        TextRenderer.drawString(gfx, this.stepLabelX, textTop, this.progressText);
    }

    /**
     * Loads the resources on the first frame, then runs the active drill each frame.
     */
    public final void update(long elapsed) {
        if (this.state == 1) {
            GameAssets.loadGameAssets();
            // Builds the cast once per tutorial: unitOne, unitThree and unitFour belong to teamOne
            // and unitTwo to teamTwo.
            this.teamOne = new Player(0, 4, null, Constants.defaultKit);
            teamTwo = new Player(1, 2, null, Constants.defaultKit);
            ball = new Ball(GameAssets.screenWidth >> 1, 90, null);
            unitOne = new Piece(0, 2, this.teamOne);
            unitTwo = new Piece(1, 2, teamTwo);
            unitThree = new Piece(1, 2, this.teamOne);
            unitFour = new Piece(2, 2, this.teamOne);
            field = new Obstacles(0, 0, true);
            field.build();
            // Must come after loadGameAssets, because the page layout reads the tile, screen and
            // arrow sizes.
            prepareInstructions();
            this.state = 3;
        } else {
            // The instruction state neither updates nor repaints here; that screen repaints only
            // in response to input.
            if (this.state != 2) {
                return;
            }
            // unitOne and unitTwo advance every drill frame; unitThree and unitFour advance only
            // inside the pass and switch drill updates.
            unitOne.update();
            unitTwo.update();
            // Mode numbers are not in page order: mode 3 is the target drill and mode 4 the
            // receive drill, matching the step numbers given to startDrill.
            if (mode == 0) {
                updateRunDrill();
            } else if (mode == 1) {
                updateDribbleDrill();
            } else if (mode == 2) {
                updateLineDrill();
            } else if (mode == 4) {
                updateReceiveDrill();
            } else if (mode == 3) {
                updateTargetDrill();
            } else if (mode == 5) {
                updateWideReceiveDrill();
            } else if (mode == 6) {
                updatePassDrill();
            } else if (mode == 7) {
                updateSwitchDrill();
            }
            // Chooses the softkey icons for this frame: pair (0, 2) by default, switched to (3, 1)
            // while the active unit reports busy.
            this.animStart = 0;
            this.animEnd = 2;
            if (activeUnit.isBusy()) {
                this.animStart = 3;
                this.animEnd = 1;
            }
        }
        this.app.repaint();
    }

    private void updateRunDrill() {
        updateWaypoints();
    }

    private void updateDribbleDrill() {
        // The waypoints only count while the ball is owned, so in this drill the player must
        // collect the ball before the route starts.
        ball.update();
        if (Ball.isOwned()) {
            updateWaypoints();
        }
    }

    private void updateLineDrill() {
        ball.update();
        // A shot has ended when the ball is at rest on the ground with no owner; the landing spot
        // is scored first and then the ball goes back to unitOne for the next shot.
        if (Ball.getSpeed() == 0 && !Ball.isOwned() && Ball.getHeight() == 0) {
            checkLineCrossing();
            Ball.giveTo(unitOne);
        }
    }

    private void updateReceiveDrill() {
        ball.update();
        // Taking the ball runs before the finish check, so the frame in which unitOne takes the
        // ball can also end the drill.
        tryTakeBall();
        this.blinkTimer++;
        if (this.blinkTimer > 10) {
            this.blinkTimer = 0;
        }
        this.animTick++;
        if (this.animTick > 9) {
            this.animTick = 0;
        }
        // Ends once unitOne is busy and lies strictly below the line drawn by drawGoalCursor, two
        // selector heights above the bottom edge.
        if (unitOne.isBusy() && unitOne.getY() > GameAssets.screenHeight - GameAssets.selectorHeight * 2) {
            prepareInstructions();
            this.state = 3;
        }
    }

    private void updateWideReceiveDrill() {
        this.blinkTimer++;
        if (this.blinkTimer > 10) {
            this.blinkTimer = 0;
        }
        this.animTick++;
        if (this.animTick > 9) {
            this.animTick = 0;
        }
        ball.update();
        tryTakeBall();
        if (!unitOne.isBusy()) {
            return;
        }
        // Same finish rule as the receive drill, except that a unit exactly on the line also
        // finishes here.
        if (unitOne.getY() < GameAssets.screenHeight - GameAssets.selectorHeight * 2) {
            return;
        }
        prepareInstructions();
        this.state = 3;
    }

    private void updateTargetDrill() {
        this.animTick++;
        if (this.animTick > 9) {
            this.animTick = 0;
        }
        ball.update();
        // Scores the ball every frame, so a target counts as soon as the ball passes over its box,
        // even mid-flight.
        checkTargetHits();
        if (Ball.getSpeed() == 0 && !Ball.isOwned() && Ball.getHeight() == 0) {
            Ball.giveTo(unitOne);
        }
        // A second check for the case where the ball has come to rest against an obstacle.
        if (field.checkHit(Ball.getX(), Ball.getY(), Ball.getHeight()) && Ball.getSpeed() == 0) {
            checkTargetHits();
        }
        // Returns on the first target still free; the drill finishes only after all three have
        // been hit.
        for (int idx = 0; idx < 3; idx++) {
            if (slotFree[idx]) {
                return;
            }
        }
        prepareInstructions();
        this.state = 3;
    }

    private void updatePassDrill() {
        // Gives the ball back to the active unit whenever it comes to rest with no owner, so a
        // missed pass can be retried.
        if (Ball.getSpeed() == 0 && !Ball.isOwned() && Ball.getHeight() == 0) {
            Ball.giveTo(activeUnit);
        }
        // The active unit is left out of the collision check, so a pass never collides with the
        // unit that made it.
        if (activeUnit != unitThree) {
            ball.checkCollision(unitThree);
        }
        if (activeUnit != unitFour) {
            ball.checkCollision(unitFour);
        }
        hoveredUnit = null;
        if (activeUnit.isBusy()) {
            // Later checks overwrite earlier ones, so if several units are aimed at, unitOne wins
            // over unitFour, which wins over unitThree.
            if (activeUnit.isAimingAt(unitThree)) {
                hoveredUnit = unitThree;
            }
            if (activeUnit.isAimingAt(unitFour)) {
                hoveredUnit = unitFour;
            }
            if (activeUnit.isAimingAt(unitOne)) {
                hoveredUnit = unitOne;
            }
        }
        ball.update();
        unitThree.update();
        unitFour.update();
        // Finishes as soon as a unit other than unitOne holds the ball. tutorialStep is set before
        // prepareInstructions so that the TUTORIAL_8 text is loaded.
        if (Ball.isOwned() && Ball.getOwner() != unitOne) {
            this.tutorialStep = 7;
            this.state = 3;
            prepareInstructions();
        }
    }

    private void updateSwitchDrill() {
        // Same setup as the pass drill. The ball is not reset when this drill starts, so it begins
        // with whichever unit ended the pass drill holding it.
        if (Ball.getSpeed() == 0 && !Ball.isOwned() && Ball.getHeight() == 0) {
            Ball.giveTo(activeUnit);
        }
        if (activeUnit != unitThree) {
            ball.checkCollision(unitThree);
        }
        if (activeUnit != unitFour) {
            ball.checkCollision(unitFour);
        }
        hoveredUnit = null;
        if (activeUnit.isBusy()) {
            if (activeUnit.isAimingAt(unitThree)) {
                hoveredUnit = unitThree;
            }
            if (activeUnit.isAimingAt(unitFour)) {
                hoveredUnit = unitFour;
            }
            if (activeUnit.isAimingAt(unitOne)) {
                hoveredUnit = unitOne;
            }
        }
        ball.update();
        unitThree.update();
        unitFour.update();
        // The goal is reversed: the ball has to come back to unitOne. Setting tutorialStep to 8
        // loads the closing TUTORIAL_OVER text.
        if (Ball.isOwned() && Ball.getOwner() == unitOne) {
            this.tutorialStep = 8;
            this.state = 3;
            prepareInstructions();
        }
    }

    /**
     * Renders the current frame: the instruction text or the running drill, depending on state.
     */
    public final void paint(Graphics gfx) {
        if (this.state == 3) {
            drawBackground(gfx);
            GameAssets.drawPanel(gfx, 11, 12);
            GameAssets.drawTitle(gfx, 2);
            GameAssets.drawButtons(gfx, 4);
            // The closing page has no page arrows, no page number and no scroll arrows, only the
            // text at the menu top.
            if (this.tutorialStep == 8) {
                GameAssets.drawText(gfx, 0, GameAssets.getMenuTop());
                return;
            }
            // Page arrows and the page number appear only on the pages the arrows can reach; the
            // arrows sit 10 pixels to each side of the screen center.
            if (this.tutorialStep < 7) {
                this.centerX = GameAssets.screenWidth >> 1;
                GameAssets.smallArrowSprite.setFrame(0);
                GameAssets.smallArrowSprite.setPosition(this.centerX - 10 - GameAssets.smallArrowWidth, this.textY);
                GameAssets.smallArrowSprite.paint(gfx);
                GameAssets.smallArrowSprite.setFrame(1);
                GameAssets.smallArrowSprite.setPosition(this.centerX + 10, this.textY);
                GameAssets.smallArrowSprite.paint(gfx);
                this.stepText = (this.tutorialStep + 1) + "";
                int stepLabelWidth = TextRenderer.stringWidth(this.stepText) >> 1;
                int stepLabelHeight = GameAssets.smallArrowHeight - TextRenderer.getLineHeight() >> 1;
                TextRenderer.drawString(gfx, this.centerX - stepLabelWidth, this.textY + stepLabelHeight, this.stepText);
            }
            // The text starts at the menu top, unless that lies at or above the arrow row, in
            // which case it starts one text line below the arrows.
            if (GameAssets.getMenuTop() > this.textY) {
                GameAssets.drawText(gfx, 0, GameAssets.getMenuTop());
            } else {
                GameAssets.drawText(gfx, 0, this.textY + TextRenderer.getLineHeight());
            }
            if (GameAssets.canScrollUp()) {
                GameAssets.smallArrowSprite.setFrame(2);
                GameAssets.smallArrowSprite.setPosition(this.hintX, this.hintY);
                GameAssets.smallArrowSprite.paint(gfx);
            }
            if (GameAssets.canScrollDown()) {
                GameAssets.smallArrowSprite.setFrame(3);
                GameAssets.smallArrowSprite.setPosition(this.hintX, this.hintBottom);
                GameAssets.smallArrowSprite.paint(gfx);
            }
        }
        // Top-bar painting comes after the drill, so the bar covers anything the drill drew in its
        // area.
        if (this.state == 2) {
            drawBackground(gfx);
            renderMode(gfx);
            GameAssets.drawSoftkeys(gfx, this.animStart, this.animEnd);
            drawBackdrop(gfx);
            GameAssets.drawButtons(gfx, 4);
        }
    }

    /** Marks the unit the active unit is currently aiming at. */
    private static void drawHoveredUnit(Graphics gfx) {
        if (hoveredUnit == null) {
            return;
        }
        // Passing zero offsets means the unit's own screen coordinates are used directly.
        MatchSession.drawPassTarget(hoveredUnit, 0, 0, 1, gfx);
    }

    /**
     * Fills the screen and tiles the background image over it.
     */
    private static void drawBackground(Graphics gfx) {
        // Resets the clip to the full screen every frame; drawBackdrop narrows it to the top bar,
        // and without this reset later frames would only paint inside the bar.
        gfx.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        gfx.setColor(0xD3E062);
        gfx.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        for (int idx = 0; idx < 5; idx++) {
            // Stacks five copies of the grass image down the left edge, each grassHeight below the
            // previous one.
            GameAssets.grassImage.draw(gfx, 0, 0 + idx * GameAssets.grassHeight);
        }
    }

    private void checkTargetHits() {
        this.ballX = Ball.getX();
        this.ballY = Ball.getY();
        for (int s = 0; s < 3; s++) {
            // All four comparisons are strict, so a ball exactly on a target's edge does not
            // count. Hits only ever clear flags; nothing here sets one back to true.
            if (this.ballX > slotX[s] && this.ballX < slotX[s] + GameAssets.selectorWidth && this.ballY > slotY[s] && this.ballY < slotY[s] + GameAssets.selectorHeight) {
                slotFree[s] = false;
            }
        }
    }

    /**
     * Leads unitOne through three waypoints in order: top center, then lower left, then lower
     * right. Reaching a waypoint means coming within half a sprite width of it on both axes. For
     * example, with a 20-pixel sprite the first waypoint's center y is 10 + 10 = 20, so unitOne's
     * y must lie between 11 and 29.
     */
    private void updateWaypoints() {
        this.animTick++;
        if (this.animTick > 9) {
            this.animTick = 0;
        }
        if (phase == 0) {
            // Waypoint centers are the sprite boxes placed by drawCursor plus half a sprite width,
            // so the unit is compared with the center of the box the cursor marks.
            int dx = Math.abs(this.startX + (GameAssets.playerSpriteWidth >> 1) - unitOne.getX());
            int dy = Math.abs(10 + (GameAssets.playerSpriteWidth >> 1) - unitOne.getY());
            if (dx < GameAssets.playerSpriteWidth >> 1 && dy < GameAssets.playerSpriteWidth >> 1) {
                // Returns at once, so a phase change never triggers a later phase's check in the
                // same frame.
                phase++;
                return;
            }
        } else if (phase == 1) {
            int dx = Math.abs(10 + (GameAssets.playerSpriteWidth >> 1) - unitOne.getX());
            int dy = Math.abs(this.startY + (GameAssets.playerSpriteWidth >> 1) - unitOne.getY());
            if (dx < GameAssets.playerSpriteWidth >> 1 && dy < GameAssets.playerSpriteWidth >> 1) {
                phase++;
                return;
            }
        } else if (phase == 2) {
            int dx = Math.abs(GameAssets.screenWidth - (GameAssets.playerSpriteWidth >> 1) - 10 - unitOne.getX());
            int dy = Math.abs(this.startY + (GameAssets.playerSpriteWidth >> 1) - unitOne.getY());
            if (dx < GameAssets.playerSpriteWidth >> 1 && dy < GameAssets.playerSpriteWidth >> 1) {
                // Reaching the last waypoint ends the drill directly; phase stays at 2.
                prepareInstructions();
                this.state = 3;
            }
        }
    }

    private void drawCursor(Graphics gfx) {
        if (phase == 0) {
            this.drawX = this.startX;
            this.drawY = 10;
        } else if (phase == 1) {
            this.drawX = 10;
            this.drawY = this.startY;
        } else if (phase == 2) {
            // Mirrors the left waypoint: the sprite box ends 10 pixels from the right edge.
            this.drawX = GameAssets.screenWidth - GameAssets.playerSpriteWidth - 10;
            this.drawY = this.startY;
        }
        // animTick runs from 0 to 9, so dividing by 5 shows frame 0 for five frames and then frame
        // 1, which makes the selector blink.
        GameAssets.selectorSprite.setFrame(this.animTick / 5);
        // The offsets computed in startDrill center the selector sprite on the sprite-sized
        // waypoint box.
        GameAssets.selectorSprite.setPosition(this.drawX + this.offsetX, this.drawY + this.offsetY);
        GameAssets.selectorSprite.paint(gfx);
    }

    private void checkLineCrossing() {
        // The band runs from scrollY, exclusive, down to scrollY + rowOffset, inclusive, which are
        // the two lines drawn by drawLines. Each success moves the band up by half a row. For
        // example, with rowOffset 40 and scrollY 180 the band is 180 to 220, and afterwards it is
        // 160 to 200.
        if (Ball.getY() > scrollY && Ball.getY() <= scrollY + GameAssets.rowOffset) {
            phase++;
            scrollY -= GameAssets.rowOffset >> 1;
        }
        // Four landings inside the band finish the drill; a shot outside the band changes nothing.
        if (phase >= 4) {
            this.state = 3;
            prepareInstructions();
        }
    }

    private void renderMode(Graphics gfx) {
        if (mode == 0) {
            drawActiveUnit(gfx);
            drawCursor(gfx);
            unitOne.draw(gfx, 0, 0);
        } else if (mode == 1) {
            drawActiveUnit(gfx);
            drawCursor(gfx);
            Ball.draw(0, 0, gfx);
            unitOne.draw(gfx, 0, 0);
        } else if (mode == 2) {
            drawActiveUnit(gfx);
            drawLines(gfx);
            Ball.draw(0, 0, gfx);
            unitOne.draw(gfx, 0, 0);
            unitOne.drawIndicator(gfx, 0, 0);
        } else if (mode == 3) {
            field.drawBack(gfx, 0, 0);
            // The ball is drawn behind the obstacles' front layer while its depth is at most a
            // sprite width, and in front of it otherwise.
            if (Ball.getDepth() <= GameAssets.playerSpriteWidth) {
                Ball.draw(0, 0, gfx);
            }
            unitOne.draw(gfx, 0, 0);
            unitOne.drawIndicator(gfx, 0, 0);
            field.drawFront(gfx, 0, 0);
            if (Ball.getDepth() > GameAssets.playerSpriteWidth) {
                Ball.draw(0, 0, gfx);
            }
            // Targets are drawn last so that neither the ball nor the obstacles hide them.
            drawTargets(gfx);
        } else if (mode == 4) {
            drawPassHighlight(gfx);
            drawGoalCursor(gfx);
            drawActiveUnit(gfx);
            Ball.draw(0, 0, gfx);
            unitTwo.draw(gfx, 0, 0);
            unitOne.draw(gfx, 0, 0);
        } else if (mode == 5) {
            drawPassHighlight(gfx);
            drawGoalCursor(gfx);
            drawActiveUnit(gfx);
            Ball.draw(0, 0, gfx);
            unitTwo.draw(gfx, 0, 0);
            unitOne.draw(gfx, 0, 0);
        } else if (mode == 6) {
            drawActiveUnit(gfx);
            drawHoveredUnit(gfx);
            Ball.draw(0, 0, gfx);
            unitOne.draw(gfx, 0, 0);
            unitThree.draw(gfx, 0, 0);
            unitFour.draw(gfx, 0, 0);
            activeUnit.drawIndicator(gfx, 0, 0);
        } else if (mode == 7) {
            drawActiveUnit(gfx);
            drawHoveredUnit(gfx);
            Ball.draw(0, 0, gfx);
            unitOne.draw(gfx, 0, 0);
            unitThree.draw(gfx, 0, 0);
            unitFour.draw(gfx, 0, 0);
            activeUnit.drawIndicator(gfx, 0, 0);
        }
        // The touch joystick is drawn over every mode.
        GameAssets.drawJoystick(gfx);
    }

    private void drawTargets(Graphics gfx) {
        for (int s = 0; s < 3; s++) {
            // Only targets still waiting to be hit are drawn, each with the same two-frame blink
            // as the waypoint cursor.
            if (slotFree[s]) {
                GameAssets.selectorSprite.setFrame(this.animTick / 5);
                GameAssets.selectorSprite.setPosition(slotX[s], slotY[s]);
                GameAssets.selectorSprite.paint(gfx);
            }
        }
    }

    private void drawLines(Graphics gfx) {
        gfx.setColor(0xffffff);
        // scrollStep equals rowOffset, as read when the screen was constructed, so these two lines
        // bound the band that checkLineCrossing tests against scrollY.
        gfx.drawLine(0, this.scrollY + this.scrollStep, GameAssets.screenWidth, this.scrollY + this.scrollStep);
        gfx.drawLine(0, this.scrollY, GameAssets.screenWidth, this.scrollY);
        // Marker images sit at both ends of the lower line, centered on it vertically and raised 3
        // more pixels.
        GameAssets.kuzelkaImage.draw(gfx, 0, this.scrollY + this.scrollStep - (GameAssets.kuzelkaHeight >> 1) - 3);
        GameAssets.kuzelkaImage.draw(gfx, GameAssets.screenWidth - GameAssets.kuzelkaWidth, this.scrollY + this.scrollStep - (GameAssets.kuzelkaHeight >> 1) - 3);
    }

    private static void drawActiveUnit(Graphics gfx) {
        MatchSession.drawActiveMarker(gfx, activeUnit, 0, 0);
    }

    private void drawPassHighlight(Graphics gfx) {
        // The circle is shown only while the opponent holds the ball. blinkTimer runs from 0 to
        // 10, so the circle is yellow for values 0 to 4 and red for 5 to 10. Its size comes from
        // cursorSize, which startDrill sets to 150 for the wide receive drill.
        if (Ball.isOwned() && Ball.getOwner() == unitTwo) {
            if (blinkTimer < 5) {
                gfx.setColor(0xffff00);
            } else {
                gfx.setColor(0xff0000);
            }
            gfx.drawArc(Ball.getX() - cursorHalf, Ball.getY() - cursorHalf, cursorSize, cursorSize, 0, 360);
        }
    }

    private static void tryTakeBall() {
        // A busy unitOne cannot take the ball; the check waits until it is free.
        if (unitOne.isBusy()) {
            return;
        }
        if (Ball.getOwner() != null) {
            int bTx = Ball.gridX();
            int bTy = Ball.gridY();
            // A take needs unitOne selected, in the same grid cell as the ball and within 10
            // pixels of it on each axis. The previous owner is then deselected before the ball
            // changes hands.
            if (unitOne.isSelected() && unitOne.gridX() == bTx && unitOne.gridY() == bTy
                    && Math.abs(unitOne.getX() - Ball.getX()) < 10
                    && Math.abs(unitOne.getY() - Ball.getY()) < 10) {
                Ball.getOwner().setSelected(false);
                Ball.giveTo(unitOne);
            }
        }
    }

    private void drawGoalCursor(Graphics gfx) {
        if (!unitOne.isBusy()) {
            return;
        }
        GameAssets.selectorSprite.setFrame(this.animTick / 5);
        // The shift applies to the whole difference, which centers the cursor horizontally; its y
        // is the same line the receive drills use as their finish.
        GameAssets.selectorSprite.setPosition(GameAssets.screenWidth - GameAssets.selectorWidth >> 1, GameAssets.screenHeight - GameAssets.selectorHeight * 2);
        GameAssets.selectorSprite.paint(gfx);
    }

    /**
     * Lays out the instruction page and loads the text of the current tutorial step.
     */
    private void prepareInstructions() {
        this.textOffset = 0;
        // The shift applies to the height left after the 12-tile panel. For example, a screen 320
        // high with 16-pixel tiles gives (320 - 192) / 2 + 5 = 69.
        this.textY = (GameAssets.screenHeight - 12 * GameAssets.tileHeight >> 1) + 5;
        // Places the scroll arrows at the right edge of the centered panel, 11 tiles wide, the
        // same tile count passed to drawPanel. For example, a width of 240 with 16-pixel tiles
        // gives 32 + 176 - arrow width - 2.
        this.hintX = (GameAssets.screenWidth - 11 * GameAssets.tileWidth) / 2 + 11 * GameAssets.tileWidth - GameAssets.smallArrowWidth - 2;
        this.hintY = (GameAssets.screenHeight - 12 * GameAssets.tileHeight) / 2 + 2;
        // The lower arrow sits 12 tiles below the upper one, less the arrow's height and a 4-pixel
        // gap, so both stay inside the panel.
        this.hintBottom = this.hintY + 12 * GameAssets.tileHeight - GameAssets.smallArrowHeight - 4;
        if (this.tutorialStep == 0) {
            // Each page wraps its text into a box 10 tiles wide and 10 tiles high. textOffset is
            // always 0 here, so the full width is used.
            GameAssets.setWrappedText("TUTORIAL_1", GameAssets.tileWidth * 10 - this.textOffset, GameAssets.tileHeight * 10);
            return;
        }
        if (this.tutorialStep == 1) {
            GameAssets.setWrappedText("TUTORIAL_2", GameAssets.tileWidth * 10 - this.textOffset, GameAssets.tileHeight * 10);
            return;
        }
        if (this.tutorialStep == 2) {
            GameAssets.setWrappedText("TUTORIAL_3", GameAssets.tileWidth * 10 - this.textOffset, GameAssets.tileHeight * 10);
            return;
        }
        if (this.tutorialStep == 3) {
            GameAssets.setWrappedText("TUTORIAL_4", GameAssets.tileWidth * 10 - this.textOffset, GameAssets.tileHeight * 10);
            return;
        }
        if (this.tutorialStep == 4) {
            GameAssets.setWrappedText("TUTORIAL_5", GameAssets.tileWidth * 10 - this.textOffset, GameAssets.tileHeight * 10);
            return;
        }
        if (this.tutorialStep == 5) {
            GameAssets.setWrappedText("TUTORIAL_6", GameAssets.tileWidth * 10 - this.textOffset, GameAssets.tileHeight * 10);
            return;
        }
        if (this.tutorialStep == 6) {
            GameAssets.setWrappedText("TUTORIAL_7", GameAssets.tileWidth * 10 - this.textOffset, GameAssets.tileHeight * 10);
            return;
        }
        if (this.tutorialStep == 7) {
            GameAssets.setWrappedText("TUTORIAL_8", GameAssets.tileWidth * 10 - this.textOffset, GameAssets.tileHeight * 10);
            return;
        }
        // Any step outside 0 to 8 leaves the previously loaded text in place.
        if (this.tutorialStep == 8) {
            GameAssets.setWrappedText("TUTORIAL_OVER", GameAssets.tileWidth * 10 - this.textOffset, GameAssets.tileHeight * 10);
        }
    }

    /**
     * Positions the units and the ball for the given drill and starts it.
     */
    private void startDrill(int step) {
        // Centers the selector sprite on a box one sprite width square; the shifts apply to each
        // full difference.
        this.offsetX = GameAssets.playerSpriteWidth - GameAssets.selectorWidth >> 1;
        this.offsetY = GameAssets.playerSpriteWidth - GameAssets.selectorHeight >> 1;
        this.startX = GameAssets.screenWidth - GameAssets.playerSpriteWidth >> 1;
        // Uses the page number before onKeyPressed or onPointerPressed advances it, capped at 7.
        // Step 0 gives "1 / 7", and step 7 also gives "7 / 7".
        this.progressText = (this.tutorialStep + 1 > 7 ? 7 : this.tutorialStep + 1) + " / 7";
        this.stepLabelX = GameAssets.screenWidth - TextRenderer.stringWidth(this.progressText) >> 1;
        this.startY = GameAssets.screenHeight - GameAssets.selectorHeight * 3;
        // Every drill starts with unitOne active; the switch drill can move this to another unit
        // later.
        activeUnit = unitOne;
        if (step == 0) {
            unitOne.setSelected(true);
            unitOne.setPosition(GameAssets.screenWidth >> 1, GameAssets.screenHeight >> 1);
            unitOne.stop();
            unitOne.standStill();
            // phase is static and shared by all instances; the run, dribble, line and target
            // drills restart it at 0, and the two receive drills set it to 2.
            this.phase = 0;
            this.mode = 0;
        } else if (step == 1) {
            unitOne.setSelected(true);
            unitOne.setPosition(GameAssets.screenWidth >> 1, GameAssets.screenHeight - GameAssets.playerSpriteWidth - 10);
            Ball.reset();
            Ball.setPosition(GameAssets.screenWidth >> 1, GameAssets.screenHeight >> 1);
            ball.setState(0);
            unitOne.stop();
            this.phase = 0;
            this.mode = 1;
        } else if (step == 2) {
            unitOne.resetAnimation();
            unitOne.setPosition(GameAssets.screenWidth >> 1, GameAssets.screenHeight - GameAssets.playerSpriteWidth + 10);
            Ball.setPosition(GameAssets.screenWidth >> 1, 50);
            ball.setState(0);
            unitOne.setSelected(true);
            Ball.giveTo(unitOne);
            // The first band lies three rows above the kicker. For example, a unit at y 300 with
            // rowOffset 40 gives scrollY 180, with the lower line at 220.
            this.scrollY = unitOne.getY() - 3 * GameAssets.rowOffset;
            this.phase = 0;
            this.mode = 2;
        } else if (step == 4) {
            Ball.reset();
            unitOne.setSelected(true);
            unitOne.setPosition(GameAssets.screenWidth >> 1, GameAssets.screenHeight - GameAssets.playerSpriteWidth - 10);
            unitOne.stop();
            // Sends unitOne toward the top edge while unitTwo, holding the ball, runs right toward
            // x 200. The player has to intercept on the crossing path.
            unitOne.moveTo(unitOne.getX(), 0, false);
            Ball.giveTo(unitTwo);
            unitTwo.setPosition(50, 100);
            unitTwo.moveTo(200, unitTwo.getY(), false);
            unitOne.standStill();
            this.phase = 2;
            this.mode = 4;
        } else if (step == 3) {
            slotFree[0] = true;
            slotFree[1] = true;
            slotFree[2] = true;
            // The outer targets sit at the field's margin from each edge, with the middle target
            // centered, all at three selector heights from the top.
            spawnGap = field.getMargin();
            slotX[0] = spawnGap;
            slotY[0] = GameAssets.selectorHeight * 3;
            slotX[1] = GameAssets.screenWidth - GameAssets.selectorWidth >> 1;
            slotY[1] = GameAssets.selectorHeight * 3;
            slotX[2] = GameAssets.screenWidth - GameAssets.selectorWidth - spawnGap;
            slotY[2] = GameAssets.selectorHeight * 3;
            unitOne.resetAnimation();
            unitOne.setPosition(GameAssets.screenWidth >> 1, (GameAssets.screenHeight >> 1) + GameAssets.playerSpriteWidth);
            Ball.setPosition(GameAssets.screenWidth >> 1, 50);
            ball.setState(0);
            unitOne.setSelected(true);
            Ball.giveTo(unitOne);
            this.cursorSize = 20;
            this.cursorHalf = this.cursorSize / 2;
            this.phase = 0;
            this.mode = 3;
        } else if (step == 5) {
            Ball.reset();
            unitOne.setSelected(true);
            unitOne.setPosition(GameAssets.screenWidth >> 1, GameAssets.screenHeight - GameAssets.playerSpriteWidth - 10);
            unitOne.stop();
            unitOne.moveTo(unitOne.getX(), 0, false);
            Ball.giveTo(unitTwo);
            unitTwo.setPosition(100, 100);
            unitTwo.moveTo(200, unitTwo.getY(), false);
            unitOne.standStill();
            // The wide variant draws a 150-pixel circle around the ball instead of the 20-pixel
            // one.
            this.cursorSize = 150;
            this.cursorHalf = this.cursorSize / 2;
            this.phase = 2;
            this.mode = 5;
        } else if (step == 7) {
            // The ball is not reset or handed to anyone here, unlike the pass drill.
            unitThree.setPosition(40, 80);
            unitFour.setPosition(GameAssets.screenWidth - 40, 80);
            unitOne.setSelected(true);
            unitOne.setPosition(GameAssets.screenWidth >> 1, GameAssets.screenHeight - GameAssets.playerSpriteWidth - 10);
            unitOne.stop();
            unitOne.moveTo(unitOne.getX(), 0, false);
            unitOne.resetAnimation();
            activeUnit = unitOne;
            this.mode = 7;
        } else if (step == 6) {
            Ball.reset();
            unitThree.setPosition(40, 80);
            unitFour.setPosition(GameAssets.screenWidth - 40, 80);
            unitOne.setSelected(true);
            unitOne.setPosition(GameAssets.screenWidth >> 1, GameAssets.screenHeight - GameAssets.playerSpriteWidth - 10);
            unitOne.stop();
            unitOne.moveTo(unitOne.getX(), 0, false);
            Ball.giveTo(unitOne);
            unitOne.resetAnimation();
            activeUnit = unitOne;
            this.mode = 6;
        }
        // Entering the drill state last means the next update runs the new mode with everything
        // already placed.
        this.state = 2;
    }

    /**
     * Releases the tutorial's players, ball, units and field, then frees the game resources.
     */
    private void releaseResources() {
        this.teamOne = null;
        teamTwo = null;
        ball = null;
        unitOne = null;
        unitTwo = null;
        unitThree = null;
        unitFour = null;
        field = null;
        // Requests collection only after the tutorial's references are dropped, and before the
        // shared assets are unloaded.
        System.gc();
        GameAssets.unloadGameAssets();
    }

    /**
     * Cleans up tutorial resources and transitions to the menu.
     */
    private void exitToMenu() {
        releaseResources();
        // A new menu instance becomes both the menu and the current screen, and any pending screen
        // switch is cleared.
        MyApplication.menuScreen = new FootballMenu();
        MyApplication.currentScreen = MyApplication.menuScreen;
        MyApplication.pendingScreen = null;
    }

    /**
     * Leaves the running drill and shows the instruction text again.
     */
    private void showInstructions() {
        // During loading this does nothing. Switching to the text state here would skip the asset
        // load, which update performs only in the loading state.
        if (this.state == 1) {
            return;
        }
        // Shows the text for the current tutorialStep. That counter was advanced when the drill
        // started, so leaving a drill early shows the next page.
        this.state = 3;
        prepareInstructions();

        this.app.repaint();
    }

    /**
     * Handles key input for the tutorial: turns instruction pages, scrolls the text, starts drills and exits.
     */
    public final void onKeyPressed(InputEvent event) {
        if (this.state == 3) {
            if (this.tutorialStep < 7) {
                // Page turning is clamped to pages 0 to 6, and only fire or the left button moves
                // past page 6 by starting a drill.
                if (event.gameAction == 5) {
                    if (this.tutorialStep == 8) {
                        return;
                    }
                    this.tutorialStep++;
                    if (this.tutorialStep > 6) {
                        this.tutorialStep = 6;
                    }
                    prepareInstructions();
                    this.app.repaint();
                    return;
                }

                if (event.gameAction == 2) {
                    if (this.tutorialStep == 8) {
                        return;
                    }
                    this.tutorialStep--;
                    if (this.tutorialStep < 0) {
                        this.tutorialStep = 0;
                    }
                    prepareInstructions();
                    this.app.repaint();
                    return;
                }
            }
            if (event.keyCode == InputKeys.fireKey || event.gameAction == InputKeys.fireKey) {
                if (this.tutorialStep == 8) {
                    exitToMenu();
                } else {
                    // The drill uses the page being shown, and only then does the counter advance,
                    // capped at 7, so the pass and switch drills are both reached from page 7.
                    startDrill(this.tutorialStep);
                    this.tutorialStep++;
                    if (this.tutorialStep > 7) {
                        this.tutorialStep = 7;
                    }
                }
            } else if (event.keyCode == 56 || event.gameAction == 6) {
                GameAssets.scrollTextDown();
                this.app.repaint();
            } else if (event.keyCode == 50 || event.gameAction == 1) {
                GameAssets.scrollTextUp();
                this.app.repaint();
            } else if (event.keyCode == InputKeys.backKey || event.gameAction == InputKeys.backKey) {
                exitToMenu();
            }
        } else if (this.state == 2) {
            // During a drill, back returns to the instruction text rather than the menu.
            if (event.keyCode == InputKeys.backKey || event.gameAction == InputKeys.backKey) {
                showInstructions();
            } else if (event.keyCode == 53 || event.gameAction == 8) {
                activeUnit.performAction();
            } else if (event.keyCode == 49) {
                // Switching is allowed only in the switch drill and only while the active unit is
                // not busy.
                if (mode == 7 && !activeUnit.isBusy()) {
                    switchActiveUnit();
                }
            } else if (event.keyCode == 55) {
                activeUnit.performAction();
            }
        }
    }

    public final void onKeyReleased(InputEvent event) {
        if (this.state == 2) {
            if (event.keyCode == 53 || event.gameAction == 8) {
                hintShown = true;
            }
            if (event.keyCode == 49) {
                hintShown = true;
            }
            if (event.keyCode == 55) {
                hintShown = true;
            }
        }
    }

    /**
     * Cycles selection unitOne, unitThree, unitFour, then back to unitOne, deselecting the old
     * unit and selecting and resetting the new one. If activeUnit is none of these three, nothing
     * changes.
     */
    public static void switchActiveUnit() {
        if (activeUnit == unitOne) {
            unitOne.setSelected(false);
            activeUnit = unitThree;
            unitThree.setSelected(true);
            unitThree.resetAnimation();
        } else if (activeUnit == unitThree) {
            unitThree.setSelected(false);
            activeUnit = unitFour;
            unitFour.setSelected(true);
            unitFour.resetAnimation();
        } else if (activeUnit == unitFour) {
            unitFour.setSelected(false);
            activeUnit = unitOne;
            unitOne.setSelected(true);
            unitOne.resetAnimation();
        }
    }

    public final void onPointerDragged(int x, int y) {
        // Dragging always feeds the joystick, whatever the state; only pressing inside the
        // joystick area moves it.
        GameAssets.updateJoystick(x, y);
    }

    public final void onPointerPressed(int x, int y) {
        // Any previous swipe is cleared before this press is handled.
        GameAssets.resetSwipe();
        if (this.state == 3) {
            // The left button acts like fire, starting the drill for the shown page or leaving the
            // tutorial from the closing page; the right button leaves straight away.
            if (GameAssets.isLeftButtonTouch(x, y)) {
                if (this.tutorialStep == 8) {
                    exitToMenu();
                } else {
                    startDrill(this.tutorialStep);
                    this.tutorialStep++;
                    if (this.tutorialStep > 7) {
                        this.tutorialStep = 7;
                        return;
                    }
                }
            } else if (GameAssets.isRightButtonTouch(x, y)) {
                exitToMenu();
            } else if (this.tutorialStep < 7) {
                // On pages below 7, a tap in the left half of the screen goes back a page and a
                // tap in the right half goes forward, with the same limits as the key arrows.
                if (x < GameAssets.screenWidth >> 1) {
                    if (this.tutorialStep == 8) {
                        return;
                    }
                    this.tutorialStep--;
                    if (this.tutorialStep < 0) {
                        this.tutorialStep = 0;
                    }
                    prepareInstructions();
                    this.app.repaint();
                    return;
                }
                if (this.tutorialStep == 8) {
                    return;
                }
                this.tutorialStep++;
                if (this.tutorialStep > 6) {
                    this.tutorialStep = 6;
                }
                prepareInstructions();
                this.app.repaint();
                return;
            }
        } else {
            if (GameAssets.isRightButtonTouch(x, y)) {
                showInstructions();
            }
            if (GameAssets.isJoystickHit(x, y)) {
                GameAssets.moveJoystick(x, y);
            }
            // The null check covers the case where no drill has set an active unit.
            if (activeUnit != null) {
                if (GameAssets.isSwitchHit(x, y) && mode == 7 && !activeUnit.isBusy()) {
                    switchActiveUnit();
                }
                if (GameAssets.isActionHit(x, y)) {
                    activeUnit.performAction();
                }
            }
        }
    }

    public final void onPointerReleased(int x, int y) {
        // Releasing the pointer always lets go of the joystick and any pending tap.
        GameAssets.disableJoystick();
        GameAssets.clearTap();
        hintShown = true;
    }

    /**
     * Mutes music and sound and returns to the instruction text.
     */
    public final void onPause() {
        Sound.setMusicVolume(0);
        // Muting both channels before leaving the drill stops sound while the application is
        // paused.
        Sound.setEffectsVolume(0);
        showInstructions();
    }

    /**
     * Restores music and sound volume and restarts the music if it is not playing.
     */
    public final void onResume() {
        // Restores both channels to 180 and restarts the menu music only if it is not already
        // playing, so a resume never plays it twice.
        Sound.setMusicVolume(180);
        Sound.setEffectsVolume(180);
        if (!Sound.isMusicPlaying()) {
            Sound.playMenuMusic();
        }
    }
}

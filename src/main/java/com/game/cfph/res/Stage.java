/*
 * Builds and animates the scrolling backdrop of one scene. loadStage picks the scene from the
 * board tier, loads its bitmaps and part table, and centres the camera. updateCamera eases the
 * shared static camera toward a tilt-driven target and then runs update, which moves the clouds,
 * bobs the banner, ages and spawns flyers and steps the wave animation. drawScene paints the
 * layers behind play and drawForeground the ones in front, and both draw only while active is set.
 * cameraX and cameraY are public statics that turn world positions into screen positions.
 */
package com.game.cfph.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.cfph.audio.SoundManager;
import com.game.cfph.enemy.Flyer;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.velrono.cfw_mm.R;

import java.util.Vector;

public final class Stage {
    /**
     * Divisor in updateCamera: each call moves the camera an eighth of the remaining distance.
     */
    private static final int SCROLL_STEP = 8;
    private static final float ANCHOR_BOB_RANGE = 15.0f;
    private static final int SPRITE_COUNT = 7;
    private static final int SPAWN_INTERVAL_BASE = 2000;
    private static final int SPAWN_INTERVAL_RANGE = 2000;
    private static final int CLOUD1_TOP = 50;
    private static final int CLOUD_SPREAD = 50;
    private static final float ANCHOR_START = 500.0f;
    private static final float BOB_SPEED_RISE = 0.25f;
    private static final float BOB_SPEED_FALL = 0.5f;
    private static final float BOB_LIMIT_UP = 4.0f;
    private static final float BOB_LIMIT_DOWN = -9.0f;
    /**
     * Divisor for tilt in updateCamera. A tilt of 10 shifts the X target by half the map width, or
     * the Y target by the full vertical scroll range.
     */
    private static final float SCROLL_RANGE = 10.0f;

    private Bitmap background;
    private Bitmap spriteSheet;

    // Entries of 8 ints; the last four of each are the source rectangle in the sprite sheet.
    private int[] layout;
    private Vector sprites;

    /**
     * -1 matches no scene, so the first loadStage always loads one.
     */
    public byte sceneIndex = -1;
    public static int mapWidth;
    public static int mapHeight;

    /**
     * Cleared while loadStage runs and set when it ends; both draw methods do nothing while it is
     * false.
     */
    private boolean active = false;
    /**
     * Direction of the wave frame counter, which update moves back and forth between 1 and 23.
     */
    private boolean reversing;
    /**
     * While true, bobOffset falls toward BOB_LIMIT_DOWN; otherwise it rises toward BOB_LIMIT_UP.
     */
    private boolean rising;
    private byte frame;
    private short spawnInterval;
    private long lastSpawnTime;

    private float bannerX;
    private float bobOffset;
    /**
     * Counts the calls spent at the lower bob limit; the 20th call ends the pause.
     */
    private byte bounceCount;
    /**
     * loadStage resets these when the scene changes, before the new scene subtracts its own
     * anchorY offset, so the offsets never add up across scenes.
     */
    public static int stopLineY = 820, anchorY = 405, baseY = 365;
    public static int cameraX;
    public static int cameraY;
    private int cloud1X, cloud1Y, cloud2X, cloud2Y;
    private int obstacleX, obstacleY, gateX, gateY;
    private int obstacleW, obstacleH, gateW, gateH;

    /**
     * Keeps cameraX in 0..mapWidth-screenWidth and cameraY in 0..mapHeight-320, where 320 is the
     * view height. With the 1504-wide map and a 480-wide screen, cameraX stays in 0..1024.
     */
    private static void clampCamera() {
        if ((-cameraX) >= 0)
            cameraX = 0;
        else if ((-cameraX) <= GameHelper.screenWidth - mapWidth)
            cameraX = mapWidth - GameHelper.screenWidth;
        if ((-cameraY) >= 0)
            cameraY = 0;
        else if ((-cameraY) <= 320 - mapHeight)
            cameraY = mapHeight - 320;
    }

    /**
     * Callers may pass any delta; the clamp keeps the camera on the map.
     */
    public static void scroll(int dx, int dy) {
        cameraX += dx;
        cameraY += dy;
        clampCamera();
    }

    /**
     * idx is an offset into layout, a multiple of 8, not an entry number. The source rectangle is
     * drawn at full size at px, py, and nothing is drawn once the sheet is gone.
     */
    private void drawPart(Canvas g, int px, int py, byte idx) {
        if (spriteSheet != null) {
            GraphicsUtil.drawBitmapAlpha(g, spriteSheet, px, py,
                    layout[idx + 4], layout[idx + 5],
                    layout[idx + 6], layout[idx + 7],
                    layout[idx + 6], layout[idx + 7], 20, -1);
        }
    }

    public final void drawScene(Canvas g) {
        if (active) {
            // Painted back to front: background, wave strip, the part at x 1024, the banner, then
            // the flyers.
            GraphicsUtil.drawBitmap(g, background, -cameraX, -cameraY, 20);
            // The wave strip's source row is frame/6*60, so frames 0-23 pick the rows at y 0, 60,
            // 120 or 180.
            GraphicsUtil.drawBitmapRegion(g, SpriteCache.getInstance().waveMove, (int) bannerX - cameraX, baseY - 5 - cameraY,
                    0, frame / 6 * 60, 500, 60, 20, -1);
            // Entry 12 is 480x1024, so drawn at x 1024 it fills the last 480 columns of the
            // 1504-wide map.
            drawPart(g, 1024 - cameraX, 0 - cameraY, (byte) 96);
            // The banner follows bannerX and moves up and down by bobOffset around anchorY.
            drawPart(g, (int) bannerX - cameraX, anchorY + (int) bobOffset - cameraY, (byte) 88);
            if (sprites != null && !sprites.isEmpty()) {
                for (Flyer aniSprite : (Vector<Flyer>) sprites) {
                    aniSprite.draw(g);
                }
            }
        }
    }

    public final void release() {
        layout = null;
        if (background != null) {
            background.recycle();
            background = null;
        }
        if (spriteSheet != null) {
            spriteSheet.recycle();
            spriteSheet = null;
        }
        System.gc();
    }

    public final void loadStage() {
        active = false;
        // Six tiers share a scene: tiers 1-6 give scene 0, tiers 7-12 give scene 1, and tier 25 or
        // higher falls into the last branch.
        byte newScene = (byte) ((GameHelper.board.tier - 1) / 6);
        int gateOffset = 0;
        // If the scene is unchanged, nothing is reloaded: the camera, flyers and banner keep their
        // state and the stage is only made active again.
        if (sceneIndex != newScene) {
            stopLineY = 820;
            anchorY = 405;
            baseY = 365;
            sceneIndex = newScene;
            // The old bitmaps are recycled before the new ones are decoded, so the two scenes'
            // images are not held together.
            if (background != null) {
                background.recycle();
                background = null;
            }
            if (spriteSheet != null) {
                spriteSheet.recycle();
                spriteSheet = null;
            }
            System.gc();
            // bannerX restarts here; scenes 3 and 4 then shift it left by 15 and 20.
            bannerX = ANCHOR_START;
            if (sceneIndex == 0) {
                layout = new int[]{
                        0, 0, 74, 19, 937, 286, 60, 19,
                        0, 0, 49, 17, 481, 0, 47, 15,
                        0, 0, 63, 15, 481, 16, 46, 15,
                        0, 0, 87, 36, 937, 306, 60, 19,
                        0, 0, 47, 16, 481, 44, 38, 10,
                        -34, -13, 253, 96, 724, 362, 219, 56,
                        -16, -13, 59, 24, 481, 32, 28, 11,
                        -18, -18, 249, 111, 724, 286, 212, 75,
                        -68, -29, 358, 159, 481, 286, 242, 105,
                        0, 0, 469, 294, 481, 462, 469, 294,
                        0, 0, 480, 285, 529, 0, 480, 285,
                        -51, -55, 704, 163, 481, 419, 509, 42,
                        0, 0, 480, 1024, 0, 0, 480, 1024};
                background = GameHelper.loadBitmapStream(R.drawable.sceneleft0);
                spriteSheet = GameHelper.loadBitmapStream(R.drawable.scene0);
                obstacleX = 48;
                obstacleY = 111;
                gateOffset = 42;
                gateY = 129;
            } else if (sceneIndex == 1) {
                layout = new int[]{
                        0, 0, 74, 19, 921, 841, 60, 19,
                        0, 0, 49, 17, 972, 441, 47, 15,
                        0, 0, 63, 15, 972, 425, 46, 15,
                        0, 0, 87, 36, 921, 861, 60, 19,
                        0, 0, 47, 16, 972, 414, 38, 10,
                        0, 0, 47, 16, 972, 414, 38, 10,
                        -16, -13, 59, 24, 992, 0, 28, 11,
                        -34, 0, 500, 93, 481, 841, 439, 93,
                        0, 0, 500, 104, 481, 738, 494, 102,
                        0, 0, 510, 413, 481, 0, 510, 413,
                        0, 0, 490, 323, 481, 414, 490, 323,
                        -36, 0, 563, 52, 481, 935, 527, 52,
                        0, 0, 480, 1024, 0, 0, 480, 1024};
                background = GameHelper.loadBitmapStream(R.drawable.sceneleft1);
                spriteSheet = GameHelper.loadBitmapStream(R.drawable.scene1);
                obstacleX = 0;
                obstacleY = 0;
                gateY = 86;
                anchorY -= 18;
                gateOffset = 36;
            } else if (sceneIndex == 2) {
                layout = new int[]{
                        0, 0, 74, 19, 931, 610, 60, 19,
                        0, 0, 49, 17, 931, 630, 47, 15,
                        0, 0, 63, 15, 931, 666, 46, 15,
                        0, 0, 87, 36, 931, 646, 60, 19,
                        0, 0, 47, 16, 979, 630, 38, 10,
                        -35, -4, 226, 84, 714, 683, 191, 66,
                        -16, -13, 59, 24, 993, 0, 28, 11,
                        -11, -8, 281, 96, 481, 610, 232, 78,
                        0, -11, 216, 83, 714, 610, 216, 72,
                        0, 0, 511, 326, 481, 0, 511, 326,
                        0, 0, 531, 282, 481, 327, 531, 282,
                        0, 0, 550, 55, 481, 750, 534, 41,
                        0, 0, 480, 1024, 0, 0, 480, 1024};
                background = GameHelper.loadBitmapStream(R.drawable.sceneleft2);
                spriteSheet = GameHelper.loadBitmapStream(R.drawable.scene2);
                obstacleX = 41;
                obstacleY = 74;
                gateY = 124;
                anchorY -= 5;
                gateOffset = 0;
            } else if (sceneIndex == 3) {
                layout = new int[]{
                        0, 0, 74, 19, 959, 380, 60, 19,
                        0, 0, 49, 17, 959, 420, 47, 15,
                        0, 0, 63, 15, 959, 436, 46, 15,
                        0, 0, 87, 36, 959, 400, 60, 19,
                        0, 0, 47, 16, 959, 452, 38, 10,
                        -63, -16, 286, 100, 481, 911, 191, 64,
                        -16, -13, 59, 24, 991, 0, 28, 11,
                        -16, -23, 458, 165, 481, 683, 416, 133,
                        -17, -13, 451, 106, 481, 817, 434, 93,
                        0, 0, 509, 379, 481, 0, 509, 379,
                        -7, 0, 484, 302, 481, 380, 477, 302,
                        0, -8, 534, 52, 481, 976, 534, 44,
                        0, 0, 480, 1024, 0, 0, 480, 1024};
                background = GameHelper.loadBitmapStream(R.drawable.sceneleft3);
                spriteSheet = GameHelper.loadBitmapStream(R.drawable.scene3);
                obstacleX = 29;
                obstacleY = 28;
                gateY = 98;
                bannerX -= ANCHOR_BOB_RANGE;
                anchorY -= 10;
                gateOffset = 53;
            } else if (sceneIndex >= 4) {
                layout = new int[]{
                        0, 0, 74, 19, 903, 597, 60, 19,
                        0, 0, 49, 17, 964, 597, 47, 15,
                        0, 0, 63, 15, 978, 303, 46, 15,
                        0, 0, 87, 36, 842, 597, 60, 19,
                        0, 0, 47, 16, 978, 319, 38, 10,
                        0, 0, 47, 16, 978, 319, 38, 10,
                        -16, -13, 59, 24, 993, 0, 28, 11,
                        0, -7, 500, 184, 481, 831, 456, 177,
                        -13, 0, 373, 179, 481, 597, 360, 179,
                        0, 0, 496, 293, 481, 303, 496, 293,
                        0, 0, 511, 302, 481, 0, 511, 302,
                        -24, 0, 564, 63, 481, 777, 534, 53,
                        0, 0, 480, 1024, 0, 0, 480, 1024};
                background = GameHelper.loadBitmapStream(R.drawable.sceneleft4);
                spriteSheet = GameHelper.loadBitmapStream(R.drawable.scene4);
                obstacleX = 92;
                obstacleY = 96;
                gateY = 92;
                gateOffset = 41;
                bannerX -= 20;
                anchorY -= 10;
            }
            mapWidth = 1024 + 480;
            mapHeight = 1024;
            // Offsets 74-75 and 82-83 are the third and fourth ints of the parts drawn at 72 and
            // 80, and give their size on the map. In scene 0 the gate is 480x285, so gateX is
            // 1504-480-42 = 982.
            obstacleW = layout[74];
            obstacleH = layout[75];
            gateW = layout[82];
            gateX = mapWidth - gateW - gateOffset;
            gateH = layout[83];
            // The camera starts centred: (1024-320)/2 = 352 down, and (1504-screenWidth)/2 across.
            cameraX = (mapWidth - GameHelper.screenWidth) / 2;
            cameraY = (mapHeight - 320) / 2;
            // A new flyer list is made and seeded with one flyer, whose spawn also starts the
            // spawn timer.
            sprites = new Vector(1, 1);
            cloud1Y = GameHelper.randomInt(CLOUD_SPREAD) + CLOUD1_TOP;
            cloud2Y = GameHelper.randomInt(CLOUD_SPREAD) + CLOUD1_TOP;
            spawnSprite();
            bobOffset = 0.0F;
        }
        active = true;
    }

    public final void drawForeground(Canvas g) {
        if (active) {
            drawPart(g, cloud1X - cameraX, cloud1Y - cameraY, (byte) 56);
            drawPart(g, cloud2X - cameraX, cloud2Y - cameraY, (byte) 64);
            // The obstacle and gate are drawn only when their rectangles overlap the visible area.
            if (GameHelper.rectsOverlap(obstacleX, obstacleY, obstacleW, obstacleH,
                    cameraX, cameraY, GameHelper.screenWidth, 320)) {
                drawPart(g, obstacleX - cameraX, obstacleY - cameraY, (byte) 72);
            }
            if (GameHelper.rectsOverlap(gateX, gateY, gateW, gateH,
                    cameraX, cameraY, GameHelper.screenWidth, 320)) {
                drawPart(g, gateX - cameraX, gateY - cameraY, (byte) 80);
            }
        }
    }

    private void spawnSprite() {
        // The wait before the next spawn is 2000 plus randomInt(2000), which update compares with
        // the elapsed GameHelper.frameStartTime.
        spawnInterval = (short) (SPAWN_INTERVAL_BASE + GameHelper.randomInt(SPAWN_INTERVAL_RANGE));
        byte typeIdx = (byte) GameHelper.randomInt(SPRITE_COUNT);
        Flyer sprite = new Flyer(typeIdx, spriteSheet);
        // Entry typeIdx's source rectangle starts at 4 + typeIdx*8; in scene 0, typeIdx 2 reads
        // 481, 16, 46, 15.
        sprite.setSourceRect(layout[4 + typeIdx * 8], layout[4 + typeIdx * 8 + 1],
                layout[4 + typeIdx * 8 + 2], layout[4 + typeIdx * 8 + 3]);
        sprites.add(sprite);
        lastSpawnTime = GameHelper.frameStartTime;
    }

    public final void update() {
        // Clouds drift one pixel left per call and come back at the map's right edge at a new
        // height of CLOUD1_TOP plus randomInt(CLOUD_SPREAD). Both start at 0, so both wrap on the
        // first call.
        cloud1X -= 1;
        if (cloud1X <= 0) {
            cloud1X = mapWidth;
            cloud1Y = GameHelper.randomInt(CLOUD_SPREAD) + CLOUD1_TOP;
        }
        cloud2X -= 1;
        if (cloud2X <= 0) {
            cloud2X = mapWidth;
            cloud2Y = GameHelper.randomInt(CLOUD_SPREAD) + CLOUD1_TOP;
        }
        // Bob cycle: falling 0.5 per call from 4 to -9 takes 26 calls. It then stays at -9 until
        // bounceCount reaches 20, counting the call that got there, and rises 0.25 per call back
        // to 4 over 52 calls.
        if (rising) {
            bobOffset -= BOB_SPEED_FALL;
            if (bobOffset <= BOB_LIMIT_DOWN) {
                bobOffset = BOB_LIMIT_DOWN;
                bounceCount++;
                if (bounceCount >= 20) {
                    bounceCount = 0;
                    rising = false;
                }
            }
        } else {
            bobOffset += BOB_SPEED_RISE;
            if (bobOffset >= BOB_LIMIT_UP) {
                bobOffset = BOB_LIMIT_UP;
                rising = true;
            }
        }
        if (sprites != null && !sprites.isEmpty()) {
            // Walks backwards so that removeElementAt does not shift elements not yet visited; a
            // flyer is removed when advance returns true.
            for (short i = (short) (sprites.size() - 1); i >= 0; i--) {
                Flyer sprite = (Flyer) sprites.elementAt(i);
                if (sprite.advance()) sprites.removeElementAt(i);
            }
        }
        // Spawning depends on elapsed frame-start time, not on the number of calls.
        if (GameHelper.frameStartTime - lastSpawnTime >= spawnInterval) {
            spawnSprite();
        }
        // frame counts up to 23, then down to 1, then up again.
        if (!reversing) {
            frame++;
            if (frame >= 23) reversing = true;
        } else {
            frame--;
            if (frame <= 1) reversing = false;
        }
    }

    public final void updateCamera() {
        // The X target is the map centre offset by tiltY. With a 1504-wide map, a 480-wide screen
        // and tiltY 1, it is 512 + 752/10 = 587.2.
        float targetX = (mapWidth - GameHelper.screenWidth) / 2
                + GameHelper.tiltY * (mapWidth / 2) / SCROLL_RANGE;
        float targetY = GameHelper.tiltX * (mapHeight - 320) / SCROLL_RANGE;
        // The compound assignment truncates toward zero: camera 512 and target 600 give 512 + 11 =
        // 523, and a gap under 8 pixels no longer moves the camera.
        if (targetX != cameraX)
            cameraX -= (cameraX - targetX) / SCROLL_STEP;
        if (targetY != cameraY)
            cameraY -= (cameraY - targetY) / SCROLL_STEP;
        clampCamera();
        // update runs only from here, so the scene animates once per updateCamera call.
        update();
    }

    public static void playMusic() {
        SoundManager.getInstance().playMusic(R.raw.gamebg);
        SoundManager.getInstance().startMusic();
    }
}

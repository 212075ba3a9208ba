/*
 * Runs one battle level: it spawns enemies from the entries in levelData.units, advances them each
 * frame, resolves gun, cannon and allied slot fire against them, and draws the scene and the HUD.
 * The first frame's setup is initObjects and loadImages, then startLevel, onEnterLevel and
 * refreshMap; nextLevel, restartLevel and reloadGame repeat that sequence for a new tier. Live
 * enemies sit in the entities map under integer ids, and the entityIds array fixes the order in
 * which onFrame updates them and draw paints them; sortEntities reorders that array every frame.
 * All timing uses the shared game clock GameHelper.frameStartTime, which only onFrame advances. A
 * level ends through checkAchievements, which awards progress, saves and pushes a ResultScreen, or
 * through onRoundEnd on a loss. The static instance lets other screens and updateGenerators reach
 * the live scene.
 */
package com.game.cfph.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.game.cfph.GameView;
import com.game.cfph.effect.BobbingSprite;
import com.game.cfph.effect.FadingSprite;
import com.game.cfph.effect.Sprite;
import com.game.cfph.effect.TypedSprite;
import com.game.cfph.enemy.Tank;
import com.game.cfph.enemy.Airship;
import com.game.cfph.enemy.Carrier;
import com.game.cfph.enemy.Bulldozer;
import com.game.cfph.enemy.Enemy;
import com.game.cfph.enemy.Officer;
import com.game.cfph.enemy.ArmoredCar;
import com.game.cfph.enemy.Infantry;
import com.game.cfph.enemy.LevelData;
import com.game.cfph.enemy.Jeep;
import com.game.cfph.enemy.Sapper;
import com.game.cfph.enemy.Record;
import com.game.cfph.enemy.Amphibious;
import com.game.cfph.enemy.Ship;
import com.game.cfph.res.FrameSprite;
import com.game.cfph.res.PlayerState;
import com.game.cfph.res.Projectile;
import com.game.cfph.res.Stage;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.storage.SpeechBubble;
import com.game.cfph.storage.SpinnerOverlay;
import com.game.cfph.unit.HeavyTank;
import com.game.cfph.unit.LightTank;
import com.game.cfph.unit.MediumTank;
import com.game.cfph.unit.Unit;
import com.velrono.cfw_mm.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class BattleScene extends Screen {
    /**
     * The constructor sets this and destroy clears it, so getInstance returns null between a
     * destroy and the next construction.
     */
    private static BattleScene instance;
    /**
     * Shown through setVisible when the gun or cannon starts reloading and hidden when reloading
     * ends; onFrame spins it every frame, and draw paints it only in the reload state.
     */
    private SpinnerOverlay reloadSpinner;
    /**
     * Short-lived hit, splash and smoke sprites. removeFinishedEffects advances each one once per
     * frame and drops it when its update() reports done; draw paints them above the foreground
     * layer.
     */
    public Vector effects;
    /**
     * FadingSprite explosions added by spawnExplosion. Callers read the last element straight
     * after spawnExplosion to get the area to damage, so anything that adds to this list must keep
     * that order.
     */
    private Vector explosions;
    /**
     * Null when no cannon bomb is falling; a cannon of type 20 creates it on its first shot, and
     * updateBombs sets it back to null once it empties.
     */
    private Vector bombs;
    /**
     * Null when no pickup is on screen. addReward inserts at the front and updateRewards walks
     * from the back, so the oldest drop is processed first.
     */
    private Vector rewards;
    /**
     * Ids of the live enemies in update and draw order, with later entries drawn on top. It is
     * null rather than zero-length when no enemy is left, and every consumer tests for null first.
     */
    private int[] entityIds;
    /**
     * Maps each id from nextEntityId to its Enemy; removal in onFrame deletes the key and the
     * matching entityIds slot together.
     */
    private HashMap entities;
    public Stage background;
    public LevelData levelData;
    /**
     * Set on entering tier 2 and consumed by updateGenerators the first time it reaches a fully
     * spent spawn entry, which grants one reward of kind 5.
     */
    private boolean firstTutorialPending;
    /**
     * True while the new rank image flies from screen centre to the rank icon; onFrame clears it
     * on arrival and moves rankBanner into bitmaps[4].
     */
    private boolean rankBannerShown;
    /**
     * Set by activateShield. While it is true, enemy attacks in onFrame still flash and play a
     * sound but cost no hp; onFrame clears it 10000 ms after shieldTime.
     */
    private boolean shielded;
    /**
     * True while collected pickups still owe hp, bombs or ammo; onFrame pays one step per frame
     * and clears it when all four bonus counters reach zero.
     */
    private boolean bonusActive;
    /**
     * While true, onFrame only animates helpFrame and does not advance the game clock; the next
     * onRelease closes the overlay and drops helpBitmaps.
     */
    private boolean helpShown;
    /**
     * onTouch sets this when the "gun" item is pressed with the gun selected; updateAutoFire fires
     * on every frame it stays true.
     */
    private boolean gunHeld;
    /**
     * The cannon counterpart of gunHeld, set when "gun" is pressed while cannonSelected is true;
     * onFrame fires the cannon while it holds.
     */
    private boolean gunHeldAlt;
    /**
     * Set when an enemy attack lands; draw paints one translucent red frame and clears it, so the
     * flash lasts a single draw.
     */
    private boolean flashPending;
    private boolean coinWarningShown;
    /**
     * Set when a timed level runs out; updateAirStrike turns it into a checkAchievements call once
     * the strike it started has finished.
     */
    private boolean bombingPending;
    /**
     * Set by updateGenerators once a counted objective has no units left to destroy; onFrame then
     * ends the level when only enemies of type 2 remain.
     */
    private boolean waitingForFieldClear;
    /**
     * On for tiers 1 to 4 only: onFrame drops a random explosion every 4000 ms and plays a warning
     * sound once each cycle at 3000 ms.
     */
    private boolean airRaidEnabled;
    private boolean airRaidWarned;
    /**
     * On during the tier 3 charge bar tutorial set up in onEnterLevel. It blocks the "cannon"
     * toggle, animates chargeLevel while the dialog is hidden and draws a hint; onTouch clears it
     * once the bar is dragged to 50.
     */
    private boolean cannonActive;
    private Bitmap[] helpBitmaps;
    private Bitmap rankBanner;
    private String message;
    private SpeechBubble dialog;
    /**
     * Game-clock time the rank message was set; onFrame clears message 5000 ms later.
     */
    private long messageTime;
    private int bannerX;
    private int bannerY;
    /**
     * Per-frame steps of the rank banner, computed when it starts so it reaches the icon in about
     * 20 frames.
     */
    private int bannerDx;
    private int bannerDy;
    /**
     * Game-clock time of entering the level; beyond chapter 5, checkAchievements adds the time
     * since then to SaveStore.playTime.
     */
    private long levelStartTime;
    private long shieldTime;
    /**
     * Last tick of the air strike; state 2 compares it against 200 ms and the pending level end
     * against 400 ms.
     */
    private long airStrikeTime;
    /**
     * Start of the current air raid cycle on tiers 1 to 4.
     */
    private long airRaidTimer;
    /**
     * Map position of the strike plane; it starts at the right map edge and moves 30 px left per
     * frame.
     */
    private int airStrikeX;
    private int airStrikeY;
    /**
     * Left edge of the charge bar area, screenWidth - 190; onTouch hit-tests the bar and draw
     * places it relative to this.
     */
    private short buttonX;
    /**
     * Crosshair spread from 0 to 10; each shot adds 1, and it decays when no trigger is held.
     */
    private byte recoil;
    /**
     * Width of the charge indicator from 0 to 70, normally ammo as a share of maxAmmo; onTouch can
     * drag it during a refill.
     */
    private short chargeLevel;
    /**
     * Help animation counter from 0 to 44; divided by 3 it picks helpBitmaps index 2 to 16.
     */
    private byte helpFrame;
    /**
     * Air strike phase: 0 idle, 1 plane crossing, 2 dropping bombs.
     */
    private byte airStrikeState;
    /**
     * Bomb ticks done in phase 2; the strike ends on the third.
     */
    private byte airStrikeCount;
    /**
     * Hits inside the current 1000 ms combo window; tapAt copies it to SaveStore.bestCombo when
     * the window closes.
     */
    private byte comboCount;
    /**
     * Consecutive hits on enemies whose wasHit() is true; a miss in tapAt or a level end records
     * it into SaveStore.bestHitStreak and resets it.
     */
    private byte hitStreak;
    /**
     * Pending payouts from pickups, drained one step per frame in onFrame: hp points, bombs,
     * cannon ammo, and gun bullets in steps of 50.
     */
    private short healBonus;
    private short bombBonus;
    private short magazineBonus;
    private short bulletBonus;
    private boolean comboActive;
    private long comboStartTime;
    /**
     * Wall-clock time of the previous onFrame, used for the clock delta; 0 until the first frame,
     * which therefore adds nothing to the clock.
     */
    private long lastFrameTime;
    /**
     * Next id for addEntity; onEnterLevel resets it to 0 for each level.
     */
    private int nextEntityId;
    private final byte STATE_IDLE;
    private final byte STATE_ACTIVE;
    private final byte STATE_DONE;

    /**
     * Sets the state constants, clears the tutorial and warning flags, publishes this scene
     * through the static instance and moves the shared clock forward to its starting value.
     */
    public BattleScene() {
        STATE_IDLE = 0;
        STATE_ACTIVE = 1;
        STATE_DONE = 2;
        cannonActive = false;
        firstTutorialPending = false;
        helpFrame = 0;
        coinWarningShown = false;
        instance = this;
        // The game clock starts well above zero. Timestamps left at 0, such as a weapon's last-shot
        // lastFireTime, then count as long expired on the first frame.
        com.game.cfph.storage.GameHelper.frameStartTime = 1000000L;
        screenId = 2;
    }

    /**
     * Orders entityIds by each enemy's bottom edge (getY() + getHeight()), smallest first, so draw
     * paints the enemies lower on screen over those above them. For each slot i it scans the later
     * slots and swaps whenever the key held for slot i is greater than that slot's bottom edge,
     * then continues with the new occupant's bottom edge as the key. Example: bottoms 300, 200,
     * 250 become 200, 300, 250 after one swap; the next i then orders 300 and 250. It returns
     * early for null or single-entry arrays.
     */
    private void sortEntities() {
        if (entityIds == null) return;
        int n = entityIds.length;
        if (n <= 1) return;
        for (short i = 0; i < n - 1; i++) {
            Enemy ei = (Enemy) entities.get(entityIds[i]);
            int key;
            // A type 50 enemy in state 1 or 3 sorts as if 100 px lower, so it is drawn above
            // enemies whose bottom edge is up to 100 px below its own.
            if (ei.getType() == 50 && (ei.getState() == 1 || ei.getState() == 3))
                key = ei.getY() + ei.getHeight() + 100;
            else
                key = ei.getY() + ei.getHeight();
            for (short j = (short) (i + 1); j < n; j++) {
                Enemy ej = (Enemy) entities.get(entityIds[j]);
                int jtop = ej.getY();
                // The test is strict, so enemies with equal bottom edges keep their current order
                // and do not flicker between frames.
                if (key > jtop + ej.getHeight()) {
                    int tmp = entityIds[i];
                    entityIds[i] = entityIds[j];
                    entityIds[j] = tmp;
                    Enemy swapped = (Enemy) entities.get(entityIds[i]);
                    key = swapped.getY() + swapped.getHeight();
                }
            }
        }
    }

    /**
     * update() both advances a sprite and reports whether it has finished, so this pass is what
     * animates every effect once per frame. The walk runs from the end so a removal never shifts
     * an entry that has not been visited yet.
     */
    private void removeFinishedEffects() {
        if (effects.isEmpty()) return;
        int i = effects.size() - 1;
        while (i >= 0) {
            Sprite s = (Sprite) effects.get(i);
            if (s.update()) {
                effects.remove(i);
                if (effects.isEmpty()) break;
            }
            i--;
        }
    }

    /**
     * Same backward advance-and-drop pass as removeFinishedEffects, for the explosions list.
     */
    private void removeFinishedExplosions() {
        if (explosions.isEmpty()) return;
        int i = explosions.size() - 1;
        while (i >= 0) {
            Sprite s = (Sprite) explosions.get(i);
            if (s.update()) {
                explosions.remove(i);
                if (explosions.isEmpty()) break;
            }
            i--;
        }
    }

    /**
     * Advances each falling cannon bomb and resolves the ones whose update() reports a landing.
     * The landing point moves right with depth, a water band makes a splash, ground deeper down
     * makes an explosion, and both damage enemies using selectedCannon damage and spread. A bomb
     * that lands at drawY 400 or less is removed with no effect. The walk runs backwards so
     * removals keep the unvisited indices valid.
     */
    private void updateBombs() {
        if (bombs == null) return;
        int i = bombs.size() - 1;
        while (i >= 0) {
            Sprite bomb = (Sprite) bombs.get(i);
            // ratio is the landing height as a percentage of 800, read before update() moves the
            // bomb. Example: drawY 420 gives 52, and spawnX moves right by 52 * 30 / 100 = 15.
            int ratio = bomb.drawY * 100 / 800;
            if (bomb.update()) {
                int spawnX = bomb.drawX + (ratio * 30) / 100;
                int spawnY;
                // Landings between 401 and 440 count as water and make a splash of kind 3.
                if (bomb.drawY > 400 && bomb.drawY <= 440) {
                    // Example: drawY 420 gives 420 + 20 - 57 - (900 - 440) / 10 = 383 - 46 = 337.
                    spawnY = bomb.drawY + 20 - 57 - (900 - (bomb.drawY + 20)) / 10;
                    TypedSprite splash = new TypedSprite((byte) 3, spawnX, spawnY);
                    effects.add(splash);
                    // The damaged area is the splash size, moved right by one splash width and
                    // down by two splash heights from the splash position.
                    damageArea(splash.drawX + splash.drawWidth, splash.drawY + splash.drawHeight * 2,
                            splash.drawWidth, splash.drawHeight,
                            com.game.cfph.storage.GameHelper.board.selectedCannon.damage,
                            com.game.cfph.storage.GameHelper.board.selectedCannon.spread);
                } else {
                    if (bomb.drawY > 440) {
                        // Example: drawY 500 gives 500 + 20 - 57 - (1000 - 520) / 10 = 463 - 48 =
                        // 415.
                        spawnY = bomb.drawY + 20 - 57 - (1000 - (bomb.drawY + 20)) / 10;
                        spawnExplosion(spawnX, spawnY);
                        // spawnExplosion has just appended this FadingSprite, so the last element
                        // is the explosion for this bomb.
                        FadingSprite fx = (FadingSprite) explosions.elementAt(explosions.size() - 1);
                        damageArea(fx.drawX, fx.drawY, fx.drawWidth, fx.drawHeight,
                                com.game.cfph.storage.GameHelper.board.selectedCannon.damage,
                                com.game.cfph.storage.GameHelper.board.selectedCannon.spread);
                    }
                }
                bombs.remove(i);
                // Resets the list to null, which the null checks in draw and in the cannon branch
                // of onFrame rely on.
                if (bombs.isEmpty()) { bombs = null; break; }
            }
            i--;
        }
    }

    /**
     * Advances each pickup and applies the ones whose update() reports they were collected. Kinds
     * 0 to 3 only raise the bonus counters that onFrame pays out later; kind 4 pushes a weapon
     * dialog and sets the equip selection; kind 5 shows a speech bubble and adds 3 bombs at once.
     * Each applied drop releases its image and is removed, and the list goes back to null when
     * empty.
     */
    private void updateRewards() {
        if (rewards == null) return;
        int i = rewards.size() - 1;
        while (i >= 0) {
            Projectile drop = (Projectile) rewards.elementAt(i);
            if (drop.update()) {
                // Set for every kind, including 4 and 5, which add no counters; the payout block
                // in onFrame then finds all four counters at zero and clears the flag.
                bonusActive = true;
                // Amounts per pickup: 1 hp, 1 bomb, 2 cannon ammo or 150 gun bullets, each paid
                // out in later frames.
                if (drop.kind == 0) healBonus++;
                else if (drop.kind == 1) bombBonus++;
                else if (drop.kind == 2) magazineBonus += 2;
                else if (drop.kind == 3) bulletBonus += 150;
                else if (drop.kind == 4) {
                    SceneManager.getInstance().pushScreen(
                            new MenuDialog(R.string.buyweaponinfo, (byte) 22));
                    // Set together with the dialog, so the weapon screen it leads to opens on kind
                    // 0, entry 2.
                    com.game.cfph.storage.GameHelper.equipKind = 0;
                    com.game.cfph.storage.GameHelper.equipIndex = 2;
                } else if (drop.kind == 5) {
                    dialog = new SpeechBubble(R.string.twolevel, (byte) 1, 70, 140);
                    dialog.show(6000000);
                    dialog.setState((byte) 3);
                    com.game.cfph.storage.GameHelper.board.addBombs(3);
                }
                drop.releaseImage();
                rewards.removeElementAt(i);
                if (rewards.isEmpty()) { rewards = null; break; }
            }
            i--;
        }
    }

    /**
     * Maps a rank index from 0 to 9 to its icon drawable; any other index makes the array access
     * throw.
     */
    private static int getRankDrawable(byte rankIndex) {
        int[] ranks = {
            R.drawable.ui_junxian1, R.drawable.ui_junxian2, R.drawable.ui_junxian3,
            R.drawable.ui_junxian4, R.drawable.ui_junxian5, R.drawable.ui_junxian6,
            R.drawable.ui_junxian7, R.drawable.ui_junxian8, R.drawable.ui_junxian9,
            R.drawable.ui_junxian10};
        return ranks[rankIndex];
    }

    /**
     * Plays the explosion sound and places a smoke TypedSprite of kind 10 and a FadingSprite at
     * the same map point. The FadingSprite goes last in explosions, which the callers that damage
     * the area depend on.
     */
    private void spawnExplosion(int x, int y) {
        SoundManager.getInstance().playSound(R.raw.boom);
        TypedSprite smoke = new TypedSprite((byte) 10, x, y);
        effects.add(smoke);
        FadingSprite fx = new FadingSprite(x, y);
        explosions.add(fx);
    }

    /**
     * Hits every enemy that touches a square centred on the given rectangle, with damage and hit
     * kind 0x0b. The square's side is radiusPct scaled by how far down the map oy lies (oy as a
     * share of 800), so blasts higher on the map reach less. hit()'s result is ignored here, and
     * the method does nothing when no enemy exists.
     */
    private void damageArea(int ox, int oy, int ow, int oh, short damage, int radiusPct) {
        if (entityIds == null) return;
        int n = entityIds.length;
        // Example: radiusPct 100 and oy 400 give 400 * 100 / 800 = 50, so the side is 100 * 50 /
        // 100 = 50. Integer division means oy below 8 gives a side of 0.
        int scaled = radiusPct * (oy * 100 / 800) / 100;
        // Centres the square on the rectangle: a 60 px wide rectangle with a 50 px square gives cx
        // = ox + 5.
        int cx = ox + (ow - scaled) / 2;
        int cy = oy + (oh - scaled) / 2;
        for (short i = 0; i < n; i++) {
            Enemy e = (Enemy) entities.get(entityIds[i]);
            if (e.collidesWith(cx, cy, scaled, scaled))
                e.hit((byte) 0x0b, damage);
        }
    }

    /**
     * Four crosshair pieces around screen centre (x at half screenWidth, y near 160) are pushed
     * outward by recoil: left, up, right and down.
     */
    private void drawBorder(Canvas canvas, Bitmap source) {
        com.game.cfph.storage.GraphicsUtil.drawBitmapTransformed(canvas, source,
                com.game.cfph.storage.GameHelper.screenWidth / 2 - 28 - recoil, 158, 0, 0, 26, 10, 26, 10, 0, 20, -1);
        com.game.cfph.storage.GraphicsUtil.drawBitmapTransformed(canvas, source,
                com.game.cfph.storage.GameHelper.screenWidth / 2 - 6, 134 - recoil, 0, 0, 26, 10, 26, 10, 2, 20, -1);
        com.game.cfph.storage.GraphicsUtil.drawBitmapTransformed(canvas, source,
                com.game.cfph.storage.GameHelper.screenWidth / 2 + 0 + recoil, 158, 0, 0, 26, 10, 26, 10, 4, 20, -1);
        com.game.cfph.storage.GraphicsUtil.drawBitmapTransformed(canvas, source,
                com.game.cfph.storage.GameHelper.screenWidth / 2 - 6, 164 + recoil, 0, 0, 26, 10, 26, 10, 8, 20, -1);
    }

    /**
     * Resolves one pellet aimed at screen point (x, y), turned into map coordinates by adding the
     * camera offset. A hit adds an impact effect, updates hitStreak and the combo, and returns. A
     * miss records and resets the hit streak and marks the ground where the shot fell.
     */
    private void tapAt(int x, int y) {
        if (entityIds != null) {
            int n = entityIds.length;
            for (short i = 0; i < n; i++) {
                Enemy e = (Enemy) entities.get(entityIds[i]);
                if (e.collidesWith(com.game.cfph.res.Stage.cameraX + x,
                        com.game.cfph.res.Stage.cameraY + y, 1, 1)) {
                    // Only the first enemy in entityIds order that is both touched and reports
                    // hit() true takes the shot. levelData.shotsHit counts these hits.
                    if (e.hit((byte) 0, com.game.cfph.storage.GameHelper.board.selectedGun.damage)) {
                        levelData.shotsHit++;
                        // Enemies of types 4, 5, 6, 7 and 9 get impact effect 9; every other type
                        // gets effect 4.
                        if (e.getType() == 4 || e.getType() == 5 || e.getType() == 6 || e.getType() == 7 || e.getType() == 9)
                            effects.add(new TypedSprite((byte) 9, com.game.cfph.res.Stage.cameraX + x,
                                    com.game.cfph.res.Stage.cameraY + y));
                        else
                            effects.add(new TypedSprite((byte) 4, com.game.cfph.res.Stage.cameraX + x,
                                    com.game.cfph.res.Stage.cameraY + y));
                        // Only hits on enemies whose wasHit() reports true extend the streak;
                        // other hits neither extend nor break it.
                        if (e.wasHit())
                            hitStreak++;
                        // The first hit opens the combo window at the current game-clock time with
                        // a count of 1.
                        if (!comboActive) {
                            comboActive = true;
                            comboStartTime = com.game.cfph.storage.GameHelper.frameStartTime;
                            comboCount = 1;
                        } else {
                            // The window is 1000 ms from the first hit, not from the last. The
                            // first hit after it closes only records the best combo in bestCombo.
                            // The hit after that starts a new combo.
                            if (com.game.cfph.storage.GameHelper.frameStartTime - comboStartTime <= 1000L)
                                comboCount++;
                            else {
                                if (comboCount > com.game.cfph.storage.SaveStore.bestCombo)
                                    com.game.cfph.storage.SaveStore.bestCombo = comboCount;
                                comboActive = false;
                            }
                        }
                        return;
                    }
                }
            }
        }
        // Reached only when no enemy took the shot, so any miss ends the hit streak after its best
        // value is saved.
        if (hitStreak > com.game.cfph.storage.SaveStore.bestHitStreak)
            com.game.cfph.storage.SaveStore.bestHitStreak = hitStreak;
        hitStreak = 0;
        // Below Stage.anchorY the miss leaves effect 0, between baseY and anchorY effect 1, and
        // above baseY nothing.
        if (com.game.cfph.res.Stage.cameraY + y > com.game.cfph.res.Stage.anchorY) {
            effects.add(new TypedSprite((byte) 0, com.game.cfph.res.Stage.cameraX + x,
                    com.game.cfph.res.Stage.cameraY + y));
        } else {
            if (com.game.cfph.res.Stage.cameraY + y > com.game.cfph.res.Stage.baseY)
                effects.add(new TypedSprite((byte) 1, com.game.cfph.res.Stage.cameraX + x,
                        com.game.cfph.res.Stage.cameraY + y));
        }
    }

    // The payload holds three tier flags per achievement category.
    private static void awardAchievement(int category, int tier) {
        // Returns at once if the category already holds this tier or a higher one, so an award is
        // never repeated and never replaces a higher tier with a lower one. Otherwise it sets the
        // flag at category * 3 + tier - 1, pays coins at the rate for that tier (1000, 3000 or
        // 7000) for each set flag from that tier down to tier 1, saves the rating and queues the
        // category and tier as two Byte values for display. tier must be 1 to 3.
        int highest;
        // Checks the flags from the requested tier up to tier 3; for tier 2 that is
        // payload[category * 3 + 1] and payload[category * 3 + 2].
        for (highest = (byte) (tier - 1); highest < 3; highest++) {
            if (com.game.cfph.storage.SaveStore.payload[category * 3 + highest] != 0) return;
        }
        com.game.cfph.storage.SaveStore.payload[category * 3 + (tier - 1)] = (byte) 1;
        // The flag just set is visited first, so at least one payout always happens.
        for (int lower = tier - 1; lower >= 0; lower--) {
            if (com.game.cfph.storage.SaveStore.payload[category * 3 + lower] != 0) {
                com.game.cfph.storage.SaveStore.payload[category * 3 + lower] = (byte) 1;
                if (tier == 1)
                    com.game.cfph.storage.GameHelper.board.addCoins(1000);
                else if (tier == 2)
                    com.game.cfph.storage.GameHelper.board.addCoins(3000);
                else
                    com.game.cfph.storage.GameHelper.board.addCoins(7000);
            }
        }
        com.game.cfph.storage.SaveStore.saveRating();
        // The queue is created on demand and holds category and tier pairs in the order awarded;
        // onEnterLevel sets it back to null.
        if (com.game.cfph.storage.GameHelper.messageQueue == null)
            com.game.cfph.storage.GameHelper.messageQueue = new Vector(2, 2);
        com.game.cfph.storage.GameHelper.messageQueue.add(new Byte((byte) category));
        com.game.cfph.storage.GameHelper.messageQueue.add(new Byte((byte) tier));
    }

    /**
     * Returns the live scene, or null after destroy.
     */
    public static BattleScene getInstance() {
        return instance;
    }

    /**
     * chargeLevel = min(ammo, maxAmmo) * 70 / maxAmmo. Example: 30 of 60 bullets gives 35; ammo
     * raised above maxAmmo by a bullet pickup still gives 70.
     */
    private void updateChargeBar() {
        int ammo = com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo();
        chargeLevel = (short) ((com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo() >
                com.game.cfph.storage.GameHelper.board.selectedGun.getMaxAmmo() ?
                com.game.cfph.storage.GameHelper.board.selectedGun.getMaxAmmo() : ammo)
                * 70 / com.game.cfph.storage.GameHelper.board.selectedGun.getMaxAmmo());
    }

    /**
     * Drives the gun on every frame. While the gun is held and not reloading, it fires one trigger
     * once fireDelay has passed since lastFireTime, sending selectedGun.spread pellets through
     * tapAt. Running dry starts a reload. Whether held or not, a reload refills a fifth of maxAmmo
     * every reloadTime / 5 ms until full. Example: reloadTime 2000 and maxAmmo 30 add 6 bullets
     * every 400 ms, so an empty gun is full after five steps.
     */
    private void updateAutoFire() {
        int centerCols;
        byte shot;
        int xRand;
        if (gunHeld) {
            if (!com.game.cfph.storage.GameHelper.board.selectedGun.reloading &&
                    com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo() > 0 &&
                    com.game.cfph.storage.GameHelper.frameStartTime -
                            com.game.cfph.storage.GameHelper.board.selectedGun.lastFireTime >=
                            com.game.cfph.storage.GameHelper.board.selectedGun.fireDelay) {
                com.game.cfph.storage.GameHelper.board.selectedGun.lastFireTime =
                        com.game.cfph.storage.GameHelper.frameStartTime;
                SoundManager.getInstance().playSound(
                        com.game.cfph.storage.GameHelper.board.selectedGun.fireSound);
                // Caps the spread at 10 however long the trigger is held.
                if (recoil < 10) recoil++;
                centerCols = 0;
                // centerCols is the index of the last pellet aimed dead centre: 0 for most guns,
                // so only the first pellet is centred.
                if (com.game.cfph.storage.GameHelper.board.selectedGun.type == 13) centerCols = 1;
                else if (com.game.cfph.storage.GameHelper.board.selectedGun.type == 14) centerCols = 2;
                // The gun animation restarts on each trigger, not on each pellet.
                com.game.cfph.storage.GameHelper.board.selectedGun.startAnimation();
                shot = 0;
                // Each trigger fires selectedGun.spread pellets and counts each one in
                // levelData.shotsFired, which is the shot total behind the chapter 5 accuracy rate.
                // Pellets 0..centerCols hit dead centre: type 13 centres 2 pellets and type 14
                // centres 3. The rest scatter within ±20 px in x and across 140 to 179 in y.
                while (shot < com.game.cfph.storage.GameHelper.board.selectedGun.spread) {
                    levelData.shotsFired++;
                    if (shot <= centerCols) {
                        tapAt(com.game.cfph.storage.GameHelper.screenWidth / 2, 160);
                    } else {
                        xRand = com.game.cfph.storage.GameHelper.screenWidth / 2 - 20 +
                                com.game.cfph.storage.GameHelper.randomInt(40);
                        tapAt(xRand, 140 + com.game.cfph.storage.GameHelper.randomInt(40));
                    }
                    // Below board.militaryRank 8 every pellet costs one ammo. From rank 8 on, only the
                    // first pellet of each trigger does.
                    if (com.game.cfph.storage.GameHelper.board.militaryRank < 8 || shot == 0)
                        com.game.cfph.storage.GameHelper.board.selectedGun.addAmmo(-1);
                    // When a pellet empties the gun, the remaining pellets of the trigger are
                    // dropped and the reload starts at the current clock time.
                    if (com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo() > 0) {
                        shot++;
                    } else {
                        com.game.cfph.storage.GameHelper.board.selectedGun.addAmmo(0);
                        com.game.cfph.storage.GameHelper.board.selectedGun.lastReloadTime =
                                com.game.cfph.storage.GameHelper.frameStartTime;
                        com.game.cfph.storage.GameHelper.board.selectedGun.reloading = true;
                        if (reloadSpinner != null) reloadSpinner.setVisible(true);
                        break;
                    }
                }
                updateChargeBar();
            }
        } else {
            // With neither weapon held, recoil also drops in onFrame, so it falls by 2 per frame.
            if (recoil > 0 && !gunHeldAlt) recoil--;
        }
        // Checked every frame whether or not the trigger is held, so a reload finishes even after
        // the player lets go.
        if (com.game.cfph.storage.GameHelper.board.selectedGun.reloading) {
            if (com.game.cfph.storage.GameHelper.frameStartTime -
                    com.game.cfph.storage.GameHelper.board.selectedGun.lastReloadTime >=
                    com.game.cfph.storage.GameHelper.board.selectedGun.reloadTime / 5) {
                SoundManager.getInstance().playSound(R.raw.changebulletsound);
                com.game.cfph.storage.GameHelper.board.selectedGun.lastReloadTime =
                        com.game.cfph.storage.GameHelper.frameStartTime;
                // Each step adds maxAmmo / 5 with integer division; the clamp below keeps the last
                // step from overfilling.
                com.game.cfph.storage.GameHelper.board.selectedGun.addAmmo(
                        com.game.cfph.storage.GameHelper.board.selectedGun.getMaxAmmo() / 5);
                if (com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo() >=
                        com.game.cfph.storage.GameHelper.board.selectedGun.getMaxAmmo()) {
                    com.game.cfph.storage.GameHelper.board.selectedGun.setAmmo(
                            com.game.cfph.storage.GameHelper.board.selectedGun.getMaxAmmo());
                    com.game.cfph.storage.GameHelper.board.selectedGun.reloading = false;
                    reloadSpinner.setVisible(false);
                }
                updateChargeBar();
            }
        }
    }

    /**
     * Puts the plane at the right edge of the map at half the map height and starts phase 1. Both
     * the talkie button and the expiry of a timed level call this.
     */
    private void startAirStrike() {
        airStrikeX = com.game.cfph.res.Stage.mapWidth;
        airStrikeY = com.game.cfph.res.Stage.mapHeight / 2;
        SoundManager.getInstance().playSound(R.raw.call);
        airStrikeState = 1;
    }

    /**
     * Air strike state machine, run once per frame from onFrame. Phase 1 moves the plane left
     * until it is past x = -128. Phase 2 makes a tick every 200 ms, and each tick scatters 20
     * blast effects over the map. On the third tick the phase drops to 0 and every enemy except
     * types 2, 3 and 10 takes 999999 damage of hit kind 6 and is finished. In phase 0 it only
     * waits to end a timed level.
     */
    private void updateAirStrike() {
        if (airStrikeState == 0) {
            if (bombingPending) {
                // Ends the timed level at least 400 ms after the last bomb tick, so the final
                // blasts are seen before the result screen.
                if (com.game.cfph.storage.GameHelper.frameStartTime - airStrikeTime >= 400L) {
                    airStrikeTime = com.game.cfph.storage.GameHelper.frameStartTime;
                    bombingPending = false;
                    checkAchievements();
                }
            }
            return;
        }
        if (airStrikeState == 1) {
            // At 30 px per frame the crossing takes (mapWidth + 128) / 30 frames; for mapWidth
            // 1440 that is 1568 / 30, about 52 frames.
            airStrikeX -= 30;
            if (airStrikeX <= -128) {
                airStrikeCount = 0;
                airStrikeState = 2;
                airStrikeTime = com.game.cfph.storage.GameHelper.frameStartTime;
                SoundManager.getInstance().playSound(R.raw.airattackbomsound);
            }
        } else {
            if (airStrikeState == 2 &&
                    com.game.cfph.storage.GameHelper.frameStartTime - airStrikeTime >= 200L) {
                airStrikeTime = com.game.cfph.storage.GameHelper.frameStartTime;
                airStrikeCount++;
                // Ticks raise the count to 1, 2 and then 3, so the strike clears the field about
                // 600 ms after the plane has passed.
                if (airStrikeCount > 2) {
                    // The phase is reset before the blast loop below runs, so the clearing tick
                    // still adds its 20 effects.
                    airStrikeState = 0;
                    if (entityIds != null) {
                        int count = entityIds.length;
                        for (short i = 0; i < count; i++) {
                            Enemy enemy = (Enemy) entities.get(entityIds[i]);
                            // Types 2, 3 and 10 survive the air strike.
                            if (enemy.getType() != 2 && enemy.getType() != 3 && enemy.getType() != 10) {
                                enemy.hit((byte) 6, 999999);
                                enemy.finish();
                            }
                        }
                    }
                }
                byte batch = 0;
                for (; batch < 20; batch++) {
                    // x is 240 plus randomInt(mapWidth - 480) and y is 450 plus randomInt(380),
                    // which keeps the blasts at least 240 px from both map edges.
                    int bx = com.game.cfph.storage.GameHelper.randomInt(
                            com.game.cfph.res.Stage.mapWidth - 480) + 240;
                    int by = com.game.cfph.storage.GameHelper.randomInt(380) + 450;
                    effects.add(new TypedSprite((byte) 6, bx, by));
                }
            }
        }
    }

    /**
     * Runs the enemy spawner once per frame. It first flags near-finished fields with an arrow
     * overlay, then stops when 100 enemies are alive or when a counted objective has nothing left
     * to destroy. Otherwise it walks the spawn entries and lets each of kinds 1, 2, 3, 6 and 10
     * spawn, or refill its batch, once its interval has passed. Other kinds reach the field only
     * as cargo when addEntity builds a carrier of kind 3.
     */
    private void updateGenerators() {
        boolean hasNoGuards = false;
        // With two or fewer enemies left and no spawn entry holding both batchesLeft and remaining nonzero,
        // enemies whose getY() exceeds stopLineY - 100 get the bitmaps[21] overlay.
        if (entityIds != null && entityIds.length <= 2) {
            if (!waitingForFieldClear) {
                byte j = 0;
                while (j < levelData.units.size()) {
                    Record rec = (Record) levelData.units.elementAt(j);
                    if (rec.batchesLeft != 0 && rec.remaining != 0) break;
                    j++;
                }
                hasNoGuards = (j >= levelData.units.size());
            } else {
                hasNoGuards = true;
            }
            if (hasNoGuards) {
                for (int id : entityIds) {
                    Enemy e = (Enemy) entities.get(id);
                    if (e.getY() > com.game.cfph.res.Stage.stopLineY - 100)
                        e.setOverlay(bitmaps[21]);
                }
            }
        }
        // Spawning pauses while 100 or more enemies are alive; entries keep their timers and
        // resume when the count drops.
        if (entityIds != null && entityIds.length >= 100) return;
        // For any objective other than -1, spawning stops once the remaining count levelParams[1]
        // reaches 0. onFrame then waits for the field to clear. Timed levels (-2) also trip this
        // at zero time, but onFrame tests -2 before waitingForFieldClear, so those levels end
        // through the air strike instead.
        if (levelData.levelParams[0] != -1 && levelData.levelParams[1] <= 0) {
            waitingForFieldClear = true;
            return;
        }
        byte idx = 0;
        while (true) {
            if (idx >= levelData.units.size()) return;
            Record rec = (Record) levelData.units.elementAt(idx);
            // Entries whose interval has not passed since their last spawn or pause tick are
            // skipped this frame.
            if ((rec.kind == 1 || rec.kind == 2 || rec.kind == 3 || rec.kind == 6 || rec.kind == 10) &&
                    com.game.cfph.storage.GameHelper.frameStartTime - rec.startTime >= rec.spawnInterval) {
                // Entry fields as used here: spawnInterval is the ms between spawns, startTime is the last
                // spawn, remaining is the units left in the current batch, batchSize is the batch size,
                // batchesLeft is the batches still to come, batchPeriod is the pause between batches, and
                // batchStart is the start of that pause. A value of -1 in remaining or batchesLeft means it
                // never runs out.
                if (rec.batchesLeft != 0 || rec.remaining != 0) {
                    // startTime is refreshed on pause ticks too. So after a batch refills, the
                    // first new spawn still waits a full spawnInterval.
                    rec.startTime = com.game.cfph.storage.GameHelper.frameStartTime;
                    // When the batch is spent, wait batchPeriod ms from batchStart, then refill remaining from
                    // batchSize and use up one batch.
                    if (rec.remaining <= 0 && rec.remaining != -1) {
                        // Example: with batchPeriod 5000 and a batch spent at clock 20000, the
                        // refill happens on the first tick at or after 25000, if batchStart was
                        // 20000.
                        if (com.game.cfph.storage.GameHelper.frameStartTime - rec.batchStart >= rec.batchPeriod) {
                            rec.batchStart = com.game.cfph.storage.GameHelper.frameStartTime;
                            rec.remaining = rec.batchSize;
                            if (rec.batchesLeft != -1) rec.batchesLeft--;
                        }
                    } else {
                        // A -1 count is never decremented, so that entry spawns indefinitely while
                        // batchesLeft allows it.
                        if (rec.remaining != -1) rec.remaining--;
                        // Kind 2 always appears 100 px from the right map edge; other kinds appear
                        // at 590 plus randomInt(300), all 15 px above Stage.anchorY.
                        if (rec.kind != 2)
                            addEntity(rec.kind, com.game.cfph.storage.GameHelper.randomInt(300) + 590,
                                    com.game.cfph.res.Stage.anchorY - 15);
                        else
                            addEntity(rec.kind, com.game.cfph.res.Stage.mapWidth - 100,
                                    com.game.cfph.res.Stage.anchorY - 15);
                        // batchStart starts at the first spawn, so the first pause is measured from
                        // then.
                        if (rec.batchStart == 0L)
                            rec.batchStart = com.game.cfph.storage.GameHelper.frameStartTime;
                    }
                } else {
                    // A fully spent entry on tier 2 grants the tutorial reward once per level
                    // entry, and only when SaveStore.mode is 0 or less; the reward appears 260 px
                    // right of and 140 px below the camera origin.
                    if (com.game.cfph.storage.GameHelper.board.tier == 2) {
                        if (firstTutorialPending) {
                            firstTutorialPending = false;
                            if (com.game.cfph.storage.SaveStore.mode <= 0)
                                instance.addReward((byte) 5,
                                        com.game.cfph.res.Stage.cameraX + 240 + 20,
                                        com.game.cfph.res.Stage.cameraY + 160 - 20);
                        }
                    }
                }
            }
            idx++;
        }
    }

    /**
     * Finishes a won level. It raises winStreak, runs the checks for the current chapter, checks
     * the lifetime counters against their thresholds, grants category 19 when nearly every other
     * category holds a tier, and saves. It then pushes the result screen and saves the progress
     * state with the tier raised by one. Three paths call it: an objective -1 level with nothing
     * left, a counted level whose field has cleared, and the end of the air strike on a timed
     * level.
     */
    private void checkAchievements() {
        com.game.cfph.storage.SaveStore.winStreak++;
        // Six tiers make one chapter: tiers 1-6 give 1, 7-12 give 2, and tier 13 gives 12 / 6 + 1
        // = 3; tiers 31 and above give 6 or more.
        int chapter = (com.game.cfph.storage.GameHelper.board.tier - 1) / 6 + 1;
        if (chapter == 1) {
            // SaveStore.difficulty 0, 1 or 2 chooses tier 1, 2 or 3 in these checks. The damage
            // threshold divides first: maxHp 10 gives 10/3*2 = 6.
            if (com.game.cfph.storage.GameHelper.board.tier == 6 &&
                    com.game.cfph.storage.SaveStore.damageTaken >=
                            com.game.cfph.storage.GameHelper.board.getMaxHp() / 3 * 2) {
                if (com.game.cfph.storage.SaveStore.difficulty == 0)
                    awardAchievement(4, 1);
                else if (com.game.cfph.storage.SaveStore.difficulty == 1)
                    awardAchievement(4, 2);
                else if (com.game.cfph.storage.SaveStore.difficulty == 2)
                    awardAchievement(4, 3);
            }
        } else if (chapter == 2) {
            // gunOnly is set when tier 7 starts and cleared by any cannon shot.
            if (com.game.cfph.storage.GameHelper.board.tier == 12 && com.game.cfph.storage.SaveStore.gunOnly) {
                if (com.game.cfph.storage.SaveStore.difficulty == 0)
                    awardAchievement(9, 1);
                else if (com.game.cfph.storage.SaveStore.difficulty == 1)
                    awardAchievement(9, 2);
                else if (com.game.cfph.storage.SaveStore.difficulty == 2)
                    awardAchievement(9, 3);
            }
        } else if (chapter == 3) {
            if (com.game.cfph.storage.GameHelper.board.tier == 18 && com.game.cfph.storage.SaveStore.unhurt)
                awardAchievement(14, 1);
        } else if (chapter == 4) {
            if (com.game.cfph.storage.GameHelper.board.tier == 24) {
                if (com.game.cfph.storage.SaveStore.difficulty == 0) {
                    // winStreak rises on every win. It is reset at tier 19 and by onRoundEnd, so
                    // it reaches 6 at tier 24 only if no onRoundEnd came between.
                    if (com.game.cfph.storage.SaveStore.winStreak >= 6) awardAchievement(5, 1);
                    if (!com.game.cfph.storage.SaveStore.armourReached) awardAchievement(12, 1);
                } else if (com.game.cfph.storage.SaveStore.difficulty == 1) {
                    if (com.game.cfph.storage.SaveStore.winStreak >= 6) awardAchievement(5, 2);
                    if (!com.game.cfph.storage.SaveStore.armourReached) awardAchievement(12, 2);
                } else if (com.game.cfph.storage.SaveStore.difficulty == 2) {
                    if (com.game.cfph.storage.SaveStore.winStreak >= 6) awardAchievement(5, 3);
                    if (!com.game.cfph.storage.SaveStore.armourReached) awardAchievement(12, 3);
                }
                if (com.game.cfph.storage.SaveStore.unhurt) awardAchievement(14, 2);
            }
        } else if (chapter == 5) {
            // The accuracy rate is at most 100, so it fits in a byte. Example: 45 hits from 60
            // shots gives 75, which awards category 18 at tier 1.
            byte rate = 0;
            // A level with no shots fired keeps a rate of 0 and earns nothing here.
            if (levelData.shotsFired > 0) rate = (byte) (levelData.shotsHit * 100 / levelData.shotsFired);
            if (rate >= 90) awardAchievement(18, 3);
            else if (rate >= 80) awardAchievement(18, 2);
            else if (rate >= 70) awardAchievement(18, 1);
            // chapter5Kills counts chapter 5 kills. It and roundLost are reset when tier 25 starts.
            if (!com.game.cfph.storage.SaveStore.roundLost) {
                if (com.game.cfph.storage.SaveStore.chapter5Kills >= 8000) awardAchievement(7, 3);
                else if (com.game.cfph.storage.SaveStore.chapter5Kills >= 6000) awardAchievement(7, 2);
                else if (com.game.cfph.storage.SaveStore.chapter5Kills >= 4000) awardAchievement(7, 1);
            }
            if (com.game.cfph.storage.GameHelper.board.tier == 30) {
                if (com.game.cfph.storage.SaveStore.difficulty == 0) {
                    // defeats is raised, up to 10, only by onRoundEnd.
                    if (com.game.cfph.storage.SaveStore.defeats <= 0) awardAchievement(0, 1);
                    awardAchievement(17, 1);
                } else if (com.game.cfph.storage.SaveStore.difficulty == 1) {
                    if (com.game.cfph.storage.SaveStore.defeats <= 0) awardAchievement(0, 2);
                    awardAchievement(17, 2);
                } else if (com.game.cfph.storage.SaveStore.difficulty == 2) {
                    if (com.game.cfph.storage.SaveStore.defeats <= 0) awardAchievement(0, 3);
                    awardAchievement(17, 3);
                }
                if (com.game.cfph.storage.SaveStore.unhurt) awardAchievement(14, 3);
            }
        } else if (chapter > 5) {
            // Each level past tier 30 adds its length to the lifetime playTime before the hour
            // check.
            com.game.cfph.storage.SaveStore.playTime +=
                    com.game.cfph.storage.GameHelper.frameStartTime - levelStartTime;
            // Whole hours with truncation: 5,400,000 ms is 1 hour and awards category 8 at tier 1.
            int hours = (int) (com.game.cfph.storage.SaveStore.playTime / 1000L / 60L / 60L);
            if (hours >= 3) awardAchievement(8, 3);
            else if (hours >= 2) awardAchievement(8, 2);
            else if (hours > 0) awardAchievement(8, 1);
        }
        // bestCombo holds the best combo of this level and is cleared after the check.
        if (com.game.cfph.storage.SaveStore.bestCombo >= 5) {
            if (com.game.cfph.storage.SaveStore.bestCombo >= 15) awardAchievement(11, 3);
            else if (com.game.cfph.storage.SaveStore.bestCombo >= 10) awardAchievement(11, 2);
            else awardAchievement(11, 1);
        }
        // Cleared even when no award is given, so the next level's combo check starts from zero.
        com.game.cfph.storage.SaveStore.bestCombo = 0;
        // Each chain awards only the highest tier reached; awardAchievement ignores a lower tier
        // once a higher one is held.
        if (com.game.cfph.storage.SaveStore.heavyKills >= 1000) awardAchievement(1, 3);
        else if (com.game.cfph.storage.SaveStore.heavyKills >= 400) awardAchievement(1, 2);
        else if (com.game.cfph.storage.SaveStore.heavyKills >= 100) awardAchievement(1, 1);
        if (com.game.cfph.storage.SaveStore.infantryKills >= 50000) awardAchievement(2, 3);
        else if (com.game.cfph.storage.SaveStore.infantryKills >= 20000) awardAchievement(2, 2);
        else if (com.game.cfph.storage.SaveStore.infantryKills >= 5000) awardAchievement(2, 1);
        if (com.game.cfph.storage.SaveStore.vehicleKills >= 4000) awardAchievement(3, 3);
        else if (com.game.cfph.storage.SaveStore.vehicleKills >= 1500) awardAchievement(3, 2);
        else if (com.game.cfph.storage.SaveStore.vehicleKills >= 400) awardAchievement(3, 1);
        if (com.game.cfph.storage.SaveStore.airshipKills >= 2000) awardAchievement(6, 3);
        else if (com.game.cfph.storage.SaveStore.airshipKills >= 800) awardAchievement(6, 2);
        else if (com.game.cfph.storage.SaveStore.airshipKills >= 200) awardAchievement(6, 1);
        // A streak still running at the level end is recorded before the streak checks.
        if (hitStreak > com.game.cfph.storage.SaveStore.bestHitStreak)
            com.game.cfph.storage.SaveStore.bestHitStreak = hitStreak;
        hitStreak = 0;
        if (com.game.cfph.storage.SaveStore.bestHitStreak >= 100) awardAchievement(10, 3);
        else if (com.game.cfph.storage.SaveStore.bestHitStreak >= 50) awardAchievement(10, 2);
        else if (com.game.cfph.storage.SaveStore.bestHitStreak >= 20) awardAchievement(10, 1);
        if (com.game.cfph.storage.SaveStore.defeats >= 7) awardAchievement(13, 3);
        else if (com.game.cfph.storage.SaveStore.defeats >= 5) awardAchievement(13, 2);
        else if (com.game.cfph.storage.SaveStore.defeats >= 3) awardAchievement(13, 1);
        if (com.game.cfph.storage.SaveStore.shellsFired >= 5000) awardAchievement(15, 3);
        else if (com.game.cfph.storage.SaveStore.shellsFired >= 2000) awardAchievement(15, 2);
        else if (com.game.cfph.storage.SaveStore.shellsFired >= 500) awardAchievement(15, 1);
        if (com.game.cfph.storage.SaveStore.mostInfantry >= 100) awardAchievement(16, 3);
        else if (com.game.cfph.storage.SaveStore.mostInfantry >= 80) awardAchievement(16, 2);
        else if (com.game.cfph.storage.SaveStore.mostInfantry >= 60) awardAchievement(16, 1);
        // Counts how many categories hold a flag at tier 1, tier 2 and tier 3; payload.length / 3
        // is the number of categories.
        int tier1Count = 0, tier2Count = 0, tier3Count = 0;
        // The tier counts are how many categories hold each tier. The target is every other category,
        // as category 19's own flag is set only by this grant.
        for (byte grp = 0; grp < com.game.cfph.storage.SaveStore.payload.length / 3; grp++) {
            if (com.game.cfph.storage.SaveStore.payload[grp * 3 + 0] != 0) tier1Count++;
            if (com.game.cfph.storage.SaveStore.payload[grp * 3 + 1] != 0) tier2Count++;
            if (com.game.cfph.storage.SaveStore.payload[grp * 3 + 2] != 0) tier3Count++;
        }
        // Tier 1 is checked first, so a player holding tier 1 in nearly every category gets
        // category 19 at tier 1 before the higher counts are considered.
        if (tier1Count >= com.game.cfph.storage.SaveStore.payload.length / 3 - 1) awardAchievement(19, 1);
        else if (tier2Count >= com.game.cfph.storage.SaveStore.payload.length / 3 - 1) awardAchievement(19, 2);
        else if (tier3Count >= com.game.cfph.storage.SaveStore.payload.length / 3 - 1) awardAchievement(19, 3);
        // Stores the lifetime counters and achievement flags before the result screen opens.
        com.game.cfph.storage.SaveStore.saveGlobalState();
        // Finishing tier 30 shows the final result screen, type 2. With mode below 2 it may reset
        // highestTier to 1, and with mode <= 0 the restart point becomes 31.
        if (com.game.cfph.storage.GameHelper.board.tier == 30) {
            if (com.game.cfph.storage.SaveStore.mode < 2) {
                if (com.game.cfph.storage.SaveStore.difficulty >= com.game.cfph.storage.SaveStore.mode)
                    com.game.cfph.storage.GameHelper.board.highestTier = 1;
                if (com.game.cfph.storage.SaveStore.mode <= 0)
                    com.game.cfph.storage.GameHelper.board.restartTier =
                            (short) (com.game.cfph.storage.GameHelper.board.tier + 1);
            }
            SceneManager.getInstance().pushScreen(new ResultScreen((byte) 2));
        } else {
            // Every level other than tier 30 shows result screen type 1.
            SceneManager.getInstance().pushScreen(new ResultScreen((byte) 1));
        }
        // A board.militaryRank of 0 or less refills hp to maxHp before the save.
        if (com.game.cfph.storage.GameHelper.board.militaryRank <= 0)
            com.game.cfph.storage.GameHelper.board.setHp(
                    com.game.cfph.storage.GameHelper.board.getMaxHp());
        // tier is raised by one only for the saves and the highestTier and restartTier updates below, and is
        // lowered again at the end. The live tier is unchanged until nextLevel() increments it, so
        // the saved state already points at the next level.
        com.game.cfph.storage.GameHelper.board.tier++;
        int tier = com.game.cfph.storage.GameHelper.board.tier;
        StringBuffer levelKey = new StringBuffer("Lv");
        levelKey.append(com.game.cfph.storage.SaveStore.difficulty);
        levelKey.append("_");
        // Example keys: difficulty 0 at tier 7 gives "Lv0_7"; difficulty 1 at tier 7 gives "Lv1_map2"; difficulty
        // 1 at tier 8 gives "Lv1_".
        if (com.game.cfph.storage.SaveStore.difficulty <= 0 && tier <= 18) {
            levelKey.append(tier);
        } else if (com.game.cfph.storage.GameHelper.board.tier > 32 || tier % 6 != 1) {
            if (tier == 2)
                levelKey.append("map").append(tier / 6 + 1);
        } else {
            levelKey.append("map").append(tier / 6 + 1);
        }
        HashMap params = new HashMap();
        params.put("level", levelKey.toString());
        // Past tier 30, restartLevel() resumes at the tier reached. Otherwise highestTier keeps the
        // highest tier reached, and board.gatlingOwned is switched on from highestTier 22.
        if (com.game.cfph.storage.GameHelper.board.tier > 30)
            com.game.cfph.storage.GameHelper.board.restartTier =
                    com.game.cfph.storage.GameHelper.board.tier;
        else if (com.game.cfph.storage.GameHelper.board.tier > com.game.cfph.storage.GameHelper.board.highestTier) {
            com.game.cfph.storage.GameHelper.board.highestTier = com.game.cfph.storage.GameHelper.board.tier;
            if (com.game.cfph.storage.GameHelper.board.highestTier >= 22 &&
                    !com.game.cfph.storage.GameHelper.board.gatlingOwned)
                com.game.cfph.storage.GameHelper.board.gatlingOwned = true;
        }
        // The four saves run while tier holds the next level's value, so a later load resumes at
        // the next level.
        com.game.cfph.storage.SaveStore.saveGameState(com.game.cfph.storage.GameHelper.board);
        com.game.cfph.storage.SaveStore.savePlayerState(com.game.cfph.storage.GameHelper.board);
        com.game.cfph.storage.SaveStore.saveWorldState(com.game.cfph.storage.GameHelper.board);
        com.game.cfph.storage.SaveStore.updateCurrentRecord();
        com.game.cfph.storage.GameHelper.board.tier--;
    }

    /**
     * Releases everything the level loaded: it recycles each enemy sprite sheet and the banner,
     * drops the frame tables, spawn entries and effect lists, releases the stage, the spinner and
     * the shared sprite cache, and clears the static instance. No other method can run afterwards,
     * because levelData and background are null.
     */
    @Override
    public final void destroy() {
        super.destroy();
        if (levelData.airshipImage != null) {
            levelData.airshipImage.recycle();
            levelData.airshipImage = null;
        }
        if (levelData.amphibiousImage != null) {
            levelData.amphibiousImage.recycle();
            levelData.amphibiousImage = null;
        }
        if (levelData.armoredImage != null) {
            levelData.armoredImage.recycle();
            levelData.armoredImage = null;
        }
        if (levelData.bulldozerImage != null) {
            levelData.bulldozerImage.recycle();
            levelData.bulldozerImage = null;
        }
        if (levelData.jeepImage != null) {
            levelData.jeepImage.recycle();
            levelData.jeepImage = null;
        }
        if (levelData.landingImage != null) {
            levelData.landingImage.recycle();
            levelData.landingImage = null;
        }
        if (levelData.tankImage != null) {
            levelData.tankImage.recycle();
            levelData.tankImage = null;
        }
        if (levelData.shipImage != null) {
            levelData.shipImage.recycle();
            levelData.shipImage = null;
        }
        if (levelData.officerImage != null) {
            levelData.officerImage.recycle();
            levelData.officerImage = null;
        }
        if (levelData.sapperImage != null) {
            levelData.sapperImage.recycle();
            levelData.sapperImage = null;
        }
        // The frame tables are only dereferenced; they are not recycled.
        if (levelData.airshipFrames != null) levelData.airshipFrames = null;
        if (levelData.amphibiousFrames != null) levelData.amphibiousFrames = null;
        if (levelData.amphibiousFrames != null) levelData.armoredFrames = null;
        if (levelData.bulldozerFrames != null) levelData.bulldozerFrames = null;
        if (levelData.jeepFrames != null) levelData.jeepFrames = null;
        if (levelData.landingFrames != null) levelData.landingFrames = null;
        if (levelData.tankFrames != null) levelData.tankFrames = null;
        if (levelData.shipFrames != null) levelData.shipFrames = null;
        if (levelData.officerFrames != null) levelData.officerFrames = null;
        if (levelData.sapperFrames != null) levelData.sapperFrames = null;
        if (levelData.units != null) levelData.units = null;
        if (levelData.banner != null) {
            levelData.banner.recycle();
            levelData.banner = null;
        }
        levelData = null;
        background.release();
        background = null;
        explosions = null;
        effects = null;
        if (bombs != null) bombs = null;
        if (rewards != null) rewards = null;
        entityIds = null;
        entities = null;
        reloadSpinner.release();
        reloadSpinner = null;
        com.game.cfph.res.SpriteCache.getInstance().release();
        // getInstance returns null from now on, so code that reaches the scene through it must
        // handle that.
        instance = null;
    }

    /**
     * Builds the enemy for a spawn kind, gives it the level's sprite sheet and frame table, stores
     * it under nextEntityId and appends that id to entityIds. The array is copied into a new one
     * one slot longer on every call. The mapping is: kinds 1 and 50 build Infantry, 20 Sapper, 30
     * Officer, 2 Airship, 3 Carrier, 4 Jeep, 5 ArmoredCar, 6 Amphibious, 7 Bulldozer, 9 Tank and
     * 10 Ship. After growing the array it may update SaveStore.mostInfantry.
     */
    public final void addEntity(byte kind, int x, int y) {
        switch (kind) {
            case 1: {
                Infantry unit = new Infantry((byte) 1, x, y);
                unit.setSpriteData(levelData.infantryImage, levelData.infantryFrames);
                entities.put(nextEntityId, unit);
                break;
            }
            case 20: {
                Sapper unit = new Sapper(x, y);
                unit.setSpriteData(levelData.sapperImage, levelData.sapperFrames);
                entities.put(nextEntityId, unit);
                break;
            }
            case 30: {
                Officer unit = new Officer(x, y);
                unit.setSpriteData(levelData.officerImage, levelData.officerFrames);
                entities.put(nextEntityId, unit);
                break;
            }
            // Kind 50 builds an Infantry with the same sheet as kind 1 but passes 50 to the
            // constructor; sortEntities and the kill counts treat type 50 separately.
            case 50: {
                Infantry unit = new Infantry((byte) 50, x, y);
                unit.setSpriteData(levelData.infantryImage, levelData.infantryFrames);
                entities.put(nextEntityId, unit);
                break;
            }
            case 2: {
                Airship bomb = new Airship(x, y);
                bomb.setSpriteData(levelData.airshipImage, levelData.airshipFrames);
                entities.put(nextEntityId, bomb);
                break;
            }
            // A carrier takes one unit from each spawn entry of kinds 4 to 9 and queues it, so
            // those kinds arrive as cargo rather than through updateGenerators.
            case 3: {
                Carrier transport = new Carrier(x, y);
                transport.setSpriteData(levelData.landingImage, levelData.landingFrames);
                // Walks from the last entry down to index 1; going backwards keeps indices valid
                // when a spent entry is removed.
                for (short i = (short) (levelData.units.size() - 1); i > 0; i--) {
                    Record next = (Record) levelData.units.elementAt(i);
                    if (next.kind >= 4 && next.kind <= 9) {
                        // Entries with -1 counters always supply a unit. Otherwise the current
                        // batch (remaining) is spent first. When both remaining and batchesLeft are used up, the
                        // entry is removed and supplies nothing. Starting a new batch sets remaining to
                        // batchSize minus one, because this carrier takes the first unit.
                        if (next.batchesLeft == -1 || next.remaining == -1) {
                            // infinite
                        } else if (next.remaining > 0) {
                            next.remaining--;
                        } else if (next.batchesLeft <= 0) {
                            levelData.units.removeElementAt(i);
                            continue;
                        } else {
                            next.batchesLeft--;
                            next.remaining = next.batchSize;
                            next.remaining--;
                        }
                        // Each matching entry adds one queued unit of its kind.
                        transport.queueUnit(next.kind);
                    }
                }
                entities.put(nextEntityId, transport);
                break;
            }
            case 4: {
                Jeep unit = new Jeep(x, y);
                unit.setSpriteData(levelData.jeepImage, levelData.jeepFrames);
                entities.put(nextEntityId, unit);
                break;
            }
            case 5: {
                ArmoredCar unit = new ArmoredCar(x, y);
                unit.setSpriteData(levelData.armoredImage, levelData.armoredFrames);
                entities.put(nextEntityId, unit);
                break;
            }
            case 6: {
                Amphibious unit = new Amphibious(x, y);
                unit.setSpriteData(levelData.amphibiousImage, levelData.amphibiousFrames);
                entities.put(nextEntityId, unit);
                break;
            }
            case 7: {
                Bulldozer unit = new Bulldozer(x, y);
                unit.setSpriteData(levelData.bulldozerImage, levelData.bulldozerFrames);
                entities.put(nextEntityId, unit);
                break;
            }
            // A Ship is built from y alone and ignores the x the caller passed.
            case 10: {
                Ship unit = new Ship(y);
                unit.setSpriteData(levelData.shipImage, levelData.shipFrames);
                entities.put(nextEntityId, unit);
                break;
            }
            case 9: {
                Tank unit = new Tank(x, y);
                unit.setSpriteData(levelData.tankImage, levelData.tankFrames);
                entities.put(nextEntityId, unit);
                break;
            }
        }
        // The first id creates a one-element array whose only slot then gets nextEntityId.
        if (entityIds == null) {
            entityIds = new int[] { nextEntityId + 1 };
            entityIds[0] = nextEntityId;
        } else {
            int[] old = entityIds;
            entityIds = new int[old.length + 1];
            System.arraycopy(old, 0, entityIds, 0, old.length);
            entityIds[old.length] = nextEntityId;
        }
        nextEntityId++;
        // payload[48] to payload[50] are the three tier flags of category 16, which
        // checkAchievements awards at 60, 80 and 100 infantry. The count is taken only when the
        // enemy total reaches a threshold whose flag is still unset, which spares the scan
        // otherwise.
        if ((entityIds.length >= 60 && com.game.cfph.storage.SaveStore.payload[48] == 0) ||
                (entityIds.length >= 80 && com.game.cfph.storage.SaveStore.payload[49] == 0) ||
                (entityIds.length >= 100 && com.game.cfph.storage.SaveStore.payload[50] == 0)) {
            // Counts only enemies of type 1; the other infantry-like types 20, 30 and 50 are not
            // included.
            int infantry = 0;
            for (int count = entityIds.length, i = 0; i < count; i++) {
                Enemy ent = (Enemy) entities.get(Integer.valueOf(entityIds[i]));
                if (ent.getType() == 1) infantry++;
            }
            if (infantry > com.game.cfph.storage.SaveStore.mostInfantry)
                com.game.cfph.storage.SaveStore.mostInfantry = infantry;
        }
    }

    /**
     * Purchase results do not change this scene.
     */
    @Override
    public final void onBuyResult(int result) {
    }

    /**
     * Paints the frame in layers from back to front: stage, explosions, allied slots, enemies in
     * entityIds order, foreground, pickups, the strike plane, effects, falling bombs, the damage
     * flash, then the HUD, help overlay and dialog. The canvas is shifted left by
     * GameView.instance.offsetX for the whole pass and shifted back at the end.
     */
    @Override
    public final void draw(Canvas canvas) {
        canvas.translate(-GameView.instance.offsetX, 0.0F);
        background.drawScene(canvas);
        // Explosions sit behind the enemies and the foreground, while effects are painted later
        // over both.
        if (!explosions.isEmpty()) {
            Iterator it = explosions.iterator();
            while (it.hasNext()) {
                ((Sprite) it.next()).draw(canvas);
            }
        }
        // Only slots marked active are drawn; empty and inactive slots are skipped.
        for (byte slot = 0; slot < com.game.cfph.storage.GameHelper.board.slots.length; slot++) {
            if (com.game.cfph.storage.GameHelper.board.slots[slot] != null &&
                    com.game.cfph.storage.GameHelper.board.slots[slot].active) {
                com.game.cfph.storage.GameHelper.board.slots[slot].draw(canvas, false, -1);
            }
        }
        // Enemies are drawn with the view's draw filter inside a save/restore pair so the filter
        // does not affect the HUD.
        if (entityIds != null) {
            canvas.save();
            canvas.setDrawFilter(GameView.instance.drawFilter);
            for (int i : entityIds) {
                ((Enemy) entities.get(i)).draw(canvas);
            }
            canvas.restore();
        }
        background.drawForeground(canvas);
        if (rewards != null) {
            Iterator it = rewards.iterator();
            while (it.hasNext()) {
                ((Projectile) it.next()).draw(canvas);
            }
        }
        // The plane is visible only during phase 1; it is scaled 2x about the point 64, 43 inside
        // its bitmap.
        if (airStrikeState == 1) {
            int dx = airStrikeX - com.game.cfph.res.Stage.cameraX;
            int dy = airStrikeY - com.game.cfph.res.Stage.cameraY;
            canvas.save();
            canvas.scale(2.0F, 2.0F, dx + 64, dy + 43);
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[15], dx, dy, 20);
            canvas.restore();
        }
        if (!effects.isEmpty()) {
            canvas.save();
            canvas.setDrawFilter(GameView.instance.drawFilter);
            Iterator it = effects.iterator();
            while (it.hasNext()) {
                ((Sprite) it.next()).draw(canvas);
            }
            canvas.restore();
        }
        if (bombs != null) {
            Iterator it = bombs.iterator();
            while (it.hasNext()) {
                ((Sprite) it.next()).draw(canvas);
            }
        }
        // Painted for one frame only; onFrame sets the flag again on the next attack.
        if (flashPending) {
            com.game.cfph.storage.GraphicsUtil.drawColoredRect(canvas, 80, 0xFF0000,
                    GameView.instance.offsetX, 0,
                    com.game.cfph.storage.GameHelper.screenWidth,
                    com.game.cfph.storage.GameHelper.screenHeight);
            flashPending = false;
        }
        // cannonSelected picks the HUD: the gun UI when false and the cannon UI when true. The two use the
        // crosshair bitmaps in opposite reload states.
        if (!com.game.cfph.storage.GameHelper.board.cannonSelected) {
            if (!com.game.cfph.storage.GameHelper.board.selectedGun.reloading) {
                drawBorder(canvas, bitmaps[17]);
            } else {
                drawBorder(canvas, bitmaps[16]);
                reloadSpinner.draw(canvas);
            }
            com.game.cfph.storage.GameHelper.board.selectedGun.draw(canvas);
            com.game.cfph.storage.GraphicsUtil.drawNumber(canvas,
                    com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo(), 100, 258);
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[9], 92, 292, 20);
            // Nothing is drawn for an empty gun.
            if (com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo() > 0) {
                int ammo = com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo();
                int clampedAmmo = (com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo() >
                        com.game.cfph.storage.GameHelper.board.selectedGun.getMaxAmmo() ?
                        com.game.cfph.storage.GameHelper.board.selectedGun.getMaxAmmo() : ammo);
                // Pips show ammo in tenths: 15 of 30 gives 15 * 9 / 30 + 1 = 5 pips, a full gun
                // gives 10, and any ammo at all shows at least 1. Each pip sits 6 px right of the
                // last.
                int pips = clampedAmmo * 9 / com.game.cfph.storage.GameHelper.board.selectedGun.getMaxAmmo() + 1;
                for (byte b = 0; b < pips; b++) {
                    com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[10], 95 + b * 6, 282, 20);
                }
            }
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[11], buttonX, 295, 20);
            // The ball slides right with chargeLevel, up to 70 px past buttonX + 5.
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[12], buttonX + 5 + chargeLevel, 275, 20);
            if (cannonActive)
                com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[22], buttonX + 15 + chargeLevel, 302, 20);
        } else {
            if (!com.game.cfph.storage.GameHelper.board.selectedCannon.reloading) {
                drawBorder(canvas, bitmaps[16]);
            } else {
                drawBorder(canvas, bitmaps[17]);
                reloadSpinner.draw(canvas);
            }
            com.game.cfph.storage.GameHelper.board.selectedCannon.draw(canvas);
            com.game.cfph.storage.GraphicsUtil.drawNumber(canvas,
                    com.game.cfph.storage.GameHelper.board.selectedCannon.getAmmo(), 110, 245);
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[7], 100, 265, 20);
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[8], 100, 265, 20);
        }
        if (levelData.banner != null)
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, levelData.banner, 75, 21, 3);
        // Timed levels show minutes and seconds left. Example: 75 seconds gives mins 1 and secs
        // 15, drawn as 01, bitmaps[18] and 15.
        if (levelData.levelParams[0] == -2) {
            int mins = levelData.levelParams[1] / 60;
            int secs = mins != 0 ? levelData.levelParams[1] - mins * 60 : (int) levelData.levelParams[1];
            com.game.cfph.storage.GraphicsUtil.drawPaddedNumber(canvas, mins, 2, 136, 15);
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[18], 152, 13, 24);
            com.game.cfph.storage.GraphicsUtil.drawPaddedNumber(canvas, secs, 2, 184, 15);
        } else if (levelData.levelParams[0] != -1) {
            int digits = 2;
            if (levelData.levelParams[2] > 99) digits = 3;
            com.game.cfph.storage.GraphicsUtil.drawPaddedNumber(canvas,
                    levelData.levelParams[2] - levelData.levelParams[1], digits, 136, 15);
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[6], 152, 15, 24);
            com.game.cfph.storage.GraphicsUtil.drawPaddedNumber(canvas, levelData.levelParams[2],
                    digits, 136 + (digits + 1) * 16, 15);
        }
        // bitmaps[4] is the current rank icon, which the banner flight in onFrame replaces on a
        // promotion.
        com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[4],
                com.game.cfph.storage.GameHelper.screenWidth - 50, 15, 20);
        // The flying banner is drawn at 1.5x about its own position.
        if (rankBannerShown) {
            canvas.save();
            canvas.scale(1.5F, 1.5F, (float) bannerX, (float) bannerY);
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, rankBanner, bannerX, bannerY, 3);
            canvas.restore();
        }
        if (message != null) {
            com.game.cfph.storage.GraphicsUtil.setTextSize(18);
            com.game.cfph.storage.GraphicsUtil.setColor(Color.WHITE);
            com.game.cfph.storage.GraphicsUtil.drawText(canvas, message,
                    com.game.cfph.storage.GameHelper.screenWidth / 2, 106, 3);
            com.game.cfph.storage.GraphicsUtil.setTextSize(16);
        }
        com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[0],
                com.game.cfph.storage.GameHelper.screenWidth / 2 - 30, 15, 20);
        // Tiers past 30 are numbered again from 1, so tier 31 shows 1.
        com.game.cfph.storage.GraphicsUtil.drawNumber(canvas,
                com.game.cfph.storage.GameHelper.board.tier > 30 ?
                        com.game.cfph.storage.GameHelper.board.tier - 30 :
                        (int) com.game.cfph.storage.GameHelper.board.tier,
                com.game.cfph.storage.GameHelper.screenWidth / 2 + 10, 15);
        com.game.cfph.storage.GraphicsUtil.drawCoins(canvas,
                com.game.cfph.storage.GameHelper.board.getCoins(),
                com.game.cfph.storage.GameHelper.screenWidth / 2 + 70);
        // hp as a bar height of 0 to 102 px. Example: 5 of 10 hp gives 51; below 50 the bar uses
        // bitmaps[3] instead of bitmaps[2].
        short hpPct = (short) (com.game.cfph.storage.GameHelper.board.getHp() * 102 /
                com.game.cfph.storage.GameHelper.board.getMaxHp());
        if (shielded)
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[5],
                    com.game.cfph.storage.GameHelper.screenWidth - 30 - 11, 59, 20);
        com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[1],
                com.game.cfph.storage.GameHelper.screenWidth - 30, 70, 20);
        // The fill is cut from the bottom of the bitmap and drawn upward from y 176, so it shrinks
        // from the top as hp falls.
        com.game.cfph.storage.GraphicsUtil.drawBitmapTransformed(canvas,
                bitmaps[hpPct < 50 ? 3 : 2],
                com.game.cfph.storage.GameHelper.screenWidth - 30 + 4,
                176 - hpPct, 0, 102 - hpPct, 8, hpPct, 8, hpPct, 0, 20, -1);
        drawItems(canvas);
        // With no bombs left, the slot shows bitmaps[20] instead of a count; the first aid slot
        // below works the same way.
        if (com.game.cfph.storage.GameHelper.board.getBombs() > 0)
            com.game.cfph.storage.GraphicsUtil.drawNumber(canvas,
                    com.game.cfph.storage.GameHelper.board.getBombs(), 38, 140);
        else
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[20], 10, 195, 20);
        if (com.game.cfph.storage.GameHelper.board.getFirstAid() > 0)
            com.game.cfph.storage.GraphicsUtil.drawPaddedNumber(canvas,
                    com.game.cfph.storage.GameHelper.board.getFirstAid(), 1,
                    com.game.cfph.storage.GameHelper.screenWidth - 36, 204);
        else
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, bitmaps[20],
                    com.game.cfph.storage.GameHelper.screenWidth - 36, 204, 20);
        // The help overlay draws the two halves of helpBitmaps[0], the panel, and the animation
        // frame chosen by helpFrame.
        if (helpShown) {
            com.game.cfph.storage.GraphicsUtil.drawBitmapRegion(canvas, helpBitmaps[0],
                    0, 0, 0, 0, 240, 320, 20, -1);
            com.game.cfph.storage.GraphicsUtil.drawBitmapRegion(canvas, helpBitmaps[0],
                    com.game.cfph.storage.GameHelper.screenWidth, 0, 240, 0, 240, 320, 24, -1);
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas, helpBitmaps[1],
                    com.game.cfph.storage.GameHelper.screenWidth / 2, 190, 17);
            // helpFrame 0 to 44 divided by 3 gives 0 to 14, so frames 2 to 16 are used.
            com.game.cfph.storage.GraphicsUtil.drawBitmap(canvas,
                    helpBitmaps[helpFrame / 3 + 2],
                    com.game.cfph.storage.GameHelper.screenWidth / 2 + 84,
                    com.game.cfph.storage.GameHelper.screenHeight / 3 - 50, 24);
        }
        if (dialog != null) dialog.draw(canvas);
        // Undoes the shift made at the start so later drawing is not offset.
        canvas.translate(GameView.instance.offsetX, 0.0F);
    }

    /**
     * Advances the whole battle by one frame. The game clock moves by the real time since the
     * previous frame, capped as shown below; then the camera, shield timer and level-end checks
     * run, allied slots fight, enemies update and are removed or attack, and the spawner, sorter,
     * effects, bombs, pickups, air raid, bonus payouts, gun, cannon and air strike follow in that
     * order. While the help overlay is up, only its animation advances.
     */
    @Override
    public final void onFrame() {
        int count;
        if (!helpShown) {
            if (lastFrameTime != 0L) {
                // Example: 16 ms since the previous frame adds 16 ms. A gap of 100 ms or more,
                // such as the first frame after the help overlay closes, adds only 30 ms, so
                // timers do not jump.
                long delta = System.currentTimeMillis() - lastFrameTime;
                if (delta < 100L)
                    com.game.cfph.storage.GameHelper.frameStartTime =
                            delta + com.game.cfph.storage.GameHelper.frameStartTime;
                else
                    com.game.cfph.storage.GameHelper.frameStartTime += 30L;
            }
            lastFrameTime = System.currentTimeMillis();
            // A finished dialog is released first; a dialog still on screen stops the whole frame.
            if (dialog != null) {
                if (dialog.update()) {
                    dialog.release();
                    dialog = null;
                }
                if (dialog != null) {
                    if (dialog.isVisibleNow()) return;
                    // During the tier 3 tutorial, while its dialog is hidden, only the charge
                    // indicator runs, cycling 0 to 70 in steps of 2, and play stays paused.
                    if (cannonActive) {
                        chargeLevel = (short) (chargeLevel + 2);
                        if (chargeLevel > 70) chargeLevel = 0;
                        return;
                    }
                }
            }
            // The camera updates before any test that reads Stage.cameraX or cameraY this frame.
            background.updateCamera();
            if (shielded && com.game.cfph.storage.GameHelper.frameStartTime - shieldTime >= 10000L)
                shielded = false;
            // Objective -1 ends the level when no entry has batchesLeft or remaining above 0 and no enemy is
            // left. Entries set to -1 do not count as remaining here.
            if (levelData.levelParams[0] == -1) {
                boolean spawnsLeft = false;
                Iterator entries = levelData.units.iterator();
                while (entries.hasNext()) {
                    Record r = (Record) entries.next();
                    if (r.batchesLeft > 0 || r.remaining > 0) {
                        spawnsLeft = true;
                        break;
                    }
                }
                if (!spawnsLeft && entityIds == null)
                    checkAchievements();
            } else if (levelData.levelParams[0] == -2) {
                // Timed objective: levelData.elapsedTime collects elapsed game-clock ms, and
                // levelParams[1] is the seconds left. Example: levelParams[2] = 90 and elapsedTime =
                // 30,500 gives 60. The update stops once levelParams[1] is 0, so the strike starts
                // once.
                if (levelData.startTime != 0L && levelData.levelParams[1] != 0) {
                    levelData.elapsedTime +=
                            (int) (com.game.cfph.storage.GameHelper.frameStartTime - levelData.startTime);
                    levelData.startTime = com.game.cfph.storage.GameHelper.frameStartTime;
                    levelData.levelParams[1] =
                            (short) (levelData.levelParams[2] - levelData.elapsedTime / 1000);
                    if (levelData.levelParams[1] <= 0) {
                        levelData.levelParams[1] = 0;
                        bombingPending = true;
                        startAirStrike();
                    }
                }
            } else if (waitingForFieldClear) {
                // Enemies of type 2 do not keep a cleared field from ending the level.
                boolean onlyBombsLeft = true;
                if (entityIds != null) {
                    for (int i = 0; i < entityIds.length; i++) {
                        Enemy ent = (Enemy) entities.get(Integer.valueOf(entityIds[i]));
                        if (ent.getType() != 2) {
                            onlyBombsLeft = false;
                            break;
                        }
                    }
                }
                // The flag is cleared before checkAchievements, so the level end fires only once.
                if (onlyBombsLeft) {
                    waitingForFieldClear = false;
                    checkAchievements();
                }
            }
            // Each active slot first animates, then checks every living enemy from the last id to
            // the first for contact and for its own shot. Enemies of types 2, 3 and 10 and those
            // at zero health are ignored.
            for (byte slot = 0; slot < com.game.cfph.storage.GameHelper.board.slots.length; slot++) {
                if (com.game.cfph.storage.GameHelper.board.slots[slot] == null ||
                        !com.game.cfph.storage.GameHelper.board.slots[slot].active) continue;
                com.game.cfph.storage.GameHelper.board.slots[slot].animate();
                if (entityIds != null) {
                    for (short i = (short) (entityIds.length - 1); i >= 0; i--) {
                        Enemy e = (Enemy) entities.get(entityIds[i]);
                        if (e.getHealth() != 0 && e.getType() != 3 && e.getType() != 2 && e.getType() != 10) {
                            Unit slotUnit = com.game.cfph.storage.GameHelper.board.slots[slot];
                            // Contact compares a 128 by 5 strip at the slot's position with a 10
                            // px high strip 30 px below the enemy's targetY.
                            if (com.game.cfph.storage.GameHelper.rectsOverlap(
                                    slotUnit.posX, slotUnit.posY, 128, 5, e.getX(), (int) e.targetY + 30, e.getWidth(), 10)) {
                                // A dead slot releases enemies waiting on it so they can move on.
                                if (slotUnit.dead) {
                                    if (e.isWaiting()) e.setEngaged(false);
                                } else if (e.getType() == 1 || e.getType() == 50 || e.getType() == 30 || e.getType() == 20) {
                                    if (!e.isWaiting()) e.setEngaged(true);
                                    if (e.isAttackPending()) {
                                        e.clearAttack();
                                        if (e.getType() == 20) slotUnit.takeDamage(500);
                                        else slotUnit.takeDamage(100);
                                    }
                                } else {
                                    // Any other type in contact costs the slot 1000 on every frame
                                    // it touches.
                                    slotUnit.takeDamage(1000);
                                }
                            }
                            // The slot's level decides its targets: level 0 shoots single infantry
                            // and type 4, level 1 shoots vehicles of types 4 to 9, and higher
                            // levels shoot anything with an area blast.
                            if (com.game.cfph.storage.GameHelper.board.slots[slot].isReloaded()) {
                                // Level 0 hits types 1, 30, 50 and 4 with the slot's damage and a
                                // type 4 impact effect.
                                if (com.game.cfph.storage.GameHelper.board.slots[slot].level == 0) {
                                    if ((e.getType() == 1 || e.getType() == 30 || e.getType() == 50 || e.getType() == 4) &&
                                            com.game.cfph.storage.GameHelper.board.slots[slot].aimAtTarget(
                                                    e.getX(), e.getY(), e.getWidth(), e.getHeight())) {
                                        com.game.cfph.storage.GameHelper.board.slots[slot].lastShotTime =
                                                com.game.cfph.storage.GameHelper.frameStartTime;
                                        com.game.cfph.storage.GameHelper.board.slots[slot].explode();
                                        e.hit((byte) 0, com.game.cfph.storage.GameHelper.board.slots[slot].getDamage());
                                        effects.add(new TypedSprite((byte) 4, e.getX() + e.getWidth() / 2, e.getY() + e.getHeight() / 2));
                                    }
                                } else if (com.game.cfph.storage.GameHelper.board.slots[slot].level == 1) {
                                    if ((e.getType() == 4 || e.getType() == 5 || e.getType() == 6 || e.getType() == 7 || e.getType() == 9) &&
                                            com.game.cfph.storage.GameHelper.board.slots[slot].aimAtTarget(
                                                    e.getX(), e.getY(), e.getWidth(), e.getHeight())) {
                                        com.game.cfph.storage.GameHelper.board.slots[slot].lastShotTime =
                                                com.game.cfph.storage.GameHelper.frameStartTime;
                                        com.game.cfph.storage.GameHelper.board.slots[slot].explode();
                                        e.hit((byte) 0, com.game.cfph.storage.GameHelper.board.slots[slot].getDamage());
                                        effects.add(new TypedSprite((byte) 9,
                                                e.getX() + e.getWidth() / 2 + com.game.cfph.res.Stage.cameraX,
                                                e.getY() + e.getHeight() / 2 + com.game.cfph.res.Stage.cameraY));
                                    }
                                } else {
                                    // Higher levels blow up at the enemy and damage the area,
                                    // using getRange() as the percentage in damageArea.
                                    if (com.game.cfph.storage.GameHelper.board.slots[slot].aimAtTarget(
                                            e.getX(), e.getY(), e.getWidth(), e.getHeight())) {
                                        com.game.cfph.storage.GameHelper.board.slots[slot].lastShotTime =
                                                com.game.cfph.storage.GameHelper.frameStartTime;
                                        com.game.cfph.storage.GameHelper.board.slots[slot].explode();
                                        spawnExplosion(e.getX() - 10, e.getY() - 10);
                                        FadingSprite fx = (FadingSprite) explosions.elementAt(explosions.size() - 1);
                                        // The area is the explosion rectangle grown by 30 px on
                                        // each side. Example: a 60 by 60 explosion at (500, 600)
                                        // becomes 120 by 120 at (470, 570).
                                        damageArea(fx.drawX - 30, fx.drawY - 30,
                                                fx.drawWidth + 60, fx.drawHeight + 60,
                                                com.game.cfph.storage.GameHelper.board.slots[slot].getDamage(),
                                                com.game.cfph.storage.GameHelper.board.slots[slot].getRange());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The banner moves bannerDx right and bannerDy up each frame until it reaches the rank
            // icon column.
            if (rankBannerShown) {
                bannerX += bannerDx;
                bannerY -= bannerDy;
                if (bannerX >= com.game.cfph.storage.GameHelper.screenWidth - 50) {
                    rankBannerShown = false;
                    // The old rank icon is recycled and the banner bitmap becomes the new icon, so
                    // it is not loaded a second time.
                    bitmaps[4].recycle();
                    bitmaps[4] = null;
                    bitmaps[4] = rankBanner;
                    rankBanner = null;
                }
            }
            if (message != null &&
                    com.game.cfph.storage.GameHelper.frameStartTime - messageTime >= 5000L)
                message = null;
            // Updates each enemy, then handles the ones that reached state 100, which marks an
            // enemy for removal this frame. Others whose attack is pending and that are not
            // engaged with a slot hit the player.
            if (entityIds != null) {
                count = entityIds.length;
                for (short i = 0; i < count; i++) {
                    Enemy mon = (Enemy) entities.get(entityIds[i]);
                    mon.onFrame();
                    if (mon.getState() == 100) {
                        // Only enemies at zero health that are not finished pay coins and score;
                        // the others are removed without payout but still count toward the
                        // objective below.
                        if (mon.getHealth() <= 0 && !mon.isFinished()) {
                            // Coins are 80% of the reward, truncated: a reward of 13 gives 10.
                            com.game.cfph.storage.GameHelper.board.addCoins((int) (mon.getReward() * 0.8));
                            com.game.cfph.storage.GameHelper.board.addScore(mon.getScore());
                            // A promotion loads the new rank image and starts the banner flight
                            // from screen centre at y 160.
                            if (com.game.cfph.storage.GameHelper.board.updateMilitaryRank()) {
                                rankBannerShown = true;
                                rankBanner = com.game.cfph.storage.GameHelper.loadRawPng(
                                        getRankDrawable(com.game.cfph.storage.GameHelper.board.militaryRank));
                                message = GameView.resources.getString(R.string.rankgain1) +
                                        GameView.resources.getStringArray(R.array.rank)
                                                [com.game.cfph.storage.GameHelper.board.militaryRank] +
                                        GameView.resources.getString(R.string.rankname);
                                // Reaching rank 9 turns on twinGunOwned for good.
                                if (com.game.cfph.storage.GameHelper.board.militaryRank >= 9 &&
                                        !com.game.cfph.storage.GameHelper.board.twinGunOwned)
                                    com.game.cfph.storage.GameHelper.board.twinGunOwned = true;
                                messageTime = com.game.cfph.storage.GameHelper.frameStartTime;
                                bannerX = com.game.cfph.storage.GameHelper.screenWidth / 2;
                                bannerY = 160;
                                // The banner reaches the rank icon slot in about 20 frames.
                                // Example: screenWidth 480 gives bannerDx = (447 - 240) / 20 =
                                // 10 and bannerDy = 137 / 20 = 6.
                                bannerDx = (com.game.cfph.storage.GameHelper.screenWidth - 50 + 17 - bannerX) / 20;
                                bannerDy = (bannerY - 23) / 20;
                            }
                            // The full reward and score go to the level totals for the result
                            // screen, apart from the 80% coin payout.
                            levelData.rewards += mon.getReward();
                            levelData.scoreEarned += mon.getScore();
                            // Kills count toward chapter5Kills only on tiers 25 to 30.
                            if ((com.game.cfph.storage.GameHelper.board.tier - 1) / 6 + 1 == 5)
                                com.game.cfph.storage.SaveStore.chapter5Kills++;
                            // Types 1, 20, 30 and 50 count as infantry, 2 as airships, 4 and 5 as
                            // vehicles, and 6, 7 and 9 as both heavy and vehicle kills. Type 10
                            // counts only toward this level's ship kills, and other types toward
                            // no kill count.
                            switch (mon.getType()) {
                                case 1:
                                case 20:
                                case 30:
                                case 50:
                                    levelData.kills++;
                                    levelData.infantryKills++;
                                    com.game.cfph.storage.SaveStore.infantryKills++;
                                    break;
                                case 2:
                                    levelData.kills++;
                                    levelData.airshipKills++;
                                    com.game.cfph.storage.SaveStore.airshipKills++;
                                    break;
                                case 4:
                                case 5:
                                    levelData.kills++;
                                    levelData.vehicleKills++;
                                    com.game.cfph.storage.SaveStore.vehicleKills++;
                                    break;
                                case 6:
                                case 7:
                                case 9:
                                    levelData.kills++;
                                    levelData.vehicleKills++;
                                    com.game.cfph.storage.SaveStore.heavyKills++;
                                    com.game.cfph.storage.SaveStore.vehicleKills++;
                                    break;
                                case 10:
                                    levelData.kills++;
                                    levelData.shipKills++;
                                    break;
                            }
                        }
                        // A positive objective code counts removals of that exact type, -3 counts
                        // infantry-like types and -4 counts vehicles; the remaining count stops at
                        // 0.
                        if (levelData.levelParams[0] == mon.getType()) {
                            if (levelData.levelParams[1] > 0) levelData.levelParams[1]--;
                        } else if (levelData.levelParams[0] == -3) {
                            if ((mon.getType() == 50 || mon.getType() == 1 || mon.getType() == 20 || mon.getType() == 30) &&
                                    levelData.levelParams[1] > 0) levelData.levelParams[1]--;
                        } else {
                            if (levelData.levelParams[0] == -4) {
                                if ((mon.getType() == 4 || mon.getType() == 5 || mon.getType() == 6 || mon.getType() == 7 || mon.getType() == 9) &&
                                        levelData.levelParams[1] > 0) levelData.levelParams[1]--;
                            }
                        }
                        // Removal takes the enemy out of the map before the id array is rebuilt.
                        entities.remove(Integer.valueOf(entityIds[i]));
                        // The id array is rebuilt without slot i, and count and i are reduced to
                        // match, so the enemy shifted into slot i is still updated this frame.
                        // When the last enemy goes, both structures are emptied and the loop ends.
                        if (count > 1) {
                            int[] old = entityIds;
                            entityIds = new int[old.length - 1];
                            for (int base = 0; base < i; base = (short) (base + 1))
                                entityIds[base] = old[base];
                            for (int base = (short) (i + 1); base < old.length; base = (short) (base + 1))
                                entityIds[base - 1] = old[base];
                        } else {
                            entityIds = null;
                        }
                        count--;
                        i--;
                        if (entityIds != null && !entities.isEmpty()) {
                            // more entities to iterate
                        } else {
                            entityIds = null;
                            entities.clear();
                            break;
                        }
                    } else if (mon.isAttackPending() && !mon.engaged) {
                        mon.clearAttack();
                        // Type 20 does not hurt the player directly; type 9 deals 2 and every
                        // other type 1.
                        if (mon.getType() != 20) {
                            byte dmg = 1;
                            if (mon.getType() == 9) dmg = 2;
                            SoundManager.getInstance().playSound(R.raw.playerbehit);
                            // The flash and sound play even while shielded.
                            flashPending = true;
                            if (!shielded) {
                                // damageTaken holds damage taken on tiers 1 to 6 and is reset at
                                // tier 1. Any damage also clears unhurt, which chapter 3 to
                                // 5 checks require.
                                if (com.game.cfph.storage.GameHelper.board.tier <= 6)
                                    com.game.cfph.storage.SaveStore.damageTaken += dmg;
                                com.game.cfph.storage.GameHelper.board.addHp(-dmg);
                                if (com.game.cfph.storage.SaveStore.unhurt)
                                    com.game.cfph.storage.SaveStore.unhurt = false;
                                // At zero hp the bar is clamped and the same dialog type 7 used by
                                // the talkie and first aid buttons opens, with lastChoice 2
                                // marking this case.
                                if (com.game.cfph.storage.GameHelper.board.getHp() <= 0) {
                                    com.game.cfph.storage.GameHelper.board.setHp(0);
                                    com.game.cfph.storage.GameHelper.lastChoice = 2;
                                    com.game.cfph.storage.GameHelper.pendingAction = 2;
                                    SceneManager.getInstance().pushScreen(
                                            new MenuDialog(com.game.cfph.storage.GameHelper.labels[
                                                    com.game.cfph.storage.GameHelper.pendingAction], (byte) 7));
                                }
                            }
                        }
                    }
                }
            }
            // Spawning runs before sorting so new enemies are ordered in the frame they appear.
            updateGenerators();
            sortEntities();
            removeFinishedEffects();
            removeFinishedExplosions();
            updateBombs();
            updateRewards();
            // Air raid explosions only use spawnExplosion, without damageArea, so they harm no
            // enemy.
            if (airRaidEnabled) {
                if (com.game.cfph.storage.GameHelper.frameStartTime - airRaidTimer >= 4000L) {
                    airRaidTimer = com.game.cfph.storage.GameHelper.frameStartTime;
                    // x lies in a screen-wide band centred in the map: (mapWidth - screenWidth) /
                    // 2 plus randomInt(screenWidth).
                    int rx = (com.game.cfph.res.Stage.mapWidth -
                            com.game.cfph.storage.GameHelper.screenWidth) / 2 +
                            com.game.cfph.storage.GameHelper.randomInt(
                                    com.game.cfph.storage.GameHelper.screenWidth);
                    spawnExplosion(rx, com.game.cfph.storage.GameHelper.randomInt(415) + 405);
                    airRaidWarned = false;
                } else if (!airRaidWarned &&
                        com.game.cfph.storage.GameHelper.frameStartTime - airRaidTimer >= 3000L) {
                    airRaidWarned = true;
                    SoundManager.getInstance().playSound(R.raw.airattacksound);
                }
            }
            // Collected bonuses pay out one step per frame: 1 hp (clamped to maxHp), 1 bomb,
            // 1 cannon ammo, or 50 gun ammo while it is under 999. A bullet pickup of 150 therefore
            // takes three frames.
            if (bonusActive) {
                if (healBonus > 0) {
                    healBonus--;
                    com.game.cfph.storage.GameHelper.board.addHp(1);
                    if (com.game.cfph.storage.GameHelper.board.getHp() >
                            com.game.cfph.storage.GameHelper.board.getMaxHp())
                        com.game.cfph.storage.GameHelper.board.setHp(
                                com.game.cfph.storage.GameHelper.board.getMaxHp());
                }
                if (bombBonus > 0) {
                    bombBonus--;
                    com.game.cfph.storage.GameHelper.board.addBombs(1);
                }
                if (magazineBonus > 0) {
                    magazineBonus--;
                    com.game.cfph.storage.GameHelper.board.selectedCannon.addAmmo(1);
                }
                if (bulletBonus > 0) {
                    if (com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo() < 999) {
                        bulletBonus = (short) (bulletBonus - 50);
                        com.game.cfph.storage.GameHelper.board.selectedGun.addAmmo(50);
                        if (com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo() >= 999)
                            com.game.cfph.storage.GameHelper.board.selectedGun.setAmmo(999);
                    } else {
                        // Once the gun holds 999 or more, the unpaid bullets are dropped.
                        bulletBonus = 0;
                    }
                }
                // The flag drops only when every counter is spent, so an ongoing payout continues
                // each frame.
                if (healBonus == 0 && bombBonus == 0 && magazineBonus == 0 && bulletBonus == 0)
                    bonusActive = false;
            }
            // Gun fire runs after the bonus payout, so bullets paid this frame can be fired this
            // frame.
            updateAutoFire();
            // Cannon fire while its trigger is held: one shell once fireDelay has passed since its
            // last shot. With no ammo left, the cannon is zeroed and reset instead.
            if (gunHeldAlt) {
                if (com.game.cfph.storage.GameHelper.board.selectedCannon.getAmmo() > 0) {
                    if (com.game.cfph.storage.GameHelper.frameStartTime -
                            com.game.cfph.storage.GameHelper.board.selectedCannon.lastFireTime >=
                            com.game.cfph.storage.GameHelper.board.selectedCannon.fireDelay) {
                        SoundManager.getInstance().playSound(
                                com.game.cfph.storage.GameHelper.board.selectedCannon.fireSound);
                        com.game.cfph.storage.GameHelper.board.selectedCannon.lastFireTime =
                                com.game.cfph.storage.GameHelper.frameStartTime;
                        // Each cannon shot sets reloading. The cannonSelected branch below clears it once
                        // fireDelay has passed, so gear fires at most once per fireDelay and the
                        // reload overlay shows in between.
                        com.game.cfph.storage.GameHelper.board.selectedCannon.reloading = true;
                        if (reloadSpinner != null) reloadSpinner.setVisible(true);
                        if (recoil < 10) recoil++;
                        com.game.cfph.storage.GameHelper.board.selectedCannon.startAnimation();
                        com.game.cfph.storage.GameHelper.board.selectedCannon.addAmmo(-1);
                        com.game.cfph.storage.SaveStore.shellsFired++;
                        // A type 20 cannon drops a bomb from screen centre 220 px below the camera
                        // top; updateBombs resolves it when it lands.
                        if (com.game.cfph.storage.GameHelper.board.selectedCannon.type == 20) {
                            if (bombs == null) bombs = new Vector(1, 1);
                            int bx = com.game.cfph.storage.GameHelper.screenWidth / 2 +
                                    com.game.cfph.res.Stage.cameraX;
                            int by = com.game.cfph.res.Stage.cameraY + 220;
                            bombs.add(new BobbingSprite(bx, by));
                        } else {
                            // Other cannons hit at once at the crosshair, 160 px below the camera
                            // top; an aim at map y 365 or above does nothing.
                            int ty = com.game.cfph.res.Stage.cameraY + 160;
                            if (ty > 365) {
                                int tx = com.game.cfph.storage.GameHelper.screenWidth / 2 +
                                        com.game.cfph.res.Stage.cameraX;
                                int sprayY;
                                if (ty <= 440) {
                                    // Example: ty 400 gives 400 + 20 - 27 - (800 - 420) / 10 = 393
                                    // - 38 = 355 for the splash.
                                    sprayY = ty + 20 - 27 - (800 - (ty + 20)) / 10;
                                    TypedSprite splash = new TypedSprite((byte) 3, tx, sprayY);
                                    effects.add(splash);
                                } else {
                                    effects.add(new TypedSprite((byte) -6, tx, ty));
                                }
                                // Both branches damage a 40 by 40 area around the aim point,
                                // scaled by depth in damageArea.
                                damageArea(tx - 20, ty - 20, 40, 40,
                                        com.game.cfph.storage.GameHelper.board.selectedCannon.damage,
                                        com.game.cfph.storage.GameHelper.board.selectedCannon.spread);
                            }
                        }
                        // Any cannon shot clears the gunOnly flag that the chapter 2 check needs.
                        if (com.game.cfph.storage.SaveStore.gunOnly)
                            com.game.cfph.storage.SaveStore.gunOnly = false;
                    }
                } else {
                    com.game.cfph.storage.GameHelper.board.selectedCannon.setAmmo(0);
                    com.game.cfph.storage.GameHelper.board.selectedCannon.reset();
                    // The out-of-ammo shop dialog appears once per hold. onRelease clears
                    // coinWarningShown.
                    if (!coinWarningShown) {
                        coinWarningShown = true;
                        SceneManager.getInstance().pushScreen(
                                new MenuDialog("金币不足!是否到商店购买？", (byte) 23));
                    }
                }
            } else if (recoil > 0 && !gunHeld) {
                recoil--;
            }
            // The spinner turns every frame; draw shows it only while the selected weapon reloads.
            reloadSpinner.spin();
            // Only the weapon the HUD shows advances its animation.
            if (!com.game.cfph.storage.GameHelper.board.cannonSelected) {
                com.game.cfph.storage.GameHelper.board.selectedGun.advanceFrame();
            } else {
                com.game.cfph.storage.GameHelper.board.selectedCannon.advanceFrame();
                if (com.game.cfph.storage.GameHelper.board.selectedCannon.reloading &&
                        com.game.cfph.storage.GameHelper.frameStartTime -
                                com.game.cfph.storage.GameHelper.board.selectedCannon.lastFireTime >=
                                com.game.cfph.storage.GameHelper.board.selectedCannon.fireDelay) {
                    com.game.cfph.storage.GameHelper.board.selectedCannon.reloading = false;
                    reloadSpinner.setVisible(false);
                }
            }
            updateAirStrike();
        } else {
            // The help overlay animates only: the game clock, enemies and input handling do not
            // run.
            helpFrame++;
            // Example: helpFrame 45 gives 45 / 3 = 15, which is above 14, so the counter wraps to
            // 0.
            if (helpFrame / 3 > 14) helpFrame = 0;
        }
    }

    /**
     * Creates a pickup with the icon for its kind from the shared sprite cache and puts it at the
     * front of rewards, creating the list on first use.
     */
    public final void addReward(byte kind, int x, int y) {
        Projectile r = new Projectile(kind,
                com.game.cfph.res.SpriteCache.getInstance().itemIcons[kind], x, y);
        if (rewards == null) rewards = new Vector(1, 1);
        rewards.add(0, r);
    }

    /**
     * Back opens the pause menu after the click sound and a music reset.
     */
    @Override
    public final void onBack() {
        SoundManager.getInstance().playSound(R.raw.beatsound);
        SoundManager.getInstance().resetMusic();
        SceneManager.getInstance().pushScreen(new PauseMenuScreen());
    }

    /**
     * Touch handling. Both trigger flags are cleared first, so only the item pressed now can hold
     * fire. Pressing "gun" holds the gun or the cannon depending on cannonSelected. With no item
     * pressed and the gun short of ammo, a touch in the 80 by 45 bar area drags the charge
     * indicator, and reaching 50 refills the gun.
     */
    @Override
    public final void onTouch() {
        if (helpShown) return;
        gunHeld = false;
        gunHeldAlt = false;
        String name = getActiveName();
        if (name != null) {
            // The "gun" press drives the gun when cannonSelected is false and the cannon when it is true.
            if (name.equals("gun")) {
                if (!com.game.cfph.storage.GameHelper.board.cannonSelected)
                    gunHeld = true;
                else
                    gunHeldAlt = true;
            }
        } else {
            if (com.game.cfph.storage.GameHelper.board.selectedGun.getAmmo() <
                    com.game.cfph.storage.GameHelper.board.selectedGun.getMaxAmmo() &&
                    com.game.cfph.storage.GameHelper.isTouchingRect(buttonX + 5 - GameView.instance.offsetX,
                            275, 80, 45)) {
                short dx = (short) (com.game.cfph.storage.GameHelper.touchX -
                        (buttonX + 5 - GameView.instance.offsetX));
                // The drag moves the indicator forward, and back by at most 8 px; a touch further
                // behind is ignored.
                if (dx + 8 >= chargeLevel) {
                    chargeLevel = dx;
                    if (chargeLevel >= 50) {
                        SoundManager.getInstance().playSound(R.raw.changebulletsound);
                        com.game.cfph.storage.GameHelper.board.selectedGun.setAmmo(
                                com.game.cfph.storage.GameHelper.board.selectedGun.getMaxAmmo());
                        // updateChargeBar sets the indicator to 70 for a full gun, and full ammo
                        // then disables further dragging.
                        updateChargeBar();
                        // A completed drag also ends the tier 3 tutorial and closes its dialog.
                        if (cannonActive) {
                            cannonActive = false;
                            dialog.release();
                            dialog = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Release handling. The first release with help up only closes the help. Otherwise it clears
     * both trigger flags and the out-of-ammo dialog flag, then acts on the released item: "gear"
     * pauses, "gun" stops fire and resets recoil, "cannon" switches weapons, "talkie" calls an air
     * strike and "yaoxiang" uses first aid.
     */
    @Override
    public final void onRelease() {
        if (helpShown) {
            helpShown = false;
            helpBitmaps = null;
            return;
        }
        coinWarningShown = false;
        gunHeld = false;
        gunHeldAlt = false;
        String name = getItemTag();
        if (name == null) return;
        if (name.equals("gear")) {
            SoundManager.getInstance().resetMusic();
            SceneManager.getInstance().pushScreen(new PauseMenuScreen());
        } else {
            if (name.equals("gun")) {
                // Releasing the gun plays a sound only when the gun is not reloading.
                if (!com.game.cfph.storage.GameHelper.board.cannonSelected) {
                    gunHeld = false;
                    if (!com.game.cfph.storage.GameHelper.board.selectedGun.reloading)
                        SoundManager.getInstance().playSound(R.raw.bulletfalling);
                } else {
                    gunHeldAlt = false;
                }
                recoil = 0;
            } else {
                if (name.equals("cannon")) {
                    // The weapon toggle is locked during the tier 3 tutorial.
                    if (!cannonActive)
                        com.game.cfph.storage.GameHelper.board.cannonSelected =
                                !com.game.cfph.storage.GameHelper.board.cannonSelected;
                } else {
                    if (name.equals("talkie")) {
                        // A new strike can be called only while none is running, and each one
                        // costs a bomb.
                        if (airStrikeState == 0) {
                            if (com.game.cfph.storage.GameHelper.board.getBombs() > 0) {
                                if (dialog != null && dialog.isFinished())
                                    dialog.setState((byte) 1);
                                startAirStrike();
                                com.game.cfph.storage.GameHelper.board.addBombs(-1);
                            } else {
                                // With no bombs, the same dialog type 7 opens with lastChoice 1.
                                com.game.cfph.storage.GameHelper.lastChoice = 1;
                                com.game.cfph.storage.GameHelper.pendingAction = 2;
                                SceneManager.getInstance().pushScreen(
                                        new MenuDialog(com.game.cfph.storage.GameHelper.labels[
                                                com.game.cfph.storage.GameHelper.pendingAction], (byte) 7));
                            }
                        }
                    } else {
                        if (name.equals("yaoxiang")) {
                            // A first aid kit is spent only when hp is below maxHp.
                            if (com.game.cfph.storage.GameHelper.board.getFirstAid() > 0) {
                                if (com.game.cfph.storage.GameHelper.board.getHp() <
                                        com.game.cfph.storage.GameHelper.board.getMaxHp()) {
                                    com.game.cfph.storage.GameHelper.board.addFirstAid(-1);
                                    com.game.cfph.storage.GameHelper.board.setHp(
                                            com.game.cfph.storage.GameHelper.board.getMaxHp());
                                }
                            } else {
                                com.game.cfph.storage.GameHelper.lastChoice = 0;
                                com.game.cfph.storage.GameHelper.pendingAction = 2;
                                SceneManager.getInstance().pushScreen(
                                        new MenuDialog(com.game.cfph.storage.GameHelper.labels[
                                                com.game.cfph.storage.GameHelper.pendingAction], (byte) 7));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the level state, stage and spinner, and fills any empty board slot with its default
     * unit: two of type LightTank, two of MediumTank and one of HeavyTank. Slots that already hold
     * a unit keep it, so units kept on the board carry over.
     */
    public final void initObjects() {
        // Places the charge bar 190 px from the right edge of the screen.
        buttonX = (short) (com.game.cfph.storage.GameHelper.screenWidth - 190);
        levelData = new LevelData();
        background = new Stage();
        background.loadStage();
        reloadSpinner = new SpinnerOverlay();
        // Map positions as x, y pairs for slots 0 to 4 in order.
        int[] positions = {
            502, 590,
            952, 590,
            602, 670,
            842, 670,
            722, 750
        };
        if (com.game.cfph.storage.GameHelper.board.slots[0] == null) {
            LightTank u = new LightTank((byte) 1, positions[0], positions[1]);
            u.setSprite(com.game.cfph.res.SpriteCache.getInstance().banker0,
                    com.game.cfph.res.SpriteCache.getInstance().banker0Frames);
            com.game.cfph.storage.GameHelper.board.slots[0] = u;
        }
        if (com.game.cfph.storage.GameHelper.board.slots[1] == null) {
            LightTank u = new LightTank((byte) 1, positions[2], positions[3]);
            u.setSprite(com.game.cfph.res.SpriteCache.getInstance().banker0,
                    com.game.cfph.res.SpriteCache.getInstance().banker0Frames);
            com.game.cfph.storage.GameHelper.board.slots[1] = u;
        }
        if (com.game.cfph.storage.GameHelper.board.slots[2] == null) {
            MediumTank u = new MediumTank((byte) 1, positions[4], positions[5]);
            u.setSprite(com.game.cfph.res.SpriteCache.getInstance().banker1,
                    com.game.cfph.res.SpriteCache.getInstance().banker1Frames);
            com.game.cfph.storage.GameHelper.board.slots[2] = u;
        }
        if (com.game.cfph.storage.GameHelper.board.slots[3] == null) {
            MediumTank u = new MediumTank((byte) 1, positions[6], positions[7]);
            u.setSprite(com.game.cfph.res.SpriteCache.getInstance().banker1,
                    com.game.cfph.res.SpriteCache.getInstance().banker1Frames);
            com.game.cfph.storage.GameHelper.board.slots[3] = u;
        }
        // gatlingOwned is switched on for SaveStore.mode above 0 or from tier 22 on.
        if ((com.game.cfph.storage.SaveStore.mode > 0 || com.game.cfph.storage.GameHelper.board.tier >= 22) &&
                !com.game.cfph.storage.GameHelper.board.gatlingOwned)
            com.game.cfph.storage.GameHelper.board.gatlingOwned = true;
        if (com.game.cfph.storage.GameHelper.board.slots[4] == null) {
            HeavyTank u = new HeavyTank((byte) 1, positions[8], positions[9]);
            u.setSprite(com.game.cfph.res.SpriteCache.getInstance().banker2,
                    com.game.cfph.res.SpriteCache.getInstance().banker2Frames);
            com.game.cfph.storage.GameHelper.board.slots[4] = u;
        }
    }

    /**
     * Starts the stage music for the current map.
     */
    public final void refreshMap() {
        background.playMusic();
    }

    /**
     * Loads the HUD images by index, as draw uses them: 0 beside the tier number, 1 to 3 the hp
     * bar frame and fills, 4 the rank icon, 5 the shield mark, 6 and 18 separators for the
     * objective counter and timer, 7 and 8 the cannon HUD, 9 and 10 the ammo bar and pips, 11 and
     * 12 the charge bar and ball, 15 the plane, 16 and 17 the crosshair, 20 the buy button, 21 the
     * arrow overlay and 22 the tutorial hint. Indices 13 and 14 stay null.
     */
    public final void loadImages() {
        bitmaps = new Bitmap[23];
        bitmaps[0] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ui_rank);
        bitmaps[1] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ui_hp2);
        bitmaps[2] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ui_hp1);
        bitmaps[3] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ui_hp);
        // The rank icon matches the rank at load time; a promotion later swaps in the banner
        // bitmap.
        bitmaps[4] = com.game.cfph.storage.GameHelper.loadRawPng(
                getRankDrawable(com.game.cfph.storage.GameHelper.board.militaryRank));
        bitmaps[5] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ui_yellow_hp0);
        bitmaps[6] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ui_numb11);
        bitmaps[7] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ui_paodang);
        bitmaps[8] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ui_paodang_2);
        bitmaps[9] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ui_danyao2);
        bitmaps[10] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ui_danyao);
        bitmaps[11] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.qiangshuang);
        bitmaps[12] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ball);
        bitmaps[15] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.shadow);
        bitmaps[16] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.zhunxin);
        bitmaps[17] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.zhunxin_2);
        bitmaps[18] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.ui_maohao);
        bitmaps[19] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.quan);
        bitmaps[20] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.btn_boombuy);
        bitmaps[21] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.arrow);
        bitmaps[22] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.hand);
    }

    /**
     * Resets the containers of the previous level, loads the spawn data for the current tier, sets
     * up the first-play help overlay and the early-tier air raids, and syncs the charge bar with
     * the gun.
     */
    public final void startLevel() {
        effects = new Vector();
        explosions = new Vector(1, 1);
        entities = new HashMap();
        entityIds = null;
        airStrikeState = 0;
        // loadLevel reads board.tier, so callers set the tier before calling this.
        levelData.loadLevel(com.game.cfph.storage.GameHelper.board.tier);
        // The help overlay appears only on the first tier at highestTier 1 with mode <= 0.
        if (com.game.cfph.storage.GameHelper.board.tier == 1 &&
                com.game.cfph.storage.GameHelper.board.highestTier == 1 &&
                com.game.cfph.storage.SaveStore.mode <= 0) {
            helpShown = true;
            helpBitmaps = new Bitmap[17];
            helpBitmaps[0] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.help1);
            helpBitmaps[1] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.help2);
            helpBitmaps[2] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.turight4);
            helpBitmaps[3] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.turight3);
            helpBitmaps[4] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.turight2);
            helpBitmaps[5] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.turight1);
            helpBitmaps[6] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.tuleft4);
            helpBitmaps[7] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.tuleft3);
            helpBitmaps[8] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.tuleft1);
            helpBitmaps[9] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.tufont4);
            helpBitmaps[10] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.tufont3);
            helpBitmaps[11] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.tufont2);
            helpBitmaps[12] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.tufont1);
            helpBitmaps[13] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.tuback4);
            helpBitmaps[14] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.tuback3);
            helpBitmaps[15] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.tuback2);
            helpBitmaps[16] = com.game.cfph.storage.GameHelper.loadRawPng(R.drawable.tuback1);
        }
        // The air raid timer starts now, so the first explosion comes 4000 ms into the level.
        if (com.game.cfph.storage.GameHelper.board.tier <= 4) {
            airRaidEnabled = true;
            airRaidWarned = false;
            airRaidTimer = com.game.cfph.storage.GameHelper.frameStartTime;
            // On tier 4, when played for the first time in mode 0 or less with the first gun at
            // power level 0, GameHelper.gameState is set to 1.
            if (com.game.cfph.storage.SaveStore.mode <= 0 &&
                    com.game.cfph.storage.GameHelper.board.highestTier <= 4 &&
                    com.game.cfph.storage.GameHelper.board.tier == 4 &&
                    ((FrameSprite) com.game.cfph.storage.GameHelper.board.guns.elementAt(0)).getPowerLevel() == 0)
                com.game.cfph.storage.GameHelper.gameState = 1;
        } else {
            airRaidEnabled = false;
        }
        updateChargeBar();
    }

    public final void restartLevel() {
        // Restarts at board.restartTier, which checkAchievements and the tier 30 branch set.
        com.game.cfph.storage.GameHelper.board.tier = com.game.cfph.storage.GameHelper.board.restartTier;
        // The stage is reloaded for the restart tier before the level state is rebuilt.
        background.loadStage();
        startLevel();
        onEnterLevel();
        refreshMap();
    }

    /**
     * Moves to the next tier and rebuilds the level; checkAchievements has already saved the
     * progress with this tier.
     */
    public final void nextLevel() {
        com.game.cfph.storage.GameHelper.board.tier++;
        background.loadStage();
        startLevel();
        onEnterLevel();
        refreshMap();
    }

    /**
     * Per-level entry: it clears pending achievement messages, pushes the level info screen and,
     * from tier 5, a prompt while the game is unrated, then resets the spawn ids and level timers
     * and sets the one-time flags for the tier. Tiers 7, 13, 19, 25 and 31 start chapters 2 to 6
     * and reset the state each chapter's checks rely on.
     */
    public final void onEnterLevel() {
        com.game.cfph.storage.GameHelper.messageQueue = null;
        // With showFps on, tiers 18 and above return to the main menu with a dialog and skip the
        // rest of the level setup.
        if (com.game.cfph.storage.GameHelper.showFps && com.game.cfph.storage.GameHelper.board.tier >= 18) {
            try {
                SceneManager.getInstance().pushScreen(new MainMenuScreen());
                SceneManager.getInstance().pushScreen(new MenuDialog("演示版"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (com.game.cfph.storage.GameHelper.board.tier <= 30) {
            SceneManager.getInstance().pushScreen(
                    new LevelInfoScreen(com.game.cfph.storage.GameHelper.board.tier));
        }
        if (com.game.cfph.storage.GameHelper.board.tier >= 5 && !com.game.cfph.storage.SaveStore.rated) {
            com.game.cfph.storage.GameHelper.pendingAction = 0;
            SceneManager.getInstance().pushScreen(
                    new MenuDialog(com.game.cfph.storage.GameHelper.labels[
                            com.game.cfph.storage.GameHelper.pendingAction], (byte) 7));
        }
        // A new level never starts waiting for the field to clear, and ids start again from 0.
        waitingForFieldClear = false;
        nextEntityId = 0;
        // The timed countdown and the playTime measure both start at this moment.
        levelData.startTime = com.game.cfph.storage.GameHelper.frameStartTime;
        levelStartTime = com.game.cfph.storage.GameHelper.frameStartTime;
        // A dialog left over from the previous level is released so it cannot block the new one.
        if (dialog != null) {
            dialog.release();
            dialog = null;
        }
        if (com.game.cfph.storage.GameHelper.board.tier == 31) {
            com.game.cfph.storage.SaveStore.playTime = 0L;
        } else if (com.game.cfph.storage.GameHelper.board.tier == 1) {
            com.game.cfph.storage.SaveStore.damageTaken = 0;
        } else if (com.game.cfph.storage.GameHelper.board.tier == 2) {
            firstTutorialPending = true;
        } else if (com.game.cfph.storage.GameHelper.board.tier == 3) {
            dialog = new SpeechBubble(R.string.threelevel, (byte) 2, 380, 270);
            dialog.show(6000000);
            dialog.setState((byte) 0);
            // The tier 3 tutorial empties the gun so the charge bar has to be dragged to refill
            // it.
            com.game.cfph.storage.GameHelper.board.selectedGun.setAmmo(0);
            updateChargeBar();
            cannonActive = true;
            // Slot 0 is activated only if it was not active, and the info dialog appears only on
            // the first play through tier 3 in mode 0 or less.
            if (!com.game.cfph.storage.GameHelper.board.slots[0].active) {
                com.game.cfph.storage.GameHelper.board.slots[0].active = true;
                com.game.cfph.storage.GameHelper.board.slots[0].setState((byte) 2);
                if (com.game.cfph.storage.SaveStore.mode <= 0 &&
                        com.game.cfph.storage.GameHelper.board.highestTier <= 3 &&
                        com.game.cfph.storage.GameHelper.board.tier == 3)
                    SceneManager.getInstance().pushScreen(new MenuDialog(R.string.bankerinfo, (byte) 3));
            }
        } else if (com.game.cfph.storage.GameHelper.board.tier == 7) {
            com.game.cfph.storage.SaveStore.gunOnly = true;
        } else if (com.game.cfph.storage.GameHelper.board.tier == 13) {
            com.game.cfph.storage.SaveStore.unhurt = true;
        } else if (com.game.cfph.storage.GameHelper.board.tier == 19) {
            com.game.cfph.storage.SaveStore.winStreak = 0;
            com.game.cfph.storage.SaveStore.unhurt = true;
            com.game.cfph.storage.SaveStore.armourReached = false;
        } else if (com.game.cfph.storage.GameHelper.board.tier == 25) {
            com.game.cfph.storage.SaveStore.unhurt = true;
            com.game.cfph.storage.SaveStore.roundLost = false;
            com.game.cfph.storage.SaveStore.chapter5Kills = 0;
        }
        // Music starts again for the new map, and both triggers are released so a press held from
        // the previous screen does not fire.
        refreshMap();
        gunHeld = false;
        gunHeldAlt = false;
    }

    /**
     * Rebuilds the board from the saved game and restarts the level that was in play. The tier is
     * kept across the load because the saved state holds the tier after the last win.
     */
    public final void reloadGame() {
        short savedLevel = com.game.cfph.storage.GameHelper.board.tier;
        com.game.cfph.storage.GameHelper.board = new PlayerState();
        com.game.cfph.storage.GameHelper.board.initItems();
        com.game.cfph.storage.SaveStore.loadGameState();
        com.game.cfph.storage.SaveStore.loadPlayerState();
        com.game.cfph.storage.SaveStore.loadWorldState();
        com.game.cfph.storage.SaveStore.loadGlobalState();
        // Restores the tier after the loads, which would otherwise overwrite it.
        com.game.cfph.storage.GameHelper.board.tier = savedLevel;
        startLevel();
        onEnterLevel();
        refreshMap();
    }

    public final void onRoundEnd() {
        // Clears the win streak that chapter 4 needs and raises defeats, up to 10.
        com.game.cfph.storage.SaveStore.winStreak = 0;
        // The roundLost flag is set only for a loss on tiers 19 to 24.
        if ((com.game.cfph.storage.GameHelper.board.tier - 1) / 6 + 1 == 4)
            com.game.cfph.storage.SaveStore.roundLost = true;
        if (com.game.cfph.storage.SaveStore.defeats < 10)
            com.game.cfph.storage.SaveStore.defeats++;
        // A lost level keeps neither the score nor the rewards gathered, so result screen type 0
        // shows none.
        levelData.scoreEarned = 0;
        levelData.rewards = 0;
        com.game.cfph.storage.SaveStore.saveGlobalState();
        SceneManager.getInstance().pushScreen(new ResultScreen((byte) 0));
    }

    /**
     * Starts 10000 ms of immunity on the game clock, which also counts while a pause dialog is up
     * only if onFrame keeps running.
     */
    public final void activateShield() {
        shielded = true;
        shieldTime = com.game.cfph.storage.GameHelper.frameStartTime;
    }

}

/*
 * Defines a water-borne enemy that advances in states 1 and 2. Once its lower part crosses
 * Stage.anchorY it goes ashore in state 3 and speeds up to 2.5, and it stops at a random point
 * near stopLineY. hit moves it between the healthy and damaged rows and, on a kill, to state 5
 * with an explosion and sound. onFrame then plays that animation and removes it. getHeight reports
 * half the stored height, and the other code builds on that.
 */
package com.game.cfph.enemy;

import android.graphics.Canvas;

import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.Stage;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

/**
 * Amphibious enemy, 到达近处会加速
 */
public final class Amphibious extends Enemy {

	public Amphibious(int x, int y) {
		type = TYPE_AMPHIBIOUS;
		setState(STATE_IDLE);
		int hpVal = 0;
		if (GameHelper.board.tier > 30) {
			points = 80;
			defense = 130;
			// Above stage 30 the defense is a fixed 455.
			defense += 325;
			hpVal = 10000 + (GameHelper.board.tier - 30) * 450;
		} else if (SaveStore.difficulty == 0) {
			points = 80;
			defense = 130;
			hpVal = 10000;
			// On difficulty 0, stage 12 gives a defense of 130 + 2 * 65 = 260. Difficulty 2 fixes it at 999.
			defense += GameHelper.board.tier / 6 * 65;
		} else if (SaveStore.difficulty == 1) {
			points = 120;
			defense = 300;
			hpVal = 20000;
			defense += GameHelper.board.tier / 6 * 125;
		} else if (SaveStore.difficulty == 2) {
			points = 120;
			defense = 999;
			hpVal = 30000;
		}
		initMaxHealth(hpVal);
		score = 100;
		fullSizeY = 1300;
		targetX = x;
		this.x = x;
		// The sprite is placed 30 above the spawn y.
		targetY = y - 30;
		this.y = targetY;
		initEndPoint();
		baseSpeed = 1.5f;
		computeSpeed();
	}

	@Override
	public final void onFrame() {
		super.onFrame();
		// The logic runs on every fourth frame.
		if (tick >= 4) {
			tick = 0;
			if ((getState() == 5)
					|| (getState() == 6)) {
				if (advanceAnim(true)) {
					setState(Enemy.STATE_REMOVE);
				}
			} else {
				if (!paused) {
					nextFrame();
					targetY += verticalSpeed;
					targetX += horizontalSpeed;
					updateSpeed();
					// Stops at a random point up to 50 short of stopLineY. This is checked first, so
					// a stopped amphibious never reaches state 3.
					if (targetY > Stage.stopLineY - GameHelper.randomInt(50)) {
						setWaiting(true);
					} else if (targetY + (height / 2) / 2 > Stage.anchorY) {
						setState(Enemy.STATE_ASHORE);
						baseSpeed = 2.5f;
					}
					updateScale();
				}
				if (((getType() == Enemy.TYPE_CARRIER)
						|| (getType() == Enemy.TYPE_JEEP))
						&& (GameHelper.frameStartTime - lastActionTime >= 5000L)) {
					lastActionTime = GameHelper.frameStartTime;
					spawnEffect((byte) 14, getWidth() / 2,
							(height / 2) / 2);
					if (GameHelper.randomInt(100) <= 20) {
						attackPending = true;
					}
				}
			}
			updatePosition();
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		drawSprite(canvas);
		drawHealthBar(canvas);
	}

	@Override
	public final boolean hit(byte damageType, int damage) {
		boolean allow = false;
		// Only state 5 blocks hits. A hit in state 5 returns false.
		if (getState() != 5) {
			int effectiveDamage = computeDamage(damage);
			if (effectiveDamage != -1) {
				health -= effectiveDamage;
				if (health <= 0) {
					health = 0;
					setState((byte) 5);
					// The explosion is centred horizontally, a quarter of the stored height down.
					spawnEffect((byte) 12, getWidth() / 2,
							(height / 2) / 2);
					SoundManager.getInstance().playSound(R.raw.tankboom);
				} else if (health <= fullHealth / 2) {
					// Half health switches to the damaged version of the current row: 1 becomes 2
					// and 3 becomes 4.
					if (getState() == Enemy.STATE_IDLE) {
						setState((byte) 2);
					} else if (getState() == Enemy.STATE_ASHORE) {
						setState((byte) 4);
					}
				}
			}
			// This is true even when computeDamage returns -1 and no health is removed.
			allow = true;
		}
		return allow;
	}

	@Override
	public final void setEngaged(boolean val) {
	}

	@Override
	public final int getHeight() {
		// Halving the stored height here also halves every offset built on getHeight.
		return height / 2;
	}
}

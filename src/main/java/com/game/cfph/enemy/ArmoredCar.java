/*
 * Defines an armored car that drives toward the stop line and halts 250 short of it. While stopped
 * it unloads six troops, entity 1, one every 1.5 s. After the last troop it plays its animation
 * and is removed. hit switches it to the damaged row at half health, and at zero to the dying
 * state with an explosion and sound. Both the dying and the unloaded paths end in STATE_REMOVE.
 */
package com.game.cfph.enemy;

import android.graphics.Canvas;

import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.Stage;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

/**
 * ArmoredCar enemy
 */
public final class ArmoredCar extends Enemy {
	/**
	 * The number of troops still to unload, from 6 down to 0.
	 */
	private byte troopsLeft;

	public ArmoredCar(int x, int y) {
		type = Enemy.TYPE_ARMORED;
		setState(STATE_IDLE);
		int hpVal = 0;
		if (GameHelper.board.tier > 30) {
			points = 40;
			defense = 100;
			// Above stage 30 the defense is a fixed 275.
			defense += 175;
			hpVal = 3700 + (GameHelper.board.tier - 30) * 400;
		} else if (SaveStore.difficulty == 0) {
			points = 40;
			defense = 100;
			hpVal = 3700;
			// On difficulty 0, stage 12 gives a defense of 100 + 2 * 35 = 170.
			defense += GameHelper.board.tier / 6 * 35;
		} else if (SaveStore.difficulty == 1) {
			points = 60;
			defense = 200;
			hpVal = 7500;
			defense += GameHelper.board.tier / 6 * 75;
		} else if (SaveStore.difficulty == 2) {
			points = 60;
			defense = 999;
			hpVal = 11250;
		}
		initMaxHealth(hpVal);
		troopsLeft = 6;
		score = 60;
		fullSizeY = 1300;
		targetX = x;
		this.x = x;
		targetY = y;
		this.y = y;
		initEndPoint();
		baseSpeed = 2.5f;
		computeSpeed();
	}

	@Override
	public final void onFrame() {
		super.onFrame();
		if (tick >= 4) {
			tick = 0;
			// State 3 is the dying state here: the armored car fades, then is removed.
			if (getState() == Enemy.STATE_DYING) {
				if (advanceAnim(true)) {
					setState(Enemy.STATE_REMOVE);
				}
			} else {
				if (!paused) {
					nextFrame();
					targetY += verticalSpeed;
					targetX += horizontalSpeed;
					updateSpeed();
					// Stops 250 earlier than the other ground enemies, with the same random
					// spread.
					if (targetY > Stage.stopLineY - 250
							- GameHelper.randomInt(50)) {
						setWaiting(true);
					}
					updateScale();
				} else if (troopsLeft > 0) {
					if (GameHelper.frameStartTime - lastActionTime >= 1500L) {
						lastActionTime = GameHelper.frameStartTime;
						troopsLeft--;
						// Each troop appears at a random x across the car's width, three quarters
						// down its reported height.
						BattleScene.getInstance().addEntity((byte) 1,
								getX() + GameHelper.randomInt(getWidth()),
								getY() + getHeight() / 4 * 3);
					}
				} else if (advanceAnim(true)) {
					setState(Enemy.STATE_REMOVE);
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
		if (getState() != Enemy.STATE_DYING) {
			int effectiveDamage = computeDamage(damage);
			if (effectiveDamage != -1) {
				health -= effectiveDamage;
				if (health <= 0) {
					health = 0;
					setState(Enemy.STATE_DYING);
					spawnEffect((byte) 12, getWidth() / 2,
							(height / 2) / 2);
					SoundManager.getInstance().playSound(R.raw.tankboom);
				} else if ((health <= fullHealth / 2)
						&& (getState() == Enemy.STATE_IDLE)) {
					setState((byte) 2);
				}
			}
			// Every hit before dying returns true, even when computeDamage returns -1.
			allow = true;
		}
		return allow;
	}

	@Override
	public final void setEngaged(boolean val) {
	}

	@Override
	public final int getHeight() {
		return height / 2;
	}
}

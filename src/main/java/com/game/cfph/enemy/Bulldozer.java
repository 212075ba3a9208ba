/*
 * Defines a heavy bulldozer enemy that advances to a random point near stopLineY and stops. While
 * it is still more than 350 above that line, it fires an effect every 5 s and sometimes sets
 * attackPending. hit moves it to the damaged row at half health, and to the dying state with an
 * explosion and sound at zero. onFrame then plays that animation and removes it. getHeight reports
 * half the stored height.
 */
package com.game.cfph.enemy;

import android.graphics.Canvas;

import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.Stage;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

/**
 * Bulldozer enemy
 */
public final class Bulldozer extends Enemy {

	public Bulldozer(int x, int y) {
		type = Enemy.TYPE_BULLDOZER;
		setState(STATE_IDLE);
		int hpVal = 0;
		if (GameHelper.board.tier > 30) {
			points = 120;
			defense = 200;
			// Above stage 30 the defense is a fixed 625.
			defense += 425;
			hpVal = 22000 + (GameHelper.board.tier - 30) * 900;
		} else if (SaveStore.difficulty == 0) {
			points = 120;
			defense = 200;
			hpVal = 22000;
			// On difficulty 0, stage 18 gives a defense of 200 + 3 * 85 = 455.
			defense += GameHelper.board.tier / 6 * 85;
		} else if (SaveStore.difficulty == 1) {
			points = 180;
			defense = 425;
			hpVal = 45000;
			// On difficulty 1, stage 12 gives a defense of 425 + 2 * 175 = 775.
			defense += GameHelper.board.tier / 6 * 175;
		} else if (SaveStore.difficulty == 2) {
			points = 180;
			defense = 999;
			hpVal = 67500;
		}
		initMaxHealth(hpVal);
		score = 100;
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
			// State 3 is the dying state here: the bulldozer fades, then is removed.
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
					if (targetY > Stage.stopLineY - GameHelper.randomInt(50)) {
						setWaiting(true);
					}
					updateScale();
				}
				// Fires only while more than 350 above stopLineY, whether moving or stopped. Effect
				// 14 also plays the cannon sound.
				if ((targetY < Stage.stopLineY - 350)
						&& (GameHelper.frameStartTime - lastActionTime >= 5000L)) {
					lastActionTime = GameHelper.frameStartTime;
					// The shot starts at the top centre of the sprite, with a y offset of 0.
					spawnEffect((byte) 14, getWidth() / 2, 0);
					// attackPending is set when randomInt(100) returns 20 or less, and it stays
					// set until clearAttack.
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
					// This test only passes from state 1, so the damaged row is entered once.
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

/*
 * Armored ground enemy whose points, defense and health depend on difficulty, or only on the board
 * tier past tier 30. Every 4 ticks it moves its anchor toward the stop line, growing with depth.
 * While far from the line it fires effect 14 at most every 5 s and sometimes flags an attack. hit
 * subtracts damage above defense, switches to state 2 at half health and to state 3 on death,
 * whose animation ends in removal.
 */
package com.game.cfph.enemy;

import android.graphics.Canvas;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.Stage;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

public final class Tank extends Enemy {
	public Tank(int originX, int originY) {
		// 35000 is the difficulty-0 health. Past level 30 it adds 1500 per level, so level 32 gives
		// 38000. A difficulty value outside 0..2 at level 30 or below gives 0.
		int baseHealth = 35000;
		this.type = 9;
		this.setState((byte) 1);
		// Past tier 30, difficulty is ignored and only health grows.
		if (GameHelper.board.tier > 30) {
			this.points = 200;
			this.defense = 350;
			baseHealth = 35000 + (GameHelper.board.tier - 30) * 1500;
		} else {
			if (SaveStore.difficulty == 0) {
				this.points = 200;
				this.defense = 350;
			} else if (SaveStore.difficulty == 1) {
				this.points = 300;
				this.defense = 750;
				baseHealth = 70000;
			} else if (SaveStore.difficulty == 2) {
				this.points = 300;
				this.defense = 999;
				baseHealth = 105000;
			} else {
				baseHealth = 0;
			}
		}
		this.initMaxHealth(baseHealth);
		this.score = 150;
		// Full size is reached at targetY 1300, so at targetY 650 the tank is drawn at half size.
		this.fullSizeY = 1300;
		this.targetX = originX;
		this.x = originX;
		this.targetY = originY;
		this.y = originY;
		// baseSpeed must be set before computeSpeed, which also needs endX from initEndPoint.
		this.baseSpeed = 3.0f;
		this.initEndPoint();
		this.computeSpeed();
	}

	@Override
	public final void onFrame() {
		super.onFrame();
		if (this.tick >= 4) {
			this.tick = 0;
			// State 3 plays the death row once, then removes the tank.
			if (this.getState() == 3) {
				if (this.advanceAnim(false)) {
					this.setState(STATE_REMOVE);
				}
			} else if (this.getState() == 4) {
				if (this.advanceAnim(true)) {
					this.setState(STATE_REMOVE);
				}
			} else {
				// Any other state loops its row and moves.
				this.nextFrame();
				// The limit gets a fresh random margin each step, so tanks stop at slightly
				// different depths.
				if (this.targetY < Stage.stopLineY - GameHelper.randomInt(50)) {
					this.targetY += this.verticalSpeed;
					this.targetX += this.horizontalSpeed;
					this.updateSpeed();
					this.updateScale();
				}
				// It fires only while targetY is more than 350 above stopLineY, every 5 s at most,
				// with roughly a one-in-five attack chance.
				if (this.targetY < Stage.stopLineY - 350) {
					if (GameHelper.frameStartTime - this.lastActionTime >= 5000L) {
						this.lastActionTime = GameHelper.frameStartTime;
						// The effect appears at mid width, a quarter of the way down.
						this.spawnEffect((byte) 14, this.getWidth() / 2,
								this.height / 2 / 2);
						if (GameHelper.randomInt(100) <= 20) {
							this.attackPending = true;
						}
					}
				}
			}
			this.updatePosition();
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		this.drawSprite(canvas);
		this.drawHealthBar(canvas);
	}

	@Override
	public final boolean hit(byte damageType, int amount) {
		// Defaults to true. Only a dying tank refuses hits.
		boolean allow = true;
		if (this.getState() != 3 && this.getState() != 4) {
			int dmg = this.computeDamage(amount);
			// Damage not above defense changes nothing, but the hit still counts as accepted.
			if (dmg != -1) {
				this.health -= dmg;
				if (this.health <= 0) {
					this.health = 0;
					this.setState((byte) 3);
					this.spawnEffect((byte) 12, this.getWidth() / 2,
							this.height / 2 / 2);
					SoundManager.getInstance().playSound(R.raw.tankboom);
				}
				// This runs after the death check, so a killed tank stays in state 3. With
				// fullHealth 35000, the switch comes once health is at or below 17500.
				if (this.health <= this.fullHealth / 2 && this.getState() == 1) {
					this.setState((byte) 2);
				}
			}
		} else {
			allow = false;
		}
		return allow;
	}

	@Override
	public final int getHeight() {
		return this.height / 2;
	}

	/**
	 * Engaging has no effect on this enemy.
	 */
	@Override
	public final void setEngaged(boolean engage) {
	}
}

/*
 * Heavy enemy that enters near the right edge and creeps left at a fixed 1.0 per step to a random
 * stop column. It never attacks and ignores engagement. Health depends only on difficulty. hit
 * drops it into a damaged state at half health and into state 3 at zero, spawning an effect and a
 * sound, and onFrame then plays the death animation before removal.
 */
package com.game.cfph.enemy;

import android.graphics.Canvas;
import com.game.cfph.audio.SoundManager;
import com.game.cfph.res.Stage;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;
import com.velrono.cfw_mm.R;

public final class Ship extends Enemy {
	private int stopX;

	public Ship(int originY) {
		this.type = 10;
		this.setState((byte) 1);
		// stopX is compared with targetX. The ship moves left from mapWidth-200 until targetX
		// drops below this random value.
		this.stopX = 590 + GameHelper.randomInt(250);
		int baseHealth = 0;
		// Health and reward depend only on difficulty, never on level. A difficulty value outside 0..2
		// leaves health at 0.
		if (SaveStore.difficulty == 0) {
			this.points = 600;
			baseHealth = 100000;
		} else if (SaveStore.difficulty == 1) {
			this.points = 1000;
			baseHealth = 200000;
		} else if (SaveStore.difficulty == 2) {
			this.points = 1000;
			baseHealth = 300000;
		}
		this.initMaxHealth(baseHealth);
		this.score = 100;
		this.fullSizeY = 500;
		this.targetX = Stage.mapWidth - 200;
		this.x = Stage.mapWidth - 200;
		// The ship is placed 34 px above the given origin.
		this.targetY = originY - 34;
		this.y = originY - 34;
		this.initEndPoint();
		this.baseSpeed = 1.0f;
		// speed is assigned after updateSpeed, so onFrame() always subtracts this fixed 1.0.
		this.updateSpeed();
		this.speed = 1.0f;
	}

	@Override
	public final void onFrame() {
		super.onFrame();
		if (this.tick >= 4) {
			this.tick = 0;
			// States 1 and 2 both keep moving and animating. Only state 3 stops movement and plays
			// the death animation.
			if (this.getState() != 3) {
				this.nextFrame();
				if (this.targetX >= this.stopX) {
					// For example, with mapWidth 1200 and stopX 700 the approach takes about 1200
					// - 200 - 700 = 300 steps.
					this.targetX -= this.speed;
				}
				this.updateScale();
			} else {
				if (this.advanceAnim(true)) {
					this.setState(STATE_REMOVE);
				}
			}
			this.updatePosition();
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		this.drawSprite(canvas);
		// The health bar is drawn after the sprite, so it sits on top.
		this.drawHealthBar(canvas);
	}

	/**
	 * Engaging has no effect on this enemy.
	 */
	@Override
	public final void setEngaged(boolean engage) {
	}

	@Override
	public final boolean hit(byte damageType, int amount) {
		boolean allow = false;
		if (this.getState() != 3) {
			int dmg = this.computeDamage(amount);
			if (dmg != -1) {
				this.health -= dmg;
				if (this.health <= 0) {
					this.health = 0;
					this.setState((byte) 3);
					// The effect is placed at the middle of the sprite, at half its width and
					// height.
					this.spawnEffect((byte) 12, this.getWidth() / 2,
							this.getHeight() / 2);
					SoundManager.getInstance().playSound(R.raw.tankboom);
				} else {
					// Switches once to damaged state 2 at half health or less. Death uses state 3,
					// which onFrame() plays out to 100.
					if (this.health <= this.fullHealth / 2
							&& this.getState() != 2) {
						this.setState((byte) 2);
					}
				}
			}
			allow = true;
		}
		return allow;
	}
}

/*
 * Defines an officer that fades in and advances in state 1. Every 5 s during the advance, or on
 * reaching a random line near stopLineY, it engages into state 3 and stops. In state 3 the
 * shieldUp flag picks the pattern: four shielded bursts 3 s apart, after which it disengages and
 * advances again, or unshielded shots every 2.5 s. hit picks death state 4 or 5 by damage type,
 * and onFrame plays that animation before removal.
 */
package com.game.cfph.enemy;

import android.graphics.Canvas;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;
import com.game.cfph.res.Stage;

/**
 * Armored enemy that advances, then stops in state 3 to fire bursts, with or without a shield.
 * States 4 and 5 are death animations, and 100 ends it.
 */
public final class Officer extends Enemy {
	/**
	 * This is true from the 5 s trigger until the fourth burst. It selects the 3 s shielded
	 * pattern over the 2.5 s one.
	 */
	private boolean shieldUp;
	/**
	 * The bursts fired since the shield went up, reset to 0 after the fourth.
	 */
	private byte burstCount;

	public Officer(int originX, int originY) {
		int baseHealth = 0;
		this.type = 30;
		this.alpha = 0;
		this.setState((byte) 1);
		// Past level 30, health ignores difficulty and grows by 50 per level, so level 34 gives 1700.
		// Otherwise level/3 truncates: level 7 with difficulty 0 gives 2*100+500 = 700. A difficulty value
		// outside 0..2 leaves health at 0.
		if (GameHelper.board.tier > 30) {
			this.points = 15;
			baseHealth = 50 * (GameHelper.board.tier - 30) + 1500;
		} else {
			if (SaveStore.difficulty == 0) {
				this.points = 15;
				baseHealth = (GameHelper.board.tier / 3) * 100 + 500;
			} else if (SaveStore.difficulty == 1) {
				this.points = 25;
				baseHealth = (GameHelper.board.tier / 3) * 600 + 1500;
			} else if (SaveStore.difficulty == 2) {
				this.points = 25;
				baseHealth = (GameHelper.board.tier / 3) * 2500 + 7500;
			}
		}
		initMaxHealth(baseHealth);
		this.score = 30;
		this.targetX = originX;
		this.x = originX;
		this.targetY = originY;
		this.y = originY;
		initEndPoint();
		this.baseSpeed = 2.0f;
		computeSpeed();
		this.frameSkip = 2;
	}

	@Override
	public final void onFrame() {
		super.onFrame();
		// Logic runs only once tick reaches 4, then tick is reset.
		if (this.tick >= 4) {
			this.tick = 0;
			if (this.getState() == 4 || this.getState() == 5) {
				if (this.advanceAnim(true)) {
					this.setState(STATE_REMOVE);
				}
			} else {
				// Alpha rises 50 per update to 255, so the fade-in takes six updates.
				if (this.alpha < 255) {
					this.alpha += 50;
					if (this.alpha >= 255) {
						this.alpha = 255;
					}
				}
				this.nextFrame();
				if (this.getState() != 3) {
					// The random margin moves the stopping line on every update, so stop points
					// vary.
					if (this.targetY < Stage.stopLineY - GameHelper
							.randomInt(50)) {
						this.targetY += this.verticalSpeed;
						this.targetX += this.horizontalSpeed;
						this.updateSpeed();
						// This is true only for tiers 19 to 24, the same test Infantry uses.
						if (!SaveStore.armourReached && ((GameHelper.board.tier - 1) / 6) + 1 == 4) {
							SaveStore.armourReached = true;
						}
						// While it advances, raising the shield goes through setEngaged(true),
						// which switches to state 3 and halts the advance.
						if (GameHelper.frameStartTime - this.lastActionTime >= 5000L) {
							this.lastActionTime = GameHelper.frameStartTime;
							this.shieldUp = true;
							this.setEngaged(true);
						}
						this.updateScale();
					} else {
						// Reaching the line engages it without raising the shield, so it uses the
						// unshielded 2.5 s pattern.
						this.setEngaged(true);
					}
				} else {
					// With the shield up it fires every 3 s. After the fourth burst the shield
					// drops, and setEngaged(false) returns it to state 1 so it advances again.
					if (this.shieldUp) {
						if (GameHelper.frameStartTime - this.lastActionTime >= 3000L) {
							this.lastActionTime = GameHelper.frameStartTime;
							this.burstCount += 1;
							this.spawnEffect((byte) 9, this.getWidth() / 2 - 2,
									this.getHeight() / 4);
							if (GameHelper.randomInt(100) <= 5) {
								this.attackPending = true;
							}
							// Four bursts 3 s apart keep it shielded for about 12 s.
							if (this.burstCount >= 4) {
								this.burstCount = 0;
								this.shieldUp = false;
								this.setEngaged(false);
							}
						}
					} else {
						// Without the shield it fires every 2.5 s instead.
						if (GameHelper.frameStartTime - this.lastActionTime >= 2500L) {
							this.lastActionTime = GameHelper.frameStartTime;
							this.spawnEffect((byte) 9, this.getWidth() / 4,
									this.getHeight() / 2);
							if (GameHelper.randomInt(100) <= 6) {
								this.attackPending = true;
							}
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
	public final void setEngaged(boolean engage) {
		if (engage) {
			this.engaged = true;
			this.setWaiting(true);
			this.setState((byte) 3);
		} else {
			this.engaged = false;
			this.setWaiting(false);
			// lastActionTime was just set when the last burst fired, so the next shield comes at
			// least 5 s later.
			this.setState((byte) 1);
		}
	}

	@Override
	public final boolean hit(byte damageType, int amount) {
		boolean allow = false;
		if (this.getState() != 4 && this.getState() != 5) {
			int dmg = this.computeDamage(amount);
			if (dmg != -1) {
				this.health -= dmg;
				if (this.health <= 0) {
					this.health = 0;
					// Damage types 11, 6 and -6 choose death state 5; any other type chooses 4.
					if (damageType == 11 || damageType == 6 || damageType == -6) {
						this.setState((byte) 5);
					} else {
						this.setState((byte) 4);
					}
				}
			}
			// Returns true for every hit before death, even when computeDamage returns -1 and no
			// health is removed.
			allow = true;
		}
		return allow;
	}
}

/*
 * Light enemy that fades in while walking toward a randomly varied stop line, then holds and
 * raises an attack request every 3 s until its health runs out. The constructor scales health and
 * points from board tier and difficulty. onFrame advances the state machine once tick reaches 4,
 * setEngaged switches between walking and holding, and hit lowers health and moves it to state 3
 * at zero.
 */
package com.game.cfph.enemy;

import android.graphics.Canvas;
import com.game.cfph.res.Stage;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;

/**
 * Light enemy: state 1 advances, state 2 holds and requests attacks, state 3 is the death animation.
 */
public final class Sapper extends Enemy {
	public Sapper(int originX, int originY) {
		int baseHealth = 0;
		this.type = 20;
		this.setState((byte) 1);
		// Alpha starts at 0 and state 1 in onFrame raises it, so the enemy fades in while it
		// advances.
		this.alpha = 0;
		// Past level 30, health is 10 per level over 30 plus 415, so level 35 gives 465. Otherwise
		// difficulty 1 at level 9 gives 3*150+250 = 700. Other difficulty values leave 0.
		if (GameHelper.board.tier > 30) {
			this.points = 5;
			baseHealth = 10 * (GameHelper.board.tier - 30) + 415;
		} else {
			if (SaveStore.difficulty == 0) {
				this.points = 5;
				// Integer division groups tiers in threes: difficulty 0 at tier 7 gives 2*35+65 =
				// 135.
				baseHealth = (GameHelper.board.tier / 3) * 35 + 65;
			} else if (SaveStore.difficulty == 1) {
				this.points = 7;
				baseHealth = (GameHelper.board.tier / 3) * 150 + 250;
			} else if (SaveStore.difficulty == 2) {
				this.points = 10;
				baseHealth = (GameHelper.board.tier / 3) * 500 + 1500;
			}
		}
		initMaxHealth(baseHealth);
		this.score = 10;
		this.targetX = originX;
		this.x = originX;
		this.targetY = originY;
		this.y = originY;
		this.initEndPoint();
		this.baseSpeed = 2.0f;
		this.computeSpeed();
		this.frameSkip = 2;
	}

	@Override
	public final void onFrame() {
		super.onFrame();
		// The logic below runs only once tick has reached 4, and tick is reset to 0 so the count
		// starts over.
		if (this.tick >= 4) {
			this.tick = 0;
			if (this.getState() == 3) {
				if (this.advanceAnim(true)) {
					this.setState(STATE_REMOVE);
				}
			} else {
				this.nextFrame();
				if (this.getState() == 1) {
					if (this.alpha < 255) {
						// Alpha goes 0, 50, ... 250 and then clamps to 255, so the fade takes six
						// steps.
						this.alpha += 50;
						if (this.alpha >= 255) {
							this.alpha = 255;
						}
					}
					// It advances until targetY reaches a randomly lowered line near
					// Stage.stopLineY, then holds in state 2.
					if (this.targetY < Stage.stopLineY - GameHelper.randomInt(50)) {
						// Both targets move by verticalSpeed and horizontalSpeed, which
						// updateSpeed refreshes after each move. The stop threshold in the test
						// above is drawn again on every step.
						this.targetY += this.verticalSpeed;
						this.targetX += this.horizontalSpeed;
						this.updateSpeed();
					} else {
						this.setState((byte) 2);
					}
					this.updateScale();
				} else {
					// Any live state other than 1 requests an attack every 3 s.
					if (GameHelper.frameStartTime - this.lastActionTime >= 3000L) {
						this.lastActionTime = GameHelper.frameStartTime;
						this.attackPending = true;
					}
				}
			}
			// updatePosition runs on every such step in all states, including during the death
			// animation.
			this.updatePosition();
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		this.drawSprite(canvas);
	}

	@Override
	public final void setEngaged(boolean engage) {
		if (engage) {
			// The timer is reset here, so the first attack comes a full 3 s after engaging.
			this.lastActionTime = GameHelper.frameStartTime;
			this.engaged = true;
			this.setWaiting(true);
			this.setState((byte) 2);
		} else {
			this.engaged = false;
			this.setWaiting(false);
			this.setState((byte) 1);
		}
	}

	@Override
	public final boolean hit(byte damageType, int amount) {
		boolean allow = false;
		if (this.getState() != 3) {
			int dmg = this.computeDamage(amount);
			if (dmg != -1) {
				// Health is clamped at 0, and state 3 makes later calls return false without
				// taking damage.
				this.health -= dmg;
				if (this.health <= 0) {
					this.health = 0;
					this.setState((byte) 3);
				}
			}
			// True for any hit before death, even if computeDamage rejects it.
			allow = true;
		}
		return allow;
	}
}

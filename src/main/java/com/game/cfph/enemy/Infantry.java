/*
 * Defines foot soldiers in two kinds. Type 50 fades in and descends in state 1, lands through
 * state 2 and then approaches in state 5. Other types start their approach at once in state 6.
 * Both kinds walk to a random line near stopLineY, then wait and fire in state 7. setEngaged can
 * force or release that firing state. hit blocks damage in the dying states 3, 8 and 9. A kill
 * during the descent can grant a one-time weapon bonus or a random reward through BattleScene.
 */
package com.game.cfph.enemy;

import android.graphics.Canvas;
import com.game.cfph.res.FrameSprite;
import com.game.cfph.res.Stage;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.game.cfph.storage.SaveStore;

public final class Infantry extends Enemy {
	/**
	 * overlayAlpha fades in with alpha during state 1, and fades out after a kill in state 3. draw
	 * uses it for the overlay.
	 */
	private int overlayAlpha;

	/**
	 * Type 50 starts in state 1, which descends, plays a landing animation in state 2, then moves
	 * to 5. Other types start in state 6.
	 */
	public Infantry(byte enemyType, int originX, int originY) {
		int baseHealth = 50;
		this.type = enemyType;
		// Alpha rises by 50 per update: 0, 50 ... 250, then it is clamped to 255. Full opacity
		// takes six updates.
		this.alpha = 0;
		if (this.type == 50) {
			this.setState((byte) 1);
			// fullSizeY is 460 during the descent and 900 after landing.
			this.fullSizeY = 460;
		} else {
			this.setState((byte) 6);
		}
		// Type 50 keeps health 50 except when difficulty is outside 0..2 at level 30 or below. There
		// every type gets 0.
		if (GameHelper.board.tier > 30) {
			this.points = 5;
			if (this.type != 50) {
				baseHealth = 65;
				if (GameHelper.board.tier > 30) {
					// The outer test already holds, so 65 is always replaced. Level 35 gives 10 *
					// 5 + 415 = 465.
					baseHealth = 10 * (GameHelper.board.tier - 30) + 415;
				}
			}
		} else {
			if (SaveStore.difficulty == 0) {
				this.points = 5;
				if (this.type != 50) {
					// On difficulty 0, level 9 gives 3 * 35 + 65 = 170.
					baseHealth = (GameHelper.board.tier / 3) * 35 + 65;
				}
			} else if (SaveStore.difficulty == 1) {
				this.points = 7;
				if (this.type != 50) {
					baseHealth = (GameHelper.board.tier / 3) * 150 + 250;
				}
			} else if (SaveStore.difficulty == 2) {
				this.points = 10;
				if (this.type != 50) {
					baseHealth = (GameHelper.board.tier / 3) * 600 + 1500;
				}
			} else {
				baseHealth = 0;
			}
		}
		this.initMaxHealth(baseHealth);
		this.score = 5;
		this.targetX = originX;
		this.x = originX;
		this.targetY = originY;
		this.y = originY;
		this.baseSpeed = 2.0f;
		this.initEndPoint();
		this.computeSpeed();
		this.overlayAlpha = 0;
	}

	@Override
	public final void onFrame() {
		super.onFrame();
		if (this.tick >= 4) {
			this.tick = 0;
			// States 5 and 6 share the approach path in the else branch.
			if (this.getState() != 5 && this.getState() != 6) {
				if (this.getState() == 7) {
					this.nextFrame();
					// State 7 fires every 2.25 s. An engaged infantryman requests an attack on every
					// shot.
					if (GameHelper.frameStartTime - this.lastActionTime >= 2250L) {
						this.lastActionTime = GameHelper.frameStartTime;
						this.spawnEffect((byte) 9, this.getWidth() / 2 - 4,
								this.getHeight() - 2);
						// A shot that is not engaged requests an attack when randomInt(100)
						// returns 5 or less.
						if (GameHelper.randomInt(100) <= 5 || this.engaged) {
							this.attackPending = true;
						}
					}
					this.updateScale();
				} else if (this.getState() == 8 || this.getState() == 9) {
					if (this.advanceAnim(true)) {
						this.setState(STATE_REMOVE);
					}
				} else if (this.type == 50) {
					if (this.getState() == 1) {
						if (this.alpha < 255) {
							this.alpha += 50;
							if (this.alpha >= 255) {
								this.alpha = 255;
							}
							// The overlay follows the fade-in exactly while in state 1.
							this.overlayAlpha = this.alpha;
						}
						// Type 50 descends until its bottom reaches anchorY. It then lands:
						// fullSizeY becomes 900, it shifts 4 right, it is pinned 15 above
						// anchorY, and it enters state 2.
						if (this.targetY + this.height < Stage.anchorY) {
							this.targetY += this.verticalSpeed;
						} else {
							this.fullSizeY = 900;
							this.targetX += 4.0f;
							this.targetY = Stage.anchorY - 15;
							this.setState((byte) 2);
							this.updateScale();
						}
					} else {
						// Any other state fades overlayAlpha by 50 per step. The early return skips
						// updatePosition for that tick.
						if (this.getState() != 2) {
							this.overlayAlpha -= 50;
							if (this.overlayAlpha <= 0) {
								this.overlayAlpha = 0;
							}
							if (this.advanceAnim(true)) {
								this.setState(STATE_REMOVE);
							}
							return;
						}
						// At the end of the landing animation, position snaps to the target and
						// the end point and speed are rebuilt for state 5.
						if (this.advanceAnim(false)) {
							this.setState((byte) 5);
							this.x = this.targetX;
							this.y = this.targetY;
							this.initEndPoint();
							this.updateSpeed();
						}
						this.updateScale();
					}
				}
			} else {
				this.nextFrame();
				if (this.alpha < 255) {
					this.alpha += 50;
					if (this.alpha >= 255) {
						this.alpha = 255;
					}
				}
				// The approach has two phases. Above stopLineY-100 it moves diagonally with speed
				// updates. Below that it drifts back horizontally until a random line, then waits
				// and fires in state 7.
				if (this.targetY < Stage.stopLineY - 100) {
					this.targetY += this.verticalSpeed;
					this.targetX += this.horizontalSpeed;
					this.updateSpeed();
				} else if (this.targetY < Stage.stopLineY
						- GameHelper.randomInt(50)) {
					this.targetY += this.verticalSpeed;
					this.targetX -= this.horizontalSpeed;
				} else {
					this.setWaiting(true);
					// (tier - 1) / 6 + 1 is 4 only for tiers 19 to 24. For example 18 / 6 + 1 = 4,
					// but 24 / 6 + 1 = 5.
					if (!SaveStore.armourReached && ((GameHelper.board.tier - 1) / 6) + 1 == 4) {
						SaveStore.armourReached = true;
					}
					this.setState((byte) 7);
				}
				this.updateScale();
			}
			this.updatePosition();
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		this.drawSprite(canvas);
		// States 1 and 3 overlay a 62x92 region of the sprite sheet at 70% scale, pivoted at its
		// bottom centre and faded by overlayAlpha.
		if (this.getState() == 1 || this.getState() == 3) {
			// The overlay is drawn 24 left of and 87 above the soldier's position, in screen
			// space.
			int sx = (int) this.x - 24 - Stage.cameraX;
			int sy = (int) this.y - 87 - Stage.cameraY;
			canvas.save();
			canvas.scale(0.7f, 0.7f, sx + 62 / 2, sy + 92);
			GraphicsUtil.drawBitmapAlpha(canvas, this.sprite, sx, sy, 450, 54,
					62, 92, 62, 92, 20, this.overlayAlpha);
			canvas.restore();
		}
	}

	@Override
	public final void setEngaged(boolean engage) {
		// Engaging forces state 7 at once, even in the middle of the approach or the landing.
		// Releasing sends type 50 to state 5 and the others to state 6.
		if (engage) {
			this.engaged = true;
			this.setWaiting(true);
			this.setState((byte) 7);
		} else {
			this.engaged = false;
			this.setWaiting(false);
			if (this.type == 50) {
				this.setState((byte) 5);
			} else {
				this.setState((byte) 6);
			}
		}
	}

	@Override
	public final boolean hit(byte damageType, int amount) {
		boolean allow = false;
		// States 3, 8 and 9 are dying states. A hit in them returns false.
		if (this.getState() != 3 && this.getState() != 8
				&& this.getState() != 9) {
			// A type 50 in states 1 or 2 is immune to damage types 11, 6 and -6, and reports the
			// hit as not taken.
			if (damageType == 11 || damageType == 6 || damageType == -6) {
				if (this.type == 50) {
					if (this.getState() == 1 || this.getState() == 2) {
						return false;
					}
				}
			}
			int dmg = this.computeDamage(amount);
			if (dmg != -1) {
				this.health -= dmg;
				if (this.health <= 0) {
					this.health = 0;
					if (this.getState() == 1) {
						this.setState((byte) 3);
						// A kill in state 1 rolls drop from 1..10. Only drop 1 yields a normal
						// reward.
						byte drop = (byte) (GameHelper.randomInt(10) + 1);
						if (!((FrameSprite) GameHelper.board.guns
								.elementAt(2)).isOwned()) {
							byte chance = (byte) (GameHelper.randomInt(100) + 1);
							// Bonus threshold: 1 up to level 4, then 1 + 0.5 per extra level,
							// truncated, so level 10 gives 4. Marking board gun 2 owned makes the
							// bonus a one-time grant.
							int bonusThreshold = 1;
							if (GameHelper.board.militaryRank > 4) {
								// Rank 7 gives 1 + 3 * 0.5 = 2.5, truncated to 2, so the chance is
								// 2 in 100.
								bonusThreshold = (int) (1.0d + (GameHelper.board.militaryRank - 4) * 0.5d);
							}
							if (chance <= bonusThreshold) {
								((FrameSprite) GameHelper.board.guns
										.elementAt(2)).setOwned(true);
								GameHelper.board.gatlingOwned = true;
								BattleScene.getInstance().addReward((byte) 4,
										this.getX(), this.getY());
								// A granted bonus suppresses the normal reward.
								drop = 0;
							}
						}
						if (drop == 1) {
							// Each reward is reached only through the 1-in-10 drop roll.
							byte variant = (byte) (GameHelper.randomInt(10) + 1);
							int rewardType;
							// Variant 10 gives reward 1, 8..9 gives 2, 5..7 gives 0, and anything
							// lower gives 3.
							if (variant == 10) {
								rewardType = 1;
							} else if (variant >= 8) {
								rewardType = 2;
							} else if (variant >= 5) {
								rewardType = 0;
							} else {
								rewardType = 3;
							}
							BattleScene.getInstance().addReward(
									(byte) rewardType, this.getX(), this.getY());
						}
					} else {
						// Kills outside state 1 pick death state 9 for types 11, 6 and -6, and 8
						// otherwise.
						if (damageType == 11 || damageType == 6
								|| damageType == -6) {
							this.setState((byte) 9);
						} else {
							this.setState((byte) 8);
						}
					}
				}
			}
			// Every hit that passes the checks returns true, even when computeDamage returns -1.
			allow = true;
		}
		return allow;
	}
}

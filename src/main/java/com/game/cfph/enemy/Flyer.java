/*
 * Moves one flying enemy across the stage. The constructor sets speed, start side and height from
 * its type. Each advance call moves it, may add one rocket to the battle scene's effects, and
 * returns true once it is out of bounds. draw renders the setSourceRect region offset by the
 * camera.
 */
package com.game.cfph.enemy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.game.cfph.effect.TypedSprite;
import com.game.cfph.res.Stage;
import com.game.cfph.screen.BattleScene;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;

public final class Flyer {
	private byte type;
	private int posX;
	private int posY;
	private byte direction;
	private byte speed;
	private int srcX;
	private int srcY;
	private int srcWidth;
	private int srcHeight;
	private byte flip;
	private byte fireReady;
	private Bitmap image;

	public Flyer(byte style, Bitmap source) {
		this.type = style;
		this.image = source;
		// Indexed by type, so type must be 0 to 6.
		byte[] speeds = {3, 2, 2, 3, 1, 4, 2};
		this.speed = speeds[this.type];
		this.flip = 0;
		this.posX = Stage.mapWidth;
		// Direction 0 starts at x 0 moving right with flip 16; direction 1 starts at mapWidth
		// moving left.
		this.direction = (byte) GameHelper.randomInt(2);
		if (this.direction == 0) {
			this.flip = 16;
			this.posX = 0;
		}
		if (this.type <= 4) {
			int offset = GameHelper.randomInt(152);
			this.posY = 100 + offset;
			// Only offsets 0 to 9 arm the rocket, so only flyers spawned at y 100 to 109 can fire.
			this.fireReady = (byte) (offset < 10 ? 1 : 0);
		} else {
			// Types 5 and 6 start in the middle half of the map and rise each step.
			this.posX = Stage.mapWidth / 4 + GameHelper.randomInt(Stage.mapWidth / 2);
			if (this.type == 5) {
				this.posY = 200 + GameHelper.randomInt(20);
			} else {
				this.posY = 200 + GameHelper.randomInt(102);
			}
		}
	}

	public final void setSourceRect(int sx, int sy, int sw, int sh) {
		this.srcX = sx;
		this.srcY = sy;
		this.srcWidth = sw;
		this.srcHeight = sh;
	}

	public final void draw(Canvas canvas) {
		GraphicsUtil.drawBitmapTransformed(canvas, this.image,
				this.posX - Stage.cameraX, this.posY - Stage.cameraY, this.srcX,
				this.srcY, this.srcWidth, this.srcHeight, this.srcWidth,
				this.srcHeight, this.flip, 20, -1);
	}

	public final boolean advance() {
		boolean gone = true;
		if (this.direction == 0) {
			this.posX += this.speed;
		} else {
			this.posX -= this.speed;
		}
		if (this.type >= 5) {
			this.posY -= this.speed;
		} else {
			if (this.fireReady > 0 && this.posX > 700 && this.posX < 800) {
				// A 5-in-20 chance per step; clearing fireReady limits each flyer to one rocket.
				if (GameHelper.randomInt(20) < 5) {
					TypedSprite rocket = new TypedSprite((byte) 3, this.posX, 320 + GameHelper.randomInt(30));
					BattleScene.getInstance().effects.add(rocket);
					this.fireReady = 0;
				}
			}
		}
		// Still on screen: not gone yet
		if (this.posX <= Stage.mapWidth && this.posX >= 0 && this.posY >= -90) {
			gone = false;
		}
		return gone;
	}
}

/*
 * Holds the game's shared sprite sheets and the short arrays of numbers that go with them, so
 * drawing code can reach them through one static instance. Construction registers the new object
 * as that instance, and load() must then decode every bitmap and fill every table before anything
 * reads them. release() recycles each bitmap, drops every reference and clears the static
 * instance, so loaded data exists only between load() and release().
 */
package com.game.cfph.res;

import android.graphics.Bitmap;

import com.game.cfph.storage.GameHelper;
import com.velrono.cfw_mm.R;

public final class SpriteCache {
	/**
	 * Set by every constructor call and cleared by release(), so it always points at the most
	 * recently built cache unless that cache has been released.
	 */
	private static SpriteCache instance;

	/**
	 * Both arrays are built in load() with a fixed order: itemIcons holds six bitmaps and
	 * bankerArrows holds two, so callers index them by position.
	 */
	public Bitmap[] itemIcons, bankerArrows;

	public Bitmap gunEffect1, xGunEffect, waveMove, banker0, banker1, banker2,
			bomb, bombWater, canonGrand, pjPao, cannonBomb, gunBomb, crater1,
			shell2Up, gunEffect, airSmoke;

	/**
	 * Each of these outer arrays has four rows; the first row holds eight values and the others
	 * hold 24 or 40, so code reading them must not assume equal row lengths.
	 */
	public short[][] banker0Frames, banker1Frames, banker2Frames;

	/**
	 * flashFrames, dustFrames and smokeFrames are filled in load() without any bitmap being loaded
	 * beside them, unlike the other tables here.
	 */
	public short[] flashFrames, dustFrames, smokeFrames, bombFrames, bombWaterFrames, 
			gunEffectFrames, canonGrandFrames,
			pjPaoFrames, cannonBombFrames, gunBombFrames, shellFrames,
			craterFrames, airSmokeFrames;

	/**
	 * Field defaults are already null, so the real effect of construction is publishing this
	 * object through getInstance(); nothing is decoded until load() runs.
	 */
	public SpriteCache() {
		itemIcons = null;
		gunEffect1 = null;
		xGunEffect = null;
		waveMove = null;
		// Bankers
		banker0 = null;
		banker0Frames = null;
		banker1 = null;
		banker1Frames = null;
		banker2 = null;
		banker2Frames = null;
		gunEffect = null;
		gunEffectFrames = null;
		flashFrames = null;
		dustFrames = null;
		smokeFrames = null;
		// Bomb
		bomb = null;
		bombFrames = null;
		bombWater = null;
		bombWaterFrames = null;
		canonGrand = null;
		canonGrandFrames = null;
		pjPao = null;
		pjPaoFrames = null;
		cannonBomb = null;
		cannonBombFrames = null;
		gunBomb = null;
		gunBombFrames = null;
		crater1 = null;
		craterFrames = null;
		shell2Up = null;
		shellFrames = null;
		airSmoke = null;
		airSmokeFrames= null;

		instance = this;
	}

	/**
	 * Returns null before any cache is constructed and again after release(), so callers that may
	 * run outside that window must check the result.
	 */
	public static SpriteCache getInstance() {
		return instance;
	}

	/**
	 * Requires a completed load(): every bitmap and array is recycled or iterated without a null
	 * check, so a field still null from the constructor ends the call with a NullPointerException
	 * part way through.
	 */
	public final void release() {
		// Android Bitmap.recycle() frees each icon's pixel memory right away; drawing a recycled
		// bitmap afterwards raises an exception, so no renderer may still hold these.
		for (Bitmap bitmap : itemIcons) {
			bitmap.recycle();
		}
		itemIcons = null;
		gunEffect1.recycle();
		gunEffect1 = null;
		xGunEffect.recycle();
		xGunEffect = null;
		waveMove.recycle();
		waveMove = null;
		for (Bitmap bitmap : bankerArrows) {
			bitmap.recycle();
		}
		bankerArrows = null;
		// Bankers
		banker0.recycle();
		banker0 = null;
		// Frame tables are plain Java arrays with no native memory, so nulling them is enough for
		// the garbage collector.
		banker0Frames = null;
		banker1.recycle();
		banker1 = null;
		banker1Frames = null;
		banker2.recycle();
		banker2 = null;
		banker2Frames = null;
		gunEffect.recycle();
		gunEffect = null;
		gunEffectFrames = null;
		flashFrames = null;
		dustFrames = null;
		smokeFrames = null;
		// Bomb
		bomb.recycle();
		bomb = null;
		bombFrames = null;
		bombWater.recycle();
		bombWater = null;
		bombWaterFrames = null;
		canonGrand.recycle();
		canonGrand = null;
		canonGrandFrames = null;
		pjPao.recycle();
		pjPao = null;
		pjPaoFrames = null;
		cannonBomb.recycle();
		cannonBomb = null;
		cannonBombFrames = null;
		gunBomb.recycle();
		gunBomb = null;
		gunBombFrames = null;
		crater1.recycle();
		crater1 = null;
		craterFrames = null;
		shell2Up.recycle();
		shell2Up = null;
		shellFrames = null;
		airSmoke.recycle();
		airSmoke =null;
		airSmokeFrames = null;
		// Clearing the static reference last lets getInstance() keep returning this cache until
		// every resource above has been freed.
		instance = null;
	}

	
	/**
	 * Decodes each sheet through GameHelper.loadRawPng and builds every table in one pass; it
	 * neither checks for nor frees an earlier load, so calling it twice without release() in
	 * between leaves the first set of bitmaps unrecycled.
	 */
	public final void load() {	
		// Item icons
		itemIcons = new Bitmap[] {
				GameHelper.loadRawPng(R.drawable.yao),
				GameHelper.loadRawPng(R.drawable.baoxian),
				GameHelper.loadRawPng(R.drawable.paodan),
				GameHelper.loadRawPng(R.drawable.danyao),
				GameHelper.loadRawPng(R.drawable.upgunb3),
				GameHelper.loadRawPng(R.drawable.allboom), };
	
		gunEffect1 = GameHelper.loadRawPng(R.drawable.zguneffect1);
		xGunEffect = GameHelper.loadRawPng(R.drawable.xguneffect);
		waveMove = GameHelper.loadRawPng(R.drawable.wavemove);
	
		// Load banker
		bankerArrows = new Bitmap[] {
				GameHelper.loadRawPng(R.drawable.bankerarrow_0),
				GameHelper.loadRawPng(R.drawable.bankerarrow_1), };
	
		banker0 = GameHelper.loadRawPng(R.drawable.banker0);
		// Row 0 has 8 values; rows 1, 2 and 3 have 24, 40 and 40, so row length varies and should
		// be read from the array rather than assumed.
		banker0Frames = new short[][] {
				{ 10, 11, 123, 67, 0, 0, 123, 67 },
				{ 0, -1, 128, 64, 249, 0, 102, 45, 0, 0, 128, 64, 234, 99, 102,
						46, 0, -1, 128, 64, 115, 125, 102, 45 },
				{ 0, 0, 128, 64, 352, 0, 116, 53, -1, -2, 128, 64, 124, 38, 117,
						51, -4, -12, 128, 64, 0, 68, 116, 41, -6, -20, 128, 64,
						117, 90, 116, 34, -7, -21, 128, 64, 218, 146, 117, 34 },
				{ -11, -8, 128, 64, 364, 54, 105, 53, -10, -1, 128, 64, 337,
						108, 109, 60, -8, -1, 128, 64, 0, 110, 114, 60, -3, -17,
						128, 64, 242, 54, 121, 44, -2, -26, 128, 64, 124, 0,
						124, 37 }, };
	
		banker1 = GameHelper.loadRawPng(R.drawable.banker1);
		banker1Frames = new short[][] {
				{ -2, 2, 123, 74, 0, 0, 123, 74 },
				{ -12, -9, 128, 64, 117, 106, 102, 52, -12, -9, 128, 64, 349,
						0, 102, 52, -12, -9, 128, 64, 361, 53, 102, 52 },
				{ -4, -12, 128, 64, 0, 75, 116, 49, -5, -16, 128, 64, 230, 98,
						117, 45, -8, -19, 128, 64, 0, 125, 116, 42, -10, -23,
						128, 64, 220, 144, 116, 39, -11, -27, 128, 64, 337, 149,
						117, 36 },
				{ -11, -10, 128, 64, 124, 54, 105, 51, -10, -9, 128, 64, 239,
						0, 109, 52, -8, -8, 128, 64, 124, 0, 114, 53, -3, -17,
						128, 64, 239, 53, 121, 44, -2, -21, 128, 64, 348, 106,
						124, 42 }, };
	
		banker2 = GameHelper.loadRawPng(R.drawable.banker2);
		banker2Frames = new short[][] {
				{ -2, 11, 123, 84, 357, 60, 123, 84 },
				{ -12, 0, 128, 64, 0, 145, 102, 61, -12, 0, 128, 64, 0, 83,
						102, 61, -12, 0, 128, 64, 103, 122, 102, 61 },
				{ -4, -6, 128, 64, 240, 47, 116, 56, -5, -12, 128, 64, 232,
						104, 117, 50, -8, -16, 128, 64, 240, 0, 116, 46, -10,
						-20, 128, 64, 0, 40, 116, 42, -11, -24, 128, 64, 0, 0,
						117, 39 },
				{ -11, -2, 128, 64, 357, 0, 105, 59, -10, -1, 128, 64, 350,
						145, 109, 60, -8, 0, 128, 64, 117, 60, 114, 61, -3, -2,
						128, 64, 118, 0, 121, 59, -2, -7, 128, 64, 206, 155,
						124, 56 }, };
	
		gunEffect = GameHelper.loadRawPng(R.drawable.guneffect);
		gunEffectFrames = new short[] { -17, -31, 64, 64, 221, 46, 29, 33, -1,
				-19, 64, 64, 184, 0, 57, 45, 0, -7, 64, 64, 0, 0, 60, 57, -6,
				-12, 64, 64, 61, 0, 48, 52 };
	
		// Built as literal data only; no bitmap is loaded for it at this point.
		flashFrames = new short[] { -8, -7, 17, 17, 242, 29, 9, 10, -5, -6, 19,
				20, 242, 0, 14, 14, -1, -3, 20, 21, 80, 53, 19, 18, 0, -1, 24,
				24, 110, 51, 24, 23 };
	
		dustFrames = new short[] { -2, -2, 20, 22, 100, 53, 7, 8, -1, 0, 21,
				23, 135, 51, 9, 11, -1, 0, 22, 25, 242, 15, 11, 13 };
	
		smokeFrames = new short[] { -9, -27, 64, 64, 61, 53, 18, 22, -2, -17,
				64, 64, 147, 47, 33, 32, 0, -10, 64, 64, 184, 46, 36, 40, 0,
				-4, 64, 64, 147, 0, 36, 46, 0, 0, 64, 64, 110, 0, 36, 50 };
	
		bomb = GameHelper.loadRawPng(R.drawable.bomb);
		// Holds 64 values; the same table replaces the old one on every load() call.
		bombFrames = new short[] { -39, -83, 0, 0, 206, 0, 22, 19, -18, -45, 0,
				0, 192, 206, 61, 57, -4, -26, 0, 0, 103, 206, 88, 76, 0, -10,
				0, 0, 0, 206, 102, 92, 0, 0, 0, 0, 103, 103, 102, 102, 0, 0,
				0, 0, 103, 0, 102, 102, 0, 0, 0, 0, 0, 103, 102, 102, 0, 0,
				0, 0, 0, 0, 102, 102 };
		bombWater = GameHelper.loadRawPng(R.drawable.bombwater);
		bombWaterFrames = new short[] { -27, -51, 128, 128, 115, 0, 65, 65, -20, -11,
				128, 128, 114, 182, 79, 105, -3, 0, 128, 128, 0, 117, 113, 116,
				0, 0, 128, 128, 0, 0, 114, 116, 0, -1, 128, 128, 115, 66, 127 , 115 };
	
		canonGrand = GameHelper.loadRawPng(R.drawable.canongrand);
		canonGrandFrames = new short[] { -118, -185, 256, 256, 947, 166, 15, 48,
				-106, -126, 256, 256, 770, 166, 43, 107, -68, -45, 256, 256,
				814, 166, 132, 188, -35, -23, 256, 256, 0, 771, 211, 215, -4,
				-23, 256, 256, 257, 257, 231, 228, 0, -20, 256, 256, 771, 782,
				238, 236, 0, -6, 256, 256, 771, 531, 241, 250, 0, 0, 256, 256,
				0, 0, 255, 256, 0, 0, 256, 256, 0, 514, 254, 256, 0, 0, 256,
				256, 257, 510, 256, 256, 0, -4, 256, 256, 489, 257, 256, 252,
				0, 0, 256, 256, 514, 531, 256, 256, 0, 0, 256, 256, 255, 767,
				256, 256, 0, 0, 256, 256, 513, 0, 256, 256, 0, 0, 256, 256, 0,
				257, 256, 256, 0, 0, 256, 256, 256, 0, 256, 256, -5, -59,
				256, 256, 512, 788, 249, 197, -4, -81, 256, 256, 746, 355, 252,
				175, -3, -88, 256, 256, 770, 0, 253, 165 };
	
		pjPao = GameHelper.loadRawPng(R.drawable.pjpao);
		pjPaoFrames = new short[] { -6, -9, 64, 64, 65, 56, 53, 49, 0, 0, 64, 64,
				0, 0, 64, 64, -4, -6, 64, 64, 65, 0, 60, 55 };
	
		cannonBomb = GameHelper.loadRawPng(R.drawable.cannonbomb);
		cannonBombFrames = new short[] { -18, -21, 128, 128, 121, 93, 85, 92, -8, -9,
				128, 128, 243, 0, 105, 108, 0, -24, 128, 128, 349, 103, 120, 90,
				-2, -23, 128, 128, 121, 0, 121, 92, -11, -15, 128, 128, 349, 0,
				97, 102, -7, -5, 128, 128, 0, 98, 109, 92, -3, 0, 128, 128, 0,
				0, 120, 97 };
	
		gunBomb = GameHelper.loadRawPng(R.drawable.gunbomb);
		gunBombFrames = new short[] { -5, -2, 64, 64, 58, 58, 56, 53, -5, -6, 64,
				64, 58, 0, 56, 57, 0, 0, 64, 64, 0, 0, 57, 60 };
	
		crater1 = GameHelper.loadRawPng(R.drawable.crater1);
		// Only eight values, the smallest table here, paired with the crater1 bitmap loaded just
		// above.
		craterFrames = new short[] { 0, 0, 0, 0, 0, 0, 128, 94 };
	
		shell2Up = GameHelper.loadRawPng(R.drawable.shell2_up);
		// Also exactly eight values, matching craterFrames in length.
		shellFrames = new short[] { 0, 0, 0, 0, 0, 0, 64, 64 };
	
		airSmoke = GameHelper.loadRawPng(R.drawable.airsmoke);
		// Holds 64 values and is the last table built, so once this line runs every field
		// release() touches is non-null.
		airSmokeFrames = new short[] { -4, 0, 128, 128, 200, 129, 94, 128, 0, 0,
				128, 128, 0, 129, 100, 128, -2, 0, 128, 128, 201, 0, 99,
				128, -3, 0, 128, 128, 101, 0, 99, 128, -3, 0, 128, 128, 101,
				129, 98, 128, -6, 0, 128, 128, 295, 129, 92, 128, 0, 0, 128,
				128, 0, 0, 100, 128, -2, 0, 128, 128, 301, 0, 99, 128 };
	}
	
}

/*
 * Plays looping background music through a single MediaPlayer and short effects through one shared
 * SoundPool, reached through a lazily created singleton. An effect must be registered with
 * loadSound before playSound can find its pool id. Music must be set with playMusic before
 * startMusic or resetMusic do anything. Both paths read the SaveStore flags at play time.
 */
package com.game.cfph.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.game.cfph.CFPActivity;
import com.game.cfph.storage.SaveStore;

import java.io.IOException;
import java.util.HashMap;

public final class SoundManager
{
	private SoundPool soundPool;
	/**
	 * Maps a raw resource id to the id that SoundPool.load returned for it.
	 */
	private HashMap soundIds;
	private static SoundManager instance = null;
	private MediaPlayer musicPlayer = null;

	private SoundManager()
	{
		instance = this;
		// The pool allows up to 40 streams at once on the music stream type.
		soundPool = new SoundPool(40, AudioManager.STREAM_MUSIC, 1);
		soundIds = new HashMap();
	}

	public static SoundManager getInstance()
	{
		if (instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}
	
	public final void playMusic(int rid)
	{
		// The old player is released first, so only one music player is ever held.
		if (musicPlayer != null)
		{
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
		musicPlayer = MediaPlayer.create(CFPActivity.activityInstance, rid);
		// MediaPlayer.create returns null on failure, so musicPlayer can stay null; the other
		// methods check for that.
		if (musicPlayer != null)
			musicPlayer.setLooping(true);
	}
	
	public final void startMusic()
	{
		if (SaveStore.musicOn && musicPlayer != null)
		{
			try
			{
				musicPlayer.start();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void loadSound(int soundFileId)
	{
		int soundId = soundPool.load(CFPActivity.activityInstance, soundFileId, 1);
		soundIds.put(soundFileId, soundId);
	}
	
	public final void resetMusic()
	{
		if (musicPlayer != null && musicPlayer.isPlaying())
		{
			musicPlayer.stop();
			try
			{
				// After stop the player must be prepared again before a later startMusic can start
				// it.
				musicPlayer.prepare();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void playSound(int soundFileId)
	{ 
		if (SaveStore.sfxOn)
		{
			try
			{
				// A sound that was never loaded gives null from the map, and unboxing it throws
				// NullPointerException; the catch below then skips that effect.
				soundPool.play(((Integer) soundIds.get(soundFileId)).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}

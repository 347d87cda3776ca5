/*
 * Plays background music, voice clips and short sound effects from raw resources, and keeps their
 * on/off switches and volumes in SharedPreferences. init must run first: it loads every named
 * effect into a SoundPool and then reads the saved settings. Music and voice each use one
 * MediaPlayer that is replaced when a different file is asked for and resumed otherwise. The
 * setters clamp volumes to 0–1 and apply them to the live player, while saveConfig writes the
 * current values back.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;

@EBean(scope = Scope.Singleton)
public class SoundService extends Service {
		
	/**
	 * Preference keys shared by loadConfig and saveConfig; renaming one makes a stored value
	 * unreachable.
	 */
	public static final String BGM_ENABLED = "bgmEnabled";
	public static final String VC_ENABLED = "vcEnabled";
	public static final String SE_ENABLED = "seEnabled";
	public static final String BGM_VOLUME = "bgmVolume";
	public static final String VC_VOLUME = "vcVolume";
	public static final String SE_VOLUME = "seVolume";	

	/**
	 * Filled by the subclass's init_ with the application context.
	 */
	@RootContext Context context;
			
	protected MediaPlayer bgmPlayer = null;
	protected MediaPlayer vcPlayer = null;
	
	/**
	 * playSe relies on init having built this pool and map.
	 */
	protected SoundPool soundPool;	
	/**
	 * Maps each file name given to init to its SoundPool sample id.
	 */
	protected HashMap<String, Integer> soundPoolMap;
	
	/**
	 * Name of the file loaded in each player, or null; tells a new track from a resume of the
	 * current one.
	 */
	protected String bgmName = null;
	protected String vcName = null;
	
	protected boolean bgmEnabled;
	protected boolean vcEnabled;
	protected boolean seEnabled;

	protected float bgmVolume;
	protected float seVolume;
	protected float vcVolume;

	public void init(String[] soundFiles)
	{
		// Pool size equals the number of files, so every effect can sound at once.
		soundPool = new SoundPool(soundFiles.length, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<String, Integer>();
		
		for (String fileName : soundFiles) {
			// Resolves the name as a raw resource in the app's package; an unknown name gives 0.
			int resId = context.getResources().getIdentifier(
					fileName, "raw", context.getPackageName()
				);
			soundPoolMap.put(
					fileName,
					soundPool.load(context, resId, 1)
					);
		}
		
		// Until loadConfig runs, the flags are false and volumes 0, so nothing plays before init.
		loadConfig();
	}

	/**
	 * A null or unchanged name resumes the current player; a different name releases the old
	 * player and creates a new one, so playBgm("title") twice starts title once and then just
	 * calls start again.
	 */
	public void playBgm(String filename)
	{
		if (!bgmEnabled)
			return;
		
		if (filename != null && !filename.equals(bgmName)) {
			if (bgmPlayer != null) {
				bgmPlayer.stop();
				bgmPlayer.release();
				bgmPlayer = null;
				bgmName = null;
			}
						
			int resId = context.getResources().getIdentifier(
					filename, "raw", context.getPackageName()
				);
			// A missing resource leaves no player and bgmName null, so the next call looks the
			// file up again.
			if (resId > 0) {
				bgmPlayer = MediaPlayer.create(context, resId);
				bgmPlayer.setVolume(bgmVolume, bgmVolume);
				bgmPlayer.start(); 
				bgmName = filename;
			}
		}
		else if (bgmPlayer != null) {
			bgmPlayer.start();
		}
	}
	
	public void stopBgm()
	{
		if (bgmPlayer != null) {
			// Paused at the start, not stopped, so a later start plays it again without a prepare.
			bgmPlayer.pause();
			bgmPlayer.seekTo(0);
		}
	}	
	
	/**
	 * Same switching rules as playBgm, applied to the voice player.
	 */
	public void playVc(String filename)
	{
		if (!vcEnabled)
			return;
		
		if (filename != null && !filename.equals(vcName)) {
			if (vcPlayer != null) {
				vcPlayer.stop();
				vcPlayer.release();
				vcPlayer = null;
				vcName = null;
			}
			int resId = context.getResources().getIdentifier(
					filename, "raw", context.getPackageName()
				);
			if (resId > 0) {
				vcPlayer = MediaPlayer.create(context, resId);
				vcPlayer.setVolume(vcVolume, vcVolume);
				vcPlayer.start(); 				
				vcName = filename;
			}
		}
		else if (vcPlayer != null) {
			vcPlayer.start();
		}
	}
	
	public void stopVc()
	{
		if (vcPlayer != null) {
			vcPlayer.pause();
			vcPlayer.seekTo(0);
		}
	}		
	
	/**
	 * Plays the sample once at seVolume on both channels, priority 1, no loop and normal rate;
	 * names not passed to init are ignored.
	 */
	public void playSe(String filename)
	{
		if (!seEnabled)
			return;
		
		if (soundPoolMap.containsKey(filename)) {
			int soundId = soundPoolMap.get(filename);
			if (soundId > 0 && seEnabled) {
				soundPool.play(soundId, seVolume, seVolume, 1, 0, 1.0f);
			}
		}
	}

	/**
	 * Missing keys default to enabled and full volume 1.0; an exception is printed and leaves the
	 * fields as they were.
	 */
	public void loadConfig()
	{
		try {
			SharedPreferences pref = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);	
			bgmEnabled = pref.getBoolean(BGM_ENABLED, true);
			vcEnabled = pref.getBoolean(VC_ENABLED, true);	
			seEnabled = pref.getBoolean(SE_ENABLED, true);		
			
			bgmVolume = pref.getFloat(BGM_VOLUME, 1.0f);
			vcVolume = pref.getFloat(VC_VOLUME, 1.0f);			
			seVolume = pref.getFloat(SE_VOLUME, 1.0f);			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * commit writes synchronously; a failure is only printed.
	 */
	public void saveConfig()
	{
		try {
			SharedPreferences pref = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = pref.edit();

			editor.putBoolean(BGM_ENABLED, bgmEnabled);
			editor.putBoolean(VC_ENABLED, vcEnabled);
			editor.putBoolean(SE_ENABLED, seEnabled);

			editor.putFloat(BGM_VOLUME, bgmVolume);
			editor.putFloat(VC_VOLUME, vcVolume);
			editor.putFloat(SE_VOLUME, seVolume);
			
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean getBgmEnabled()
	{
		return bgmEnabled;
	}

	public boolean getVcEnabled()
	{
		return vcEnabled;
	}

	public boolean getSeEnabled()
	{
		return seEnabled;
	}

	/**
	 * Turning music on calls playBgm(null), which resumes the current track but never starts a new
	 * one; turning it off pauses and rewinds.
	 */
	public void setBgmEnabled(boolean value)
	{
		bgmEnabled = value;
		if (bgmEnabled) {
			playBgm(null);
		}
		else {
			stopBgm();
		}
	}

	/**
	 * Enabling voice replays nothing; disabling pauses and rewinds the current clip.
	 */
	public void setVcEnabled(boolean value)
	{
		vcEnabled = value;
		if (!vcEnabled) {
			stopVc();
		}
	}

	public void setSeEnabled(boolean value)
	{
		seEnabled = value;
	}

	public float getBgmVolume() { return bgmVolume; }
	public float getVcVolume() { return vcVolume; }
	public float getSeVolume() { return seVolume; }
	
	/**
	 * Clamps to 0–1, so 1.5 becomes 1.0 and -0.2 becomes 0.0, then applies it to the live player;
	 * it is stored only when saveConfig runs.
	 */
	public void setBgmVolume(float volume) {
		if (volume < 0.0f)
			volume = 0.0f;
		if (volume > 1.0f)
			volume = 1.0f;
		bgmVolume = volume;
		if (bgmPlayer != null)
			bgmPlayer.setVolume(volume, volume);
	}
	public void setVcVolume(float volume) {
		if (volume < 0.0f)
			volume = 0.0f;
		if (volume > 1.0f)
			volume = 1.0f;
		vcVolume = volume;
		if (vcPlayer != null)
			vcPlayer.setVolume(volume, volume);		
	}
	/**
	 * Effect volume is read on each playSe call, so there is no live player to update.
	 */
	public void setSeVolume(float volume) {
		if (volume < 0.0f)
			volume = 0.0f;
		if (volume > 1.0f)
			volume = 1.0f;
		seVolume = volume;
	}
	
	
}

/*
 * Checks SoundManager's handles, playback, pausing, volumes and teardown against Robolectric's
 * MediaPlayer, where every sound lasts 500 ms. Each play returns a new handle, counting from 1,
 * and SUpdate drops streams that have ended. Tests reach into mSoundStreams and mMediaPlayer by
 * reflection to inspect the player behind a handle.
 */
package com.lornevo.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lornevo.Start;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SoundTest extends EngineTestCase {

	@Before
	public void createSounds() {
		// The device's decoders: every sound lasts half a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Two sounds are added from one file. The volume test shows sound 0 following group 0 and
		// sound 1 following group 1.
		SoundManager.CreateSoundManager(2);
		SoundManager.AddSoundInfo("beep.wav", 0);
		SoundManager.AddSoundInfo("beep.wav", 1);
	}

	/**
	 * Looks up the stream by the handle's index and returns its MediaPlayer; null means no player
	 * was created.
	 */
	private static MediaPlayer player(int handle) {
		List<SoundStream> streams = ReflectionHelpers.getField(SoundManager.instance, "mSoundStreams");
		return ReflectionHelpers.getField(streams.get(SoundManager.instance.GetIndexByHandle(handle)), "mMediaPlayer");
	}

	/**
	 * The left volume is read as the effective volume.
	 */
	private static float volume(int handle) {
		return shadowOf(player(handle)).getLeftVolume();
	}

	@Test
	public void soundsPlayOnceOrLoopedAndEndedOnesAreDropped() {
		assertEquals(2, SoundManager.GetNumSounds());
		// Handles run 1, 2, 3 even for the unknown sound 7, but that handle is not valid.
		int once = SoundManager.SPlaySound(0, false);
		int looped = SoundManager.SPlaySound(1, true);
		int unknown = SoundManager.SPlaySound(7, false);
		assertEquals(List.of(1, 2, 3), List.of(once, looped, unknown));
		assertFalse(SoundManager.SIsSoundHandleValid(unknown));
		assertTrue(SoundManager.SIsSoundPlaying(once));
		assertTrue(SoundManager.SIsSoundPlaying(looped));
		// 800 ms passes the 500 ms length, so after SUpdate the one-shot handle is gone while the
		// looped sound still plays; stopping the looped sound drops its handle at once.
		Start.idle(800);
		SoundManager.SUpdate();
		assertFalse(SoundManager.SIsSoundHandleValid(once));
		assertTrue(SoundManager.SIsSoundPlaying(looped));
		SoundManager.SStopSound(looped);
		assertFalse(SoundManager.SIsSoundHandleValid(looped));
	}

	@Test
	public void aPausedSoundCountsAsPlayingAndStaysPausedOverTheAppsPause() {
		int paused = SoundManager.SPlaySound(0, true);
		int playing = SoundManager.SPlaySound(1, true);
		// A paused sound counts as playing and survives SUpdate even though its player is not
		// playing.
		SoundManager.SSetSoundPause(paused, true);
		assertTrue(SoundManager.SIsSoundPaused(paused));
		assertTrue(SoundManager.SIsSoundPlaying(paused));
		assertFalse(player(paused).isPlaying());
		SoundManager.SUpdate();
		assertTrue(SoundManager.SIsSoundHandleValid(paused));

		// App pause stops the playing sound. Resume restarts it but leaves the game-paused sound
		// paused until it is unpaused.
		controller.pause();
		assertFalse(player(playing).isPlaying());
		controller.resume();
		assertTrue(player(playing).isPlaying());
		assertFalse(player(paused).isPlaying());
		SoundManager.SSetSoundPause(paused, false);
		assertFalse(SoundManager.SIsSoundPaused(paused));
		assertTrue(player(paused).isPlaying());
	}

	@Test
	public void overTheAppsPauseAnEndedSoundStaysEndedAndOneUnpausedMeanwhileWaitsForTheResume() {
		// The one-shot ends during the 800 ms idle. The looped sound is unpaused while the app is
		// paused, so it starts only at resume, and the ended sound is not restarted.
		int ended = SoundManager.SPlaySound(0, false);
		Start.idle(800);
		int unpaused = SoundManager.SPlaySound(1, true);
		SoundManager.SSetSoundPause(unpaused, true);
		controller.pause();
		SoundManager.SSetSoundPause(unpaused, false);
		assertFalse(player(unpaused).isPlaying());
		controller.resume();
		assertFalse(player(ended).isPlaying());
		assertTrue(player(unpaused).isPlaying());
	}

	@Test
	public void aSoundTheDeviceCannotPlayHasNoPlayer() {
		// A null media info means the device cannot play the file, so the stream gets no player
		// and never counts as playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		int handle = SoundManager.SPlaySound(0, false);
		assertNull(player(handle));
		assertFalse(SoundManager.SIsSoundPlaying(handle));
	}

	@Test
	public void theVolumeIsTheSoundsTimesItsGroupsAndNoneWhileTheRingerIsSilent() {
		int handle = SoundManager.SPlaySound(0, true);
		// The effective volume is the sound's volume times its group's: 0.5 × 0.8 = 0.4. Setting
		// group 1 to 0.1 gives the second sound 0.1, and group 2 changes neither sound.
		SoundManager.SSetSoundVolume(handle, 0.5f);
		SoundManager.SSetMasterVolume(0, 0.8f);
		assertEquals(0.4f, volume(handle), 1e-6);
		int second = SoundManager.SPlaySound(1, true);
		SoundManager.SSetMasterVolume(1, 0.1f);
		SoundManager.SSetMasterVolume(2, 0.3f);
		assertEquals(0.1f, volume(second), 1e-6);
		assertEquals(0.4f, volume(handle), 1e-6);

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate both give a new sound a volume of 0. Normal gives 0.8, which is group
		// 0's 0.8 times a default sound volume of 1.
		for (int mode : new int[] {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
			audio.setRingerMode(mode);
			assertEquals(0f, volume(SoundManager.SPlaySound(0, true)), 0);
		}
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertEquals(0.8f, volume(SoundManager.SPlaySound(0, true)), 1e-6);
	}

	@Test
	public void afterDestroyTheCallsAnswerNothing() {
		// After destroy, the count and new plays return 0, and the old handle is neither playing
		// nor valid.
		int handle = SoundManager.SPlaySound(0, false);
		SoundManager.DestroySoundManager();
		assertEquals(0, SoundManager.GetNumSounds());
		assertEquals(0, SoundManager.SPlaySound(0, false));
		assertFalse(SoundManager.SIsSoundPlaying(handle));
		assertFalse(SoundManager.SIsSoundHandleValid(handle));
	}
}

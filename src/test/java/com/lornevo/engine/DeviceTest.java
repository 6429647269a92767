/*
 * Checks the device-query statics on MainActivity against Robolectric's shadowed settings, build
 * model, connectivity, package manager and audio manager. Each test sets a shadow state and reads
 * it back through a static. Paired asserts on opposite states show that every call reads the
 * current state.
 */
package com.lornevo.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends EngineTestCase {

	/**
	 * Builds a NetworkInfo whose detailed state matches state. CONNECTED and CONNECTING map to
	 * their own detail and anything else maps to DISCONNECTED; the subtype is 0 and the info is
	 * marked available.
	 */
	private static NetworkInfo network(int type, NetworkInfo.State state) {
		NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: state == NetworkInfo.State.CONNECTING ? NetworkInfo.DetailedState.CONNECTING : NetworkInfo.DetailedState.DISCONNECTED;
		return ShadowNetworkInfo.newInstance(detail, type, 0, true, state);
	}

	@Test
	public void deviceIdLanguageNameAndStrings() {
		// Writing ANDROID_ID into the shadowed secure settings gives GetDeviceId a known value to
		// return.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		assertEquals("device-42", MainActivity.GetDeviceId());
		assertEquals(activity.getResources().getConfiguration().locale.getLanguage(), MainActivity.GetLanguage());
		ShadowBuild.setModel("Test Phone");
		assertEquals("Test Phone", Tools.GetDeviceName());
		// hello is one of the app's string resources; a name with no resource gives an empty
		// string rather than an error.
		assertEquals("Hello World, Main!", MainActivity.getStringByIdentifier("hello"));
		assertEquals("", MainActivity.getStringByIdentifier("no_such_string"));
	}

	@Test
	public void theNetworkIsOnlineWhileConnectingAndWifiOnlyWhenConnected() {
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A mobile network that is still connecting counts as online, while no active network at
		// all counts as offline.
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING));
		assertTrue(MainActivity.isOnline());
		connectivity.setActiveNetworkInfo(null);
		assertFalse(MainActivity.isOnline());
		// Wifi counts as connected only once its info reaches CONNECTED, not while it is
		// CONNECTING.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
		assertFalse(MainActivity.isWifiConnected());
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		assertTrue(MainActivity.isWifiConnected());
	}

	@Test
	public void telephonyAndMutedAudio() {
		// The telephony feature is switched on and then off to show that the result follows the
		// package manager.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		assertTrue(MainActivity.hasFeatureTelephony());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		assertFalse(MainActivity.hasFeatureTelephony());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate both count as muted; only normal does not.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(MainActivity.isAudioMuted());
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(MainActivity.isAudioMuted());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(MainActivity.isAudioMuted());
	}
}

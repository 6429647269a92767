/*
 * Checks the alerts, dialogs, single-choice lists, spinners and intents that MainActivity and its
 * helpers show for the engine. Dialogs are shown through the main looper, so helpers idle before
 * reading the latest dialog. The list equality checks confirm that each answer reaches the engine
 * once and nothing else is logged.
 */
package com.lornevo.engine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lornevo.Start;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenTest extends EngineTestCase {

	/**
	 * Idles 10 ms so that a dialog posted to the main looper is showing before the latest one is
	 * taken.
	 */
	private static AlertDialog shownDialog() {
		Start.idle(10);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void anAlertShowsItsTitleAndText() {
		MainActivity.showAlert("Saved", "Your game is saved.");
		AlertDialog alert = shownDialog();
		assertTrue(alert.isShowing());
		assertEquals("Saved", shadowOf(alert).getTitle().toString());
		assertEquals("Your game is saved.", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void eachDialogAnswerReachesTheEngineOnce() {
		// Positive gives onDialogOk, negative gives onDialogCancel and Back gives onDialogError,
		// each tagged with its own dialog id.
		MainActivity.showDialog("Quit", "Leave the game?", "Yes", "No", 5, true);
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainActivity.showDialog("Quit", "Leave the game?", "Yes", "No", 6, true);
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MainActivity.showDialog("Quit", "Leave the game?", "Yes", "No", 7, true);
		shownDialog().onBackPressed();
		Start.idle(10);
		assertEquals(List.of("onDialogOk 5", "onDialogCancel 6", "onDialogError 7"), engine());
	}

	@Test
	public void aSingleChoiceReportsTheDefaultThePickOrACancel() {
		String[] items = {"Easy", "Normal", "Hard"};
		// With default index 1, OK without a pick reports 1, and picking item 2 before OK reports
		// 2; Cancel and Back both report canceled.
		SingleChoiceDialog.Show("Level", "OK", "Cancel", items, 1);
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SingleChoiceDialog.Show("Level", "OK", "Cancel", items, 1);
		AlertDialog dialog = shownDialog();
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.idle(10);
		SingleChoiceDialog.Show("Level", "OK", "Cancel", items, 1);
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SingleChoiceDialog.Show("Level", "OK", "Cancel", items, 1);
		shownDialog().onBackPressed();
		Start.idle(10);
		assertEquals(List.of("onSingleChoiceDialogOk 1", "onSingleChoiceDialogOk 2", "onSingleChoiceDialogCanceled",
				"onSingleChoiceDialogCanceled"), engine());

		// Hide dismisses the single-choice dialog that is showing.
		SingleChoiceDialog.Show("Level", "OK", "Cancel", items, 0);
		dialog = shownDialog();
		SingleChoiceDialog.Hide();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void spinnersShowWithTheirTextAndHideByTheirId() {
		// Resetting the instance restarts the ids at 1, because statics outlive each test in the
		// sandbox.
		SpinneredViewManager.instance = null;
		assertEquals(1, SpinneredViewManager.ShowSpinneredView("Loading"));
		Start.idle(10);
		Dialog first = ShadowDialog.getLatestDialog();
		// Each spinner gets the next id and its own dialog, with the text as its message.
		assertEquals(2, SpinneredViewManager.ShowSpinneredView("Saving"));
		Start.idle(10);
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		assertEquals("Saving", shadowOf((AlertDialog) second).getMessage().toString());
		// Hiding id 1 dismisses only the first spinner, and the unknown id 99 changes nothing.
		SpinneredViewManager.HideSpinneredView(1);
		SpinneredViewManager.HideSpinneredView(99);
		Start.idle(10);
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
	}

	@Test
	public void linksSharingWifiSettingsAndExit() {
		// OpenUrl starts a view intent on the url.
		MainActivity.OpenUrl("https://example.org/help");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.org/help"), view.getData());

		// Share wraps a plain-text send intent, holding the subject and text, in a chooser titled
		// with the first argument.
		MainActivity.Share("Tell a friend", "A game", "Play with me");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Tell a friend", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("A game", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));

		// The wifi settings screen starts only after the looper runs, not during the call.
		MainActivity.OpenWifiSettings();
		assertNull(shadowOf(activity).getNextStartedActivity());
		Start.idle(100);
		assertEquals("com.android.settings.wifi.WifiSettings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Exit finishes the activity.
		MainActivity.Exit();
		assertTrue(activity.isFinishing());
	}
}

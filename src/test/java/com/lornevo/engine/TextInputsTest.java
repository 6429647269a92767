/*
 * Drives the engine's text inputs through TextInputsManager's static calls and checks the EditText
 * each one becomes in the activity's overlay. A created input is held back until the next tick,
 * which Start.idle lets run. The tests then type into that view and check how length limits,
 * non-ASCII text, colour, position, focus, deletion and a pause with a resume act on it.
 */
package com.lornevo.engine;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.lornevo.Start;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TextInputsTest extends EngineTestCase {

	private ViewGroup overlay() {
		// The overlay is the second child of the content frame; input() reads its first child, so
		// these tests show only one input at a time.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
	}

	/** The shown input, or null while there is none. */
	private EditText input() {
		return overlay().getChildCount() == 0 ? null : (EditText) overlay().getChildAt(0);
	}

	private int shownInput() {
		int id = TextInputsManager.SCreateInput(10, 20, 200, 40, 12, 1f, 1, "Name", "Arial");
		// Without this idle the input stays pending and input() gives null, as the first test
		// checks before its own idle.
		Start.idle(100);
		return id;
	}

	@Test
	public void anInputAppearsAtTheNextTickPlacedByTheViewport() {
		int id = TextInputsManager.SCreateInput(10, 20, 200, 40, 12, 0.5f, 1, "Name", "Arial");
		TextInputsManager.SSetString(id, "abc");
		assertEquals("abc", TextInputsManager.SGetString(id));
		// Text set while the input is pending is kept and read back, though no view exists yet.
		assertNull(input());
		Start.idle(100);
		EditText input = input();
		AbsoluteLayout.LayoutParams place = (AbsoluteLayout.LayoutParams) input.getLayoutParams();
		assertEquals(10, place.x);
		assertEquals(20, place.y);
		assertEquals(200, input.getMinWidth());
		assertEquals("Name", input.getHint().toString());
		assertEquals(Gravity.CENTER_HORIZONTAL, input.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// The 0.5f argument becomes the text colour's alpha: 0.5 × 255 = 127.5, cut down to 127.
		assertEquals(Color.argb(127, 0, 0, 0), input.getCurrentTextColor());
		assertEquals("abc", input.getText().toString());
		TextInputsManager.SSetString(id, "xyz");
		assertEquals("xyz", TextInputsManager.SGetString(id));
		// Checks that GetViewportScaleX shows up in what engine() holds once the input has been
		// placed.
		assertTrue(engine().contains("GetViewportScaleX"));
	}

	@Test
	public void editsPastTheLengthLimitsOrNotAsciiAreUndone() {
		int id = shownInput();
		TextInputsManager.SSetMaxLength(id, 5);
		TextInputsManager.SSetMinLength(id, 3);
		input().setText("abcde");
		// "abcdef" has 6 characters, past the maximum of 5, so the edit is undone and the text
		// stays "abcde".
		input().append("f");
		assertEquals("abcde", TextInputsManager.SGetString(id));
		input().setText("ab");
		assertEquals("abcde", TextInputsManager.SGetString(id));
		// "abcé" has 4 characters, within both limits, and is undone only because é is not ASCII.
		input().setText("abcé");
		assertEquals("abcde", TextInputsManager.SGetString(id));
	}

	@Test
	public void anUndoneEditEndsThereAndKeepsTheCursorInTheText() {
		int id = shownInput();
		TextInputsManager.SSetMaxLength(id, 4);
		input().setText("lynx");
		input().append("ü");
		assertEquals("lynx", TextInputsManager.SGetString(id));
		// With the maximum at 0, "moth" is accepted below, so 0 lifts the upper limit.
		TextInputsManager.SSetMaxLength(id, 0);
		TextInputsManager.SSetMinLength(id, 3);
		input().setText("moth");
		input().setText("ø");
		assertEquals("moth", TextInputsManager.SGetString(id));
		TextInputsManager.SSetMinLength(id, 0);
		TextInputsManager.SSetString(id, "watermelon");
		TextInputsManager.SSetMaxLength(id, 5);
		// "watermelons" is past the new maximum of 5; the text ends at the limit as "water" rather
		// than going back to "watermelon".
		input().append("s");
		assertEquals("water", TextInputsManager.SGetString(id));
		// The cursor must stay inside the shortened text, so at most 5.
		assertTrue(input().getSelectionStart() <= 5);
	}

	@Test
	public void colourPositionFocusAndDone() {
		int id = shownInput();
		TextInputsManager.SSetTextColor(id, 1f, 0f, 0f, 1f);
		assertEquals(Color.RED, input().getCurrentTextColor());
		// The coordinates are cut, not rounded: 30.7 gives 30, where rounding would give 31.
		TextInputsManager.SSetPosition(id, 30.7f, 40.2f);
		AbsoluteLayout.LayoutParams place = (AbsoluteLayout.LayoutParams) input().getLayoutParams();
		assertEquals(30, place.x);
		assertEquals(40, place.y);

		assertFalse(TextInputsManager.SIsKeyboardVisible());
		TextInputsManager.SSetFocus(id);
		assertTrue(TextInputsManager.SIsKeyboardVisible());
		TextInputsManager.SSetMinLength(id, 3);
		input().setText("ab");
		input().onEditorAction(EditorInfo.IME_ACTION_DONE);
		// While the text is under the minimum of 3, Done leaves the keyboard up; "abc" meets it
		// and Done hides the keyboard.
		assertTrue(TextInputsManager.SIsKeyboardVisible());
		input().setText("abc");
		input().onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(TextInputsManager.SIsKeyboardVisible());
	}

	@Test
	public void pendingAndShownInputsCanBeDeleted() {
		int pending = TextInputsManager.SCreateInput(0, 0, 50, 20, 12, 1f, 0, "", "Arial");
		// An input deleted while still pending never appears after the tick.
		TextInputsManager.SDeleteInput(pending);
		Start.idle(100);
		assertNull(input());
		int shown = shownInput();
		TextInputsManager.SDeleteInput(shown);
		Start.idle(100);
		assertNull(input());
		// A deleted input's string reads back as empty.
		assertEquals("", TextInputsManager.SGetString(shown));
	}

	@Test
	public void aPauseAndAResumeRebuildTheShownInputsWithTheirText() {
		int id = shownInput();
		input().setText("hello");
		controller.pause();
		// Pausing removes the shown views; resuming builds them again with the text typed before.
		assertNull(input());
		controller.resume();
		assertEquals("hello", input().getText().toString());
		assertEquals("hello", TextInputsManager.SGetString(id));
	}
}

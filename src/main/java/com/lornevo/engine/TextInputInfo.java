/*
 * Holds the settings and live view of one on-screen text field, and acts as that field's text
 * watcher and editor-action listener. Before each edit it saves the current text. After the change
 * it puts that copy back when the new text breaks the length limits or holds non-ASCII characters.
 * On Enter or Done it hides the keyboard and clears the focus flag, but only when the length is
 * within the limits. TextInputsManager fills the fields and reads them back.
 */
package com.lornevo.engine;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class TextInputInfo implements TextWatcher, TextView.OnEditorActionListener {

	public int mId;

	public EditText mEditText;

	/**
	 * A value of zero or less means no limit, because every check first tests for a value above 0.
	 */
	public int mMaxLength = -1;
	public int mMinLength = -1;

	/**
	 * Each component runs from 0 to 1; TextInputsManager.SetTextColor multiplies it by 255.
	 */
	public float mColorRed   = 0.0f;
	public float mColorGreen = 0.0f;
	public float mColorBlue  = 0.0f;
	public float mColorAlpha = 1.0f;

	public int mX;
	public int mY;
	public int mWidth;
	public int mHeight;
	public String mText;
	public String mFontName;
	public String mPlaceholder;
	public int mTextAlignment;
	public int mFontSize;

	public boolean mIsRequestFocus = false;
	public boolean mIsInFocus = false;

	/**
	 * canEncode is true only when every character of the string maps to US-ASCII.
	 */
	static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();

	private String mTextBeforeEdit;

	public static boolean isPureAscii(String v) {
	    return asciiEncoder.canEncode(v);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// onTextChanged sees only the new text, so every restore it makes depends on this copy.
		mTextBeforeEdit = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// If an edit goes over the maximum, the text from before the edit comes back, cut to
		// mMaxLength if it was already too long. With a limit of 5, typing "f" after "abcde"
		// leaves "abcde". An undone edit ends the call, and the cursor stays within the text.
		if (mMaxLength > 0 && s.length() > mMaxLength) {
			String aStr = mTextBeforeEdit;
			if (aStr.length() > mMaxLength) {
				aStr = aStr.subSequence(0, mMaxLength).toString();
			}
			mEditText.setText(aStr);
			mEditText.setSelection(Math.min(start, aStr.length()));
			return;
		} else if (mMinLength > 0 && s.length() < mMinLength) {
			if (mTextBeforeEdit.length() > s.length()){
				mEditText.setText(mTextBeforeEdit);
				mEditText.setSelection(start);
				return;
			}
		}
		// allow ASCII characters only
		String aStr = s.toString();
		if (!isPureAscii(aStr)) {
			mEditText.setText(mTextBeforeEdit);
			mEditText.setSelection(start);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.e("JAVA", "onEditorAction [" + actionId + "]");
		// IME_NULL is the action id for the Enter key, and IME_ACTION_DONE is the keyboard's Done
		// button.
		if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {

			boolean aIsLengthCorrect = true;

			if (mMaxLength > 0 && mEditText.getText().length() > mMaxLength) {
				aIsLengthCorrect = false;
			}

			if (mMinLength > 0 && mEditText.getText().length() < mMinLength) {
				aIsLengthCorrect = false;
			}

			if (aIsLengthCorrect) {
				mIsInFocus = false;
				MainActivity.instance.HideKeyboard();
			}
		}

		// Returns true for every action id, so the view handles no action itself.
		return true;
	}

}

/*
 * Keeps a registry of text inputs keyed by integer ids, and the S-prefixed static wrappers send
 * calls from outside to the activity's instance. Create and delete are queued. CreateInput only
 * records a TextInputInfo in a waiting list, and Update later asks MainActivity to build the views
 * and moves them into the shared list, then destroys the views whose ids were queued for deletion.
 * Each setter writes to the waiting entry and to the live entry, and touches the view only for
 * live ones. On pause the views are destroyed and their text is kept; on resume they are rebuilt
 * from the same entries.
 */
package com.lornevo.engine;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

public class TextInputsManager {

	private MainActivity game;

	/**
	 * Static, so the list is shared by every manager instance; the pause and resume handlers walk
	 * it.
	 */
	public static ArrayList<TextInputInfo> mTextInfos = new ArrayList<TextInputInfo>();

	private ArrayList<TextInputInfo> mWaitInputs;
	private ArrayList<Integer> mWaitDeleteInputs;

	/**
	 * Ids count up from 0 for each instance, so an instance hands out no id twice.
	 */
	private int counter = 0;

	public TextInputsManager(MainActivity game) {
		this.game = game;
		mWaitInputs = new ArrayList<TextInputInfo>();
		mWaitDeleteInputs = new ArrayList<Integer>();
	}

	public void Update() {

		if (mWaitInputs.size() > 0) {
			for (int i = 0; i < mWaitInputs.size(); i++) {
				// The object AddTextInput returns is what goes into the live list, not the queued
				// one.
				TextInputInfo aTextInfo = game.AddTextInput(mWaitInputs.get(i));
				mTextInfos.add(aTextInfo);
			}
			mWaitInputs.clear();
		}

		if (mWaitDeleteInputs.size() > 0) {
			for (int i = 0; i < mWaitDeleteInputs.size(); i++) {
				int aId = mWaitDeleteInputs.get(i);
				// The loop walks backwards so that remove(j) does not shift an unchecked entry
				// into index j.
				for (int j = mTextInfos.size() - 1; j >= 0; j--) {
					if (mTextInfos.get(j).mId == aId) {
						game.DestroyTextInput(mTextInfos.get(j).mEditText);
						mTextInfos.remove(j);
					}
				}
			}
			mWaitDeleteInputs.clear();
		}

	}

	public int CreateInput(int aX, int aY, int aWidth, int aHeight, int aFontSize, float aAlpha, int aTextAlignment, String aPlaceholder, String aFontName) {

		Log.e("JAVA", "CreateInput");

		TextInputInfo aInfo = new TextInputInfo();
		// The id is returned at once, so callers can configure the input before its view exists.
		aInfo.mId = counter++;
		aInfo.mX = aX;
		aInfo.mY = aY;
		aInfo.mWidth = aWidth;
		aInfo.mHeight = aHeight;
		aInfo.mFontSize = aFontSize;
		aInfo.mColorAlpha = aAlpha;
		aInfo.mTextAlignment = aTextAlignment;
		aInfo.mPlaceholder = aPlaceholder;
		aInfo.mFontName = aFontName;

		mWaitInputs.add(aInfo);

		return aInfo.mId;
	}

	public void DeleteInput(int aId) {

		Log.e("JAVA", "DeleteInput");

		boolean isFound = false;

		for (int i = 0; i < mWaitInputs.size(); i++) {
			if (mWaitInputs.get(i).mId == aId) {
				isFound = true;
				mWaitInputs.remove(i);
			}
		}

		// An input still in the queue is just dropped because it never got a view; deleting a live
		// one waits for the next Update.
		if (!isFound) {
			mWaitDeleteInputs.add(aId);
		}

	}

	public void SetString(int aId, String aString) {

		for (int i = 0; i < mWaitInputs.size(); i++) {
			if (mWaitInputs.get(i).mId == aId) {
				mWaitInputs.get(i).mText = aString;
			}
		}

		for (int i = 0; i < mTextInfos.size(); i++) {
			if (mTextInfos.get(i).mId == aId) {
				mTextInfos.get(i).mEditText.setText(aString);
			}
		}

	}

	public String GetString(int aId) {

		for (int i = 0; i < mWaitInputs.size(); i++) {
			if (mWaitInputs.get(i).mId == aId) {
				// A queued input returns mText, which stays null until SetString sets it; an
				// unknown id gives "".
				return mWaitInputs.get(i).mText;
			}
		}

		for (int i = 0; i < mTextInfos.size(); i++) {
			if (mTextInfos.get(i).mId == aId) {
				return mTextInfos.get(i).mEditText.getText().toString();
			}
		}

		return "";
	}

	public void SetMaxLength(int aId, int aMaxLength) {

		for (int i = 0; i < mWaitInputs.size(); i++) {
			if (mWaitInputs.get(i).mId == aId) {
				mWaitInputs.get(i).mMaxLength = aMaxLength;
			}
		}

		for (int i = 0; i < mTextInfos.size(); i++) {
			if (mTextInfos.get(i).mId == aId) {
				mTextInfos.get(i).mMaxLength = aMaxLength;
			}
		}

	}

	public void SetMinLength(int aId, int aMinLength) {

		for (int i = 0; i < mWaitInputs.size(); i++) {
			if (mWaitInputs.get(i).mId == aId) {
				mWaitInputs.get(i).mMinLength = aMinLength;
			}
		}

		for (int i = 0; i < mTextInfos.size(); i++) {
			if (mTextInfos.get(i).mId == aId) {
				mTextInfos.get(i).mMinLength = aMinLength;
			}
		}

	}

	public void SetTextColor(int aId, float red, float green, float blue, float alpha) {

		for (int i = 0; i < mWaitInputs.size(); i++) {
			if (mWaitInputs.get(i).mId == aId) {
				mWaitInputs.get(i).mColorAlpha = alpha;
				mWaitInputs.get(i).mColorRed = red;
				mWaitInputs.get(i).mColorGreen = green;
				mWaitInputs.get(i).mColorBlue = blue;
			}
		}

		for (int i = 0; i < mTextInfos.size(); i++) {
			if (mTextInfos.get(i).mId == aId) {
				mTextInfos.get(i).mColorAlpha = alpha;
				mTextInfos.get(i).mColorRed = red;
				mTextInfos.get(i).mColorGreen = green;
				mTextInfos.get(i).mColorBlue = blue;

				TextInputInfo aInfo = mTextInfos.get(i);

				// Color.argb takes 0 to 255, and the cast truncates: an alpha of 0.5 gives 127.
				mTextInfos.get(i).mEditText.setTextColor(Color.argb(
						(int)(aInfo.mColorAlpha * 255f),
						(int)(aInfo.mColorRed * 255f),
						(int)(aInfo.mColorGreen * 255f),
						(int)(aInfo.mColorBlue * 255f)
					));
			}
		}
	}

	public void SetPosition(int aId, float aX, float aY) {

		for (int i = 0; i < mWaitInputs.size(); i++) {
			if (mWaitInputs.get(i).mId == aId) {
				// The cast truncates toward zero, so 10.9 becomes 10.
				mWaitInputs.get(i).mX = (int) aX;
				mWaitInputs.get(i).mY = (int) aY;
			}
		}

		for (int i = 0; i < mTextInfos.size(); i++) {
			if (mTextInfos.get(i).mId == aId) {

				mTextInfos.get(i).mX = (int) aX;
				mTextInfos.get(i).mY = (int) aY;
				game.MoveTextInput(mTextInfos.get(i).mEditText, mTextInfos.get(i).mX, mTextInfos.get(i).mY);
			}
		}

	}

	public void SetFocus(int aId) {

		for (int i = 0; i < mWaitInputs.size(); i++) {
			if (mWaitInputs.get(i).mId == aId) {
				// Setting mIsRequestFocus lets isKeyboardVisible report true before the view
				// exists.
				mWaitInputs.get(i).mIsRequestFocus = true;
				mWaitInputs.get(i).mIsInFocus = true;
			}
		}

		for (int i = 0; i < mTextInfos.size(); i++) {
			if (mTextInfos.get(i).mId == aId) {
				mTextInfos.get(i).mIsInFocus = true;
				game.RequestFocusForTextInput(mTextInfos.get(i).mEditText);
			}
		}
	}

	/**
	 * The answer comes from the focus flags, not from the keyboard itself; onEditorAction clears
	 * mIsInFocus when the input is accepted.
	 */
	public boolean isKeyboardVisible() {

		for (int i = 0; i < mWaitInputs.size(); i++) {
			if (mWaitInputs.get(i).mIsRequestFocus) {
				return true;
			}
		}

		for (int i = 0; i < mTextInfos.size(); i++) {
			if (mTextInfos.get(i).mIsInFocus) {
				return true;
			}
		}

		return false;

	}

	public void onApplicationPause() {

		Log.e("JAVA", "TextInputsManager.onApplicationPause");

		for (int j = 0; j < mTextInfos.size(); j++) {
			Log.e("JAVA", "game.DestroyTextInput");
			game.DestroyTextInput(mTextInfos.get(j).mEditText);
			// The info stays in the list with a null view and the view's text in mText, so that
			// onApplicationResume can rebuild it from the same fields.
			mTextInfos.get(j).mText = mTextInfos.get(j).mEditText.getText().toString();
			mTextInfos.get(j).mEditText = null;
		}
	}

	public void onApplicationResume() {

		Log.e("JAVA", "TextInputsManager.onApplicationResume");

		for (int j = 0; j < mTextInfos.size(); j++) {
			Log.e("JAVA", "game.AddTextInput");
			// Each input is rebuilt from its stored fields, including the text saved in mText on
			// pause.
			game.AddTextInput(mTextInfos.get(j));
		}
	}

	public static int SCreateInput(int aX, int aY, int aWidth, int aHeight, int aFontSize, float aAlpha, int aTextAlignment, String aPlaceholder, String aFontName) {
		return MainActivity.GetTextInputsManager().CreateInput(aX, aY, aWidth, aHeight, aFontSize, aAlpha, aTextAlignment, aPlaceholder, aFontName);
	}

	public static void SDeleteInput(int aId) {
		MainActivity.GetTextInputsManager().DeleteInput(aId);
		// The keyboard is hidden whether or not the id matched any input.
		MainActivity.instance.HideKeyboard();
	}

	public static void SSetString(int aId, String aString) {
		MainActivity.GetTextInputsManager().SetString(aId, aString);
	}

	public static void SSetMaxLength(int aId, int aMaxLength) {
		MainActivity.GetTextInputsManager().SetMaxLength(aId, aMaxLength);
	}

	public static void SSetMinLength(int aId, int aMinLength) {
		MainActivity.GetTextInputsManager().SetMinLength(aId, aMinLength);
	}

	public static String SGetString(int aId) {
		return MainActivity.GetTextInputsManager().GetString(aId);
	}

	public static void SSetTextColor(int aId, float red, float green, float blue, float alpha) {
		MainActivity.GetTextInputsManager().SetTextColor(aId, red, green, blue, alpha);
	}

	public static void SSetPosition(int aId, float aX, float aY) {
		MainActivity.GetTextInputsManager().SetPosition(aId, aX, aY);
	}

	public static void SSetFocus(int aId) {
		MainActivity.GetTextInputsManager().SetFocus(aId);
	}

	public static boolean SIsKeyboardVisible() {
		return MainActivity.GetTextInputsManager().isKeyboardVisible();
	}

}

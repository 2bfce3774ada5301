package com.galsario.remote.hotkey;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.galsario.remote.JNILib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Nothing is inserted into a local editable. Committed text and keys go straight to the remote
 * desktop, and composing text is kept here until it is finished.
 */
public class DesktopInputConnection extends BaseInputConnection {
	private static final Logger logger = LoggerFactory.getLogger("ST-View");

	public interface OnSingleKeyListener {
		/**
		 * raw key
		 * 
		 * @param keyCode
		 * @param action
		 * @return consumed
		 */
		public boolean onRawKey(int keyCode, int action);

		/**
		 * char commit
		 * 
		 * @param ch
		 * @return consumed
		 */
		public boolean onCharCommitted(char ch);
	}
	private OnSingleKeyListener keyListener;
	
	public void setKeyListener(OnSingleKeyListener listener) {
		keyListener = listener;
	}

	protected CharSequence composingText = null;

	// Text that followed the composing region; it is sent after the composing text is finished.
	private CharSequence composingTail = null;

	public DesktopInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}

	/**
	 * Send text to remote desktop
	 * 
	 * @param text
	 */
	protected void sendText(CharSequence text) {
		// Sends one event per UTF-16 char. Null or empty text sends nothing.
		if (!TextUtils.isEmpty(text)) {
			for (int i = 0; i < text.length(); i++) {
				JNILib.nativeSendKeyboardEvent(64, (int) text.charAt(i), -1);
			}
		}
	}

	/**
	 * Send a simple key event to remote desktop.
	 * 
	 * @param keyCode
	 * @param action
	 */
	protected void sendKey(int keyCode, int action, boolean rawKey) {
		// Action plus one: ACTION_DOWN goes out as 1 and ACTION_UP as 2.
		JNILib.nativeSendKeyboardEvent(action + 1, keyCode, -1);

		// Only callers passing rawKey true tell the listener, so deletes from
		// deleteSurroundingText never do.
		if (keyListener != null && rawKey) {
			keyListener.onRawKey(keyCode, action);
		}
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		// The committed text replaces the pending composing text, which is dropped without being
		// sent.
		composingText = null;
		CharSequence tail = composingTail;
		composingTail = null;
		
		// A single char is offered to the listener first. If it is consumed, it is not sent as
		// text.
		if ( (text != null) && (text.length() == 1) && (keyListener != null) && keyListener.onCharCommitted(text.charAt(0))) {
			sendText(tail);
			return true;
		}
		
		sendText(text);
		sendText(tail);
		return true;
	}

	@Override
	public boolean deleteSurroundingText(int leftLength, int rightLength) {
		// Each char becomes a down/up pair. For example, leftLength 3 sends six DEL events.
		for (int i = 0; i < leftLength; i++) {
			sendKey(KeyEvent.KEYCODE_DEL, KeyEvent.ACTION_DOWN, false);
			sendKey(KeyEvent.KEYCODE_DEL, KeyEvent.ACTION_UP, false);
		}
		for (int i = 0; i < rightLength; i++) {
			sendKey(KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.ACTION_DOWN, false);
			sendKey(KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.ACTION_UP, false);
		}
		return true;
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		// Kept locally; nothing reaches the remote desktop until finishComposingText or
		// setComposingRegion.
		composingText = text;
		return true;
	}

	@Override
	public boolean finishComposingText() {
		if (composingText != null) {
			sendText(composingText);
			composingText = null;
		}
		sendText(composingTail);
		composingTail = null;
		
		return true;
	}

	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		// Only the composing text is reported, with the cursor at its end.
		CharSequence cs = !TextUtils.isEmpty(composingText) ? composingText : "";
		
		ExtractedText et = new ExtractedText();
		et.text = cs;
		et.selectionStart = et.text.length();
		et.selectionEnd = et.text.length();
		
		return et;
	}

	@Override
	public boolean setComposingRegion(int start, int end) {
		if (composingText != null) {
			// Bounds are swapped if reversed and capped at the text length.
			if (start > end) {
				int nTemp = end;
				end = start;
				start = nTemp;
			}
			
			int length = composingText.length();

			if (start > length) {
				start = length;
			}

			if (end > length) {
				end = length;
			}
			
			CharSequence cs = composingText.subSequence(start, end);
			// Text before the region is sent at once, the region becomes the new composing text and
			// text after it is sent once composing finishes. For example, "hello" with (1,3) sends
			// "h", keeps "el" and holds "lo".
			sendText(composingText.subSequence(0, start));
			composingTail = TextUtils.concat(composingText.subSequence(end, length), composingTail != null ? composingTail : "");

			composingText = cs;
		}
		return true;
	}
	
	@Override
	public CharSequence getTextAfterCursor(int n, int flags) {
		// Never empty. A single space is returned when there is nothing else.
		return " ";
	}
	
	@Override
	public CharSequence getTextBeforeCursor(int n, int flags) {
		CharSequence cs = null;		
		
		// Only return data from composing text region
		if (composingText != null) {
			int length = composingText.length();
			
			if (n >= length) {
				cs = composingText;
			} else {
				// Last n chars of the composing text. For example, "hello" with n = 2 gives "lo".
				int startIndex = length - n;
				cs = composingText.subSequence(startIndex, length);
			}
		}
		
		return !TextUtils.isEmpty(cs) ? cs : " ";
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		boolean handle = true;
		final int keyCode 	= event.getKeyCode();
		final int action 	= event.getAction();
		
		switch (keyCode) {
		// Special characters that we already handle
		case KeyEvent.KEYCODE_UNKNOWN:
			// Returns false so the caller handles these keys.
			handle = false;
			break;
		
		// general keys
		default:
			sendKey(keyCode, action, true);
			break;
		}
		
		return handle;
	}
}

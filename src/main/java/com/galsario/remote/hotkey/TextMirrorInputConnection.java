/*
 * Extends the desktop input connection by mirroring the composing text into a text view and
 * clearing the mirror when text is committed or composing finishes. Softkeyboard passes its
 * composing overlay as that view, so clearing the text makes the overlay fade out. Backspace is
 * handled locally while composing text exists. A key-down trims the last character and marks the
 * key, and the matching key-up is then swallowed. With no composing text left, backspace goes to
 * the remote side like any other key.
 */
package com.galsario.remote.hotkey;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextMirrorInputConnection extends DesktopInputConnection {
	private static final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * One bit per key code whose key-down was absorbed locally, so that its key-up is absorbed
     * too. The set grows beyond 256 if needed.
     */
    private BitSet pressedKeys = new BitSet(256);

	public TextMirrorInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}

	private TextView textView;

	public void setTextView(TextView tv) {
		textView = tv;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		if (textView != null) {
			// The mirror is cleared before super sends the text.
			textView.setText("");
		}

		return super.commitText(text, newCursorPosition);
	}

	@Override
	public boolean finishComposingText() {
		if (textView != null) {
			textView.setText("");
		}

		return super.finishComposingText();
	}

    private void markKeyPressed(int keycode) {
        pressedKeys.set(keycode);
    }

    private boolean consumeKeyPress(int keycode) {
        boolean pressed;

        if (pressedKeys.get(keycode)) {
            pressedKeys.clear(keycode);
            pressed = true;
        } else {
            pressed = false;
        }

        return pressed;
    }

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		int keyCode		= event.getKeyCode();
		int action 		= event.getAction();

		switch (keyCode) {
		// Special characters that we already handle
		case KeyEvent.KEYCODE_UNKNOWN:
			// Unknown keys are reported as unhandled and are not sent.
			return false;
		case KeyEvent.KEYCODE_DEL:
			// apply to IME only
			if (action != KeyEvent.ACTION_UP) {
				if (!TextUtils.isEmpty(composingText)) {
					composingText = composingText.subSequence(0, composingText.length() - 1);
					if (textView != null) {
						textView.setText(composingText);
					}

                    markKeyPressed(KeyEvent.KEYCODE_DEL);
                    return true;
				}
			} else {
                if (consumeKeyPress(KeyEvent.KEYCODE_DEL)) {
                    return true;
                }
            }
		}
		
		// general keys
		sendKey(keyCode, action, true);
		
		return true;
	}

	@Override
	public boolean setComposingRegion(int start, int end) {
		if ((composingText != null) && (textView != null)) {
			// The mirror shows the full composing text as it was before super narrows
			// composingText to the region.
			textView.setText(composingText);
		}

		return super.setComposingRegion(start, end);
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		if (textView != null) {
			textView.setText(text);
		}

		return super.setComposingText(text, newCursorPosition);
	}
}

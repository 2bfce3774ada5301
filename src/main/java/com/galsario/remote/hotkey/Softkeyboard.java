/*
 * Coordinates the system soft keyboard, a hotkey panel and a composing-text overlay for input to
 * the remote desktop. The show, toggle and hide methods drive InputMethodManager. A change of
 * keyboardType is followed by restartInput, so that createInputConnection runs again and applies
 * the matching EditorInfo input type. createInputConnection returns a TextMirrorInputConnection
 * wired back to this object as its key listener and to the composing view. Hardware keys arrive
 * through onKey and go to JNILib. Key-ups release the panel's held modifiers through onRawKey, and
 * committed letters, spaces and newlines become key events in onCharCommitted.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.Common;
import com.galsario.zoom.ZoomController;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Softkeyboard implements View.OnKeyListener, DesktopInputConnection.OnSingleKeyListener {
	public static enum ShowMode {
		MODE_BOTH,
		MODE_KEYBOARD,
		MODE_HOTKEY
	};
	
	private static final Logger logger = LoggerFactory.getLogger("ST-View");
	/**
	 * Only membership matters and the values are null. Keys listed here are not sent to the remote
	 * side, and onKey reports them unconsumed so the system handles them.
	 */
	private static HashMap<Integer, Integer> passthroughKeys = new HashMap<Integer, Integer> () {
		{
			put(KeyEvent.KEYCODE_VOLUME_DOWN, null);
			put(KeyEvent.KEYCODE_VOLUME_UP, null);
			put(KeyEvent.KEYCODE_VOLUME_MUTE, null);
			put(KeyEvent.KEYCODE_BACK, null);
			put(KeyEvent.KEYCODE_MENU, null);
		}
	};
	/**
	 * Turns a committed character into the key events that would type it.
	 */
	private KeyCharacterMap keyCharacterMap = KeyCharacterMap.load (KeyCharacterMap.VIRTUAL_KEYBOARD);
	
	// params
	private Context context;
	private View anchorView;
	/**
	 * True only when the panel mode passed in is 3. It lets a space key-up keep the modifiers held
	 * while isCmdHeld is true.
	 */
	private boolean hotkeyMode = false;
	
	/**
	 * Read by createInputConnection, so any change must be followed by restartInput to take
	 * effect.
	 */
	private VirtualKeyboardType keyboardType = VirtualKeyboardType.KEYBOARD_TYPE_NORMAL;
	private HotkeyPanel hotkeyPanel;
	private DesktopInputComposingTextView composingView;
	
    /**
     * Checked in order, and the first entry whose name occurs anywhere in the default input method
     * id supplies the flag. The last entry, ".", matches any id containing a dot, so it acts as a
     * fallback.
     */
    ImeEntry[] imeEntries = new ImeEntry[] {
            new ImeEntry("nuance", InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
            new ImeEntry("axt9", InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
            new ImeEntry(".SamsungKeypad", InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
            new ImeEntry("TouchPalIME", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
            new ImeEntry("asus", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
            new ImeEntry("swiftkey", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
            new ImeEntry(".", InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
    };

    private class ImeEntry {
        public String imeName;
        public int inputTypeFlag;

        public ImeEntry(String s, int t) {
            imeName = s;
            inputTypeFlag = t;
        }
    }

	public static enum VirtualKeyboardType {
		KEYBOARD_TYPE_NORMAL,
		KEYBOARD_TYPE_URL,
		KEYBOARD_TYPE_PASSWORD,
		KEYBOARD_TYPE_NUMBER
	}

	public Softkeyboard(Context context, View anchorView, int hotkeyPanelMode, Handler handler) {
		this.context = context;
		this.anchorView = anchorView;
		hotkeyPanel = new HotkeyPanel( this.context, anchorView, hotkeyPanelMode, handler);
		// hotkeyMode is fixed here for the lifetime of the object.
		hotkeyMode = (hotkeyPanelMode == 3);
		composingView = new DesktopInputComposingTextView(context);
		((RelativeLayout)anchorView).addView(composingView, DesktopInputComposingTextView.getDefaultLayoutParams());
	}
	
	public void attachZoomControl(ZoomController zc) {
		// Registering the composing view makes it follow caret position changes. detachZoomControl
		// removes it, which stops the repositioning.
		CaretPositionObservable.getInstance().addObserver(composingView);
		composingView.setZoomControl(zc);
	}
	
	public void detachZoomControl() {
		CaretPositionObservable.getInstance().deleteObserver(composingView);
	}

	/**
	 * Toggle soft keyboard
	 */
	public void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Panel visibility decides the direction of the toggle, and the soft keyboard is hidden or
		// shown along with the panel.
		if (hotkeyPanel.isPanelShowing()) {
			imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
			hotkeyPanel.hide();
		} else {
			// The toggle always returns to the normal type. The restart makes the input method
			// fetch a new connection with the plain text type.
			if (keyboardType != VirtualKeyboardType.KEYBOARD_TYPE_NORMAL) {
				keyboardType = VirtualKeyboardType.KEYBOARD_TYPE_NORMAL;
				imm.restartInput(anchorView);
			}
			
			imm.showSoftInput(anchorView, 0);
			hotkeyPanel.show();
		}
	}

	/**
	 * A hide of the soft keyboard is always requested. The return is true only if the panel was
	 * showing and has now been hidden.
	 */
	public boolean hideAll() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
		
		if (hotkeyPanel.isPanelShowing()) {
			hotkeyPanel.hide();
			return true;
		}
		
		return false;
	}

	public void showKeyboard(VirtualKeyboardType type) {
		showKeyboardWithMode(type, ShowMode.MODE_BOTH);
	}
	
	
	/**
	 * Show keyboard with specified type
	 * 
	 * @param type
	 */
	public void showKeyboardWithMode(VirtualKeyboardType type, ShowMode mode) {
		// Show soft keyboard
		if (ShowMode.MODE_BOTH == mode || ShowMode.MODE_KEYBOARD == mode) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// restartInput runs only when the type actually changes, so repeated calls do not
			// reset the input method's state.
			if (keyboardType != type) {
				keyboardType = type;
				imm.restartInput(anchorView);
			}
			
			imm.showSoftInput(anchorView, 0);
		}
		
		// Show hotkey panel
		if ((ShowMode.MODE_BOTH == mode || ShowMode.MODE_HOTKEY == mode) && !hotkeyPanel.isPanelShowing()) {
			hotkeyPanel.show();
		}		
	}
	
	private boolean isPredictionDisabled() {
        SharedPreferences prefs = Common.getAppPreferences(context);
        // The preference defaults to true, so prediction counts as disabled only when it is
        // explicitly set to false.
        boolean predictionEnabled = prefs.getBoolean("SP_KEY_IME_PREDICTION", true);

        return !predictionEnabled;
    }

    private void applyImeInputType(EditorInfo attribute) {
        if (isPredictionDisabled()) {
            String imeName = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

            for (int i = 0; i < imeEntries.length; i++) {
                ImeEntry entry = imeEntries[i];

                // Substring match. For example, an id that matches no earlier entry but contains a
                // dot receives TYPE_TEXT_FLAG_NO_SUGGESTIONS from the last entry.
                if (imeName.indexOf(entry.imeName) != -1) {
                    // Disable prediction by setting flag
                    attribute.inputType |= entry.inputTypeFlag;

                    return;
                }
            }
        } else {
            return;
        }
    }

	/**
	 * Create input connection
	 * 
	 * @param v Target view
	 * @param attribute Editor information
	 */
	public InputConnection createInputConnection(View v, EditorInfo attribute) {
		// Configure keyboard
		switch (keyboardType) {
		case KEYBOARD_TYPE_URL:
			attribute.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case KEYBOARD_TYPE_PASSWORD:
			attribute.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case KEYBOARD_TYPE_NUMBER:
			attribute.inputType = InputType.TYPE_CLASS_NUMBER;
			break;
		default:
			// Only the normal type goes through the prediction adjustment. The other types
			// overwrite inputType outright.
			attribute.inputType = InputType.TYPE_CLASS_TEXT;
			applyImeInputType(attribute);
			break;
		}
		
		// No fullscreen extract UI and no enter action. IME_ACTION_DONE is ORed in as well.
		attribute.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;
		attribute.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		attribute.imeOptions |= EditorInfo.IME_ACTION_DONE;
		
		// Each call builds a new connection. Its commits reach onCharCommitted and onRawKey here,
		// and its composing text is mirrored into composingView.
		TextMirrorInputConnection result = new TextMirrorInputConnection(v, false);
		result.setKeyListener(this);
		result.setTextView(composingView);

		return result;
	}

	/**
	 * OnKeyListener Override
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consume = true;
		// Codes above getMaxKeyCode are neither forwarded nor passed to onRawKey, yet they are
		// still reported as consumed.
		if (keyCode <= KeyEvent.getMaxKeyCode()) {
			String str = event.getCharacters();
			// An unknown key code that carries characters is sent one character at a time, with
			// the same call sendText uses. An empty string is left unconsumed.
			if ((keyCode == KeyEvent.KEYCODE_UNKNOWN) && (str != null)) {
				if (!TextUtils.isEmpty(str)) {
					consume = true;

					for (int i = 0; i < str.length(); i++) {
						JNILib.nativeSendKeyboardEvent(64, (int) str.charAt(i), -1);
					}					
				} else {
					consume = false;
				}
			} else {
				if (!passthroughKeys.containsKey(keyCode)) {
					// Key pressed in View
					int scanCode = event.getScanCode();
					
					// The action is offset by one, so ACTION_DOWN (0) is sent as 1 and ACTION_UP
					// (1) as 2, the same mapping sendKey uses. The scan code is passed only when
					// positive, and -1 otherwise.
					JNILib.nativeSendKeyboardEvent(event.getAction() + 1, keyCode, scanCode <= 0 ? -1 : scanCode);
				} else {
					consume = false;
				}
			}
						
			// Runs for passthrough keys too, so any in-range key-up can release held modifiers.
			onRawKey(event.getKeyCode(), event.getAction());
		}

		return consume;
	}

	@Override
	public boolean onRawKey(int keyCode, int action) {
		boolean consume = false;

		// Acts only on a key-up while the panel shows and a modifier is held. The one exception is
		// a space key-up in hotkey mode while isCmdHeld is true, which keeps the modifiers held.
		if (isKeyboardActive() && (action == KeyEvent.ACTION_UP)) {
			if ((keyCode != KeyEvent.KEYCODE_SPACE) || !hotkeyMode || !hotkeyPanel.isCmdHeld()) {				
				hotkeyPanel.releaseModifierKeys();
				consume = true;
			}
		}


		return consume;
	}

	@Override
	public boolean onCharCommitted(char ch) {
		boolean consume = false;
		char lowerCh = Character.toLowerCase(ch); 
		
		// While a modifier is held, letters and space are sent as key events instead of text, with
		// the case dropped, so the remote side receives a key press.
		if (isKeyboardActive() && (('a' <= lowerCh && lowerCh <= 'z') || (lowerCh == ' '))) {
			consume = true;
			
			KeyEvent[] events = keyCharacterMap.getEvents(new char[] { lowerCh });
			if (events != null) {
				for (int i = 0; i < events.length; i++) {
					JNILib.nativeSendKeyboardEvent(events[i].getAction() + 1, events[i].getKeyCode(), -1);
					// onRawKey runs after each generated event, so the first key-up releases the
					// held modifiers.
					onRawKey(events[i].getKeyCode(), events[i].getAction());
				}
			}
		} else if (lowerCh == '\n') {
			consume = true;

			KeyEvent[] events = keyCharacterMap.getEvents(new char[] { lowerCh });
			if (events != null) {
				for (int i = 0; i < events.length; i++) {
					JNILib.nativeSendKeyboardEvent(events[i].getAction() + 1, events[i].getKeyCode(), -1);
					onRawKey(events[i].getKeyCode(), events[i].getAction());
				}
			}
		}
		
		return consume;
	}


	public boolean isKeyboardActive() {
		return hotkeyPanel.isPanelShowing() && hotkeyPanel.isModifierHeld();
	}
	
	public void updateComposingViewSize(int width, int height) {
		composingView.setViewSize(width, height);
		// The bounds are stored before refresh, so any update that refresh triggers clamps against
		// the new size.
		CaretPositionObservable.getInstance().refresh();
	};
}

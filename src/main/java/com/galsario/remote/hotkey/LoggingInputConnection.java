/*
 * Wraps another input connection and passes every call through to it, logging the arguments at
 * trace level and, where a call returns a result, the result as well. Methods that log a result
 * call super first and log afterwards. The others log before forwarding. The constructor casts the
 * target to BaseInputConnection so that setComposingRegion can log the editable content before and
 * after the change. A target of any other type therefore fails at construction.
 */
package com.galsario.remote.hotkey;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.galsario.remote.utils.InputEventHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingInputConnection extends InputConnectionWrapper {
	private static final Logger logger = LoggerFactory.getLogger("ST-View");
	/**
	 * This is the same object as the wrapped target, kept under its concrete type for access to
	 * getEditable.
	 */
	private BaseInputConnection baseConnection;
	
	public LoggingInputConnection(InputConnection target, boolean mutable) {
		super(target, mutable);
		baseConnection = (BaseInputConnection) target;
	}

	@Override
	public boolean beginBatchEdit() {
		// Forwarding comes first so the logged value is the real result.
		boolean result = super.beginBatchEdit();
		logger.trace("result:{}", result);

		return result;
	}

	@Override
	public boolean clearMetaKeyStates(int states) {
		// Only the argument is logged, because the call is forwarded directly in the return
		// statement.
		logger.trace("states:{}", states);

		return super.clearMetaKeyStates(states);
	}

	@Override
	public boolean commitCompletion(CompletionInfo text) {
		logger.trace("text:{}", text);
		
		return super.commitCompletion(text);
	}

	@Override
	public boolean commitCorrection(CorrectionInfo correctionInfo) {
		logger.trace("correctionInfo:{}", correctionInfo);

		return super.commitCorrection(correctionInfo);
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		boolean result = super.commitText(text, newCursorPosition);
		// Logged after forwarding so the text, cursor position and outcome appear in a single
		// entry.
		logger.trace("text:{}, position:{}, return:{}", text, newCursorPosition, result);

		return result;
	}

	@Override
	public boolean deleteSurroundingText(int leftLength, int rightLength) {
		logger.trace("leftLength:{}, rightLength:{}", leftLength, rightLength);

		return super.deleteSurroundingText(leftLength, rightLength);
	}

	@Override
	public boolean endBatchEdit() {
		boolean result = super.endBatchEdit();
		logger.trace("result:{}", result);

		return result;
	}

	@Override
	public boolean finishComposingText() {
		boolean result = super.finishComposingText();
		logger.trace("result:{}", result);

		return result;
	}
	
	@Override
	public int getCursorCapsMode(int reqModes) {
		// Both the requested modes and the mode returned by the target are recorded.
		int mode = super.getCursorCapsMode(reqModes);
		logger.trace("reqmodes:{}, mode:{}", reqModes, mode);

		return mode;
	}

	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		logger.trace("flags:{}", flags);		

		// The target may return null. The text and selection are logged only when a result exists.
		ExtractedText et = super.getExtractedText(request, flags);
		
		if (et != null) {
			logger.trace("text:{}, start:{}, end:{}", et.text, et.selectionStart, et.selectionEnd);
		}
		
		return et;
	}
	
	@Override
	public CharSequence getSelectedText(int flags) {
		CharSequence cs = super.getSelectedText(flags);
		logger.trace("flags:{}, cs:{}", flags, cs);

		return cs;
	}
	
	@Override
	public CharSequence getTextAfterCursor(int n, int flags) {
		CharSequence cs = super.getTextAfterCursor(n, flags);
		logger.trace("n:{}, flags:{}, cs:{}", n, flags, cs);

		return cs;
	}
	
	@Override
	public CharSequence getTextBeforeCursor(int n, int flags) {
		CharSequence cs = super.getTextBeforeCursor(n, flags);
		logger.trace("n:{}, flags:{}, cs:{}", n, flags, cs);

		return cs;
	}
	
	@Override
	public boolean performContextMenuAction(int id) {
		logger.trace("id:{}", id);

		return super.performContextMenuAction(id);
	}

	@Override
	public boolean performEditorAction(int editorAction) {
		logger.trace("editorAction:{}", editorAction);

		return super.performEditorAction(editorAction);
	}

	@Override
	public boolean performPrivateCommand(String action, Bundle data) {
		logger.trace("action:{}, data:{}", action, data);

		return super.performPrivateCommand(action, data);
	}

	@Override
	public boolean reportFullscreenMode(boolean enabled) {
		logger.trace("enabled:{}", enabled);

		return super.reportFullscreenMode(enabled);
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		// This message is built by string concatenation, not placeholders. The key code name and
		// action name are therefore looked up through InputEventHelper on every call, whatever the
		// log level.
		logger.trace("keycode:" + event.getKeyCode() + " (" + InputEventHelper.getKeyCodeName(event.getKeyCode()) + ")" +
				" action:" + event.getAction() + " (" + InputEventHelper.getKeyActionName(event) +")" +
				" unicodeChar:" + event.getUnicodeChar() +
				" characters:<" + event.getCharacters() + ">"
				);

		return super.sendKeyEvent(event);
	}

	@Override
	public boolean setComposingRegion(int start, int end) {
		logger.trace("start:{}, end:{}", start, end);
		// The editable is logged before and after the call so the log shows how the region change
		// altered the content.
		logger.trace("before content:{}", baseConnection.getEditable());
		boolean result = super.setComposingRegion(start, end);
		logger.trace("after content:{}", baseConnection.getEditable());
		
		return result;
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		logger.trace("text:{}, newCursorPosition:{}", text, newCursorPosition);
		return super.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean setSelection(int start, int end) {
		logger.trace("start:{}, end:{}", start, end);
		return super.setSelection(start, end);
	}

	@Override
	public boolean requestCursorUpdates(int cursorUpdateMode) {
		// Logs an empty message, so only the fact of the call is recorded, not the mode.
		logger.trace("");
		return super.requestCursorUpdates(cursorUpdateMode);
	}

}

/*
 * An image view that holds the key codes of an integer-array resource named in its tag. The tag
 * text after its first character is parsed as the resource id, and any failure leaves the array
 * empty.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotkeyImage extends ImageView {
	private static final Logger logger = LoggerFactory.getLogger("ST-View");
	private int[] keyCodes = {};

	public HotkeyImage(Context context, AttributeSet attrs) {
		super(context, attrs);		
		try {
			if (this.getTag() != null) {
				// keyCode resource # begin with @
				int resId = Integer.parseInt(this.getTag().toString().substring(1));
				keyCodes = context.getResources().getIntArray(resId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int[] getKeyCode() {
		return keyCodes;
	}
}

/*
 * A Handler subclass that holds shared message codes and two session enums. It adds no message
 * handling of its own, so it serves as a common place for what-codes and mode types. TouchMode
 * names the input modes, both as fixed identifiers and as localized labels read from app
 * resources.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.os.Handler;

import com.galsario.enterprise.CACHATTO.R;

import proguard.annotation.Keep;

public class SessionEventHandler extends Handler
{
	/**
	 * Codes for Message.what. Each value equals the number in its name, and numbers skipped in the
	 * sequence are not defined here.
	 */
	public static final int MSG_100 = 100;
	public static final int MSG_101 = 101;
	public static final int MSG_102 = 102;
	public static final int MSG_103 = 103;
	public static final int MSG_104 = 104;
	public static final int MSG_105 = 105;
	public static final int MSG_106 = 106;
	public static final int MSG_107 = 107;
	public static final int MSG_108 = 108;
	public static final int MSG_109 = 109;
	public static final int MSG_110 = 110;
	public static final int MSG_111 = 111;
	public static final int MSG_112 = 112;
	public static final int MSG_113 = 113;
	public static final int MSG_115 = 115;
	public static final int MSG_117 = 117;
	public static final int MSG_122 = 122;
	public static final int MSG_123 = 123;
	public static final int MSG_200 = 200;
	public static final int MSG_201 = 201;
	public static final int MSG_202 = 202;
	public static final int MSG_301 = 301;
	public static final int MSG_401 = 401;
	public static final int MSG_402 = 402;
	public static final int MSG_403 = 403;
	public static final int MSG_404 = 404;
	public static final int MSG_405 = 405;
	public static final int MSG_501 = 501;
	public static final int MSG_502 = 502;
	public static final int MSG_503 = 503;
	public static final int MSG_504 = 504;
	public static final int MSG_505 = 505;
	public static final int MSG_506 = 506;
	public static final int MSG_507 = 507;
	public static final int MSG_508 = 508;
	public static final int MSG_509 = 509;
	public static final int MSG_510 = 510;
	public static final int MSG_600 = 600;
	public static final int MSG_601 = 601;
	public static final int MSG_602 = 602;
	public static final int MSG_603 = 603;
	public static final int MSG_604 = 604;
	public static final int MSG_605 = 605;
	public static final int MSG_606 = 606;
	public static final int MSG_607 = 607;
	public static final int MSG_608 = 608;
	public static final int MSG_609 = 609;

	public static enum ScaleMode {
		SHARP_MODE,
		SMOOTH_MODE
	};
	
	@Keep
	public static enum TouchMode
	{
		UNDEFINED_MODE, GESTURE_MODE, TRACKPAD_MODE, WIN8_MODE;
		
		/**
		 * Spells out each constant's name. A constant added without a case here would return an
		 * empty string.
		 */
		@Override
		public String toString()
		{
			String ret = "";
			switch (this)
			{
				case UNDEFINED_MODE:
					ret = "UNDEFINED_MODE";
					break;
				case GESTURE_MODE:
					ret = "GESTURE_MODE";
					break;
				case TRACKPAD_MODE:
					ret = "TRACKPAD_MODE";
					break;
				case WIN8_MODE:
					ret = "WIN8_MODE";
					break;
			}
			return ret;
		}
		
		/**
		 * Returns a localized label from resources. UNDEFINED_MODE has no label and yields an
		 * empty string.
		 */
		public String toString(Context context)
		{
			String ret = "";
			switch (this)
			{
				case GESTURE_MODE:
					ret = context.getString(R.string.gesture_mode);
					break;
				case TRACKPAD_MODE:
					ret = context.getString(R.string.trackpad_mode);
					break;
				case WIN8_MODE:
					ret = context.getString(R.string.win8_mode);
					break;
				default:
					break;
			}
			return ret;
		}
	};
}

/*
 * Holds the whiteboard's numeric codes, flags, sizes and enums, plus small command classes that
 * read fields from a SessionCmdBean's byte array at fixed offsets and write them back in the same
 * order with toBytes. Each bean constructor leaves fields at their initial values when the bean
 * has no bytes. Each toBytes builds a new fixed-size array, so bytes it does not write stay zero.
 * VR_ERR_CODE_ENUM ordinals double as codes in VrStatusCmd. lparamModeName and the toString
 * methods turn values into readable names.
 */
package com.galsario.remote.whiteboard;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.utils.TypeConversion;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WBConsts {

	/**
	 * Public, static and not final, so any code can change it at run time.
	 */
	public static boolean enabled = true;

	private static final Logger logger = LoggerFactory.getLogger("ST-WB");

	/**
	 * Bit numbers count from zero: 2 is 1 << 1, 32 is 1 << 5 and 0x00200000 is 1 << 21.
	 */
	public static final int FLAG_BIT_1	= 2;
	public static final int FLAG_BIT_5	= 32;
	public static final int FLAG_BIT_21	= 0x00200000;
	/**
	 * Sets bits 25, 26 and 27 (0x0E << 24); for example (v & mask) >>> 25 yields a value from 0 to
	 * 7.
	 */
	public static final int FLAG_MASK_BITS_25_TO_27	= 0x0E000000;

	public static final int OFFSET_0	= 0;
	public static final int OFFSET_8	= 8;
	public static final int OFFSET_16	= 16;

	public static final int AV_CODE_0 = 0;
	public static final int AV_CODE_1 = 1;
	public static final int AV_CODE_2 = 2;
	public static final int AV_CODE_3 = 3;
	public static final int AV_CODE_4 = 4;
	public static final int AV_CODE_5 = 5;
	public static final int AV_CODE_6 = 6;
	public static final int AV_CODE_7 = 7;
	public static final int AV_CODE_8 = 8;
	public static final int AV_CODE_9 = 9;
	public static final int AV_CODE_10 = 10;
	/**
	 * 65535 is 0xFFFF, the largest unsigned 16-bit value, the same as the other _RESERVED
	 * constants and above every listed code.
	 */
	public static final int CMD_SUBTYPE_RESERVED = 65535;

	public static final int PLUGIN_STYLE_NULL = 0;
	public static final int PLUGIN_STYLE_SESSION_TILE = 1;
	public static final int PLUGIN_STYLE_USER_TILE = 2;
	public static final int PLUGIN_STYLE_REMOTE_SESSION_TILE = 3;
	public static final int PLUGIN_STYLE_MSG_BOX = 4;

	/**
	 * The names carry hex while the initializers are decimal: 32 is 0x20, 81 is 0x51 and 96 is
	 * 0x60, so 0x5A through 0x5F are skipped.
	 */
	public static final int CMD_TYPE_0X20 = 32;
	public static final int CMD_TYPE_0X21 = 33;
	public static final int CMD_TYPE_0X22 = 34;
	public static final int CMD_TYPE_0X51 = 81;
	public static final int CMD_TYPE_0X52 = 82;
	public static final int CMD_TYPE_0X53 = 83;
	public static final int CMD_TYPE_0X54 = 84;
	public static final int CMD_TYPE_0X55 = 85;
	public static final int CMD_TYPE_0X56 = 86;
	public static final int CMD_TYPE_0X57 = 87;
	public static final int CMD_TYPE_0X58 = 88;
	public static final int CMD_TYPE_0X59 = 89;
	public static final int CMD_TYPE_0X60 = 96;
	public static final int CMD_TYPE_0X61 = 97;
	public static final int CMD_TYPE_RESERVED = 65535;

	public static final int UINT32_CODE_0	= 0;
	public static final int UINT32_CODE_1	= 1;
	public static final int UINT32_CODE_2	= 2;
	/**
	 * Jumps from 2 to 0x10 (16); 0x10 through 0x16 are 16 through 22.
	 */
	public static final int UINT32_CODE_0X10	= 0x00000010;
	public static final int UINT32_CODE_0X11	= 0x00000011;
	public static final int UINT32_CODE_0X12	= 0x00000012;
	public static final int UINT32_CODE_0X13	= 0x00000013;
	public static final int UINT32_CODE_0X14	= 0x00000014;
	public static final int UINT32_CODE_0X15	= 0x00000015;
	public static final int UINT32_CODE_0X16	= 0x00000016;

	public static final int EVENT_ID_0XEFFB = 0xEFFB;
	public static final int EVENT_ID_0XEFFC = 0xEFFC;
	public static final int EVENT_ID_0XEFFD = 0xEFFD;
	public static final int EVENT_ID_0XEFFE = 0xEFFE;
	public static final int EVENT_ID_0XEFFF = 0xEFFF;
	public static final int EVENT_ID_RESERVED = 65535;
	/**
	 * EVENT_ID_0XEFFF equals EVENT_ID_MAX, and EVENT_ID_RESERVED (0xFFFF) lies above the range.
	 */
	public static final int EVENT_ID_MIN = 0x8000;
	public static final int EVENT_ID_MAX = 0xEFFF;

	/**
	 * These values coincide with others here: 0x8000 equals EVENT_ID_MIN and
	 * PLUGIN_ID_USER_INDEPENDENT, and 0xEFFB to 0xEFFE equal the EVENT_ID ones. Java rejects
	 * duplicate labels, so they can't share one switch.
	 */
	public static final int PLUGIN_EVENT_0X8000 = 0x8000;
	public static final int PLUGIN_EVENT_0X8001 = 0x8001;
	public static final int PLUGIN_EVENT_0X8010 = 0x8010;
	public static final int PLUGIN_EVENT_0X8011 = 0x8011;
	public static final int PLUGIN_EVENT_0X8012 = 0x8012;
	public static final int PLUGIN_EVENT_0X8013 = 0x8013;
	public static final int PLUGIN_EVENT_0X8014 = 0x8014;
	public static final int PLUGIN_EVENT_0X8015 = 0x8015;
	public static final int PLUGIN_EVENT_0XEFFB = 0xEFFB;
	public static final int PLUGIN_EVENT_0XEFFC = 0xEFFC;
	public static final int PLUGIN_EVENT_0XEFFD = 0xEFFD;
	public static final int PLUGIN_EVENT_0XEFFE = 0xEFFE;
	public static final int PLUGIN_EVENT_RESERVED = 65535;

	//==============================================
	//				LPARAM_ANN2_MODE
	//==============================================

	public static final int LPARAM_ANN2_MODE_ANNO 			= 0;
	/**
	 * Modes run 0 to 5 without gaps; lparamModeName names exactly these six.
	 */
	public static final int LPARAM_ANN2_MODE_FLIPCHART 	= 1;
	public static final int LPARAM_ANN2_MODE_GALLERY 		= 2;
	public static final int LPARAM_ANN2_MODE_SPOTLIGHT 	= 3;
	public static final int LPARAM_ANN2_MODE_COVER 		= 4;
	public static final int LPARAM_ANN2_MODE_MSGBOX 		= 5;

	public static final int SUBCODE_0 = 0;
	public static final int SUBCODE_1 = 1;
	public static final int SUBCODE_2 = 2;
	public static final int SUBCODE_3 = 3;
	public static final int SUBCODE_4 = 4;
	public static final int SUBCODE_5 = 5;
	public static final int SUBCODE_6 = 6;
	public static final int SUBCODE_7 = 7;
	public static final int SUBCODE_8 = 8;
	public static final int SUBCODE_9 = 9;
	public static final int SUBCODE_RESERVED = 65535;

	public static final int TOOLBAR_NULL = 0;
	public static final int TOOLBAR_MAIN = 1;
	public static final int TOOLBAR_GALLERY = 2;
	public static final int TOOLBAR_RO = 3;

	/**
	 * Every set reuses 0 to 2, so a value alone does not tell which set it came from, and
	 * constants from two sets can't be case labels in one switch.
	 */
	public static final int CHOICE_SET_1_0 = 0;
	public static final int CHOICE_SET_1_1 = 1;
	public static final int CHOICE_SET_1_2 = 2;
	public static final int CHOICE_SET_2_0 = 0;
	public static final int CHOICE_SET_2_1 = 1;
	public static final int CHOICE_SET_2_2 = 2;
	public static final int CHOICE_SET_3_0 = 0;
	public static final int CHOICE_SET_3_1 = 1;
	public static final int CHOICE_SET_3_2 = 2;
	public static final int CHOICE_SET_4_0 = 0;
	public static final int CHOICE_SET_4_1 = 1;
	public static final int CHOICE_SET_4_2 = 2;

	public static final int DCI_EVT_NONE = 0;

	public static final int PLUGIN_ID_USER_INDEPENDENT = 0x8000;
	public static final int PLUGIN_ID_USER_DEPENDENT = 0x8001;
	public static final int PLUGIN_ID_0X8002	= 0x00008002;
	public static final int PLUGIN_ID_0X8003	= 0x00008003;
	public static final int PLUGIN_ID_0X8004	= 0x00008004;

	public static final int PLUGIN_CMD_LIST_ITEM_0 = 0;
	public static final int PLUGIN_CMD_LIST_ITEM_1 = 1;
	public static final int PLUGIN_CMD_LIST_ITEM_2 = 2;
	public static final int PLUGIN_CMD_LIST_ITEM_3 = 3;
	public static final int PLUGIN_CMD_LIST_ITEM_4 = 4;
	/**
	 * 0xFD is 253 and 0xFF is 255.
	 */
	public final static int PLUGIN_CMD_LIST_MAX = 0xFD;
	public final static int DCI_PLUGIN_NUM_MAX = 0xFF;

	/**
	 * The TEXT_DRAW_SIZE values below equal these step for step.
	 */
	public static final double LINE_DRAW_WIDTH_1 = 0.0020;
	public static final double LINE_DRAW_WIDTH_2 = 0.0050;
	public static final double LINE_DRAW_WIDTH_3 = 0.0100;
	public static final double LINE_DRAW_WIDTH_4 = 0.0200;

	/**
	 * Each step of this set is larger than the same step above, for example 0.010 against 0.0020.
	 */
	public static final double LINE_DRAW_WIDTH_ALT_1 = 0.010;
	public static final double LINE_DRAW_WIDTH_ALT_2 = 0.015;
	public static final double LINE_DRAW_WIDTH_ALT_3 = 0.025;
	public static final double LINE_DRAW_WIDTH_ALT_4 = 0.035;

	public static final double TEXT_DRAW_SIZE_1 = 0.0020;
	public static final double TEXT_DRAW_SIZE_2 = 0.0050;
	public static final double TEXT_DRAW_SIZE_3 = 0.0100;
	public static final double TEXT_DRAW_SIZE_4 = 0.0200;

	public static final double TEXT_DRAW_MARGIN = 0.002;

	public static final double GIL_PRE_MOVE_TO_1 = 0.005;
	public static final double GIL_PRE_MOVE_TO_2 = 0.01;
	public static final double GIL_PRE_MOVE_TO_3 = 0.02;

	public static final double GIL_PRE_DOWN_TO = 0.002;

	public static final double GIL_PRE_DOWN_AT_1 = 0.005;
	public static final double GIL_PRE_DOWN_AT_2 = 0.01;
	public static final double GIL_PRE_DOWN_AT_3 = 0.02;

	public static final double GIL_PT_1 = 0.005;
	public static final double GIL_PT_2 = 0.02;
	public static final double GIL_PT_3 = 0.05;
	public static final double GIL_PT_4 = 0.1;

	public static final double GIL_P2_1 = 0.025;
	public static final double GIL_P2_2 = 0.05;
	public static final double GIL_P2_3 = 0.075;
	public static final double GIL_P2_4 = 0.1;

	public static final int COLOR_BLACK = -16777216;
	public static final int COLOR_YELLOW = -14848;
	public static final int COLOR_BLUE = -16740097;
	public static final int COLOR_GREEN = -7875328;
	public static final int COLOR_RED = -2359296;
	public static final int COLOR_WHITE = -1;
	public static final int TRANSLUCENT_COLOR_1 = -2131230469;
	public static final int TRANSLUCENT_COLOR_2 = -2131296512;
	public static final int TRANSLUCENT_COLOR_3 = -2147425025;
	public static final int TRANSLUCENT_COLOR_4 = -2141389021;
	public static final int TRANSLUCENT_COLOR_5 = -com.galsario.enterprise.CACHATTO.R.attr.keycode;

	public static final int CMD_CODE_NONE = 0;
	public static final int CMD_CODE_0X100 = 0x100;
	public static final int CMD_CODE_0X101 = 0x101;
	public static final int CMD_CODE_0X200 = 0x200;
	public static final int CMD_CODE_0X201 = 0x201;
	public static final int CMD_CODE_0X202 = 0x202;
	public static final int CMD_CODE_0X300 = 0x300;
	public static final int CMD_CODE_0X400 = 0x400;
	public static final int CMD_CODE_0X88 = 0x88;

	/**
	 * ToolbarStateCmd splits these 52 bytes into three single-byte fields and a 49-byte extra
	 * block.
	 */
	public static final int TOOLBAR_STATE_SIZE	= 52; //sizeof(LPARAM_ANN2_TOOLBAR_STATE)

	public static final int ACTION_PUSH = 0;
	public static final int ACTION_MOVE = 1;

	public static final int TOOLBAR_STATE_OFF = 0;
	public static final int TOOLBAR_STATE_ON = 1;

	public static final int OPTION_DISABLED = 0;
	public static final int OPTION_ENABLED = 1;

	public static final int SIDE_LEFT = 0;
	public static final int SIDE_TOP = 1;
	public static final int SIDE_RIGHT = 2;
	public static final int SIDE_BOTTOM = 3;

	/**
	 * Returns the constant's name for 0 to 5 and null otherwise; for example 6 gives null, which
	 * prints as "null" when concatenated.
	 */
	public static String lparamModeName(int input){
		String output = null;
		switch(input) {
		case LPARAM_ANN2_MODE_ANNO:
			output = "LPARAM_ANN2_MODE_ANNO";
			break;
		case LPARAM_ANN2_MODE_FLIPCHART:
			output = "LPARAM_ANN2_MODE_FLIPCHART";
			break;
		case LPARAM_ANN2_MODE_GALLERY:
			output = "LPARAM_ANN2_MODE_GALLERY";
			break;
		case LPARAM_ANN2_MODE_SPOTLIGHT:
			output = "LPARAM_ANN2_MODE_SPOTLIGHT";
			break;
		case LPARAM_ANN2_MODE_COVER:
			output = "LPARAM_ANN2_MODE_COVER";
			break;
		case LPARAM_ANN2_MODE_MSGBOX:
			output = "LPARAM_ANN2_MODE_MSGBOX";
			break;
		}
		return output;
	}
	
	/**
	 * STAMP_COUNT is last, so its ordinal, 7, equals the number of constants before it.
	 */
	public enum DRAW_SUBTYPE_STAMP_ENUM{
		DRAW_SUBTYPE_STAMP_NULL, 
		DRAW_SUBTYPE_STAMP_CHECK, 
		DRAW_SUBTYPE_STAMP_HEART, 
		DRAW_SUBTYPE_STAMP_POINTER, 
		DRAW_SUBTYPE_STAMP_SMILE, 
		DRAW_SUBTYPE_STAMP_STAR, 
		DRAW_SUBTYPE_STAMP_X, 
		DRAW_SUBTYPE_STAMP_COUNT;
	}

	//==============================================
	//				CMD_DESKTOP_TYPE
	//==============================================
	public enum CMD_DESKTOP_TYPE_ENUM{
		/**
		 * Ordinals follow declaration order, as the inline counts mark, so VIRTUAL_KEYBOARD_V2 is
		 * 24; adding at the end keeps earlier ordinals.
		 */
		CMD_DESKTOP_TYPE_RTT,//0
		CMD_DESKTOP_TYPE_PING,
		CMD_DESKTOP_TYPE_SET_FPS,
		CMD_DESKTOP_TYPE_CURSOR_BLENDING,
		CMD_DESKTOP_TYPE_GET_CURSOR_BLENDING_CAP,
		CMD_DESKTOP_TYPE_CUST_FORCE_CAPBLT,
		CMD_DESKTOP_TYPE_CLIENT_INFO,
		CMD_DESKTOP_TYPE_CLIENT_DISCONNECT,
		CMD_DESKTOP_TYPE_REQ_EXIT,
		CMD_DESKTOP_TYPE_CLIPBOARD,
		
		CMD_DESKTOP_TYPE_POINTER_CHANGE_CURSOR,//10
		CMD_DESKTOP_TYPE_BLANK_SCREEN,
		CMD_DESKTOP_TYPE_ABW_SEND_BANDWIDTH,
		CMD_DESKTOP_TYPE_SEND_ICON_START,
		CMD_DESKTOP_TYPE_SEND_ICON_STOP,
		CMD_DESKTOP_TYPE_GET_NUM_OF_MONITOR,
		CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD,
		CMD_DESKTOP_TYPE_STREAMER_REQUEST,
		CMD_DESKTOP_TYPE_MORE_CLIENT_CONNECT,
		CMD_DESKTOP_TYPE_VIDEO_IDRFRAME_SEND,
		
		CMD_DESKTOP_TYPE_VIDEO_IDRFRAME_SEND_ACK,//20
		CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP,
		CMD_DESKTOP_TYPE_PLUGIN_FEATURESET,
		CMD_DESKTOP_TYPE_CLIENT_REQUEST,
		CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD_V2;
	}	

	public enum STREAMER_REQUEST_ENUM{
		STREAMER_REQ_TYPE_USER_SESSION_SWITCH,//0
		STREAMER_REQ_TYPE_MULTITOUCH,
		STREAMER_REQ_TYPE_REMOTE_SESSION;
	}
	
	public enum HOTSWAP_ENUM{
		PLUGIN_HOTSWAP_CHECK_AUTH,
		PLUGIN_HOTSWAP_DO_RUN,
		PLUGIN_HOTSWAP_DO_STOP;
	}
	
	public enum PINCH_ENUM{
		PINCH_START,
		PINCH_MOVE,
		PINCH_END;
	}
	
	public enum FILE_TRANSFER_ENUM {
		FILE_TRANSFER_START,
		FILE_TRANSFER_SENDING,
		FILE_TRANSFER_FINISH,
		FILE_TRANSFER_PROCESSING,
		FILE_TRANSFER_DONE,
		FILE_TRANSFER_STOP,
		FILE_TRANSFER_CANCEL;
	}
	
	/**
	 * VrStatusCmd reads and writes these by ordinal (SUCCESS is 0, PROCESS_ERROR is 8), so
	 * reordering or inserting changes the codes.
	 */
	public enum VR_ERR_CODE_ENUM{
		ANNOTATION_VR_SUCCESS,
		ANNOTATION_VR_STOPPED,
		ANNOTATION_VR_ERR_NOT_ENOUGH_DISK_SPACE,
		ANNOTATION_VR_ERR_OVER_TIME,
		ANNOTATION_VR_ERR_START_FAILED,
		ANNOTATION_VR_ERR_IS_RECORDING,
		ANNOTATION_VR_ERR_RECORDER_NOT_FOUND,
		ANNOTATION_VR_ERR_CREATEPROCESS_FAILED,
		ANNOTATION_VR_ERR_PROCESS_ERROR;
	}
	
	/**
	 * Subclasses encode themselves as bytes; PluginFeatureCmd also has toBytes but does not extend
	 * this type.
	 */
	public abstract static class WBCommand {
		public WBCommand(){}
		public abstract byte[] toBytes();
	}

	public static class ShortPairCmd extends WBCommand {
		public short first, second;
		public byte[] extra;
		public ShortPairCmd(){
			first = 0; second = 0;
		}
		/**
		 * Reads shorts at offsets 0 and 2; a null array leaves both fields at zero.
		 */
		public ShortPairCmd(SessionCmdBean bean) {
			byte[] buf = bean.getRes();
			if(buf != null) {
				first=TypeConversion.bytesToShort(buf, 0);
				second=TypeConversion.bytesToShort(buf, 2);
			}						
		}
		@Override
		public byte[] toBytes() {
			// Only the two shorts are written; the rest of the ten bytes stays zero, and extra is
			// not included.
			byte[] data = new byte[10];
			byte[] bytes;
			int pos=0;
			
			bytes=TypeConversion.shortToBytes(first);
			for(int i=0; i<bytes.length;i++)
				data[pos+i] = bytes[i];
			pos+=bytes.length;
			
			bytes=TypeConversion.shortToBytes(second);
			for(int i=0; i<bytes.length;i++)
				data[pos+i] = bytes[i];
			pos+=bytes.length;
			
			return data;
		}
	}
	public static class VrStatusCmd extends WBCommand {
		public short pluginId;
		public VR_ERR_CODE_ENUM errorCode;
		public byte[] extra;
		public VrStatusCmd(){
			pluginId = 0;
			errorCode = VR_ERR_CODE_ENUM.ANNOTATION_VR_SUCCESS;
		}
		public VrStatusCmd(SessionCmdBean bean) {
			byte[] buf = bean.getRes();
			if(buf != null) {
				pluginId=TypeConversion.bytesToShort(buf, 0);
				short data=TypeConversion.bytesToShort(buf, 2);				
				VR_ERR_CODE_ENUM[] codes = VR_ERR_CODE_ENUM.values();
				// Codes outside the enum's ordinal range are not mapped; for example 2 gives
				// ANNOTATION_VR_ERR_NOT_ENOUGH_DISK_SPACE, while 9 or -1 sets nothing.
				if(data >= 0 && data < codes.length)
					errorCode = codes[data];
			}						
		}
		@Override
		public byte[] toBytes() {
			byte[] data = new byte[10];
			byte[] bytes;
			int pos=0;
			
			bytes=TypeConversion.shortToBytes(pluginId);
			for(int i=0; i<bytes.length;i++)
				data[pos+i] = bytes[i];
			pos+=bytes.length;
			
			// Writes back the ordinal, so a read code of 3 (ANNOTATION_VR_ERR_OVER_TIME)
			// round-trips as 3.
			bytes=TypeConversion.shortToBytes((short)errorCode.ordinal());
			for(int i=0; i<bytes.length;i++)
				data[pos+i] = bytes[i];
			pos+=bytes.length;
			
			return data;
		}
	}
	public static class ToolbarStateCmd extends WBCommand {
		public byte state, subMode, toolbar;
		/**
		 * TOOLBAR_STATE_SIZE minus the three header bytes, which is 49.
		 */
		public byte[] extra = new byte [TOOLBAR_STATE_SIZE-3];
		public ToolbarStateCmd(){
			state = 0; subMode=0; toolbar=0;
			extra = new byte [TOOLBAR_STATE_SIZE-3];
		}
		public ToolbarStateCmd(SessionCmdBean bean) {
			byte[] buf = bean.getRes();
			if(buf != null) {
				// The array needs at least three bytes; bytes from index 3 fill extra up to 49.
				// For example a 20-byte array fills extra[0..16] and leaves the rest zero, while
				// longer input is cut off.
				state=buf[0];
				subMode=buf[1];
				toolbar=buf[2];
				extra = new byte [TOOLBAR_STATE_SIZE-3];
				for(int i=3;i<buf.length && i-3<extra.length;i++) {
					extra[i-3]=buf[i];
				}
			}						
		}
		/**
		 * Returns null for values outside the four toolbar constants.
		 */
		private String toolbarName(int num) {
			String out = null;
			switch(num) {
			case TOOLBAR_NULL:
				out = "Null";
				break;
			case TOOLBAR_MAIN:
				out = "Main";
				break;
			case TOOLBAR_GALLERY:
				out = "Gallery";
				break;
			case TOOLBAR_RO:
				out = "RO";//read only
				break;
			}
			return out;
		}
		@Override
		public String toString(){
			StringBuffer ret = new StringBuffer();
			ret.append(" state:"+state);
			// Only 0 prints Off; any other value prints On.
			ret.append("("+((state==0)?"Off":"On")+")");
			ret.append(" subMode:"+subMode);
			ret.append(" toolbar:"+(toolbar)+"("+toolbarName(toolbar)+")");
			
			return ret.toString();
		}
		@Override
		public byte[] toBytes() {
			byte[] data = new byte[TOOLBAR_STATE_SIZE];
			
			data[0] = state;
			data[1] = subMode;
			data[2] = toolbar;
			// extra may be shorter than 49 bytes, leaving the tail zero, but no longer, since data
			// holds only 52 bytes.
			for(int i=0;i<extra.length;i++)
				data[i+3] = extra[i];
			
			return data;
		}
	}
	public static class TextStyleCmd extends WBCommand {
		public short subType, spacing, size;
		public byte[] color = new byte[4];
		public byte[] extra;
		public TextStyleCmd(){
			subType = 0; spacing=0; size=0;
			color[0] = 0; color[1] = 0; color[2] = 0; color[3] = 0;
		}
		public TextStyleCmd(SessionCmdBean bean) {
			byte[] buf = bean.getRes();
			// Layout: subType at 0, spacing at 2, size at 4, then four color bytes at 6 to 9, so
			// the array needs at least ten bytes.
			if(buf != null) {
				subType=TypeConversion.bytesToShort(buf, 0);
				spacing=TypeConversion.bytesToShort(buf, 2);
				size=TypeConversion.bytesToShort(buf, 4);
				color[0]=buf[6];
				color[1]=buf[7];
				color[2]=buf[8];
				color[3]=buf[9];
			}						
		}
		@Override
		public String toString(){
			StringBuffer ret = new StringBuffer();
			ret.append(" subType:"+subType);
			ret.append(" spacing:"+spacing);
			ret.append(" size:"+size);
			StringBuffer sb=new StringBuffer("0x");
			try {
				for(int i=0; i<color.length;i++)
					sb.append(String.format(Locale.US, "%02X", color[i]));
			} catch(Exception e) {
				// On any formatting error, "00" is appended after whatever digits were already
				// written.
				sb.append("00");
			}
			ret.append(" color:"+sb.toString());
			
			return ret.toString();
		}
		@Override
		public byte[] toBytes() {
			byte[] data = new byte[10];
			byte[] bytes;
			int pos=0;
			
			bytes=TypeConversion.shortToBytes(subType);
			for(int i=0; i<bytes.length;i++)
				data[pos+i] = bytes[i];
			pos+=bytes.length;
			
			bytes=TypeConversion.shortToBytes(spacing);
			for(int i=0; i<bytes.length;i++)
				data[pos+i] = bytes[i];
			pos+=bytes.length;

			bytes=TypeConversion.shortToBytes(size);
			for(int i=0; i<bytes.length;i++)
				data[pos+i] = bytes[i];
			pos+=bytes.length;

			// The color bytes are copied raw after the three shorts, in the order they were read.
			bytes=color;
			for(int i=0; i<bytes.length;i++)
				data[pos+i] = bytes[i];
			pos+=bytes.length;
			
			return data;
		}
	}
	/**
	 * Not a WBCommand, so it can't be used where a WBCommand is expected.
	 */
	public static class PluginFeatureCmd {
		public static final int PLUGIN_CMD_1 = 0x83;
		public static final int PLUGIN_CMD_2 = 0x84;
		public static final int PLUGIN_CMD_3 = 0x85;
		public short pluginId;
		public int featOptional, featMandatory;
		public PluginFeatureCmd(){
			pluginId = 0; featOptional=0; featMandatory=0;
		}
		public PluginFeatureCmd(SessionCmdBean bean) {
			byte[] buf = bean.getRes();
			if(buf != null) {
				pluginId=TypeConversion.bytesToShort(buf, 0);
				// The two int fields are read with different helpers, at offsets 2 and 6, four
				// bytes apart.
				featOptional=TypeConversion.bytesToIntValue(buf, 2);
				featMandatory=TypeConversion.bytesToInt(buf,6);
			}						
		}
		@Override
		public String toString(){
			StringBuffer ret = new StringBuffer();
			ret.append(" pluginID:"+pluginId);
			ret.append(" cli_feat_opt:"+featOptional);
			ret.append(" cli_feat_must:"+featMandatory);
			return ret.toString();
		}
		public byte[] toBytes() {
			byte[] data = new byte[10];
			byte[] bytes;
			int pos=0;
			
			bytes=TypeConversion.shortToBytes(pluginId);
			for(int i=0; i<bytes.length;i++)
				data[pos+i] = bytes[i];
			pos+=bytes.length;

			// Both ints are written with intToBytes, after the short, in read order.
			bytes=TypeConversion.intToBytes(featOptional);
			for(int i=0; i<bytes.length;i++)
				data[pos+i] = bytes[i];
			pos+=bytes.length;

			bytes=TypeConversion.intToBytes(featMandatory);
			for(int i=0; i<bytes.length;i++)
				data[pos+i] = bytes[i];
			pos+=bytes.length;
			
			return data;
		}
	}
}

/*
 * Gathers device facts for the rest of the app: a hashed per-device identifier, app version,
 * phone-or-tablet class, CPU feature flags, GPU family, SoC platform, core count, RAM, CPU name
 * and instruction-set family. initialize computes the identifier, version and device class once
 * into static fields that the no-argument getters return, so those getters yield null or
 * DEVICE_TYPE_UNDEFINED until it has run. The hardware probes read text files under /proc, /sys
 * and /system through getTextFileLines and cache some results in static fields. getBoardPlatform
 * builds on getGPUType and getCPUFeatures.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galsario.remote.codec.Digests;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfo {
    private static final Logger mLogger = LoggerFactory.getLogger("ST-Main");

    /**
     * MIN and MAX bracket the platform codes, so valid results lie strictly between them; MIN is
     * also the "not yet computed" marker for mBoardPlatform.
     */
    public static final int BOARD_PLATFORM_MIN = 0;
    public static final int BOARD_PLATFORM_UNKNOWN = BOARD_PLATFORM_MIN + 1;
    public static final int BOARD_PLATFORM_TEGRA2 = BOARD_PLATFORM_MIN + 2;
    public static final int BOARD_PLATFORM_TEGRA3 = BOARD_PLATFORM_MIN + 3;
    public static final int BOARD_PLATFORM_EXYNOS4 = BOARD_PLATFORM_MIN + 4;
    public static final int BOARD_PLATFORM_ATOM = BOARD_PLATFORM_MIN + 5;
    public static final int BOARD_PLATFORM_SNAPDRAGON_720P = BOARD_PLATFORM_MIN + 6;
    public static final int BOARD_PLATFORM_SNAPDRAGON_1080P = BOARD_PLATFORM_MIN + 7;
    public static final int BOARD_PLATFORM_SNAPDRAGON_2160P = BOARD_PLATFORM_MIN + 8;
    public static final int BOARD_PLATFORM_OMAP4 = BOARD_PLATFORM_MIN + 9;
    public static final int BOARD_PLATFORM_EXYNOS3 = BOARD_PLATFORM_MIN + 10;
    public static final int BOARD_PLATFORM_EXYNOS5 = BOARD_PLATFORM_MIN + 11;
    public static final int BOARD_PLATFORM_ATOM_CLOVERTRAIL = BOARD_PLATFORM_MIN + 12;
    public static final int BOARD_PLATFORM_MAX = BOARD_PLATFORM_MIN + 13;

    /**
     * As with the platform codes, MIN and MAX bound the GPU codes; GPU_TYPE_UNKNOWN also serves as
     * the "not yet probed" state of mGPUType.
     */
    public static final int GPU_TYPE_MIN = 0;
    public static final int GPU_TYPE_UNKNOWN = GPU_TYPE_MIN + 1;
    public static final int GPU_TYPE_TEGRA = GPU_TYPE_MIN + 2;
    public static final int GPU_TYPE_POWERVR = GPU_TYPE_MIN + 3;
    public static final int GPU_TYPE_MALI = GPU_TYPE_MIN + 4;
    public static final int GPU_TYPE_ADRENO = GPU_TYPE_MIN + 5;
    public static final int GPU_TYPE_MAX = GPU_TYPE_MIN + 6;

    public static final int DEVICE_TYPE_UNDEFINED = 0;
    public static final int DEVICE_TYPE_HANDSET   = 1;
    public static final int DEVICE_TYPE_TABLE     = 2;
    public static final int DEVICE_TYPE_DESKTOP   = 3;

    private static String mDeviceID = null;
    private static String mClientVer = null;
    private static String mUUID = null;
    private static String mPackageName = null;
    private static String mAmazonAccount = "";
    private static int mDeviceType = DEVICE_TYPE_UNDEFINED;

    private static int mCPUFeatures = 0;
    /**
     * Stays UNKNOWN when no GPU name is found, so getGPUType probes again on every call in that
     * case.
     */
    private static int mGPUType = GPU_TYPE_UNKNOWN;
    // 0 means the platform has not been detected yet
    private static int mBoardPlatform = BOARD_PLATFORM_MIN;

    /**
     * Board names matched by matchBoardInArray against the ro.board.platform property; the three
     * arrays are tried in the order 720p, 1080p, 2160p.
     */
    private static String[] SNAPDRAGON_720P_ARRAY = new String[]{
            "msm8225",
            "msm8625",
            "msm8210",
            "msm8610",
            "msm8212",
            "msm8612",
            "msm8227",
            "msm8627"
    };

    private static String[] SNAPDRAGON_1080P_ARRAY = new String[]{
            "msm8026",
            "msm8226",
            "msm8228",
            "msm8626",
            "msm8628",
            "msm8926",
            "msm8928",
            "msm8230",
            "msm8630",
            "msm8930",
            "msm8030",
            "msm8916",
            "msm8260a",
            "msm8660a",
            "msm8960",
            "apq8060a",
            "apq8064",
            "msm8936",
            "msm8939"
    };

    private static String[] SNAPDRAGON_2160P_ARRAY = new String[]{
            "msm8074",
            "msm8274",
            "msm8674",
            "msm8974",
            "apq8084",
            "msm8992",
            "msm8994"
    };

    /**
     * Substrings looked for in the lower-cased os.arch property; ARM is checked before x86, then
     * MIPS.
     */
    private static String[] ARM_PATTERN = new String[] {"arm", "aarch32", "aarch64"};
    private static String[] X86_PATTERN = new String[] {"x86", "i686"};
    private static String[] MIPS_PATTERN = new String[] {"mips"};

    /**
     * Must run before getUniqueId(), getClientVersion() or getDeviceType() without arguments are
     * used, since those only return the values stored here.
     */
    public static void initialize(final Context context) {
        mUUID = getUniqueId(context);

        mClientVer = getClientVersion(context);
        mDeviceType = getDeviceType(context);
    }

    public static void setAmazonAccount(final String account) {
    	mAmazonAccount = account;
    }

    public static String getUniqueId() {
        return mUUID;
    }

    /**
     * Returns null if any step throws, for example when both ANDROID_ID and the telephony device
     * id are null, which makes deviceId.getBytes() fail.
     */
    public static String getUniqueId(Context context) {
        String uuidString = null;

        try {

            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // ANDROID_ID is preferred; the TelephonyManager device id is used only when ANDROID_ID
            // is null.
            String deviceId =
                    (androidId != null? androidId:((TelephonyManager) context.getSystemService(
                            Context.TELEPHONY_SERVICE)).getDeviceId());

            byte[] macBytes = NetworkHelper.getMacAddressBytes(context);
            // getBytes uses the platform default charset, so the hashed bytes depend on it.
            byte[] idBytes = deviceId.getBytes();
            int macLength = (macBytes != null? macBytes.length:0);
            int deviceIdLen = idBytes.length;
            // Digest input is the MAC bytes followed by the id bytes; with no MAC it is just the
            // id bytes.
            byte[] input = new byte[macLength + deviceIdLen];

            if(macLength > 0)
                System.arraycopy(macBytes, 0, input, 0, macLength);
            if(deviceIdLen > 0)
                System.arraycopy(idBytes, 0, input, macLength, deviceIdLen);

            byte[] md5Bytes = Digests.md5Digest(input);
            StringBuffer strBuf = new StringBuffer();

            for (int i = 0; i < md5Bytes.length; i++)
            {
                // A byte argument to %02x prints as its unsigned value, so -1 becomes "ff" and 10
                // becomes "0a"; each digest byte yields exactly two lowercase hex digits.
                strBuf.append(String.format(Locale.US, "%02x", md5Bytes[i]));
            }
            uuidString = strBuf.toString();

        } catch (Exception e) {
            mLogger.error(e.toString());
        }

        return uuidString;
    }

    public static String getClientVersion() {
        return mClientVer;
    }

    /**
     * Returns the versionName of this app's own package, or null if the package manager cannot
     * find it.
     */
    public static String getClientVersion(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getDeviceName() {
        return "Android-"+Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads the whole file into memory, one list entry per line with line terminators stripped; an
     * open or read failure is thrown to the caller.
     */
    private static ArrayList<String> getTextFileLines(String filePath) throws IOException {
        ArrayList<String> lineArray = new ArrayList<String>();
        FileInputStream fis = new FileInputStream(filePath);
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader br = new BufferedReader(isr);
        String line;
        while ((line = br.readLine())!=null) {
            lineArray.add(line);
        }
        br.close();
        return lineArray;
    }

    /**
     * Bit flags OR-ed into the mask returned by getCPUFeatures; test one with (mask & flag) > 0.
     */
    public static class CPUFeature {
        public static int vfpv3 = 1;
        public static int neon = 2;
    }

    /**
     * The result is cached only when non-zero, so a device reporting neither flag (or a failed
     * read) rereads /proc/cpuinfo on every call.
     */
    public static int getCPUFeatures() {
        if (mCPUFeatures > 0) {
            return mCPUFeatures;
        }
    	
        int features = 0;
        try {
            Iterator<String> it=getTextFileLines("/proc/cpuinfo").iterator();
            while (it.hasNext()) {
                String line=it.next();
                // Only the first line starting with "Features" is used; the loop breaks after it.
                if (line.startsWith("Features")) {
					mLogger.info("Board CPU Info:" + line);
                    // Splitting on whitespace gives tokens such as "vfp", "neon", "vfpv3"; that
                    // example line gives 2 | 1 = 3, while "vfp" alone adds nothing.
                    String values[] = line.split("\\s+");
                    for (String value:values) {
                        if (value.equals("neon")) {
                            features |= CPUFeature.neon;
                        } else if(value.equals("vfpv3")) {
                            features |= CPUFeature.vfpv3;
                        }
                    }
					break;
                }
            }
        } catch(Exception e) {
			mLogger.error(e.toString());
        }
        mCPUFeatures = features;
        return features;
    }

    private static int getDeviceType(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // getPhoneType values are listed below; only zero means no telephony radio.
        int type = telMgr.getPhoneType();
        // PHONE_TYPE_NONE   : 0
        // PHONE_TYPE_GSM    : 1
        // PHONE_TYPE_CDMA   : 2
        // PHONE_TYPE_SIP    : 3
        int deviceType = DEVICE_TYPE_UNDEFINED;
        if (type != 0) {
            // device is a phone!
            deviceType = DEVICE_TYPE_HANDSET;
        } else {
            // device is a table, pod, or whatever
            deviceType = DEVICE_TYPE_TABLE;
        }

        return deviceType;
    }

    public static int getDeviceType() {
        return mDeviceType;
    }

    /**
     * Once a GPU family has been found it is returned without reading egl.cfg again.
     */
    public static int getGPUType() {
        if (mGPUType != GPU_TYPE_UNKNOWN) {
            return mGPUType;
        }

        try {
            Iterator<String> it=getTextFileLines("/system/lib/egl/egl.cfg").iterator();
            while (it.hasNext()) {
                String line = it.next();
                // Only non-comment lines are logged, but the name matching below runs on every
                // line, including those beginning with '#'.
                if (!line.trim().startsWith("#")) {
					mLogger.info("Board GPU Info:" + line);

                }
                // Matching is case-insensitive and the first line mentioning one of the four names
                // decides the result; the checks within a line run in the order tegra, powervr,
                // mali, adreno.
                line = line.toLowerCase();
                if(line.contains("tegra")) {
                    mGPUType = GPU_TYPE_TEGRA;
                    break;
                } else if(line.contains("powervr")) {
                    mGPUType = GPU_TYPE_POWERVR;
                    break;
                } else if(line.contains("mali")) {
                    mGPUType = GPU_TYPE_MALI;
                    break;
                } else if(line.contains("adreno")) {
                    mGPUType = GPU_TYPE_ADRENO;
                    break;
                }
            }
        } catch (IOException e) {
			mLogger.warn(e.toString());
        }
        return mGPUType;
    }

    /**
     * Not cached; every call rereads the file.
     */
    public static int getProcessorNum() {
        int coreNum = 0;
        try {
            Iterator<String> it=getTextFileLines("/sys/devices/system/cpu/possible").iterator();
            if (it.hasNext()) {
                String line = it.next();
                // The file holds a CPU index range: "0" gives 1 core, "0-3" gives 3 + 1 = 4 cores;
                // any other form gives 0, and a non-numeric upper bound throws and also leaves 0.
                if (line.equals("0")) {
                    coreNum = 1;
                } else if(line.startsWith("0-")) {
                    coreNum = Integer.parseInt(line.substring(2)) + 1;
                } else {
					mLogger.error("format error");
                    coreNum = 0;
                }
            }
			mLogger.info("Board CPU Core:" + coreNum);
        } catch(Exception e) {
			mLogger.error("getProcessorNum: " + e.toString());
        }

        return coreNum;
    }

    /**
     * Tests whether an array entry contains board as a substring, not the reverse: board "msm8226"
     * matches entry "msm8226", and board "msm8260" also matches "msm8260a". A null or empty array
     * or a null board gives false.
     */
    private static boolean matchBoardInArray(String[] boardArray, String board) {
    	boolean isMatch = false;

    	if (boardArray == null || boardArray.length < 1 || board == null)
    		return isMatch;

    	for (int i = 0; i < boardArray.length; i++) {
    		if (boardArray[i].contains(board)) {
    			isMatch = true;
    			break;
    		}
    	}

    	return isMatch;
    }

    /**
     * Every branch below stores a non-zero code, so after the first call the cached value is
     * returned directly.
     */
    public static int getBoardPlatform() {
        if (mBoardPlatform != 0) {
            return mBoardPlatform;
        }

        String board = getProperty("ro.board.platform");

        mLogger.info("Board Platform:" + board);
        mLogger.info("OS Version:" + Build.VERSION.RELEASE + " SDK:" + Build.VERSION.SDK_INT);

        // A Tegra GPU decides the platform before the board name is examined: NEON support gives
        // TEGRA3, otherwise TEGRA2.
        if (getGPUType() == SystemInfo.GPU_TYPE_TEGRA) {
            if ((getCPUFeatures() & SystemInfo.CPUFeature.neon) > 0) {
                mBoardPlatform = BOARD_PLATFORM_TEGRA3;
            } else {
                mBoardPlatform = BOARD_PLATFORM_TEGRA2;
            }
        } else if (matchBoardInArray(SNAPDRAGON_720P_ARRAY, board)) {
			mBoardPlatform =  BOARD_PLATFORM_SNAPDRAGON_720P;
        } else if (matchBoardInArray(SNAPDRAGON_1080P_ARRAY, board)) {
			mBoardPlatform =  BOARD_PLATFORM_SNAPDRAGON_1080P;
        } else if (matchBoardInArray(SNAPDRAGON_2160P_ARRAY, board)) {
			mBoardPlatform =  BOARD_PLATFORM_SNAPDRAGON_2160P;
        } else if ("omap4".equals(board)) {
            mBoardPlatform = BOARD_PLATFORM_OMAP4;
        } else if ("exynos4".equals(board)) {
            mBoardPlatform = BOARD_PLATFORM_EXYNOS4;
        } else if ("exynos5".equals(board)) {
            mBoardPlatform = BOARD_PLATFORM_EXYNOS5;
        } else if ("mrst".equals(board)) {
            mBoardPlatform = BOARD_PLATFORM_ATOM;
        } else if ("s5pc110".equals(board)) {
            mBoardPlatform = BOARD_PLATFORM_EXYNOS3;
        } else {
            mBoardPlatform =  BOARD_PLATFORM_UNKNOWN;
        }

        return mBoardPlatform;
    }

    /**
     * Returns MemTotal converted to whole megabytes, or an empty string if the file has no
     * MemTotal line or any parsing step throws.
     */
    public static String getRAMInfo() {
        String ram = "";
        try {
            Iterator<String> it=getTextFileLines("/proc/meminfo").iterator();
            while (it.hasNext()) {
                String line=it.next();
                if (line.contains("MemTotal")) {
                    ram = line;
                    // For "MemTotal:  2048000 kB" this takes the text between "MemTotal:" and "
                    // kB", strips the leading blanks to "2048000", and 2048000 / 1024 gives "2000
                    // MB".
                    int sub = ram.indexOf("MemTotal") + "MemTotal:".length();
                    int end = ram.indexOf(" kB");
                    ram = ram.substring(sub, end);
                    while (ram.charAt(0) == ' ' || ram.charAt(0) == '\t') {
                        ram = ram.substring(1);
                    }

                    // Integer.valueOf throws for values beyond the int range; that exception is
                    // caught below and yields "".
                    ram = Long.toString(Integer.valueOf(ram)/1024) + " MB";
                    break;
                }
            }
        } catch(Exception e) {
			mLogger.error(e.toString());
            ram = "";
        }
        return ram;
    }

    /**
     * Reads only the first line of /proc/cpuinfo and returns the text after its first ": ", e.g.
     * "Processor\t: ARMv7 rev 10" gives "ARMv7 rev 10"; if the line lacks ": " the result is "".
     */
    public static String getCPUInfo() {
        String cpuinfo = "";
        try {
            Iterator<String> it=getTextFileLines("/proc/cpuinfo").iterator();
            if (it.hasNext()) {
                String line=it.next();
                String lines[] = line.split(": ");
                if (lines.length > 1)
                    cpuinfo = lines[1];
            }
        } catch(Exception e) {
			mLogger.error(e.toString());
        }
        return cpuinfo;
    }

    /**
     * Implemented in native code; getBoardPlatform passes it "ro.board.platform".
     */
    public static native String getProperty(String propName);

    public enum Arch {
        UNKNOWN, ARM, X86, MIPS
    }

    /**
     * For example "aarch64" gives ARM, "i686" gives X86 and "x86_64" also gives X86 through its
     * "x86" prefix; a null or empty os.arch, or no pattern match, gives UNKNOWN.
     */
    public static Arch getSystemArch() {
        Arch arch = Arch.UNKNOWN;
        String osArch = System.getProperty("os.arch");
        if (TextUtils.isEmpty(osArch)) {
            return arch;
        }

        osArch = osArch.toLowerCase(Locale.US);

        for (String a : ARM_PATTERN) {
            if (osArch.contains(a)) {
                return Arch.ARM;
            }
        }
        for (String a : X86_PATTERN) {
            if (osArch.contains(a)) {
                return Arch.X86;
            }
        }
        for (String a : MIPS_PATTERN) {
            if (osArch.contains(a)) {
                return Arch.MIPS;
            }
        }

        return arch;
    }
}

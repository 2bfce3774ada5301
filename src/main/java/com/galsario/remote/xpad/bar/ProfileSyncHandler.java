package com.galsario.remote.xpad.bar;

import android.content.Context;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.session.receiver.DataMessageReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the user profiles of the account in step with the remote side. Requests go out through
 * the engine's profile-data call, as a command string plus data:
 * "list" asks for the remote list (answered with command 0 on the data channel),
 * "put NAME" sends a file (a profile NAME.xml or its thumbnail NAME.png),
 * "get NAME" asks for one (answered with command 1), "delete NAME" removes one.
 * The answers arrive through the ProfileSyncReceiver registered with the session's data
 * receiver under HEADER.
 */
public class ProfileSyncHandler {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");
    /** The data-channel header of profile-sync answers (plug-in 0x11, message 1). */
    public static final String HEADER = SessionDataBean.getHeaderString(0x0011, 0x0001);

    private static File profilesDir;
    private static File thumbsDir;
    private static volatile boolean syncing;
    private static ProfileSyncReceiver receiver;

    private ProfileSyncHandler() {
    }

    /** Points the handler at the account's profile folders. */
    public static void init(Context context) {
        File root = ProfileManager.getRootDir(context);
        profilesDir = new File(root, "profiles");
        thumbsDir = new File(root, "thumbs");
    }

    /** Registers the receiver of sync answers with the session's data receiver. */
    public static void register(DataMessageReceiver dataReceiver) {
        receiver = new ProfileSyncReceiver();
        dataReceiver.registerHandler(HEADER, receiver);
    }

    public static void unregister(DataMessageReceiver dataReceiver) {
        dataReceiver.unregisterHandler(HEADER);
        receiver = null;
    }

    /** A profile was saved: it is sent at once, with its thumbnail. */
    public static void markChanged(String file) {
        ArrayList<String> names = new ArrayList<String>();
        names.add(file);
        names.add(file.replace(".xml", ".png"));
        uploadProfiles(names);
    }

    /** Starts a sync: asks the remote side for its list. Nothing happens while one is running unless forced. */
    public static void sync(boolean force) {
        if (syncing && !force) return;
        syncing = true;
        JNILib.nativeSendProfileData("list", 0, null);
    }

    public static void removeProfile(String file) {
        JNILib.nativeSendProfileData("delete " + file, 0, null);
        JNILib.nativeSendProfileData("delete " + file.replace(".xml", ".png"), 0, null);
    }

    public static void uploadProfiles(ArrayList<String> names) {
        if (names == null) return;
        for (String name : names) {
            File f = fileOf(name);
            if (f == null || !f.isFile()) continue;
            try {
                JNILib.nativeSendProfileData("put " + name, 0, read(f));
            } catch (IOException e) {
                LOG.warn("cannot send " + name, e);
            }
        }
    }

    /** The profile files (x.xml) of the account. */
    public static ArrayList<String> getLocalProfileNames() {
        ArrayList<String> names = new ArrayList<String>();
        String[] files = profilesDir == null ? null : profilesDir.list();
        if (files != null) {
            for (String f : files) {
                if (f.endsWith(".xml")) names.add(f);
            }
        }
        return names;
    }

    /** Stores a file received from the remote side: x.xml among the profiles, x.png among the thumbnails. */
    public static void saveProfile(String name, byte[] data) {
        File f = fileOf(name);
        if (f == null) return;
        f.getParentFile().mkdirs();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(f);
            os.write(data);
        } catch (IOException e) {
            LOG.warn("cannot save " + name, e);
        } finally {
            if (os != null) try { os.close(); } catch (IOException e) { }
        }
    }

    public static void requestProfile(String name) {
        JNILib.nativeSendProfileData("get " + name, 0, null);
    }

    public static void finishSync() {
        syncing = false;
    }

    private static File fileOf(String name) {
        if (profilesDir == null) return null;
        if (name.endsWith(".xml")) return new File(profilesDir, name);
        if (name.endsWith(".png")) return new File(thumbsDir, name);
        return null;
    }

    private static byte[] read(File f) throws IOException {
        InputStream is = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            is.close();
        }
    }
}

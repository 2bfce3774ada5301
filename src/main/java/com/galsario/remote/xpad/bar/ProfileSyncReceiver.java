/*
 * Drives profile sync over the data channel. onDataReceived reads the full packet from the native
 * channel and hands it to dispatchProfileSync. Command 0 carries the server's names, so local
 * profiles the server lacks are uploaded and missing server profiles are queued in profileNames.
 * Commands 1 and 2 carry one profile, which is saved and dequeued. After each packet the next
 * queued name is requested, or the sync finishes when the queue is empty or null.
 */
package com.galsario.remote.xpad.bar;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.utils.TypeConversion;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;

class ProfileSyncReceiver implements DataMessageReceiver.DataHandler {
    public ArrayList<String> profileNames;

    @Override
    public void onDataReceived(SessionDataBean bean) {
        try {
            int len_total = bean.getDataSize();
            byte[] data = bean.getData();

            String fingerprint = new String(data, "UTF-8");

            byte[] pkt = new byte[len_total];
            int bytesRead = JNILib.nativeGetDataChannel(pkt, len_total);

            // A short read returns without requesting another profile or finishing the sync.
            if (bytesRead != len_total) {
                return;
            }

            dispatchProfileSync(pkt, len_total, fingerprint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchProfileSync(byte[] pkt, int len, String fingerprint) {
        // header: command id at offset 76, payload length at 80, payload starts at 84
        int cmdId = TypeConversion.bytesToInt(pkt, 76);
        int len_payload = TypeConversion.bytesToInt(pkt, 80);
        // Needs the packet to hold at least 84 plus len_payload bytes; otherwise the copy throws
        // and the catch in onDataReceived logs it.
        byte[] payload = new byte[len_payload];
        for (int i = 0; i < len_payload; i++) {
            payload[i] = pkt[i + 84];
        }
        switch (cmdId) {
            case 0: {
                // payload is a list of zero-terminated profile names
                ArrayList<String> serverProfileNames = parseStrings(payload, len_payload);
                // Local names missing on the server are uploaded, each with the .png companion
                // that excludeExisting adds.
                ProfileSyncHandler.uploadProfiles(excludeExisting(ProfileSyncHandler.getLocalProfileNames(), serverProfileNames));
                profileNames = excludeExisting(serverProfileNames, ProfileSyncHandler.getLocalProfileNames());
                break;
            }
            case 1:
            case 2: {
                // payload is the content of the profile named by fingerprint
                if (isPlainFileName(fingerprint)) {
                    ProfileSyncHandler.saveProfile(fingerprint, payload);
                }
                // Removes the first queued entry equal to the received name so it is not requested
                // again.
                for (Iterator profName = profileNames.iterator(); profName.hasNext(); ) {
                    String name = (String) profName.next();
                    if (name.equals(fingerprint)) {
                        profName.remove();
                        break;
                    }
                }
                break;
            }
        }
        // Requests the head of the queue; e.g. with [a.xml, a.png], receiving a.xml requests
        // a.png, then receiving a.png finishes.
        if (profileNames != null) {
            Iterator<String> iter = profileNames.iterator();
            if (iter.hasNext()) {
                ProfileSyncHandler.requestProfile(iter.next());
            } else {
                ProfileSyncHandler.finishSync();
            }
        } else {
            ProfileSyncHandler.finishSync();
        }
    }

    /**
     * Accepts only a single non-empty path component, so a saved name cannot be a dot entry or
     * contain a separator.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() != 0
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Splits the buffer at zero bytes into UTF-8 strings, skipping empty runs and dropping bytes
     * after the last zero; e.g. bytes a 0 0 b c 0 d give [a, bc].
     */
    private ArrayList<String> parseStrings(byte[] buf, int numBytes) {
        ArrayList<String> names = new ArrayList<String>();
        int begin = 0;
        int byteCount = 0;
        byte[] ba = new byte[numBytes];
        for (int i = 0; i < numBytes; i++) {
            if (buf[i] == 0x0) {
                if (byteCount != 0) {
                    String s = EncodingUtils.getString(ba, begin, byteCount, "UTF-8");
                    names.add(s);
                    byteCount = 0;
                }
            } else {
                ba[begin + byteCount] = buf[i];
                byteCount++;
            }
        }
        return names;
    }

    /**
     * Returns the names in all that are absent from existing, or null when all is null or empty;
     * each kept name is followed by a copy with .xml replaced by .png, e.g. race.xml adds race.xml
     * and race.png.
     */
    private ArrayList<String> excludeExisting(ArrayList<String> all, ArrayList<String> existing) {
        ArrayList<String> requested = new ArrayList<String>();
        if ((all == null) || (all.size() == 0)) {
            return null;
        }
        Iterator<String> i = all.iterator();
        while (i.hasNext()) {
            String name = i.next();
            boolean found = false;
            if ((existing != null) && (existing.size() != 0)) {
                Iterator<String> e = existing.iterator();
                while (e.hasNext()) {
                    String existingName = e.next();
                    if (name.equals(existingName)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                requested.add(name);
                requested.add(name.replace(".xml", ".png"));
            }
        }
        return requested;
    }
}

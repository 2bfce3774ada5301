package com.galsario.remote.xpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.bar.ProfileSyncHandler;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import stubs.engine.ProfileStore;

/**
 * Profile sync: back on the overlay starts it; the remote side (the stand-in plug-in) gets the
 * profiles it lacks and sends those the tablet lacks, over the session's data channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ProfileSyncTest {

    @Test
    public void exchangesMissingProfilesBothWays() throws Exception {
        final String[] local = new String[1];
        XPadHarness h = new XPadHarness(5, activity -> {
            ProfileInfo mine = new ProfileInfo(1280, 800);
            mine.setTitle("Local");
            local[0] = new ProfileManager(activity).createProfile(mine).mFileName;
        });
        File root = ProfileManager.getRootDir(h.activity);
        Files.write(new File(root, "thumbs/" + local[0].replace(".xml", ".png")).toPath(), new byte[] {1, 2});
        byte[] remoteXml = "<profile version=\"3\" title=\"Remote\" width=\"1280\" height=\"800\"/>".getBytes("UTF-8");
        ProfileStore.files.put("1400000000000.xml", remoteXml);
        ProfileStore.files.put("1400000000000.png", new byte[] {3});

        DataMessageReceiver data = new DataMessageReceiver();
        ProfileSyncHandler.register(data);
        h.shown();
        assertFalse(h.overlay.onBackPressed());
        data.start();
        h.waitFor(() -> new File(root, "thumbs/1400000000000.png").isFile()
                && ProfileStore.files.containsKey(local[0].replace(".xml", ".png")));

        assertArrayEquals(remoteXml, Files.readAllBytes(new File(root, "profiles/1400000000000.xml").toPath()));
        assertTrue(new File(root, "thumbs/1400000000000.png").isFile());
        assertTrue(ProfileStore.files.containsKey(local[0]));
        assertArrayEquals(new byte[] {1, 2}, ProfileStore.files.get(local[0].replace(".xml", ".png")));
        ProfileSyncHandler.unregister(data);
    }
}

package com.galsario.remote.serverlist;

import android.app.Application;

import com.galsario.remote.bean.GroupBean;
import com.galsario.remote.bean.ServerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the server list rests on: which answer of a server a row shows, and the filters. */
@RunWith(RobolectricTestRunner.class)
public class ServerListRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static ServerBean bean(String uid, String ip, int port, boolean online, int workType) {
        ServerBean b = new ServerBean();
        b.setMacUid(uid);
        b.setMacName(uid);
        b.setMacIP(ip);
        b.setMacPort(port);
        b.setMacOnline(online);
        b.setMacWorkType(workType);
        return b;
    }

    @Test
    public void aRowShowsTheOnlineDirectAnswerBeforeRelayAndOffline() {
        ServerListItem item = new ServerListItem(app, bean("U", "10.0.0.2", 6783, false, 1));
        assertFalse(item.getServer().getMacOnline());

        item.updateServer(bean("U", "198.51.100.1", 443, true, 2), app);
        assertEquals("online through the relay beats offline", 2, item.getServer().getMacWorkType());

        item.updateServer(bean("U", "10.0.0.2", 6783, true, 1), app);
        assertEquals("online direct beats the relay", 1, item.getServer().getMacWorkType());

        item.updateServer(bean("U", "198.51.100.1", 443, true, 2), app);
        assertEquals("and is not replaced by it", 1, item.getServer().getMacWorkType());
        assertTrue(item.getServer().getMacOnline());
    }

    @Test
    public void filtersHideOfflineRowsAndChooseTypes() {
        ServerListItem online = new ServerListItem(app, bean("A", "10.0.0.2", 6783, true, 1));
        ServerListItem offline = new ServerListItem(app, bean("B", "10.0.0.3", 6783, false, 1));
        GroupBean g = new GroupBean();
        g.setMacUid("G");
        g.setIsGroup(true);
        g.setMacOnline(true);
        ServerListItem group = new ServerListItem(app, g);

        ServerListItem.OfflineFilter offlineFilter = new ServerListItem.OfflineFilter();
        assertFalse("disabled: everything shows", offlineFilter.isExcluded(offline));
        offlineFilter.setEnabled(true);
        assertTrue(offlineFilter.isExcluded(offline));
        assertFalse(offlineFilter.isExcluded(online));

        ServerListItem.TypeFilter computers = new ServerListItem.TypeFilter(offlineFilter);
        computers.setEnabled(true);
        computers.setFilterType(1);
        assertTrue("type 1 hides groups", computers.isExcluded(group));
        assertFalse(computers.isExcluded(online));
        assertTrue("the chained offline filter still applies", computers.isExcluded(offline));
        computers.setFilterType(2);
        assertFalse(computers.isExcluded(group));
        assertTrue(computers.isExcluded(online));
    }
}

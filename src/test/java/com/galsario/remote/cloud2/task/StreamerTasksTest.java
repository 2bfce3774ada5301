package com.galsario.remote.cloud2.task;


import com.galsario.remote.bean.GroupBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud.xml.FulongRelay;
import com.galsario.remote.cloud.xml.FulongRelays;
import com.galsario.remote.cloud2.CloudTestSupport;
import com.galsario.remote.cloud2.task.fulong.GetRelaysTask;
import com.galsario.remote.utils.Common;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 4: the account's streamers and groups, a relay, waking through the cloud, deleting a streamer. */
@RunWith(RobolectricTestRunner.class)
public class StreamerTasksTest {
    private CloudTestSupport cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        cloud.signAs("ann@mail.example", "ann-secret");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @SuppressWarnings("unchecked")
    private List<ServerBean> servers(CloudAccessTask.TaskResult result, String key) {
        return (List<ServerBean>) result.bundle.getSerializable(key);
    }

    @Test
    public void streamersAndGroupsOfTheAccount() throws Exception {
        CloudAccessTask.TaskResult list = cloud.runLast(cloud.fulong.newTask(3));
        assertEquals(1, list.status);
        List<ServerBean> servers = servers(list, "BUNDLE_KEY_SEVERS");
        // One entry per contact: Office on the LAN and through the relay, Home on the LAN.
        assertEquals(3, servers.size());
        ServerBean relay = servers.get(1);
        assertEquals("UID-1", relay.getMacUid());
        assertEquals(2, relay.getMacWorkType());
        assertEquals("127.0.0.1", relay.getMacAddr());   // useapiaddr: the API's own host and port
        assertEquals(cloud.fulong.getApiPort(), relay.getMacPort());
        assertTrue(servers.get(0).getMacOnline());
        assertEquals(30, cloud.fulong.getOptions().getFps());
        List<ServerBean> groups = servers(list, "BUNDLE_KEY_GROUPS");
        assertEquals("G1", ((GroupBean) groups.get(0)).getGid());

        // The group connect step: task 100 through a TaskWaiter, as SessionConnContext runs it.
        CloudAccessTask.TaskResult group = new TaskWaiter(cloud.fulong.newTask(100, "G1")).await();
        assertEquals(100, group.taskId);
        assertEquals(1, group.status);
        List<ServerBean> members = servers(group, "BUNDLE_KEY_SEVERS");
        assertEquals(2, members.size());   // the member the service picks: Office on the LAN and relayed
        assertTrue(members.get(1).isGroup());
        assertEquals("UID-1", members.get(1).getMacUid());
    }

    @Test
    public void relayOfAStreamer() throws Exception {
        final AtomicReference<FulongRelays> relays = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        CloudAccessTask task = cloud.fulong.newTask(4, "UID-1");
        // Read inside onResult, where SessionConnContext's relay step reads them.
        task.addStatusListener(new CloudAccessTask.CaTaskStatusListener() {
            @Override
            public void onResult(CloudAccessTask t, CloudAccessTask.TaskResult result) {
                if (result.status == 1) {
                    relays.set(((GetRelaysTask) t).getRelays());
                }
                done.countDown();
            }
        });
        task.start();
        assertTrue(done.await(60, TimeUnit.SECONDS));
        FulongRelay relay = relays.get().getRelayList().get(0);
        assertEquals("relay-key-1", relay.getSrcKey());
        assertTrue(relay.useAPIAddr());
        assertEquals("cpw-1", relays.get().getConnectPWD());

        assertEquals(2, cloud.runLast(cloud.fulong.newTask(4, "UID-2")).status);   // Home has no relay: 404
    }

    @Test
    public void wakeAStreamerThroughTheCloud() throws Exception {
        assertFalse(cloud.service.state.find("ann@mail.example").streamers.get("UID-2").awake);
        assertEquals(1, cloud.runLast(cloud.fulong.newTask(104, "UID-2")).status);
        assertTrue(cloud.service.state.find("ann@mail.example").streamers.get("UID-2").awake);
        assertEquals(1, cloud.runLast(cloud.fulong.newTask(13, "UID-1")).status);
        assertEquals(2, cloud.runLast(cloud.fulong.newTask(104, "UID-9")).status);
    }

    @Test
    public void deleteAStreamer() throws Exception {
        assertEquals(1, cloud.runLast(cloud.fulong.newTask(9, "UID-2")).status);
        assertNull(cloud.service.state.find("ann@mail.example").streamers.get("UID-2"));
        assertEquals(2, servers(cloud.runLast(cloud.fulong.newTask(3)), "BUNDLE_KEY_SEVERS").size());
        assertEquals(2, cloud.runLast(cloud.fulong.newTask(9, "UID-2")).status);
    }
}

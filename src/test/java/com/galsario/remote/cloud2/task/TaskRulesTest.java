package com.galsario.remote.cloud2.task;


import com.galsario.remote.cloud2.CloudTestSupport;
import com.galsario.remote.cloud2.api.ApiRequest;
import com.galsario.remote.cloud2.api.device.GetPolicyRequest;
import com.galsario.remote.cloud2.api.fulong.FeaturesApi;
import com.galsario.remote.policy.PolicyResolver;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StXMLParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the cloud jobs rest on: status mapping, retries, error parsing, cancelling a wait. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {
    private CloudTestSupport cloud;

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop();
    }

    private static int[] map(ApiTask task, int apiCode, int... states) {
        int[] out = new int[states.length];
        for (int i = 0; i < states.length; i++) {
            out[i] = task.mapStatus(apiCode, states[i]);
        }
        return out;
    }

    @Test
    public void httpStatusMapsToTaskState() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        ApiTask servers = (ApiTask) cloud.fulong.newTask(3);
        assertArrayEquals(new int[]{1, 2, 2, 2, 3, 4, 5, 6, 8, 7, 12, 11, 10, 7, 7},
                map(servers, 7, 200, 401, 403, 404, 402, 406, 407, 408, 500, 423, -98, -99, -100, 503, 202));
        PolicyResolver.setProductType(Common.ProductType.STE);
        assertEquals(9, servers.mapStatus(7, 423));

        // The login chain: its own codes for 401, 403 and 406, and for the activation it sends.
        ApiTask login = (ApiTask) cloud.fulong.newTask(2);
        assertArrayEquals(new int[]{14, 15, 19, 2, 1}, map(login, 2, 401, 403, 406, 404, 200));
        assertArrayEquals(new int[]{16, 17, 18}, map(login, 51, 202, 200, 422));
    }

    private static InputStream empty() {
        return new ByteArrayInputStream(new byte[0]);
    }

    @Test
    public void retriesOnlyWhereTheRequestAllowsThem() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        ApiRequest features = new FeaturesApi(cloud.fulong);
        features.resetRetries();
        // Three retries for a server or network failure, then the failure is reported.
        assertTrue(features.parseResponse(empty(), 503));
        assertTrue(features.handleStatus(408));
        assertTrue(features.parseResponse(empty(), 503));
        assertFalse(features.parseResponse(empty(), 503));
        assertEquals(503, features.getResponse().apiState);
        features.resetRetries();
        assertFalse(features.parseResponse(empty(), 401));

        ApiRequest policy = new GetPolicyRequest(cloud.fulong);
        policy.resetRetries();
        assertTrue(policy.handleStatus(0));
        assertTrue(policy.handleStatus(0));
        assertFalse(policy.handleStatus(0));
        assertEquals(0, policy.getResponse().apiState);
    }

    private static InputStream xml(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void errorBodiesGiveMessagesAndOnSteTheirFlags() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        String body = "<errors><error>First</error><error>Second</error>"
                + "<flags><flag name=\"VERIFY_KEY\">k-1</flag><flag name=\"da_flow_201305\"/></flags></errors>";
        assertEquals(Arrays.asList("First", "Second"), StXMLParser.readErrors(xml(body), cloud.fulong));
        assertEquals("", cloud.fulong.verifyKey);

        PolicyResolver.setProductType(Common.ProductType.STE);
        StXMLParser.readErrors(xml(body), cloud.fulong);
        assertEquals("k-1", cloud.fulong.verifyKey);
        assertTrue(cloud.fulong.dataFlow);

        assertNull(StXMLParser.readErrors(xml("not xml"), cloud.fulong));
        assertNull(StXMLParser.readErrors(xml("<errors/>"), cloud.fulong));
    }

    @Test
    public void releaseWakesAThreadWaitingOnTheTask() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        cloud.signAs("ann@mail.example", "not-it");   // the answer (401) takes two seconds to handle
        final CloudAccessTask task = cloud.fulong.newTask(2);
        final TaskWaiter waiter = new TaskWaiter(task);
        final AtomicReference<Object> got = new AtomicReference<Object>("nothing yet");
        Thread login = new Thread(new Runnable() {
            @Override
            public void run() {
                got.set(waiter.await());
            }
        });
        login.start();
        CloudTestSupport.await("verify sent", () -> cloud.service.requests.size() == 1);
        task.release();
        login.join(10000);
        assertFalse("waiting thread woke", login.isAlive());
        assertNull(got.get());
    }
}

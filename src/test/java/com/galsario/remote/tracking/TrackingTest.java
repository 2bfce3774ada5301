package com.galsario.remote.tracking;

import android.app.Application;
import android.os.Environment;

import com.galsario.remote.cloud2.CloudTestSupport;
import com.galsario.remote.cloud2.HttpClientFactory;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.Common;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: TrackingAgent keeps its error log file; CloudAccessReporter builds its usage report. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private CloudTestSupport cloud;

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop();
    }

    @Test
    public void trackingAgentKeepsTheLastTenEntriesInItsFile() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ReflectionHelpers.setStaticField(TrackingAgent.class, "instance", null);
        TrackingAgent.init(app);
        for (int i = 1; i <= 11; i++) {
            TrackingAgent.postEntry3(app, "Error", "Login Fail", "attempt " + i);
        }
        File file = app.getFileStreamPath("tracking_log.csv");
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals(10, lines.size());
        assertTrue(lines.get(0).endsWith(",Error,Login Fail,attempt 2"));

        // A new process reads the file back.
        ReflectionHelpers.setStaticField(TrackingAgent.class, "instance", null);
        TrackingAgent.init(app);
        assertEquals(10, TrackingAgent.getEntries().size());
    }

    @Test
    public void cloudAccessReporterReportsEachCall() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        new AppPreferences(cloud.app).setUserTracking(true);
        // The tracking host is reached through the replacement service, given as the HTTP proxy.
        HttpParams params = HttpClientFactory.getInstance(cloud.app).getParams();
        params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", Integer.parseInt(cloud.service.getAddress().replaceAll(".*:", ""))));
        try {
            cloud.signAs("ann@mail.example", "ann-secret");
            cloud.run(cloud.fulong.newTask(5));
            CloudTestSupport.await("report", () -> cloud.service.usageReports.size() == 1);
            String ok = cloud.service.usageReports.get(0);
            assertTrue(ok, ok.startsWith("ver=1,p=2,a=1,v=1.0.0.5,id=" + cloud.fulong.getUniqueId() + ",os=2,"));
            assertTrue(ok, ok.matches(".*,api=10,r=1,t=\\d+,error=0"));

            cloud.signAs("ann@mail.example", "not-it");
            cloud.run(cloud.fulong.newTask(3));
            CloudTestSupport.await("report", () -> cloud.service.usageReports.size() == 2);
            assertTrue(cloud.service.usageReports.get(1).matches(".*,api=7,r=0,t=\\d+,error=401"));
        } finally {
            params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }
}

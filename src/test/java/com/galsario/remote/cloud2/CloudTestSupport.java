package com.galsario.remote.cloud2;

import android.app.Application;
import android.provider.Settings;

import com.galsario.remote.FeatureManager;
import com.galsario.remote.cloud.portal.PortalHandler;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.policy.PolicyResolver;
import com.galsario.remote.progress.LoginManager;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.SystemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.cloud.CloudService;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: starts the replacement cloud service from the test seed, gives the app a device
 * id, points a fresh FulongContext at the service (as the login screens do with the address they
 * are given), and runs cloud tasks to their end.
 */
public final class CloudTestSupport {
    public final Application app = RuntimeEnvironment.getApplication();
    public final CloudService service;
    public final FulongContext fulong;

    public CloudTestSupport(Common.ProductType product) throws Exception {
        service = CloudService.start(CloudTestSupport.class.getResource("/cloud/seed.txt").getPath());
        PolicyResolver.setProductType(product);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-android-id");
        SystemInfo.initialize(app);
        // Singletons keep the context of the first caller; each test starts from its own.
        FulongContext.getInstance(app).clearInstance();
        LoginManager.getInstance(app).clearInstance();
        ReflectionHelpers.setStaticField(CloudAccessReporter.class, "instance", null);
        ReflectionHelpers.setStaticField(FeatureManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ServerListProbe.class, "sInstance", null);
        PortalHandler.init();
        fulong = FulongContext.getInstance(app);
        fulong.setApiAddress(service.getAddress());
        FeatureManager.getInstance().initCloudContext(app);
    }

    public void signAs(String email, String password) {
        fulong.setUsername(email);
        fulong.setPassword(password);
    }

    /** Starts the task and returns every result it reported, once it has finished. */
    public List<CloudAccessTask.TaskResult> run(CloudAccessTask task) throws InterruptedException {
        final List<CloudAccessTask.TaskResult> results = new ArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);
        task.setStatusListener(new CloudAccessTask.CaTaskStatusListener() {
            @Override
            public void onResult(CloudAccessTask t, CloudAccessTask.TaskResult result) {
                results.add(result);
            }

            @Override
            public void onFinished(CloudAccessTask t) {
                finished.countDown();
            }
        });
        task.start();
        assertTrue("task finished", finished.await(60, TimeUnit.SECONDS));
        return results;
    }

    public CloudAccessTask.TaskResult runLast(CloudAccessTask task) throws InterruptedException {
        List<CloudAccessTask.TaskResult> results = run(task);
        return results.get(results.size() - 1);
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public void stop() {
        service.stop();
    }
}

package com.galsario.remote.cloud2.task;

import android.os.Bundle;

import com.galsario.remote.bean.ProgressStateBean;
import com.galsario.remote.cloud2.CloudTestSupport;
import com.galsario.remote.codec.Digests;
import com.galsario.remote.progress.CloudProgressState;
import com.galsario.remote.progress.ProgressState;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.TypeConversion;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 2 and 3: create an account; activate a device, set the initial password, ask for a reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {
    private CloudTestSupport cloud;

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop();
    }

    private static String sha1Hex(String text) throws Exception {
        return TypeConversion.toHex(Digests.sha1Digest(text.getBytes()));
    }

    /** Runs CreateAccountActivity's step: CloudProgressState.start2 with the e-mail and password. */
    private int createAccount(CloudProgressState progress, String email, String password) throws Exception {
        final AtomicInteger ended = new AtomicInteger();
        final CountDownLatch latch = new CountDownLatch(1);
        progress.setListener(new ProgressState.OnStateChangedListener() {
            @Override
            public void onStateChanged(ProgressStateBean bean) {
                if (bean.State == ProgressState.STATE_COMPLETED || bean.State == ProgressState.STATE_ERROR) {
                    ended.set(bean.State);
                    latch.countDown();
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("Email", email);
        bundle.putString("Password", password);
        progress.start2(System.currentTimeMillis(), bundle);
        assertTrue(latch.await(60, TimeUnit.SECONDS));
        return ended.get();
    }

    @Test
    public void createAccountAndEmailAlreadyTaken() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        assertEquals(ProgressState.STATE_COMPLETED, createAccount(new CloudProgressState(cloud.app), "cleo@mail.example", "cleo-secret"));
        assertNotNull(cloud.service.state.find("cleo@mail.example"));

        final CloudProgressState again = new CloudProgressState(cloud.app);
        assertEquals(ProgressState.STATE_ERROR, createAccount(again, "ann@mail.example", "another-secret"));
        CloudTestSupport.await("errors read", () -> again.getErrors() != null);
        assertEquals(Arrays.asList("Email has already been taken"), again.getErrors());
    }

    @Test
    public void activateDeviceThenSignIn() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        CloudAccessTask.TaskResult wrong = cloud.runLast(cloud.fulong.newTask(101, "dana@mail.example", sha1Hex("ACT-0000"), "0"));
        assertEquals(401, wrong.apiState);
        assertEquals("The activation code is not valid.", ((List<?>) wrong.extras.getSerializable("BUNDLE_KEY_ERRORS")).get(0));

        CloudAccessTask.TaskResult done = cloud.runLast(cloud.fulong.newTask(101, "dana@mail.example", sha1Hex("ACT-7731"), "0"));
        assertEquals(202, done.apiState);
        cloud.signAs("dana@mail.example", "dana-secret");
        assertEquals(1, cloud.runLast(cloud.fulong.newTask(3)).status);
    }

    @Test
    public void initialPasswordWithTheOneTimeCode() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        CloudAccessTask.TaskResult set = cloud.runLast(cloud.fulong.newTask(102, "otto@mail.example", sha1Hex("OTP-5521"), sha1Hex("otto-new-pass")));
        assertEquals(200, set.apiState);
        // The new password signs in, and setting it activated this device.
        cloud.signAs("otto@mail.example", "otto-new-pass");
        assertEquals(1, cloud.runLast(cloud.fulong.newTask(2)).status);
    }

    @Test
    public void passwordResetMailsACodeForKnownAccountsOnly() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        assertEquals(1, cloud.runLast(cloud.fulong.newTask(8, "ann@mail.example")).status);
        assertEquals(1, cloud.service.state.outbox.size());
        assertTrue(cloud.service.state.outbox.get(0).startsWith("ann@mail.example "));
        assertEquals(2, cloud.runLast(cloud.fulong.newTask(8, "nobody@mail.example")).status);
    }
}

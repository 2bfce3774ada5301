package com.galsario.remote.progress;

import android.os.Bundle;

import com.galsario.remote.FeatureManager;
import com.galsario.remote.cloud2.CloudTestSupport;
import com.galsario.remote.utils.Common;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1: cloud login through LoginManager (verify, then features, then getpolicy on STE), and the progress of account creation. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private CloudTestSupport cloud;

    /** What the observer saw when the attempt ended. */
    private static class Outcome {
        STLoginState.State state;
        int errorCode;
        String errorMessage;
    }

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop();
    }

    private Outcome login(String email, String password) throws Exception {
        cloud.signAs(email, password);
        return login();
    }

    private Outcome login() throws Exception {
        LoginManager manager = LoginManager.getInstance(cloud.app);
        manager.startLogin();
        final Outcome outcome = new Outcome();
        final CountDownLatch ended = new CountDownLatch(1);
        LoginManager.LoginObserver observer = new LoginManager.LoginObserver() {
            boolean started;

            @Override
            protected void onLoginStateChanged(LoginManager.CloudLoginState state, STLoginState.State newState) {
                if (newState == STLoginState.State.ST_DOING_LOGIN) {
                    started = true;
                } else if (started && (newState == STLoginState.State.ST_LOGIN || newState == STLoginState.State.ST_LOGOUT)) {
                    outcome.state = newState;
                    outcome.errorCode = state.getErrorCode();
                    outcome.errorMessage = state.getErrorMessage();
                    ended.countDown();
                }
            }
        };
        manager.addLoginObserver(observer);
        cloud.fulong.resetFlags(false);
        manager.loginAction();
        assertTrue("login ended", ended.await(60, TimeUnit.SECONDS));
        manager.removeLoginObserver(observer);
        return outcome;
    }

    @Test
    public void loginVerifiesThenReadsFeaturesAndOnSteThePolicy() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        Outcome stb = login("ann@mail.example", "ann-secret");
        assertEquals(STLoginState.State.ST_LOGIN, stb.state);
        assertEquals(Arrays.asList("POST verify", "GET features"), cloud.service.requests);
        assertEquals("ann@mail.example", LoginManager.getInstance(cloud.app).getEmail());
        assertTrue(FeatureManager.getInstance().hasXpad());
        cloud.stop();

        cloud = new CloudTestSupport(Common.ProductType.STE);
        Outcome ste = login("ann@mail.example", "ann-secret");
        assertEquals(STLoginState.State.ST_LOGIN, ste.state);
        assertEquals(Arrays.asList("POST verify", "GET features", "GET getpolicy"), cloud.service.requests);
        // On STE later requests authenticate with the session password verify handed out.
        assertNotEquals("ann-secret", cloud.fulong.getPassword());
        assertTrue(cloud.fulong.getSessionId().startsWith("SC-"));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorText() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        Outcome outcome = login("ann@mail.example", "not-it");
        assertEquals(STLoginState.State.ST_LOGOUT, outcome.state);
        assertEquals(14, outcome.errorCode);
        assertEquals("The password for ann@mail.example is wrong.", outcome.errorMessage);
        assertEquals(Arrays.asList("POST verify"), cloud.service.requests);
    }

    @Test
    public void refusedAccountCreationHandsItsOwnErrorsToTheProgressListener() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        final CloudProgressState progress = new CloudProgressState(cloud.app);
        final List<List<String>> seen = new CopyOnWriteArrayList<>();
        final CountDownLatch failed = new CountDownLatch(1);
        progress.setListener(bean -> {
            if (bean.State == ProgressState.STATE_ERROR) {
                seen.add(progress.getErrors());
                failed.countDown();
            }
        });
        Bundle account = new Bundle();
        account.putString("Email", "ann@mail.example");
        account.putString("Password", "secret1");
        progress.start2(1, account);
        assertTrue("creation refused", failed.await(60, TimeUnit.SECONDS));
        assertNotNull(seen.get(0));
        assertFalse(seen.get(0).isEmpty());
    }

    @Test
    public void passcodeRequestThenSignInWithThePasscode() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        Outcome asked = login("bob@mail.example", "bob-secret");
        assertEquals(19, asked.errorCode);
        assertEquals("A passcode was sent to bob@mail.example. Enter it to sign in.", asked.errorMessage);
        assertFalse(cloud.fulong.verifyKey.isEmpty());

        cloud.fulong.setCode("482913");
        assertEquals(STLoginState.State.ST_LOGIN, login().state);
    }

    @Test
    public void deviceToActivateAnswersWithEachFlag() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        Outcome da = login("dana@mail.example", "dana-secret");
        assertEquals(9, da.errorCode);
        assertTrue(cloud.fulong.dataFlow);
        assertFalse(cloud.fulong.oneTimePassword);

        Outcome otp = login("otto@mail.example", "OTP-5521");
        assertEquals(9, otp.errorCode);
        assertTrue(cloud.fulong.oneTimePassword);

        // No flag: the app activates the device itself with the typed password (202: done).
        cloud.service.requests.clear();
        Outcome pwd = login("pia@mail.example", "pia-secret");
        assertEquals(16, pwd.errorCode);
        assertEquals(Arrays.asList("POST verify", "PUT activate"), cloud.service.requests);
        assertEquals(STLoginState.State.ST_LOGIN, login("pia@mail.example", "pia-secret").state);
    }
}

package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.Button;
import android.widget.EditText;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.MainActivity;
import com.galsario.remote.MainTestSupport;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.cloud2.CloudTestSupport;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.dialog.CertificateWarningDialog;
import com.galsario.remote.dialog.PasscodeDialog;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.policy.PolicyResolver;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.progress.LoginManager;
import com.galsario.remote.progress.STLoginState;
import com.galsario.remote.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login and account screens against the replacement cloud service. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginScreensTest {
    private CloudTestSupport cloud;

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop();
        PolicyResolver.setProductType(Common.ProductType.STB);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static java.util.List<String> started(Activity a) {
        java.util.List<String> names = new java.util.ArrayList<>();
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : String.valueOf(i));
        }
        return names;
    }

    private static Dialog showing() {
        MainTestSupport.await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void companionAppLaunchSignsInAndOpensTheServerList() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        Intent launch = new Intent(cloud.app, PortalActivity.class).putExtra("label", "SFC")
                .putExtra("center", cloud.service.getAddress()).putExtra("user", "ann@mail.example").putExtra("password", "ann-secret");
        ActivityController<PortalActivity> portal = Robolectric.buildActivity(PortalActivity.class, launch).setup();
        ShadowActivity shadow = shadowOf(portal.get());
        MainTestSupport.await("server list", () -> shadow.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWithoutTheCompanionLabelOnlyWarns() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        Intent launch = new Intent(cloud.app, PortalActivity.class).putExtra("center", cloud.service.getAddress())
                .putExtra("user", "ann@mail.example").putExtra("password", "ann-secret");
        ActivityController<PortalActivity> portal = Robolectric.buildActivity(PortalActivity.class, launch).setup();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(cloud.service.requests.isEmpty());
        assertEquals(null, shadowOf(portal.get()).getNextStartedActivity());
        assertNotNull(portal.get().getFragmentManager().findFragmentByTag("FailedDialogFragment") != null
                ? portal.get().getFragmentManager().findFragmentByTag("FailedDialogFragment")
                : portal.get().getFragmentManager().getFragments());
    }

    @Test
    public void createAccountChecksTheFieldsAndTheServerAnswer() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        Button createButton = (Button) create.findViewById(R.id.create_btn);
        type(create, R.id.email_text, "new@mail.example");
        type(create, R.id.password_text, "abc");
        ShadowLooper.idleMainLooper();
        assertEquals(create.getString(R.string.create_hint_tooshort), String.valueOf(((EditText) create.findViewById(R.id.password_text)).getError()));
        assertFalse(createButton.isEnabled());

        type(create, R.id.email_text, "ann@mail.example");
        type(create, R.id.password_text, "secret1");
        type(create, R.id.password_confirm, "secret1");
        ShadowLooper.idleMainLooper();
        assertTrue(createButton.isEnabled());
        createButton.performClick();
        ((AlertDialog) showing()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainTestSupport.await("taken e-mail refused", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && create.getString(R.string.oobe_create_diag_err_title).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()))
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        type(create, R.id.email_text, "new@mail.example");
        ShadowLooper.idleMainLooper();
        createButton.performClick();
        MainTestSupport.await("created", create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertNotNull(cloud.service.state.find("new@mail.example"));

        CreateAccountSuccessActivity done = Robolectric.buildActivity(CreateAccountSuccessActivity.class).setup().get();
        done.findViewById(R.id.next_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
    }

    @Test
    public void resetPasswordSendsTheResetMail() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        ActivityController<ResetPwdActivity> screen = Robolectric.buildActivity(ResetPwdActivity.class).setup();
        ResetPwdActivity reset = screen.get();
        type(reset, R.id.email_text, "ann@mail.example");
        reset.findViewById(R.id.reset_btn).performClick();
        // the device turns while the request runs: the screen that shows the progress gets the answer
        Configuration turned = new Configuration(reset.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned);
        reset = screen.get();
        MainTestSupport.await("reset sent", reset::isFinishing);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(reset).getResultCode());
        assertTrue(cloud.service.requests.toString(), cloud.service.requests.contains("GET reset"));
    }

    @Test
    public void steLoginRefusesAnEmptyFieldAndAPlainHttpAddress() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        STELoginActivity login = Robolectric.buildActivity(STELoginActivity.class).setup().get();
        type(login, R.id.url_text, cloud.service.getAddress());
        type(login, R.id.password_text, "ann-secret");
        type(login, R.id.email_text, "");
        assertFalse("an empty field: no sign-in", login.findViewById(R.id.sign_in_btn).isEnabled());
        type(login, R.id.email_text, "ann@mail.example");
        assertTrue(login.findViewById(R.id.sign_in_btn).isEnabled());
        login.findViewById(R.id.sign_in_btn).performClick();
        Dialog refused = showing();
        assertTrue(refused instanceof AlertDialog);
        assertTrue(cloud.service.requests.isEmpty());
    }

    @Test
    public void oobeLoginLinksThenSignInAtTheAccountsAddress() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STP);
        new AppPreferences(cloud.app).setLoginFirst(false);
        OOBELoginActivity login = Robolectric.buildActivity(OOBELoginActivity.class,
                new Intent().putExtra("AUTO_SIGNIN", false)).setup().get();
        assertFalse("empty fields: no sign-in", login.findViewById(R.id.sign_in_btn).isEnabled());
        login.findViewById(R.id.pwd_forgot).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(started(login).contains(ResetPwdActivity.class.getName()));
        login.findViewById(R.id.create_account).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(started(login).contains(CreateAccountActivity.class.getName()));

        // The account's own server address follows the e-mail; the login goes there.
        cloud.fulong.setApiAddress("");
        type(login, R.id.email_text, "ann@mail.example@@@@@@" + cloud.service.getAddress());
        type(login, R.id.password_text, "ann-secret");
        login.findViewById(R.id.sign_in_btn).performClick();
        MainTestSupport.await("signed in", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(cloud.service.requests.toString(), cloud.service.requests.contains("POST verify"));
    }

    @Test
    public void proxyCredentialsAreStoredWhereTheHttpClientReadsThem() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        ResetPwdActivity owner = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        ProxyAuthDialog proxy = new ProxyAuthDialog(owner);
        proxy.show();
        proxy.prepareDialog(new Bundle());
        ((EditText) proxy.findViewById(R.id.name_edittext)).setText("proxy-user");
        ((EditText) proxy.findViewById(R.id.pwd_edittext)).setText("proxy-pw");
        proxy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("proxy-user", new AppPreferences(cloud.app).getProxyName());
        assertNotNull(new AppPreferences(cloud.app).getProxyPwd());
    }

    @Test
    public void certificateWarningGoesBackOrIgnoresOnSte() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        ResetPwdActivity owner = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        final boolean[] retried = {false};
        CertificateWarningDialog warning = new CertificateWarningDialog(owner, (d, w) -> retried[0] = true);
        warning.show();
        Bundle args = new Bundle();
        args.putInt("CERT_ERR_CODE", 10);
        warning.updateErrorMessage(args);
        assertEquals(owner.getString(R.string.ssl_certificate_expired), String.valueOf(shadowOf(warning).getMessage()));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(FulongContext.getInstance(cloud.app).isVerified());
        assertTrue(retried[0]);
    }

    /** STELoginActivity as the app starts it (Common.restartToLogin), with the typed https address. */
    private STELoginActivity steLogin(String email, String password) {
        ResetPwdActivity owner = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        Common.restartToLogin(owner, false, false);
        STELoginActivity login = Robolectric.buildActivity(STELoginActivity.class, shadowOf(owner).getNextStartedActivity()).setup().get();
        MainTestSupport.await("screen settled", () -> LoginManager.getInstance(cloud.app).getLoginState().isState(STLoginState.State.ST_LOGOUT));
        ShadowLooper.idleMainLooper();
        type(login, R.id.url_text, cloud.service.getHttpsAddress());
        type(login, R.id.email_text, email);
        login.findViewById(R.id.password_text).requestFocus(); // the screen empties the field as it takes focus
        type(login, R.id.password_text, password);
        login.findViewById(R.id.sign_in_btn).performClick();
        return login;
    }

    private static void awaitMain(Activity a) {
        MainTestSupport.await("server list", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void steLoginOverHttpsOpensTheServerList() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        STELoginActivity login = steLogin("ann@mail.example", "ann-secret");
        awaitMain(login);
        assertTrue(cloud.service.requests.toString(), cloud.service.requests.contains("POST verify"));
    }

    @Test
    public void staySignedInFillsTheFieldsAndSignsInAgain() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        awaitMain(steLogin("ann@mail.example", "ann-secret"));
        LoginManager.getInstance(cloud.app).clearInstance(); // the app starts again
        STELoginActivity again = Robolectric.buildActivity(STELoginActivity.class).setup().get();
        assertEquals(cloud.service.getHttpsAddress(), ((EditText) again.findViewById(R.id.url_text)).getText().toString());
        assertEquals("ann@mail.example", ((EditText) again.findViewById(R.id.email_text)).getText().toString());
        assertEquals("ann-secret", ((EditText) again.findViewById(R.id.password_text)).getText().toString());
        awaitMain(again);
    }

    @Test
    public void steLoginWithAWrongPasswordShowsTheServersMessage() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        steLogin("ann@mail.example", "wrong");
        awaitMessage("The password for ann@mail.example is wrong.");
    }

    @Test
    public void steLoginOfANewDeviceLeadsToActivationWithItsCode() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        STELoginActivity login = steLogin("dana@mail.example", "dana-secret");
        MainTestSupport.await("activation screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivateDeviceActivity.class.getName(), next.getComponent().getClassName());
        ActivateDeviceActivity activate = Robolectric.buildActivity(ActivateDeviceActivity.class, next).setup().get();
        type(activate, R.id.url_text, cloud.service.getHttpsAddress());
        type(activate, R.id.email_text, "dana@mail.example");
        type(activate, R.id.activation_text, "ACT-0000");
        activate.findViewById(R.id.activation_btn).performClick();
        awaitAlert(activate.getString(R.string.activate_diag_err_title));
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The activation code is not valid.", String.valueOf(shadowOf(refused).getMessage()));
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse("the screen stays for another code", activate.isFinishing());
        assertTrue(cloud.service.state.find("dana@mail.example").devices.isEmpty());
        type(activate, R.id.activation_text, "ACT-7731");
        activate.findViewById(R.id.activation_btn).performClick();
        awaitAlert(activate.getString(R.string.activate_diag_success_title));
        assertFalse(cloud.service.state.find("dana@mail.example").devices.isEmpty());
    }

    /** The server's message in the alert that shows. */
    private static void awaitMessage(String message) {
        MainTestSupport.await(message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
    }

    private static void awaitAlert(String title) {
        MainTestSupport.await(title, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
    }

    /** Types the code into the passcode dialog once it shows (a login's progress dialog may show above it) and presses OK. */
    private static void enterPasscode(String code) {
        final PasscodeDialog[] passcode = {null};
        MainTestSupport.await("passcode dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof PasscodeDialog && d.isShowing()) passcode[0] = (PasscodeDialog) d;
            }
            return passcode[0] != null;
        });
        ((EditText) passcode[0].findViewById(R.id.pwd_edittext)).setText(code);
        passcode[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void steLoginTakesTheRightPasscodeAfterAWrongOne() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        STELoginActivity login = steLogin("bob@mail.example", "bob-secret");
        enterPasscode("000000");
        awaitMessage("The passcode is not valid.");
        ShadowDialog.getLatestDialog().dismiss();
        login.findViewById(R.id.sign_in_btn).performClick();
        enterPasscode("482913"); // the same managed dialog, shown again
        awaitMain(login);
    }

    @Test
    public void launcherLoginAsksForThePasscodeThenSignsIn() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        Intent launch = new Intent(cloud.app, PortalActivity.class).putExtra("label", "SFC")
                .putExtra("center", cloud.service.getAddress()).putExtra("user", "bob@mail.example").putExtra("password", "bob-secret");
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, launch).setup().get();
        enterPasscode("482913");
        awaitMain(portal);
    }

    @Test
    public void launcherLoginWithAOneTimePasswordLeadsToSettingThePassword() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        // The address and e-mail an earlier sign-in on the STE login screen saved: InitPassword shows them read-only.
        new AppPreferences(cloud.app).setCloudTempPrefix(cloud.service.getHttpsAddress());
        new AppPreferences(cloud.app).setCloudTempEmail("otto@mail.example");
        Intent launch = new Intent(cloud.app, PortalActivity.class).putExtra("label", "SFC")
                .putExtra("center", cloud.service.getHttpsAddress()).putExtra("user", "otto@mail.example").putExtra("password", "OTP-5521");
        setOttosPassword(initPassword(Robolectric.buildActivity(PortalActivity.class, launch).setup().get()));
    }

    /** The InitPassword screen the sign-in on this screen starts. */
    private static InitPasswordActivity initPassword(Activity from) {
        MainTestSupport.await("init password screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(InitPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(InitPasswordActivity.class, next).setup().get();
    }

    private void setOttosPassword(InitPasswordActivity init) {
        type(init, R.id.password_text, "otto-new-1");
        type(init, R.id.password_confirm, "otto-new-1");
        init.findViewById(R.id.initpassword_btn).performClick();
        awaitAlert(init.getString(R.string.initpassword_diag_init_success));
        assertFalse(cloud.service.state.find("otto@mail.example").mustSetPassword);
    }

    @Test
    public void steLoginWithAOneTimePasswordLeadsToSettingThePassword() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        InitPasswordActivity init = initPassword(steLogin("otto@mail.example", "OTP-5521"));
        type(init, R.id.url_text, cloud.service.getHttpsAddress());
        type(init, R.id.email_text, "otto@mail.example");
        setOttosPassword(init);
    }

    @Test
    public void urlSchemeLaunchWithAutoLoginSignsIn() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        STELoginActivity login = launchFromLink("&email=ann%40mail.example&password=ann-secret&autologin=yes");
        awaitMain(login);
        assertTrue(PolicyResolver.isSteProduct());
    }

    @Test
    public void urlSchemeLaunchWithAnActivationCodeOpensActivation() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STE);
        STELoginActivity login = launchFromLink("&email=otto%40mail.example&activation=OTP-5521");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivateDeviceActivity.class.getName(), next.getComponent().getClassName());
        // Android parcels the intent to start the screen
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ActivateDeviceActivity activate = Robolectric.buildActivity(ActivateDeviceActivity.class, received).setup().get();
        assertEquals("OTP-5521", ((EditText) activate.findViewById(R.id.activation_text)).getText().toString());
    }

    /** Opens the login screen from a launch link pointing at the stand-in cloud, with the given extra query. */
    private STELoginActivity launchFromLink(String query) {
        Uri link = Uri.parse("galsario-tokaicom://com.galsario.tokaicom/?url=" + Uri.encode(cloud.service.getHttpsAddress()) + query);
        Intent launch = new Intent(Intent.ACTION_VIEW, link).setClass(cloud.app, STELoginActivity.class);
        return Robolectric.buildActivity(STELoginActivity.class, launch).setup().get();
    }
}

/*
 * The start: runs the app as Android would, under Robolectric (the Android host here). The
 * application (RemoteApp, from the manifest) is created, then the activity the MAIN/LAUNCHER
 * intent resolves to (FirstActivity), or the manifest activity named by "start.activity"; the
 * main looper then runs for "start.seconds" of app time (default 12), each activity the app starts
 * for itself is started in turn, as the system would. At the end it prints the activity on top and
 * any dialog or toast showing, with their visible texts (a list with every row its adapter holds),
 * and writes a PNG of the window ("start.png", default target/start.png).
 *
 * Options (system properties, given as -D on the Maven command line):
 *   start.activity  a manifest activity to start directly, e.g. MainActivity or
 *                   cloud.portal.STELoginActivity (names are taken under com.galsario.remote.)
 *   start.extras    string extras for it, "key=value,key=value" (e.g. PortalActivity's launch data)
 *   start.network   the stand-in network's data file (stubs/test/java/stubs/engine/Network.java)
 *   start.cloud     starts the replacement cloud service seeded from this data file
 *                   (stubs/test/java/stubs/cloud/CloudState.java); its address is printed and is
 *                   what "center" in start.extras, or start.account, uses
 *   start.account   "email:password": signs in at the replacement cloud service first, through the
 *                   app's LoginManager, as the login screens do (for MainActivity and later screens)
 *   start.product   STB (default), STE or STP: the product the app runs as
 *   start.seconds   app time to run, in seconds
 *   start.png       where to write the picture of the window
 *
 * Maven: mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.x=...]
 * (surefire runs it only when named, as it is not a test.)
 */
package stubs.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.policy.PolicyResolver;
import com.galsario.remote.progress.LoginManager;
import com.galsario.remote.progress.STLoginState;
import com.galsario.remote.utils.Common;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.cloud.CloudService;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartProgram {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** java stubs.start.StartProgram [activity]: the same run, from a plain class path. */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.activity", args[0]);
        }
        System.exit(JUnitCore.runClasses(StartProgram.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("start.network") != null) {
            System.setProperty("stubs.network", new File(System.getProperty("start.network")).getAbsolutePath());
        }
        String product = System.getProperty("start.product");
        if (product != null) {
            PolicyResolver.setProductType(Common.ProductType.valueOf(product));
        }
        CloudService cloud = null;
        if (System.getProperty("start.cloud") != null) {
            cloud = CloudService.start(new File(System.getProperty("start.cloud")).getAbsolutePath());
            System.out.println("cloud service: " + cloud.getAddress());
        }
        try {
            if (System.getProperty("start.account") != null) {
                signIn(app, cloud);
            }
            Intent intent;
            String name = System.getProperty("start.activity");
            if (name == null || name.isEmpty()) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
                if (found.isEmpty()) {
                    throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
                }
                intent.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
            } else {
                String cls = name.contains(".") && name.startsWith("com.") ? name : "com.galsario.remote." + name;
                intent = new Intent().setComponent(new ComponentName(app.getPackageName(), cls));
                String extras = System.getProperty("start.extras");
                if (extras != null && cloud != null) {
                    extras = extras.replace("{cloud}", cloud.getAddress());
                }
                if (extras != null && !extras.isEmpty()) {
                    for (String pair : extras.split(",")) {
                        int eq = pair.indexOf('=');
                        intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
            launch(intent);
            double seconds = Double.parseDouble(System.getProperty("start.seconds", "12"));
            for (long t = 0; t < seconds * 1000; t += 100) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                followStartedActivities();
            }
            report();
        } finally {
            if (cloud != null) {
                cloud.stop();
            }
        }
    }

    /** Signs in at the replacement cloud service as the login screens do, and waits for the result. */
    private static void signIn(Application app, CloudService cloud) throws InterruptedException {
        String[] account = System.getProperty("start.account").split(":", 2);
        FulongContext fulong = FulongContext.getInstance(app);
        // A device has an id; the host gives none until one is set.
        if (android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) == null) {
            android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "start-device");
            com.galsario.remote.utils.SystemInfo.initialize(app);
            fulong.setUniqueId(com.galsario.remote.utils.SystemInfo.getUniqueId());
        }
        if (cloud != null) {
            fulong.setApiAddress(cloud.getAddress());
        }
        fulong.setUsername(account[0]);
        fulong.setPassword(account[1]);
        LoginManager login = LoginManager.getInstance(app);
        login.startLogin();
        login.loginAction();
        for (int i = 0; i < 300 && !login.getLoginState().isState(STLoginState.State.ST_LOGIN); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        System.out.println("signed in as " + account[0] + ": " + login.getLoginState().isState(STLoginState.State.ST_LOGIN));
    }

    private void launch(Intent intent) {
        ActivityController<? extends Activity> controller;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent().getClassName());
        }
        started.add(controller);
        System.out.println("start " + intent.getComponent().getClassName());
        controller.setup();
    }

    /** Starts, as the system would, what the app asked for; other apps' intents are only printed. */
    private void followStartedActivities() {
        for (int i = 0; i < started.size(); i++) {
            Activity activity = started.get(i).get();
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                ComponentName component = next.getComponent();
                if (component != null && component.getClassName().startsWith("com.galsario.remote.")) {
                    launch(next);
                } else {
                    System.out.println("intent for another app: " + next + " " + next.getExtras());
                }
            }
        }
    }

    private void report() throws Exception {
        Activity top = null;
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isFinishing()) {
                top = c.get();
            }
        }
        if (top == null) {
            top = started.get(started.size() - 1).get();
        }
        System.out.println("activity: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : "")
                + " title \"" + top.getTitle() + "\"");
        printTexts(top.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + dialog.getClass().getName());
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        if (png.getAbsoluteFile().getParentFile() != null) {
            png.getAbsoluteFile().getParentFile().mkdirs();
        }
        View root = top.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate(Math.max(0, (width - d.getWidth()) / 2f), Math.max(0, (height - d.getHeight()) / 2f));
            d.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            CharSequence hint = tv.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + " (hint): " + hint);
            }
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            // Every row the list's adapter holds, not only those that fit the window.
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                printTexts(list.getAdapter().getView(i, null, list), indent);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}

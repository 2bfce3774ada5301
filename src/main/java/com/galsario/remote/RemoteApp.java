/*
 * Application setup: onCreate configures logback with a daily rolling file in the app's external
 * files directory and initializes ACRA crash reporting with that file attached. It then sets up
 * the native context and libraries and initializes system info, the feature shop, the feature
 * manager and FulongContext. Activities reach shared objects through it; PortalActivity casts the
 * application context to RemoteApp to call getFlavorConst. getLogFile caches its File, so the
 * logging setup and initAcra use the same path.
 */
package com.galsario.remote;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.session.support.IdleDetector;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.SystemInfo;

import java.io.File;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ConfigurationBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crash reports show a dialog and include the listed fields, among them logcat and custom data;
 * initAcra builds its configuration from this class and adds the log file path.
 */
@ReportsCrashes(mailTo = "crash-reports@mail.example",
        mode = ReportingInteractionMode.DIALOG,
        resToastText = R.string.crash_toast_text,
        resDialogText = R.string.crash_dialog_text,
        customReportContent = {ReportField.APP_VERSION_NAME, ReportField.APP_VERSION_CODE,
                ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE, ReportField.LOGCAT},
        resDialogIcon = R.drawable.ic_dialog_alert_holo_light,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast
)
public class RemoteApp extends Application {
    // Name of the current log file; rolled files use a separate dated pattern in the same
    // directory.
    public static String logFileName = "galsario.enterprise.log";

    private final static Logger LOG = LoggerFactory.getLogger("ST-Main");
    private File logFile;
    // False until onCreate stores the result of nativeSetContext.
    private boolean contextReady = false;
    // Starts true; only loadNativeLibs can set it to false.
    private boolean openSlesAvailable = true;
    private FulongContext fulongContext;
    private IdleDetector idleDetector;

    private IFlavorConst flavorConst;

    /**
     * Load the native libraries used by the native libs,
     * should be called in Application.onCreate()
     */
    private void loadNativeLibs() {
        try {
            // A missing OpenSLES library is only recorded in openSlesAvailable, so startup
            // continues.
            System.loadLibrary("OpenSLES");
        } catch (UnsatisfiedLinkError e) {
            openSlesAvailable = false;
        }
    }

    /**
     * Indicate whether all necessary native context was prepared. Only available after
     * Application.onCreate
     *
     * @return true if native context is ready
     */
    public boolean isContextReady() {
        return contextReady;
    }

    /**
     * Indicate whether android OpenSLES are available
     *
     * @return true if OpenSLES is available
     */
    public boolean isOpenSlesAvailable() {
        return openSlesAvailable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Outside release builds, network access on the thread running onCreate is logged.
        if (!Common.isReleaseBuild()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build());
            }
        }

        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();

        ch.qos.logback.classic.Logger root = lc.getLogger("ROOT");
        // At INFO, the trace and debug calls seen in PortalActivity are filtered out.
        root.setLevel(Level.INFO);

        RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<ILoggingEvent>();
        appender.setContext(lc);
        appender.setAppend(true);
        File logFile = getLogFile();
        if (logFile != null) {
            // mkdirs returns false when the directory already exists, so an error is logged only
            // if it is still not a directory afterwards.
            if (!logFile.getParentFile().mkdirs() && !logFile.getParentFile().isDirectory()) {
                LOG.error("log directory not created");
            }
            appender.setFile(logFile.getAbsolutePath());
        }

        TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
        rollingPolicy.setContext(lc);
        // Without external storage the appender gets no file and the rolling pattern is a bare
        // relative name.
        rollingPolicy.setFileNamePattern(logFile != null
                ? new File(logFile.getParentFile(), "galsario.enterprise.%d{yyyy-MM-dd}.log").getAbsolutePath()
                : "galsario.enterprise.%d{yyyy-MM-dd}.log");
        // With the daily pattern, six periods means six days of rolled files are kept.
        rollingPolicy.setMaxHistory(6);
        rollingPolicy.setParent(appender);
        rollingPolicy.start();

        appender.setRollingPolicy(rollingPolicy);

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(lc);
        encoder.setPattern("%date %level/%logger [%thread] %class{0}::%method %msg%n");
        encoder.start();
        appender.setEncoder(encoder);
        // Rolling policy and encoder are started before the appender, and the appender is started
        // before root gets it.
        appender.start();
        root.addAppender(appender);

        // Runs after logging setup, so the cached log file path is available for crash reports.
        initAcra();

        // The native context is set before OpenSLES is loaded; its result is what isContextReady
        // reports.
        contextReady = JNILib.nativeSetContext(getBaseContext());
        loadNativeLibs();
        SystemInfo.initialize(getApplicationContext());
        LOG.info("Version:{}", SystemInfo.getClientVersion(this));

        FeatureShop.init(getApplicationContext());
        FeatureManager.getInstance().initCloudContext(getApplicationContext());

        fulongContext = FulongContext.getInstance(this);
        flavorConst = new DefaultFlavorConst();
        JNILib.nativeSetOption(21, 1);
        JNILib.nativeSetOption(21, SystemInfo.getBoardPlatform());
    }

    public FulongContext getFulongContext() {
        return fulongContext;
    }

    @Nullable
    public File getLogFile() {
        // Resolves the log File lazily and caches it. While external storage is unavailable it
        // returns null without caching, so a later call tries again.
        if (logFile == null) {
            File baseDir = getExternalFilesDir(null);
            if (baseDir == null) {
                LOG.error("unable to store log file in external storage");
                return null;
            }
            this.logFile = new File(baseDir, "log/" + logFileName);
        }
        return this.logFile;
    }

    private void initAcra() {
        ConfigurationBuilder builder = new ConfigurationBuilder(this);
        File logFile = getLogFile();
        if (logFile != null) {
            builder.setApplicationLogFile(logFile.getAbsolutePath());
        }
        ACRA.init(this, builder.build());
    }

    public IdleDetector getIdleDetector() {
        // Null until setIdleDetector is called; RemoteApp never creates one.
        return idleDetector;
    }

    public void setIdleDetector(IdleDetector idleDetector) {
        this.idleDetector = idleDetector;
    }

    public IFlavorConst getFlavorConst() {
        return flavorConst;
    }
}

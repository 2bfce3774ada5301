/*
 * Keeps the feature records of one account in memory as an observable singleton and mirrors them
 * to a local record store. Callers either load the list from the store with loadFeatures or push a
 * new list with updateFeatures, which replaces that account's stored rows; both replace the
 * in-memory list and notify observers. Lookup helpers search the list by code, and the capability
 * checks combine a feature's validity with product policy. It also runs one cloud task from the
 * shared cloud context, whose listener clears the started flag on finish and captures an error
 * list from non-success results; initCloudContext must run before a task is started.
 */
package com.galsario.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galsario.remote.bean.FeatureBean;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.iap.IapRecordStore;
import com.galsario.remote.policy.ProductPolicy;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FeatureManager extends Observable {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Null until a list is applied and after clearFeatures; the caller's list object is kept as
     * given rather than copied.
     */
    private List<FeatureBean> featureList;
    private FulongContext fulongContext;
    private CloudAccessTask cloudTask = null;
    /**
     * True from startTask until the listener's onFinished; ensureTaskStarted reads it to avoid a
     * second start.
     */
    private boolean taskStarted = false;

    /**
     * Set from the error bundle of a task result whose code is not 1.
     */
    private List<String> errorList;

    private static FeatureManager instance;

    public FeatureManager() {
    }

    /**
     * Lazily creates the shared instance; synchronized on the class so concurrent first calls get
     * the same object.
     */
    public static synchronized FeatureManager getInstance() {
        if (instance==null) {
            instance = new FeatureManager();
        }

        return instance;
    }

    public void initCloudContext(Context context) {
        fulongContext = FulongContext.getInstance(context);
    }

    /**
     * Replaces the list and rewrites the account's stored records before observers are notified.
     */
    public synchronized void updateFeatures(Context context, String account, List<FeatureBean> featureList) {
        applyFeatures(context, account, featureList, true);
    }

    /**
     * Reads the account's records from the store and makes them current without writing them back;
     * a null result leaves the manager with no features.
     */
    public synchronized void loadFeatures(Context context, String account) {
        IapRecordStore iapRecordStore = new IapRecordStore();
        iapRecordStore.open(context);
        List<FeatureBean> featuresFromLocalDB = iapRecordStore.findByAccount(account);
        iapRecordStore.close();
        applyFeatures(context, account, featuresFromLocalDB, false);
    }

    private void applyFeatures(Context context, String account,  List<FeatureBean> featureList, boolean needStoreToDisk) {
        this.featureList = featureList;
        if (needStoreToDisk) {
            saveFeatures(context, account);
        }

        // setChanged is needed first, since notifyObservers does nothing unless the changed flag
        // is set.
        setChanged();
        notifyObservers();
    }

    /**
     * Rewrites the account's records: every row found for the account is deleted, then each entry
     * of the current list is inserted. A failure on one row is logged and skipped, so the
     * remaining rows are still processed.
     */
    private synchronized void saveFeatures(Context context, String account) {
        IapRecordStore iapRecordStore = new IapRecordStore();
        iapRecordStore.open(context);

        List<FeatureBean> oldList = iapRecordStore.findByAccount(account);
        if (oldList != null) {
            for (FeatureBean featureBean: oldList) {
                try {
                    iapRecordStore.delete2(featureBean);
                } catch (Exception e) {
                    FeatureManager.logger.error("DB error:" + e.toString());
                }
            }
        }

        if (featureList != null) {
            for (FeatureBean featureBean: featureList) {
                try {
                    iapRecordStore.insert2(featureBean);
                } catch (Exception e) {
                    FeatureManager.logger.error("DB error:" + e.toString());
                }
            }
        }
        iapRecordStore.close();
    }

    public synchronized void clearFeatures() {
        FeatureManager.logger.trace("");
        if (featureList != null) {
            // Clearing empties the very object passed to updateFeatures or returned by the store
            // in loadFeatures.
            featureList.clear();
            featureList = null;
        }
    }

    public synchronized FeatureBean findFeature(String code) {
        // Codes match exactly with equals; if codes repeat, the first match in list order wins.
        if (featureList == null || code == null) {
            return null;
        }

        for (FeatureBean featureBean: featureList) {
            if (featureBean.getCode().equals(code))
                return featureBean;
        }
        return null;
    }

    public boolean hasTpFeature() {
        // True when either code is present, whether or not that feature is valid.
        return findFeature("tp") != null | findFeature("tp_joined") != null;
    }

    public boolean isTpJoined() {
        FeatureBean tpJoinedFeature = findFeature("tp_joined");
        return tpJoinedFeature != null && tpJoinedFeature.isValid();
    }

    public boolean hasAnywhereAccess() {
        FeatureBean feature = FeatureManager.getInstance().findFeature("anywhere_access");
        // True if any one holds: a valid anywhere_access feature, a valid tp_joined feature, or
        // ProductPolicy's isSteProduct check.
        boolean result = (feature != null && feature.isValid()) | isTpJoined() | ProductPolicy.policyResolver.isSteProduct();
        return result;
    }

    public boolean hasXpad() {
        FeatureBean feature = FeatureManager.getInstance().findFeature("xpad");
        // Same rule as hasAnywhereAccess, keyed on the xpad code.
        boolean result = (feature != null && feature.isValid()) | isTpJoined() | ProductPolicy.policyResolver.isSteProduct();
        return result;
    }

    @Override
    public void addObserver(Observer o) {
        // Marks changed and notifies right after registering, so the new observer gets an update
        // at once; observers already registered are notified too.
        super.addObserver(o);
        setChanged();
        notifyObservers();
    }

    private final class TaskHandler extends Handler {

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Message what 1 carries the command in arg1: 0 starts the task and 1 cancels it;
            // other values are ignored.
            switch (msg.what) {
                case 1:
                    if (0 == msg.arg1) {
                        startTask();
                    } else if (1 == msg.arg1) {
                        cancelTask();
                    }
                    break;
            }
        }

    }

    public synchronized void ensureTaskStarted() {
        // Starts only when no task is marked started.
        if (!taskStarted) {
            this.startTask();
        }
    }

    public void stopTask() {
        this.cancelTask();
    }

    private void startTask() {
        // Any earlier task is cancelled before the new one replaces it, so only one task is
        // referenced at a time.
        if (cloudTask != null) {
            cloudTask.cancel();
        }
        // Requires initCloudContext to have set the cloud context.
        cloudTask = fulongContext.newTask(5, new Object[0]);
        cloudTask.setStatusListener(taskStatusListener);
        cloudTask.start();
        taskStarted = true;
    }

    /**
     * Leaves taskStarted unchanged; it is reset only when the listener reports onFinished.
     */
    private void cancelTask() {
        if (cloudTask != null) {
            cloudTask.cancel();
        }
    }

    private CloudAccessTask.CaTaskStatusListener taskStatusListener = new CloudAccessTask.CaTaskStatusListener() {

        @Override
        public void onFinished(CloudAccessTask cloudAccessTask) {
            taskStarted = false;
        }

        @Override
        public void onResult(CloudAccessTask cloudAccessTask, CloudAccessTask.TaskResult taskResult) {
            // Result code 1 counts as success; for any other code the error list is read from the
            // bundle, and a failed read leaves errorList as it was.
            if (taskResult != null && taskResult.resultCode != 1) {
                try {
                    errorList = (List<String>)taskResult.bundle.getSerializable("BUNDLE_KEY_ERRORS");
                } catch (Exception e) {
                }
            }
        }

    };

    private final int modeOn = 1;
    private final int modeOff = 0;
    private final int modeDefault = modeOn;

}

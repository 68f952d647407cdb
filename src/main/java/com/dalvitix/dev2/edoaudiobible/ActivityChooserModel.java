/*
 * Keeps one shared model per history file name, holding the activities that resolve an intent and
 * a capped list of weighted past choices that ranks them. get looks up or creates the model in a
 * static registry and may queue a history read on a single background thread. chooseActivity and
 * setDefaultActivity add a record; the record is pruned to the cap, a save is queued, and the
 * activities are re-sorted. Most list access holds mInstanceLock, and observers are notified after
 * each sort or when the intent is cleared.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
    static final String TAG = ActivityChooserModel.class.getSimpleName();
    private static final Object sRegistryLock = new Object();
    /**
     * Keyed by the file name exactly as passed to get, so "a" and "a.xml" give two models that
     * both use a.xml.
     */
    private static final Map sDataModelRegistry = new HashMap();
    /**
     * One thread runs the queued read and save tasks one at a time, in the order they were
     * submitted.
     */
    private static final Executor sCommandExecutor = Executors.newSingleThreadExecutor();
    private Intent mIntent;
    private OnChooseActivityListener mOnChooseActivityListener;
    final Object mInstanceLock = new Object();
    final Context mContext;
    final String mHistoryFileName;
    private final List mActivities = new ArrayList();
    final List mHistoricalRecords = new ArrayList();
    private ListPairListener mActivitySorter = new PackageRankingSorter(this, (byte) 0);
    /**
     * Record cap; pruneExcessiveHistoricalRecords trims the list to this many.
     */
    private int mHistoryMaxSize = 50;
    /**
     * With mHistoricalRecordsChanged, this decides whether get queues a read; both start true, so
     * the first get of a model always queues one.
     */
    private boolean mReadShareHistoryCalled = true;
    /**
     * Must be true before addHistoricalRecord runs, or it throws; get sets it.
     */
    private boolean mHistoricalDataRead = false;
    boolean mHistoricalRecordsChanged = true;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the model.
     */
    final Handler mHandler = new Handler();

    private ActivityChooserModel(Context context, String historyFileName) {
        // The application context keeps a model held in the static registry from pinning the
        // caller's context.
        this.mContext = context.getApplicationContext();
        // A null or empty name stays as is, and so does a name ending in ".xml"; "history" becomes
        // "history.xml".
        if (TextUtils.isEmpty(historyFileName) || historyFileName.endsWith(".xml")) {
            this.mHistoryFileName = historyFileName;
        }
        else {
            this.mHistoryFileName = historyFileName + ".xml";
        }

    }

    public static ActivityChooserModel get(Context context, String historyFileName) {
        synchronized (sRegistryLock) {
            ActivityChooserModel model = (ActivityChooserModel) sDataModelRegistry.get(historyFileName);
            if (model == null) {
                model = new ActivityChooserModel(context, historyFileName);
                sDataModelRegistry.put(historyFileName, model);
            }

            synchronized (model.mInstanceLock) {
                // A read is queued at most once until a save sets mReadShareHistoryCalled again.
                // The data counts as read even when the file name is empty and no task runs.
                if (model.mReadShareHistoryCalled && model.mHistoricalRecordsChanged) {
                    model.mReadShareHistoryCalled = false;
                    model.mHistoricalDataRead = true;
                    if (!TextUtils.isEmpty(model.mHistoryFileName)) {
                        sCommandExecutor.execute(new ReadHistoryTask(model, (byte) 0));
                    }
                }
            }

            return model;
        }
    }

    /**
     * Runs in this order: add, prune, queue a save, then re-sort. The nested lock is re-entrant.
     * Clearing the changed flag and setting mReadShareHistoryCalled lets a later get read again,
     * but only after markHistoricalRecordsChanged is called.
     */
    private boolean addHistoricalRecord(ActivityTimeWeight record) {
        synchronized (this.mInstanceLock) {
            boolean added = this.mHistoricalRecords.add(record);
            if (added) {
                this.mHistoricalRecordsChanged = true;
                this.pruneExcessiveHistoricalRecords();
                synchronized (this.mInstanceLock) {
                    if (!this.mHistoricalDataRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    } else {
                        if (this.mHistoricalRecordsChanged) {
                            this.mHistoricalRecordsChanged = false;
                            this.mReadShareHistoryCalled = true;
                            if (!TextUtils.isEmpty(this.mHistoryFileName)) {
                                sCommandExecutor.execute(new SaveHistoryTask(this, (byte) 0));
                            }
                        }
                    }
                }

                this.sortActivitiesIfNeeded();
                return added;
            } else {
                return added;
            }
        }
    }

    final void sortActivitiesIfNeeded() {
        synchronized (this.mInstanceLock) {
            // When there are no activities, nothing is sorted and observers are not notified.
            if (this.mActivitySorter != null && !this.mActivities.isEmpty()) {
                ListPairListener sorter = this.mActivitySorter;
                sorter.onListsUpdated(this.mActivities, Collections.unmodifiableList(this.mHistoricalRecords));
                this.notifyChanged();
            }
        }
    }

    /**
     * Takes no lock; its shown caller already holds mInstanceLock. Removes the oldest records from
     * the front: with 53 records and a cap of 50, index 0 is removed three times.
     */
    final void pruneExcessiveHistoricalRecords() {
        List records = this.mHistoricalRecords;
        int excessCount = records.size() - this.mHistoryMaxSize;
        if (excessCount > 0) {
            this.mHistoricalRecordsChanged = true;

            for (int index = 0; index < excessCount; ++index) {
                records.remove(0);
            }
        }
    }

    // Marks the historical records as changed
    static boolean markHistoricalRecordsChanged(ActivityChooserModel model) {
        // Set without taking mInstanceLock; the method always returns true.
        model.mHistoricalRecordsChanged = true;
        return true;
    }

    public final int getActivityCount() {
        synchronized (this.mInstanceLock) {
            return this.mActivities.size();
        }
    }


    /**
     * Matches by reference, so a ResolveInfo that is equal but a different object gives -1. Reads
     * the list without the lock.
     */
    public final int getActivityIndex(ResolveInfo info) {
        List activities = this.mActivities;
        int count = activities.size();

        for (int index = 0; index < count; ++index) {
            WeightedResolveInfo activity = (WeightedResolveInfo) activities.get(index);
            if (activity.resolveInfo == info) {
                return index;
            }
        }

        return -1;
    }


    public final ResolveInfo getActivity(int index) {
        synchronized (this.mInstanceLock) {
            return ((WeightedResolveInfo) this.mActivities.get(index)).resolveInfo;
        }
    }


    /**
     * An intent that is the same object does nothing. A new one clears the list and queries the
     * package manager with flags 0. If the query returns no activities, observers are not
     * notified, because sortActivitiesIfNeeded skips an empty list.
     */
    public final void setIntent(Intent intent) {
        synchronized (this.mInstanceLock) {
            if (this.mIntent != intent) {
                this.mIntent = intent;
                this.mActivities.clear();
                if (this.mIntent != null) {
                    List resolveInfos = this.mContext.getPackageManager().queryIntentActivities(this.mIntent, 0);
                    int count = resolveInfos.size();

                    for (int index = 0; index < count; ++index) {
                        ResolveInfo info = (ResolveInfo) resolveInfos.get(index);
                        this.mActivities.add(new WeightedResolveInfo(this, info));
                    }

                    this.sortActivitiesIfNeeded();
                }
                else {
                    this.notifyChanged();
                }

            }
        }
    }

    public final void setOnChooseActivityListener(OnChooseActivityListener listener) {
        this.mOnChooseActivityListener = listener;
    }

    /**
     * Returns a copy of the intent made explicit to the chosen component. If the listener returns
     * true, this returns null and records nothing; otherwise it records a choice with weight 1.0.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo activity = (WeightedResolveInfo) this.mActivities.get(index);
        ComponentName chosenName = new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
        Intent intent = new Intent(this.mIntent);
        intent.setComponent(chosenName);
        if (this.mOnChooseActivityListener != null) {
            Intent choiceIntent = new Intent(intent);
            if (this.mOnChooseActivityListener.onChooseActivity()) {
                return null;
            }
        }

        this.addHistoricalRecord(new ActivityTimeWeight(chosenName, System.currentTimeMillis(), 1.0F));
        return intent;
    }


    public final ResolveInfo getDefaultActivity() {
        synchronized (this.mInstanceLock) {
            // The first entry is the top-ranked one after sorting; null when the list is empty.
            return !this.mActivities.isEmpty() ? ((WeightedResolveInfo) this.mActivities.get(0)).resolveInfo : null;
        }
    }

    /**
     * The record weight is the old default's weight minus the new one's plus 5. With weights 10
     * and 4 it is 11; choosing index 0 itself gives 5. On an empty list, get(index) throws.
     */
    public final void setDefaultActivity(int index) {
        WeightedResolveInfo newDefault = (WeightedResolveInfo) this.mActivities.get(index);
        WeightedResolveInfo oldDefault = (WeightedResolveInfo) this.mActivities.get(0);
        float weight;
        if (oldDefault != null) {
            weight = oldDefault.weight - newDefault.weight + 5.0F;
        }
        else {
            weight = 1.0F;
        }

        ComponentName defaultName = new ComponentName(newDefault.resolveInfo.activityInfo.packageName, newDefault.resolveInfo.activityInfo.name);
        this.addHistoricalRecord(new ActivityTimeWeight(defaultName, System.currentTimeMillis(), weight));
    }

}

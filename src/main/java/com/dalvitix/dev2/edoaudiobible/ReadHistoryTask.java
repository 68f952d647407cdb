/*
 * Parses the history file into a local list without holding the lock, then merges it into the
 * model's records under mInstanceLock, and then posts pruning and sorting to the model's handler.
 * Any read or parse failure ends the run with the records untouched.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file (written by SaveHistoryTask) into its records, the file's first,
 * and re-sorts the activities on the model's handler. A missing file leaves the records as they are.
 */
final class ReadHistoryTask implements Runnable
{
	final ActivityChooserModel model;

	ReadHistoryTask(ActivityChooserModel activityChooserModel, byte b)
	{
		model = activityChooserModel;
	}

	@Override
	public final void run()
	{
		List records = new ArrayList();
		try {
			FileInputStream in = model.mContext.openFileInput(model.mHistoryFileName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Only start tags named historical-record become records. The root tag and all
				// other events are skipped.
				for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
						records.add(new ActivityTimeWeight(parser.getAttributeValue(null, "activity"),
								Long.parseLong(parser.getAttributeValue(null, "time")),
								Float.parseFloat(parser.getAttributeValue(null, "weight"))));
					}
				}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			return;
		} catch (XmlPullParserException e) {
			Log.e(ActivityChooserModel.TAG, "Error reading history file " + model.mHistoryFileName, e);
			return;
		} catch (IOException e) {
			Log.e(ActivityChooserModel.TAG, "Error reading history file " + model.mHistoryFileName, e);
			return;
		}

		synchronized (model.mInstanceLock) {
			// Records equal in component, time and weight are kept once
			Set unique = new LinkedHashSet(records);
			unique.addAll(model.mHistoricalRecords);
			// An equal size means the file added nothing new. For example, 3 records plus a file
			// repeating 2 of them still gives 3, so neither the changed flag nor the re-sort
			// happens.
			if (unique.size() == model.mHistoricalRecords.size()) {
				return;
			}
			// The list is refilled in the set's insertion order while still under the lock, so
			// other threads holding the lock never see it half-filled.
			model.mHistoricalRecords.clear();
			model.mHistoricalRecords.addAll(unique);
			ActivityChooserModel.markHistoricalRecordsChanged(model);
		}
		// Pruning retakes the lock on the handler's thread. Sorting runs after it, outside the
		// lock.
		model.mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (model.mInstanceLock) {
					model.pruneExcessiveHistoricalRecords();
				}
				model.sortActivitiesIfNeeded();
			}
		});
	}
}

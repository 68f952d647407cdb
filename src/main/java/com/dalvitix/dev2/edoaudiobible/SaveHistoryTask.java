/*
 * Snapshots the records under the model's lock, then writes them outside the lock as
 * historical-record elements, whose activity, time and weight attributes are the ones
 * ReadHistoryTask parses.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's records to its history file, for ReadHistoryTask.
 */
final class SaveHistoryTask implements Runnable
{
	final ActivityChooserModel model;

	SaveHistoryTask(ActivityChooserModel activityChooserModel, byte b)
	{
		model = activityChooserModel;
	}

	@Override
	public final void run()
	{
		List records;
		synchronized (model.mInstanceLock) {
			// Copying under the lock lets the slow file write run without blocking other users of
			// the records.
			records = new ArrayList(model.mHistoricalRecords);
		}
		try {
			// MODE_PRIVATE replaces any earlier file rather than appending to it.
			FileOutputStream out = model.mContext.openFileOutput(model.mHistoryFileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "historical-records");
				for (Object o : records) {
					ActivityTimeWeight record = (ActivityTimeWeight) o;
					serializer.startTag(null, "historical-record");
					serializer.attribute(null, "activity", record.component.flattenToString());
					serializer.attribute(null, "time", String.valueOf(record.time));
					serializer.attribute(null, "weight", String.valueOf(record.weight));
					serializer.endTag(null, "historical-record");
				}
				serializer.endTag(null, "historical-records");
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(ActivityChooserModel.TAG, "Error writing history file " + model.mHistoryFileName, e);
		}
	}
}

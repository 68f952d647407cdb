/*
 * Rebuilds SlidingPanel$SavedState objects from a Parcel and makes arrays of them, as
 * Parcelable.Creator requires.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		return new SlidingPanel$SavedState(parcel, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size)
	{
		return new SlidingPanel$SavedState[size];
	}
}

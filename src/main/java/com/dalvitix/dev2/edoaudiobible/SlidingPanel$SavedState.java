/*
 * Saved view state carrying one int, written after the superclass state and read back in the same
 * order by the Parcel constructor; CREATOR builds instances through SavedStateCreator.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR;
    int state;

    static {
        CREATOR = new SavedStateCreator();
    }

    private SlidingPanel$SavedState(Parcel parcel) {
        super(parcel);
        state = parcel.readInt();
    }

    /**
     * The byte parameter is ignored; this package-visible constructor gives outside classes such
     * as SavedStateCreator a way to reach the private one.
     */
    SlidingPanel$SavedState(Parcel parcel, byte b) {
        this(parcel);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(state);
    }
}

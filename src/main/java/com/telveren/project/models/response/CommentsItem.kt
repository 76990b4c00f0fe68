package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable

/**
 * A comment on a booking. The app reads none of its fields, so nothing is kept or parcelled.
 * BookingDetailsItem writes it inline and reads it back through CREATOR.
 */
class CommentsItem() : Parcelable {
    @Suppress("UNUSED_PARAMETER")
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommentsItem> {
        override fun createFromParcel(parcel: Parcel): CommentsItem {
            return CommentsItem(parcel)
        }

        override fun newArray(size: Int): Array<CommentsItem?> {
            return arrayOfNulls(size)
        }
    }
}

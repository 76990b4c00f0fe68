package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A comment on a booking; the app reads only its text. BookingDetailsItem writes it inline and reads
 * it back through CREATOR.
 */
class CommentsItem(
    @SerializedName("comment")
    val comment: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(comment)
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

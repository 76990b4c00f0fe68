/*
 * Hand-written Parcelable for a job photo holding one string. The parcel constructor reads exactly
 * the one string that writeToParcel writes, so the two must change together.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A photo of the job. BookingDetailsItem writes it inline and reads it back through CREATOR.
 */
data class JobImageItem(
    @SerializedName("image_url")
    val imageUrl: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild items from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<JobImageItem> {
        override fun createFromParcel(parcel: Parcel): JobImageItem {
            return JobImageItem(parcel)
        }

        override fun newArray(size: Int): Array<JobImageItem?> {
            return arrayOfNulls(size)
        }
    }
}

package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable

/**
 * The driver's position inside a booking. The app reads none of its fields (tracking uses its own call), so nothing is kept or parcelled.
 * BookingDetailsItem writes it inline and reads it back through CREATOR.
 */
class DriverLocation() : Parcelable {
    @Suppress("UNUSED_PARAMETER")
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DriverLocation> {
        override fun createFromParcel(parcel: Parcel): DriverLocation {
            return DriverLocation(parcel)
        }

        override fun newArray(size: Int): Array<DriverLocation?> {
            return arrayOfNulls(size)
        }
    }
}

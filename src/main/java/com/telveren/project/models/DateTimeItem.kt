/*
 * Makes a time and date string pair Parcelable with hand-written code, so it can pass through an
 * Android Parcel.
 */
package com.telveren.project.models

import android.os.Parcel
import android.os.Parcelable

import com.telveren.project.common.BaseModel

data class DateTimeItem(val time:String?,val date:String?) : BaseModel,Parcelable {
    /**
     * Reads time and then date, the same order writeToParcel writes them, so changing either order
     * swaps the two values.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(time)
        parcel.writeString(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR object to rebuild items and arrays when it reads them from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DateTimeItem> {
        override fun createFromParcel(parcel: Parcel): DateTimeItem {
            return DateTimeItem(parcel)
        }

        override fun newArray(size: Int): Array<DateTimeItem?> {
            return arrayOfNulls(size)
        }
    }

}

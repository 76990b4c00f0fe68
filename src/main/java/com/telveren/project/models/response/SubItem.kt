/*
 * Holds one service entry mapped from JSON by Gson field names and moves it between Android
 * components through a Parcel. writeToParcel and the Parcel constructor must keep one field order
 * and null-flag layout, or values land in the wrong fields.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class SubItem(

    @SerializedName("full_url")
    val fullUrl: String? = null,
    @SerializedName("img_url")
    val imgUrl: Int? = null,
    @SerializedName("service_name")
    val serviceName: String? = null,
    @SerializedName("parent_id")
    val parentId: Int? = null,
    @SerializedName("service_id")
    val serviceId: Int? = null,
    @SerializedName("description")
    val description: String? = null

) :
    BaseModel, Parcelable {

    /**
     * Arguments run left to right, so each flag is read before its value: imgUrl = 5 was written
     * as 1 then 5, and null as a lone 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
    )

    // Nullable ints are written as a presence flag (0 = null) followed by the value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fullUrl)
        if (imgUrl == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(imgUrl)
        }
        parcel.writeString(serviceName)
        if (parentId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(parentId)
        }
        if (serviceId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(serviceId)
        }

        parcel.writeString(description)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the static field the Parcelable framework looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<SubItem> {
        override fun createFromParcel(parcel: Parcel): SubItem {
            return SubItem(parcel)
        }

        /**
         * The caller fills these null slots.
         */
        override fun newArray(size: Int): Array<SubItem?> {
            return arrayOfNulls(size)
        }

    }
}

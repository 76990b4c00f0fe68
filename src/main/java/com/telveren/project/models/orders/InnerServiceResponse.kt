/*
 * Holds a list of service items with a result code and description read from JSON, and lets the
 * whole response be passed through an Android Parcel. The CREATOR companion rebuilds instances
 * through the parcel constructor, so that constructor and writeToParcel must stay in step whenever
 * a field is added or moved.
 */
package com.telveren.project.models.orders

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel
import com.telveren.project.models.response.InnerServiceItem

data class InnerServiceResponse (

    @SerializedName("result")
    val innerService: List<InnerServiceItem>? = null,
    @SerializedName("code")
    val code: Int?=null,
    @SerializedName("description")
    val description: String? = null
) :BaseModel,Parcelable {
    // Fields are read back in the order writeToParcel wrote them.
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readArrayList(InnerServiceItem::class.java.classLoader) as? List<InnerServiceItem>,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    /**
     * The result list, code and description are written in that order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeList writes each item as a generic Parcel value, so InnerServiceItem must be a type
        // Parcel can write, such as a Parcelable, or writing fails.
        parcel.writeList(innerService)
        // writeValue records a type tag, so a null code comes back as null rather than 0.
        parcel.writeValue(code)
        parcel.writeString(description)
    }
    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InnerServiceResponse> {
        override fun createFromParcel(parcel: Parcel): InnerServiceResponse {
            return InnerServiceResponse(parcel)
        }

        /**
         * Gives an all-null array of the requested size for Parcel to fill.
         */
        override fun newArray(size: Int): Array<InnerServiceResponse?> {
            return arrayOfNulls(size)
        }
    }
}

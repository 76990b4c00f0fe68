/*
 * Describes one service with its image URL, name, id, description and nested SubServicesItem list,
 * read by Gson and passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor go through the same five fields in the same order, so any change to one must be made
 * to the other.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class ServicesItem(

    @SerializedName("full_url")
    val imgUrl: String? = null,

    @SerializedName("service_name")
    val name: String? = null,

    @SerializedName("service_id")
    val id: Int? = null,

    @SerializedName("description")
    val description: String? = null,

    var services: ArrayList<SubServicesItem>? = null,

    var flagOrderType: Boolean? = null,
    var selectionStatus: Boolean? = false

) : BaseModel, Parcelable {
    // flagOrderType and selectionStatus are not parcelled and fall back to their defaults
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.createTypedArrayList(SubServicesItem.CREATOR)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imgUrl)
        parcel.writeString(name)
        // writeValue lets a null id come through the round trip, and the constructor casts the
        // read value back with as? Int.
        parcel.writeValue(id)
        parcel.writeString(description)
        // writeTypedList pairs with createTypedArrayList in the constructor, which rebuilds each
        // element through SubServicesItem.CREATOR.
        parcel.writeTypedList(services)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServicesItem> {
        override fun createFromParcel(parcel: Parcel): ServicesItem {
            return ServicesItem(parcel)
        }

        override fun newArray(size: Int): Array<ServicesItem?> {
            return arrayOfNulls(size)
        }
    }
}

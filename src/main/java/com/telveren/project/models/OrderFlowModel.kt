/*
 * Bundles a chosen service, location and date-time item into one Parcelable so the three can move
 * together between Android components. Each item is written and read as a nested Parcelable, and
 * any of them may be null.
 */
package com.telveren.project.models

import android.os.Parcel
import android.os.Parcelable
import com.telveren.project.common.BaseModel
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.models.response.ServicesItem

data class OrderFlowModel(
    val serviceItem: ServicesItem?,
    val locationItem: DetailsOfLocationItem?,
    val dateTimeItem: DateTimeItem?

) : BaseModel, Parcelable {
    /**
     * Reads the items in the same order writeToParcel writes them, each with its own class loader.
     * Changing the order on only one side would hand one type's data to another type's creator.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(ServicesItem::class.java.classLoader),
        parcel.readParcelable(DetailsOfLocationItem::class.java.classLoader),
        parcel.readParcelable(DateTimeItem::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(serviceItem, flags)
        parcel.writeParcelable(locationItem, flags)
        parcel.writeParcelable(dateTimeItem, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderFlowModel> {
        override fun createFromParcel(parcel: Parcel): OrderFlowModel {
            return OrderFlowModel(parcel)
        }

        override fun newArray(size: Int): Array<OrderFlowModel?> {
            return arrayOfNulls(size)
        }
    }
}

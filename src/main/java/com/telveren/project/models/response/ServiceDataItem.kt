/*
 * Models one service entry from a Gson response, with nested SubItem children, and makes it
 * Parcelable through a hand-written wire format. Each nullable field is written as a 0/1 presence
 * marker, followed by its value when present. The list is written as a marker, then its size, then
 * each child in order. The companion CREATOR hands off to a new nested Creator, which reads the
 * fields back in exactly the order writeToParcel writes them. If one side changes without the
 * other, every field that follows is read wrongly.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class ServiceDataItem(

    @field:SerializedName("sub")
    val sub: List<SubItem>? = null,

    @field:SerializedName("full_url")
    val fullUrl: String? = null,

    @field:SerializedName("img_url")
    val imgUrl: Int? = null,

    @field:SerializedName("service_name")
    val serviceName: String? = null,

    @field:SerializedName("parent_id")
    val parentId: Int? = null,

    @field:SerializedName("service_id")
    val serviceId: Int? = null
) : Parcelable, BaseModel {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (sub == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Example: a two-element list writes 1, then 2, then the fields of both children back
            // to back, with no separators between children.
            parcel.writeInt(sub.size)
            sub.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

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

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServiceDataItem> {
        override fun createFromParcel(parcel: Parcel): ServiceDataItem {
            return Creator().createFromParcel(parcel)
        }

        override fun newArray(size: Int): Array<ServiceDataItem?> {
            return Creator().newArray(size)
        }
    }

    class Creator : Parcelable.Creator<ServiceDataItem> {
        override fun createFromParcel(parcel: Parcel): ServiceDataItem {
            val subCreateList: List<SubItem>? =
                if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                    ArrayList<SubItem>(size).apply {
                        for (i in 0 until size) {
                            // This depends on SubItem.CREATOR reading exactly what
                            // SubItem.writeToParcel wrote, because the next child starts right
                            // after it.
                            add(SubItem.CREATOR.createFromParcel(parcel))
                        }
                    }
                }


            val fullUrl = parcel.readString()

            // The marker is read first, and only a 1 triggers the second readInt. A null imgUrl
            // therefore uses one int, and a set one uses two.
            val imgUrl = if (parcel.readInt() == 0) null else parcel.readInt()

            val serviceName = parcel.readString()

            val parentId = if (parcel.readInt() == 0) null else parcel.readInt()

            val serviceId = if (parcel.readInt() == 0) null else parcel.readInt()

            return ServiceDataItem(subCreateList,fullUrl, imgUrl, serviceName , parentId, serviceId)

        }

        override fun newArray(size: Int): Array<ServiceDataItem?> {
            return arrayOfNulls(size)
        }
    }


}

/*
 * Wraps the list under the response's data key and parcels it in the same marker, size and
 * children layout that ServiceDataItem uses. The companion CREATOR passes each call to a new
 * nested Creator instance, which rebuilds the list by handing each element to
 * ServiceDataItem.CREATOR.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class ServiceResult(

    @field:SerializedName("data")
    val serviceData: List<ServiceDataItem>? = null
) : Parcelable, BaseModel {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only the 0 marker, while an empty list writes 1 and then size 0, so
        // the reader restores null and empty as different values.
        if (serviceData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(serviceData.size)
            serviceData.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServiceResult> {
        override fun createFromParcel(parcel: Parcel): ServiceResult {
            return Creator().createFromParcel(parcel)
        }

        override fun newArray(size: Int): Array<ServiceResult?> {
            return Creator().newArray(size)
        }
    }

    class Creator : Parcelable.Creator<ServiceResult> {
        override fun createFromParcel(parcel: Parcel): ServiceResult {
            val serviceDataCreate: List<ServiceDataItem>? =
                if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                    ArrayList<ServiceDataItem>(size).apply {
                        for (i in 0 until size) {
                            // Elements must be read in the order they were written, because each
                            // call moves the shared parcel position past one whole item.
                            add(ServiceDataItem.CREATOR.createFromParcel(parcel))
                        }
                    }
                }


            return ServiceResult(  serviceDataCreate)
        }

        override fun newArray(size: Int): Array<ServiceResult?> {
            return arrayOfNulls(size)
        }
    }


}

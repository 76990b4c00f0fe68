/*
 * Holds a service's name and id, read from JSON by Gson through the serialized names and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same order: the name string, then a presence flag, then the id.
 */
package com.telveren.project.ui.mutiUser.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class Service(

	@field:SerializedName("service_name")
	val serviceName: String? = null,

	@field:SerializedName("service_id")
	val serviceId: Int? = null
) : BaseModel, Parcelable {
	// serviceId is preceded by a presence flag: 0 means null, otherwise the value follows
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		if (parcel.readInt() == 0) null else parcel.readInt()
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(serviceName)
		// A null id writes only the flag, so the reader skips the second readInt. For example,
		// null is written as the name then 0, and id 7 as the name, 1, 7.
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

	companion object CREATOR : Parcelable.Creator<Service> {
		override fun createFromParcel(parcel: Parcel): Service {
			return Service(parcel)
		}

		override fun newArray(size: Int): Array<Service?> {
			return arrayOfNulls(size)
		}
	}
}

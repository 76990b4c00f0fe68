/*
 * Holds a services reply from Gson that can also travel through a Parcel. The Parcel constructor
 * reads the list, code and description in the same order that writeToParcel writes them.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class GetServicesResponse(

	@SerializedName("result")
	val servicesList: ArrayList<ServicesItem>? = null,

	@SerializedName("code")
	val code: Int? = null,

	@SerializedName("description")
	val description: String? = null
):BaseModel,Parcelable{
	/**
	 * createTypedArrayList rebuilds each item with the ServicesItem creator, which pairs it with
	 * writeTypedList below.
	 */
	constructor(parcel: Parcel) : this(
		parcel.createTypedArrayList(ServicesItem) as ArrayList<ServicesItem>?,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readString()) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeTypedList(servicesList)
		// writeValue boxes code so that a null survives, and readValue above returns it as null.
		parcel.writeValue(code)
		parcel.writeString(description)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<GetServicesResponse> {
		override fun createFromParcel(parcel: Parcel): GetServicesResponse {
			return GetServicesResponse(parcel)
		}

		override fun newArray(size: Int): Array<GetServicesResponse?> {
			return arrayOfNulls(size)
		}
	}
}

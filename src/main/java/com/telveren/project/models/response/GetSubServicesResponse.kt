/*
 * Holds a sub-services reply parsed by Gson that is also parcelable. The fields go into the Parcel
 * as list, code and description, and the Parcel constructor must read them back in that order.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class GetSubServicesResponse(

	@SerializedName("result")
	val subServicesList: ArrayList<SubServicesItem>? = null,

	@SerializedName("code")
	val code: Int? = null,

	@SerializedName("description")
	val description: String? = null
):BaseModel,Parcelable{
	/**
	 * readValue returns an untyped object, so the cast to an ArrayList of SubServicesItem is
	 * unchecked. The as? cast yields null for a value that is not such a list.
	 */
	@Suppress("UNCHECKED_CAST")
	constructor(parcel: Parcel) : this(
		parcel.readValue(SubServicesItem::class.java.classLoader) as? ArrayList<SubServicesItem>,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readString()
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeValue(subServicesList)
		parcel.writeValue(code)
		parcel.writeString(description)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<GetSubServicesResponse> {
		override fun createFromParcel(parcel: Parcel): GetSubServicesResponse {
			return GetSubServicesResponse(parcel)
		}

		override fun newArray(size: Int): Array<GetSubServicesResponse?> {
			return arrayOfNulls(size)
		}
	}
}

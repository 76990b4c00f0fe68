/*
 * Carries a new-services reply that Gson builds from JSON and that Android can pass between
 * components as a Parcelable. writeToParcel and createFromParcel must agree on the field order:
 * service result, then code, then description.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class GetNewServicesResponse(

	@SerializedName("result")
	val serviceResult: ServiceResult? = null,

	@SerializedName("code")
	val code: Int? = null,

	@SerializedName("description")
	val description: String? = null
) : BaseModel, Parcelable {
	override fun describeContents(): Int = 0
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Each nullable field gets a 0 or 1 flag first. For example, code 5 writes 1 then 5, while
		// a null code writes only 0.
		if (serviceResult == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			serviceResult.writeToParcel(parcel, flags)
		}
		if (code == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(code)
		}
		parcel.writeString(description)
	}

	companion object CREATOR : Parcelable.Creator<GetNewServicesResponse> {
		override fun createFromParcel(parcel: Parcel) = GetNewServicesResponse(
			if (parcel.readInt() == 0) null else ServiceResult.CREATOR.createFromParcel(parcel),
			if (parcel.readInt() == 0) null else parcel.readInt(),
			parcel.readString()
		)

		override fun newArray(size: Int): Array<GetNewServicesResponse?> = arrayOfNulls(size)
	}
}

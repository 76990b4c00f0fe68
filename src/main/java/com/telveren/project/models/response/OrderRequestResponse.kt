/*
 * Gson model for an order-request reply that is also Parcelable, so Android components can pass it
 * between them. The result field wraps an OrderRequestResult and its jobs. writeToParcel stores
 * code and then description, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class OrderRequestResponse(
        @SerializedName("result")
        val orderRequestResult: OrderRequestResult? = null,
        @SerializedName("code")
        val code: Int? = null,
        @SerializedName("description")
        val description: String? = null
) : BaseModel, Parcelable {
    constructor(parcel: Parcel) : this() {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used instead of writeInt because it also accepts a null code.
        parcel.writeValue(code)
        parcel.writeString(description)

    }

    override fun describeContents(): Int {
        // Returning zero means the parcel holds no file descriptors.
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR when it rebuilds the object from a
     * parcel.
     */
    companion object CREATOR : Parcelable.Creator<OrderRequestResponse> {
        override fun createFromParcel(parcel: Parcel): OrderRequestResponse {
            return OrderRequestResponse(parcel)
        }

        override fun newArray(size: Int): Array<OrderRequestResponse?> {
            // Every slot starts as null until the framework fills it.
            return arrayOfNulls(size)
        }
    }
}

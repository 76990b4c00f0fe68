/*
 * Holds a server reply, read by Gson, with a result, a status code and a description. It also
 * implements Parcelable so it can be passed between Android components. writeToParcel writes the
 * parcel, and the CREATOR companion rebuilds the object through the Parcel constructor.
 */
package com.telveren.project.models.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ExchangeResponse (
    @SerializedName("result") val exchangeResult: ExchangeResult? = null,
    @SerializedName("code") val code: Int? = null,
    @SerializedName("description") val description: String? = null
) : Parcelable{
    /**
     * Reads code with readValue so a null code survives, then the description, in the same order
     * writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        null, parcel.readValue(Int::class.java.classLoader) as? Int, parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(code)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExchangeResponse> {
        override fun createFromParcel(parcel: Parcel): ExchangeResponse {
            return ExchangeResponse(parcel)
        }

        override fun newArray(size: Int): Array<ExchangeResponse?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds a user's contact and profile fields, which Gson fills from JSON using the SerializedName
 * keys. The class is also a Parcelable that Android components can pass to each other.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR connects
 * that constructor to Android's unparceling.
 */
package com.telveren.project.models.user

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * roleID, managerFirstName and managerLastName have no SerializedName, so Gson matches them by
 * their Kotlin property names.
 */
data class PersonalDetails(
    @SerializedName("email")
    val email: String,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("is_messages")
    val isMessages: Int,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("mobile_number")
    val mobileNumber: String,
    @SerializedName("profile_pic")
    val profilePic: String?,
    @SerializedName("profile_pic_android")
    val profilePicAndroid: String?,
    val roleID: String?,
    val managerFirstName: String?,
    val managerLastName: String
): BaseModel, Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, using readInt for isMessages;
     * the !! makes a null string for email, firstName, lastName, mobileNumber or managerLastName
     * throw NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!
    )

    /**
     * Two instances are equal only when they have the same runtime class and all ten fields match,
     * nullable ones included.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PersonalDetails

        if (email != other.email) return false
        if (firstName != other.firstName) return false
        if (isMessages != other.isMessages) return false
        if (lastName != other.lastName) return false
        if (mobileNumber != other.mobileNumber) return false
        if (profilePic != other.profilePic) return false
        if (profilePicAndroid != other.profilePicAndroid) return false
        if (roleID != other.roleID) return false
        if (managerFirstName != other.managerFirstName) return false
        if (managerLastName != other.managerLastName) return false

        return true
    }

    /**
     * Combines the field hashes with a multiplier of 31 so that equal objects hash alike; a null
     * field adds 0, and isMessages adds its raw Int value.
     */
    override fun hashCode(): Int {
        var result = email.hashCode()
        result = 31 * result + firstName.hashCode()
        result = 31 * result + isMessages
        result = 31 * result + lastName.hashCode()
        result = 31 * result + mobileNumber.hashCode()
        result = 31 * result + (profilePic?.hashCode() ?: 0)
        result = 31 * result + (profilePicAndroid?.hashCode() ?: 0)
        result = 31 * result + (roleID?.hashCode() ?: 0)
        result = 31 * result + (managerFirstName?.hashCode() ?: 0)
        result = 31 * result + managerLastName.hashCode()
        return result
    }

    /**
     * This order must match the Parcel constructor, so any new field has to go at the same
     * position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(firstName)
        parcel.writeInt(isMessages)
        parcel.writeString(lastName)
        parcel.writeString(mobileNumber)
        parcel.writeString(profilePic)
        parcel.writeString(profilePicAndroid)
        parcel.writeString(roleID)
        parcel.writeString(managerFirstName)
        parcel.writeString(managerLastName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate arrays whose slots
     * start as null.
     */
    companion object CREATOR : Parcelable.Creator<PersonalDetails> {
        override fun createFromParcel(parcel: Parcel): PersonalDetails {
            return PersonalDetails(parcel)
        }

        override fun newArray(size: Int): Array<PersonalDetails?> {
            return arrayOfNulls(size)
        }
    }
}

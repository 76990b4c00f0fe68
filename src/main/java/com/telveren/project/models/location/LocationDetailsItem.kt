/*
 * Holds one address record as parsed from JSON and lets it travel between Android components as a
 * Parcelable. Gson fills the constructor properties by the snake_case keys in each SerializedName,
 * and any key the JSON lacks leaves its property null. writeToParcel flattens the record into a
 * Parcel field by field, and the CREATOR companion rebuilds it through the Parcel constructor.
 * That constructor has to read the fields in exactly the order writeToParcel wrote them, so the
 * two lists must change together.
 */
package com.telveren.project.models.location

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * Every property is nullable and defaults to null, so partial records are normal and callers must
 * handle missing parts. As a data class, equality, hashCode and copy cover all 34 properties.
 */
data class LocationDetailsItem(@SerializedName("country") val country: String? = null,
                               @SerializedName("dependant_thoroughfare") val dependantThoroughfare: String? = null,
                               @SerializedName("postal_county") val postalCounty: String? = null,
                               @SerializedName("latitude") val latitude: Double? = null,
                               @SerializedName("county") val county: String? = null,
                               @SerializedName("ward") val ward: String? = null,
                               @SerializedName("dependant_locality") val dependantLocality: String? = null,
                               @SerializedName("thoroughfare") val thoroughfare: String? = null,
                               @SerializedName("postcode_inward") val postcodeInward: String? = null,
                               @SerializedName("su_organisation_indicator") val suOrganisationIndicator: String? = null,
                               @SerializedName("premise") val premise: String? = null,
                               @SerializedName("administrative_county") val administrativeCounty: String? = null,
                               @SerializedName("delivery_point_suffix") val deliveryPointSuffix: String? = null,
                               @SerializedName("postcode_type") val postcodeType: String? = null,
                               @SerializedName("longitude") val longitude: Double? = null,
                               @SerializedName("line_1") val line1: String? = null,
                               @SerializedName("building_name") val buildingName: String? = null,
                               @SerializedName("line_2") val line2: String? = null,
                               @SerializedName("udprn") val udprn: Int? = null,
                               @SerializedName("department_name") val departmentName: String? = null,
                               @SerializedName("traditional_county") val traditionalCounty: String? = null,
                               @SerializedName("postcode") val postcode: String? = null,
                               @SerializedName("sub_building_name") val subBuildingName: String? = null,
                               @SerializedName("eastings") val eastings: Int? = null,
                               @SerializedName("organisation_name") val organisationName: String? = null,
                               @SerializedName("po_box") val poBox: String? = null,
                               @SerializedName("line_3") val line3: String? = null,
                               @SerializedName("post_town") val postTown: String? = null,
                               @SerializedName("umprn") val umprn: String? = null,
                               @SerializedName("district") val district: String? = null,
                               @SerializedName("double_dependant_locality") val doubleDependantLocality: String? = null,
                               @SerializedName("northings") val northings: Int? = null,
                               @SerializedName("postcode_outward") val postcodeOutward: String? = null,
                               @SerializedName("building_number") val buildingNumber: String? = null) : BaseModel, Parcelable {
    // Reads back what writeToParcel wrote. Parcel fields carry no names, so each read takes the
    // next value in turn, and every argument must sit at the same position as its write. Strings
    // come from readString, which gives null for a null written by writeString. The Double and Int
    // properties use readValue plus a safe cast, which keeps a written null as null. For example,
    // a latitude of 51.5 comes back as 51.5, while a null latitude comes back as null instead of
    // 0.0.
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString()) {
    }

    // Writes all 34 properties in the order the Parcel constructor reads them. If a property is
    // added, moved or removed here but not there, every later read shifts onto the wrong field.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        parcel.writeString(dependantThoroughfare)
        parcel.writeString(postalCounty)
        // writeValue writes a type tag before the number, so a null Double can be told apart from
        // a real value on read. writeDouble has no way to encode null.
        parcel.writeValue(latitude)
        parcel.writeString(county)
        parcel.writeString(ward)
        parcel.writeString(dependantLocality)
        parcel.writeString(thoroughfare)
        parcel.writeString(postcodeInward)
        parcel.writeString(suOrganisationIndicator)
        parcel.writeString(premise)
        parcel.writeString(administrativeCounty)
        parcel.writeString(deliveryPointSuffix)
        parcel.writeString(postcodeType)
        parcel.writeValue(longitude)
        parcel.writeString(line1)
        parcel.writeString(buildingName)
        parcel.writeString(line2)
        // The Int properties udprn, eastings and northings go through writeValue for the same
        // reason as the coordinates. They must stay matched with the readValue casts to Int in the
        // constructor.
        parcel.writeValue(udprn)
        parcel.writeString(departmentName)
        parcel.writeString(traditionalCounty)
        parcel.writeString(postcode)
        parcel.writeString(subBuildingName)
        parcel.writeValue(eastings)
        parcel.writeString(organisationName)
        parcel.writeString(poBox)
        parcel.writeString(line3)
        parcel.writeString(postTown)
        parcel.writeString(umprn)
        parcel.writeString(district)
        parcel.writeString(doubleDependantLocality)
        parcel.writeValue(northings)
        parcel.writeString(postcodeOutward)
        parcel.writeString(buildingNumber)
    }

    // Returns 0 because the Parcel holds only strings and boxed numbers, with no file descriptors
    // to flag.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR gives the class a static CREATOR field, which is where the
    // Android Parcelable machinery looks when it rebuilds an instance.
    companion object CREATOR : Parcelable.Creator<LocationDetailsItem> {
        override fun createFromParcel(parcel: Parcel): LocationDetailsItem {
            return LocationDetailsItem(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, ready for the framework to
         * fill when it unparcels an array of records.
         */
        override fun newArray(size: Int): Array<LocationDetailsItem?> {
            return arrayOfNulls(size)
        }
    }

}

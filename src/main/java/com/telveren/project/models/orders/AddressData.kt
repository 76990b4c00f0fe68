/*
 * Holds one address record decoded from JSON, with one nullable property per key and no logic of
 * its own.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class AddressData(
    @SerializedName("country")
    val country: String? = null,
    @SerializedName("dependant_thoroughfare")
    val dependantThoroughfare: Any? = null,
    @SerializedName("postal_county")
    val postalCounty: String? = null,
    @SerializedName("latitude")
    val latitude: String? = null,
    @SerializedName("county")
    val county: String? = null,
    @SerializedName("ward")
    val ward: String? = null,
    @SerializedName("dependant_locality")
    val dependantLocality: Any? = null,
    @SerializedName("thoroughfare")
    val thoroughfare: Any? = null,
    @SerializedName("su_organisation_indicator")
    val suOrganisationIndicator: Any? = null,
    @SerializedName("is_saved")
    val isSaved: Int? = null,
    @SerializedName("premise")
    val premise: String? = null,
    @SerializedName("administrative_county")
    val administrativeCounty: Any? = null,
    @SerializedName("delivery_point_suffix")
    val deliveryPointSuffix: String? = null,
    @SerializedName("postcode_type")
    val postcodeType: String? = null,
    @SerializedName("longitude")
    val longitude: String? = null,
    @SerializedName("line_1")
    val line1: String? = null,
    @SerializedName("building_name")
    val buildingName: Any? = null,
    @SerializedName("line_2")
    val line2: String? = null,
    @SerializedName("udprn")
    val udprn: Int? = null,
    @SerializedName("department_name")
    val departmentName: Any? = null,
    @SerializedName("traditional_county")
    val traditionalCounty: String? = null,
    @SerializedName("postcode")
    val postcode: String? = null,
    @SerializedName("sub_building_name")
    val subBuildingName: Any? = null,
    @SerializedName("eastings")
    val eastings: Int? = null,
    @SerializedName("organisation_name")
    val organisationName: String? = null,
    @SerializedName("po_box")
    val poBox: String? = null,
    @SerializedName("post_town")
    val postTown: String? = null,
    @SerializedName("umprn")
    val umprn: Any? = null,
    @SerializedName("district")
    val district: String? = null,
    @SerializedName("double_dependant_locality")
    val doubleDependantLocality: Any? = null,
    @SerializedName("northings")
    val northings: Int? = null,
    @SerializedName("postcode_outward")
    val postcodeOutward: String? = null,
    @SerializedName("building_number")
    val buildingNumber: Any? = null
) : BaseModel

/*
 * Declares location lookups that each deliver their result to an ApiListener typed with its
 * response model instead of returning it. Inputs differ: an Int for address details, free text for
 * the autocomplete calls, and a LatLng or a latitude/longitude pair for the what3 calls.
 */
package com.telveren.project.ui.orderflow.repository

import com.google.android.gms.maps.model.LatLng
import com.telveren.project.common.ApiListener
import com.telveren.project.models.location.GermanLocationResponse
import com.telveren.project.models.location.LocationDetailsResponse
import com.telveren.project.models.location.LocationInfo
import com.telveren.project.models.response.What3GridResponse
import com.telveren.project.models.response.What3suggestionResponse
import com.telveren.project.models.response.WhatThreeClickResponse

interface LocationDataRepository {
    fun fetchAddressDetails(query: Int, apiListener: ApiListener<LocationDetailsResponse>)
    fun fetchAutoCompletedAddress(query: String, apiListener: ApiListener<LocationInfo>)
    fun fetchGermanAutoCompletedAddress(query: String, apiListener: ApiListener<GermanLocationResponse>)
    fun what3Grid(latLon: LatLng, apiListener: ApiListener<What3GridResponse>)
    fun whatThreeWordsSuggestions(query: String, latLon: LatLng, apiListener: ApiListener<What3suggestionResponse>)
    fun whatThreeWordsClick(latitude: Double, longitude: Double, apiListener: ApiListener<WhatThreeClickResponse>)
}

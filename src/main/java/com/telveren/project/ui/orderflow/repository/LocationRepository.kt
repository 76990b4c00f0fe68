package com.telveren.project.ui.orderflow.repository

import com.google.android.gms.maps.model.LatLng
import com.telveren.project.base.BaseRepository
import com.telveren.project.common.ApiListener
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.koin.addressUrl
import com.telveren.project.koin.germanAddressUrl
import com.telveren.project.koin.locationKey
import com.telveren.project.koin.what3WordsUrl
import com.telveren.project.models.location.GermanLocationResponse
import com.telveren.project.models.location.LocationDetailsResponse
import com.telveren.project.models.location.LocationInfo
import com.telveren.project.models.response.What3GridResponse
import com.telveren.project.models.response.What3suggestionResponse
import com.telveren.project.models.response.WhatThreeClickResponse
import com.telveren.project.network.TelverenApi

/**
 * Calls the outside address and what3words services by full URL (see koin/NetworkModule.kt). Each
 * call runs on the IO dispatcher under completableJob and reports back on the main thread.
 */
class LocationRepository(
    preferenceManager: TelverenPreference, telverenApi: TelverenApi
) : BaseRepository(preferenceManager, telverenApi), LocationDataRepository {

    /**
     * query is the udprn of an address hit; it is part of the path.
     */
    override fun fetchAddressDetails(query: Int, apiListener: ApiListener<LocationDetailsResponse>) {
        callApi(apiListener) { restService.fetchAddressDetails(addressUrl() + "v1/udprn/$query", locationKey()) }
    }

    override fun fetchAutoCompletedAddress(query: String, apiListener: ApiListener<LocationInfo>) {
        callApi(apiListener) {
            restService.fetchAutoCompleteAddress(
                addressUrl() + "v1/autocomplete/addresses", locationKey(), query
            )
        }
    }

    /**
     * This service takes its key inside the URL; format=json answers with a "results" list.
     */
    override fun fetchGermanAutoCompletedAddress(query: String, apiListener: ApiListener<GermanLocationResponse>) {
        callApi(apiListener) {
            val url = germanAddressUrl() + "v1/geocode/autocomplete?format=json&apiKey=" + locationKey()
            restService.fetchGermanAutoCompleteAddress(url, query)
        }
    }

    /**
     * Asks for the grid lines in a box of GRID_HALF_SIZE degrees each way around latLon.
     */
    override fun what3Grid(latLon: LatLng, apiListener: ApiListener<What3GridResponse>) {
        callApi(apiListener) {
            val boundingBox = "${latLon.latitude - GRID_HALF_SIZE},${latLon.longitude - GRID_HALF_SIZE}," +
                    "${latLon.latitude + GRID_HALF_SIZE},${latLon.longitude + GRID_HALF_SIZE}"
            restService.whatThreeGrid(
                what3WordsUrl() + "v3/grid-section", locationKey(), boundingBox, "json"
            )
        }
    }

    /**
     * Suggestions are in English, clipped to Great Britain and focused on latLon.
     */
    override fun whatThreeWordsSuggestions(
        query: String,
        latLon: LatLng,
        apiListener: ApiListener<What3suggestionResponse>
    ) {
        callApi(apiListener) {
            restService.whatThreeSuggestions(
                what3WordsUrl() + "v3/autosuggest", locationKey(), query, "en", "GB",
                "${latLon.latitude},${latLon.longitude}"
            )
        }
    }

    override fun whatThreeWordsClick(
        latitude: Double,
        longitude: Double,
        apiListener: ApiListener<WhatThreeClickResponse>
    ) {
        callApi(apiListener) {
            restService.whatThreeClick(
                what3WordsUrl() + "v3/convert-to-3wa", locationKey(), "$latitude,$longitude", "json"
            )
        }
    }

    private companion object {
        const val GRID_HALF_SIZE = 0.002
    }
}

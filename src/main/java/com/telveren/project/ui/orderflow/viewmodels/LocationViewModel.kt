/*
 * Wraps LocationRepository lookups as Resource LiveData: text autocomplete, a separate German
 * autocomplete, address details by udprn, and what3words lookups from a clicked point, from a
 * search word near a LatLng, and for a grid around a LatLng. Each method hands the repository an
 * ApiListener whose callbacks write a Resource into the LiveData that the method returns, so each
 * call has its own result holder. Only fetchLocation and fetchLocationDetails inspect the response
 * code; the other four treat every onSuccess as success.
 */
package com.telveren.project.ui.orderflow.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.maps.model.LatLng
import com.telveren.project.base.BaseViewModel
import com.telveren.project.common.ApiListener
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenError
import com.telveren.project.constants.AppConstants
import com.telveren.project.models.location.GermanLocationResponse
import com.telveren.project.models.location.LocationDetailsResponse
import com.telveren.project.models.location.LocationInfo
import com.telveren.project.models.response.What3GridResponse
import com.telveren.project.models.response.What3suggestionResponse
import com.telveren.project.models.response.WhatThreeClickResponse
import com.telveren.project.ui.orderflow.repository.LocationRepository

import timber.log.Timber

/**
 * Each fetch returns a new LiveData per call and emits no loading state. On onFailure it emits an
 * error with the failure's message.
 */
class LocationViewModel(context: Context, private val locationRepository: LocationRepository) :
    BaseViewModel<LocationInfo>() {

    private var geoclient: GeofencingClient = GeofencingClient(context)

    /**
     * Passes the name as is to fetchAutoCompletedAddress and keeps no result in the view model.
     */
    fun fetchLocation(locationName: String): LiveData<Resource<LocationInfo>> {
        val locationViewModel = MutableLiveData<Resource<LocationInfo>>()
        locationRepository.fetchAutoCompletedAddress(locationName, object : ApiListener<LocationInfo> {
            override fun onSuccess(dataModel: LocationInfo) {
                // Both 404 and AppConstants.LOCATION_FETCH_SUCCESS count as success, so a
                // not-found body reaches observers as success data. Any other code becomes an
                // error that still carries the response, and message must be non-null because of
                // !!.
                if (dataModel.code == 404 || dataModel.code == AppConstants.LOCATION_FETCH_SUCCESS) {
                    // Setting value rather than posting requires the callback to run on the main
                    // thread, as LiveData.setValue enforces; the same holds for every callback
                    // below.
                    locationViewModel.value = Resource.success(dataModel)
                } else
                    locationViewModel.value =
                        Resource.error(
                            dataModel.message!!,
                            dataModel
                        )

            }

            override fun onFailure(error: TelverenError) {
                // Logs the whole TelverenError at debug level, then turns it into an error
                // Resource that carries only its errorMessage.
                Timber.d("Location FetchFailed:$error")
                locationViewModel.value = Resource.error(error.errorMessage, null)
            }
        })
        return locationViewModel
    }

    /**
     * No code check here: whatever the German autocomplete returns on onSuccess is passed on as
     * success.
     */
    fun fetchGermanLocation(searchWord: String): LiveData<Resource<GermanLocationResponse>> {
        val locationViewModel = MutableLiveData<Resource<GermanLocationResponse>>()
        locationRepository.fetchGermanAutoCompletedAddress(searchWord, object : ApiListener<GermanLocationResponse> {
            override fun onSuccess(dataModel: GermanLocationResponse) {
                locationViewModel.value = Resource.success(dataModel)

            }

            override fun onFailure(error: TelverenError) {
                Timber.d("Location FetchFailed:$error")
                locationViewModel.value = Resource.error(error.errorMessage, null)
            }
        })
        return locationViewModel
    }

    /**
     * Looks up the full address for a udprn, with the same 404-or-LOCATION_FETCH_SUCCESS rule and
     * non-null message precondition as fetchLocation.
     */
    fun fetchLocationDetails(udprn: Int): LiveData<Resource<LocationDetailsResponse>> {
        val locationViewModel = MutableLiveData<Resource<LocationDetailsResponse>>()
        locationRepository.fetchAddressDetails(udprn, object : ApiListener<LocationDetailsResponse> {
            override fun onSuccess(dataModel: LocationDetailsResponse) {
                if (dataModel.code == 404 || dataModel.code == AppConstants.LOCATION_FETCH_SUCCESS) {
                    locationViewModel.value = Resource.success(dataModel)
                } else
                    locationViewModel.value =
                        Resource.error(
                            dataModel.message!!,
                            dataModel
                        )

            }

            override fun onFailure(error: TelverenError) {
                Timber.d("Location FetchFailed:$error")
                locationViewModel.value = Resource.error(error.errorMessage, null)
            }
        })
        return locationViewModel
    }

    /**
     * Passes the coordinates to whatThreeWordsClick as separate latitude and longitude values, in
     * that order; every onSuccess becomes success.
     */
    fun fetchWhatThreeWordFromClick(
        latitude: Double,
        longitude: Double
    ): LiveData<Resource<WhatThreeClickResponse>> {
        val locationViewModel = MutableLiveData<Resource<WhatThreeClickResponse>>()
        locationRepository.whatThreeWordsClick(
            latitude,
            longitude,
            object : ApiListener<WhatThreeClickResponse> {
                override fun onSuccess(dataModel: WhatThreeClickResponse) {
                    locationViewModel.value = Resource.success(dataModel)

                }

                override fun onFailure(error: TelverenError) {
                    Timber.d("Location FetchFailed:$error")
                    locationViewModel.value = Resource.error(error.errorMessage, null)
                }
            })
        return locationViewModel
    }

    /**
     * Sends the search word together with latLon to whatThreeWordsSuggestions; the result is
     * passed through unchecked, as in the click lookup.
     */
    fun fetchWhat3Word(
        searchWord: String,
        latLon: LatLng
    ): LiveData<Resource<What3suggestionResponse>> {
        val locationViewModel = MutableLiveData<Resource<What3suggestionResponse>>()
        locationRepository.whatThreeWordsSuggestions(
            searchWord,
            latLon,
            object : ApiListener<What3suggestionResponse> {
                override fun onSuccess(dataModel: What3suggestionResponse) {
                    locationViewModel.value = Resource.success(dataModel)
                }

                override fun onFailure(error: TelverenError) {
                    Timber.d("Location FetchFailed:$error")
                    locationViewModel.value = Resource.error(error.errorMessage, null)
                }
            })
        return locationViewModel
    }


    /**
     * Requests the what3words grid for the given LatLng through what3Grid; failures are logged and
     * mapped the same way as in the other lookups.
     */
    fun fetchWhatGrid(laLong: LatLng): LiveData<Resource<What3GridResponse>> {
        val locationViewModel = MutableLiveData<Resource<What3GridResponse>>()
        locationRepository.what3Grid(laLong, object : ApiListener<What3GridResponse> {
            override fun onSuccess(dataModel: What3GridResponse) {
                locationViewModel.value = Resource.success(dataModel)

            }

            override fun onFailure(error: TelverenError) {
                Timber.d("Location FetchFailed:$error")
                locationViewModel.value = Resource.error(error.errorMessage, null)
            }
        })
        return locationViewModel
    }

}

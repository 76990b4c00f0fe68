package com.telveren.project.repository

import com.telveren.project.base.BaseRepository
import com.telveren.project.common.ApiListener
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenError
import com.telveren.project.constants.AppConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.koin.baseUrl
import com.telveren.project.koin.directionsUrl
import com.telveren.project.koin.locationKey
import com.telveren.project.models.orders.ActiveOrdersRequest
import com.telveren.project.models.orders.AnalyticsRequest
import com.telveren.project.models.orders.BookingDetailsRequest
import com.telveren.project.models.orders.BookingRequest
import com.telveren.project.models.orders.CollectionRequest
import com.telveren.project.models.orders.DriverLocationRequest
import com.telveren.project.models.orders.InnerServiceRequest
import com.telveren.project.models.orders.InnerServiceResponse
import com.telveren.project.models.orders.SubServiceRequest
import com.telveren.project.models.orders.UserRequest
import com.telveren.project.models.response.AccountStatusResponse
import com.telveren.project.models.response.ActiveOrdersResponse
import com.telveren.project.models.response.AnalyticsResponse
import com.telveren.project.models.response.BookingDetailsResponse
import com.telveren.project.models.response.BookingResponse
import com.telveren.project.models.response.CancelJobResponse
import com.telveren.project.models.response.CollectionResponse
import com.telveren.project.models.response.DeleteAccountResponse
import com.telveren.project.models.response.ExtendResponse
import com.telveren.project.models.response.GetNewServicesResponse
import com.telveren.project.models.response.GetServicesResponse
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.InvoiceResponse
import com.telveren.project.models.response.NotificationResponse
import com.telveren.project.models.response.PromosResponse
import com.telveren.project.models.response.RoutPathResponse
import com.telveren.project.models.response.TrackDriverResponse
import com.telveren.project.models.response.UpdateDeviceIdResponse
import com.telveren.project.models.user.CancelJobRequest
import com.telveren.project.models.user.CompanySearchResponse
import com.telveren.project.models.user.ExchangeRequest
import com.telveren.project.models.user.ExchangeResponse
import com.telveren.project.models.user.ExtendRequest
import com.telveren.project.models.user.InvoiceRequest
import com.telveren.project.models.user.NotificationRequest
import com.telveren.project.models.user.UpdateDeviceRequest
import com.telveren.project.network.TelverenApi
import com.telveren.project.ui.track.repository.DriverRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URLEncoder

/**
 * Each ApiListener call runs on the IO dispatcher under completableJob and reports back on the
 * main thread. The driver location is also offered as a Flow that polls until its collector stops.
 */
class DashBoardRepository(
    preferenceManager: TelverenPreference, telverenApi: TelverenApi
) : BaseRepository(preferenceManager, telverenApi), DashBoardDataRepository, DriverRepository {

    override fun getServicesRequest(apiListener: ApiListener<GetServicesResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.getServicesAsync()
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun getNewServicesRequest(apiListener: ApiListener<GetNewServicesResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.getNewServicesAsync()
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun innerServiceRequest(
        innerServiceRequest: InnerServiceRequest,
        apiListener: ApiListener<InnerServiceResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.fetchInnerService(innerServiceRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun getSubServicesRequest(
        subServiceRequest: SubServiceRequest,
        apiListener: ApiListener<GetSubServicesResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.fetchSubServices(subServiceRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun getHistoryBookingRequest(
        bookingRequest: BookingRequest,
        apiListener: ApiListener<BookingResponse>,
        pageIndex: Int
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.getHistoryBookingList(pageIndex, bookingRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun getScheduledBookingRequest(
        bookingRequest: BookingRequest,
        apiListener: ApiListener<BookingResponse>,
        pageIndex: Int
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.getScheduledBookingList(pageIndex, bookingRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun getBookingDetailsRequest(
        bookingDetailsRequest: BookingDetailsRequest,
        apiListener: ApiListener<BookingDetailsResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.getBookingDetails(bookingDetailsRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun getPromosRequest(promoRequest: UserRequest, apiListener: ApiListener<PromosResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.getPromoList(promoRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    /**
     * companyId is the typed search text; it travels encoded in the query of the backend's
     * company search.
     */
    override fun getCompanyInfoRequest(companyId: String, apiListener: ApiListener<CompanySearchResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val url = baseUrl() + "scrapapi/companySearch?query=" + URLEncoder.encode(companyId, "UTF-8")
                val response = restService.getCompanyInfo(url)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    /**
     * handleAccountStatusSuccess stores the returned token and account fields before the listener
     * runs.
     */
    override fun accountStatus(userRequest: UserRequest, apiListener: ApiListener<AccountStatusResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.accountStatus(userRequest)
                withContext(Dispatchers.Main) {
                    handleAccountStatusSuccess(response, apiListener)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    /**
     * startLoc and endLoc go as the Directions API's origin and destination ("lat,lng" or an
     * address).
     */
    override fun getDirectionPath(startLoc: String, endLoc: String, apiListener: ApiListener<RoutPathResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.fetchRoutPaths(directionsPathUrl(), startLoc, endLoc, locationKey())
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun collectionRequest(
        collectionRequest: CollectionRequest,
        apiListener: ApiListener<CollectionResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.collectionRequest(collectionRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun exchangeRequest(exchangeRequest: ExchangeRequest, apiListener: ApiListener<ExchangeResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.exchangeRequest(exchangeRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun extendRequest(extendRequest: ExtendRequest, apiListener: ApiListener<ExtendResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.extendService(extendRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    /**
     * deleteAccount is the user id; it is placed into the path of the DELETE.
     */
    override fun deleteAccount(deleteAccount: String, apiListener: ApiListener<DeleteAccountResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val url = baseUrl() + "scrapapi/deleteAccount/$deleteAccount"
                val response = restService.deleteAccount(url)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun cancelJobRequest(cancelJobRequest: CancelJobRequest, apiListener: ApiListener<CancelJobResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.cancelJobRequest(cancelJobRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun updateDeviceId(
        updateDeviceRequest: UpdateDeviceRequest,
        apiListener: ApiListener<UpdateDeviceIdResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.updateDeviceIdRequest(updateDeviceRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun notificationRequest(
        notificationRequest: NotificationRequest,
        apiListener: ApiListener<NotificationResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.notificationRequest(notificationRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun fetchInvoiceUrl(invoiceRequest: InvoiceRequest, apiListener: ApiListener<InvoiceResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.invoiceRequest(invoiceRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun getAnalytcsRequest(analyticsRequest: AnalyticsRequest, apiListener: ApiListener<AnalyticsResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.getAnalyticsList(analyticsRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun driverLocationRequest(
        driverLocationRequest: DriverLocationRequest,
        apiListener: ApiListener<TrackDriverResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.getDriverLocation(driverLocationRequest.jobId, driverLocationRequest.driverId)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    /**
     * Polls every AppConstants.POLL_DELAY ms until the collector is cancelled.
     */
    override fun trackDriverLocationRequest(driverLocationRequest: DriverLocationRequest): Flow<Resource<TrackDriverResponse>> =
        pollDriverLocation(driverLocationRequest.jobId, driverLocationRequest.driverId, AppConstants.POLL_DELAY)

    override fun ordersRequest(activeOrdersRequest: ActiveOrdersRequest, apiListener: ApiListener<ActiveOrdersResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.activeOrdersAsync(activeOrdersRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override suspend fun getDriverLocation(
        jobId: Int,
        driverId: Int,
        pollDelay: Long
    ): Flow<Resource<TrackDriverResponse>> =
        pollDriverLocation(jobId.toString(), driverId.toString(), pollDelay)

    override suspend fun getPath(startLoc: String, destinationLoc: String): Resource<RoutPathResponse> =
        doSafeApiCall { restService.fetchRoutPaths(directionsPathUrl(), startLoc, destinationLoc, locationKey()) }

    /**
     * Cancels the ApiListener requests still running; the repository stays usable.
     */
    override fun cancelAllRequest() {
        completableJob.cancelChildren()
    }

    private fun pollDriverLocation(jobId: String, driverId: String, pollDelay: Long): Flow<Resource<TrackDriverResponse>> =
        flow {
            while (true) {
                emit(doSafeApiCall { restService.getDriverLocation(jobId, driverId) })
                delay(pollDelay)
            }
        }

    private fun directionsPathUrl() = directionsUrl() + "maps/api/directions/json"
}

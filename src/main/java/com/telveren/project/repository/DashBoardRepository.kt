/*
 * Implements DashBoardDataRepository and DriverRepository by turning each interface method into
 * one backend request. Most methods give callApi the listener, a success lambda that builds the
 * matching result helper, and a failure lambda that builds the matching error helper. The trailing
 * block makes the restService call. Helpers are started as perform(), run() or plain functions,
 * following each helper's own shape. getPath and getDriverLocation skip listeners and return
 * Resource values from doSafeApiCall instead. Two calls build full URLs from baseUrl() and one
 * builds from directionsUrl(), rather than naming a fixed endpoint.
 */
package com.telveren.project.repository

import com.telveren.project.base.BaseRepository
import com.telveren.project.common.ApiListener
import com.telveren.project.common.Resource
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
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.net.URLEncoder

/**
 * Each ApiListener call runs on the IO dispatcher under completableJob and hands its answer and its
 * error to the helper made for it on the main thread. The driver location is also offered as a Flow
 * that polls until its collector stops.
 */
class DashBoardRepository(
    preferenceManager: TelverenPreference, telverenApi: TelverenApi
) : BaseRepository(preferenceManager, telverenApi), DashBoardDataRepository, DriverRepository {

    /**
     * GetServicesSuccess also receives this repository. Only this helper, notifyNewServicesSuccess
     * and GetSubServicesSuccess get it; the other helpers take just the listener and the reply or
     * exception.
     */
    override fun getServicesRequest(apiListener: ApiListener<GetServicesResponse>) {
        callApi(apiListener, { GetServicesSuccess(apiListener, it, this).perform() }, { GetServicesFailure(apiListener, it).perform() }) {
            restService.getServicesAsync()
        }
    }

    /**
     * notifyNewServicesSuccess takes the reply first and the listener second, the reverse of most
     * helpers here, and also gets this repository.
     */
    override fun getNewServicesRequest(apiListener: ApiListener<GetNewServicesResponse>) {
        callApi(apiListener, { notifyNewServicesSuccess(it, apiListener, this) }, { notifyNewServicesFailure(apiListener, it) }) {
            restService.getNewServicesAsync()
        }
    }

    override fun innerServiceRequest(
        innerServiceRequest: InnerServiceRequest,
        apiListener: ApiListener<InnerServiceResponse>
    ) {
        // The request object goes to fetchInnerService as is. Neither lambda sees it, so the
        // helpers get only the listener and the reply or exception.
        callApi(apiListener, { InnerServiceSuccess(apiListener, it).perform() }, { InnerServiceFailure(apiListener, it).perform() }) {
            restService.fetchInnerService(innerServiceRequest)
        }
    }

    override fun getSubServicesRequest(
        subServiceRequest: SubServiceRequest,
        apiListener: ApiListener<GetSubServicesResponse>
    ) {
        // As in getServicesRequest, the success helper gets this repository along with the
        // listener and the reply.
        callApi(apiListener, { GetSubServicesSuccess(apiListener, it, this).perform() }, { GetSubServicesFailure(apiListener, it).perform() }) {
            restService.fetchSubServices(subServiceRequest)
        }
    }

    /**
     * pageIndex is passed to getHistoryBookingList ahead of the body. The caller picks the page;
     * nothing here keeps count of pages.
     */
    override fun getHistoryBookingRequest(
        bookingRequest: BookingRequest,
        apiListener: ApiListener<BookingResponse>,
        pageIndex: Int
    ) {
        callApi(apiListener, { notifyHistoryBookingSuccess(apiListener, it) }, { notifyHistoryBookingFailure(apiListener, it) }) {
            restService.getHistoryBookingList(pageIndex, bookingRequest)
        }
    }

    /**
     * Same shape as getHistoryBookingRequest but against the scheduled list. The two share
     * BookingResponse and differ only in endpoint and helpers.
     */
    override fun getScheduledBookingRequest(
        bookingRequest: BookingRequest,
        apiListener: ApiListener<BookingResponse>,
        pageIndex: Int
    ) {
        callApi(apiListener, { notifyScheduledBookingSuccess(apiListener, it) }, { notifyScheduledBookingFailure(apiListener, it) }) {
            restService.getScheduledBookingList(pageIndex, bookingRequest)
        }
    }

    override fun getBookingDetailsRequest(
        bookingDetailsRequest: BookingDetailsRequest,
        apiListener: ApiListener<BookingDetailsResponse>
    ) {
        callApi(apiListener, { BookingDetailsRequestSuccess(apiListener, it).run() }, { BookingDetailsRequestFailure(apiListener, it).run() }) {
            restService.getBookingDetails(bookingDetailsRequest)
        }
    }

    /**
     * promoRequest is a UserRequest, the same request type accountStatus sends.
     */
    override fun getPromosRequest(promoRequest: UserRequest, apiListener: ApiListener<PromosResponse>) {
        callApi(apiListener, { notifyPromosSuccess(apiListener, it) }, { notifyPromosFailure(apiListener, it) }) {
            restService.getPromoList(promoRequest)
        }
    }

    /**
     * companyId is the typed search text; it travels encoded in the query of the backend's
     * company search.
     */
    override fun getCompanyInfoRequest(companyId: String, apiListener: ApiListener<CompanySearchResponse>) {
        callApi(apiListener, { CompanyInfoRequestSuccess(apiListener, it).run() }, { notifyCompanyInfoFailure(apiListener, it) }) {
            // URLEncoder.encode applies form encoding, so spaces become + and & or = are escaped,
            // keeping the text inside the single query parameter. For example, "ab & c" is sent as
            // ab+%26+c.
            val url = baseUrl() + "scrapapi/companySearch?query=" + URLEncoder.encode(companyId, "UTF-8")
            // getCompanyInfo takes a full URL, which is built here from baseUrl() each time the
            // call runs.
            restService.getCompanyInfo(url)
        }
    }

    /**
     * handleAccountStatusSuccess stores the returned token and account fields before the listener
     * runs.
     */
    override fun accountStatus(userRequest: UserRequest, apiListener: ApiListener<AccountStatusResponse>) {
        // handleAccountStatusSuccess takes the reply before the listener, like
        // notifyNewServicesSuccess.
        callApi(apiListener, { handleAccountStatusSuccess(it, apiListener) }, { handleAccountStatusFailure(apiListener, it) }) {
            restService.accountStatus(userRequest)
        }
    }

    /**
     * startLoc and endLoc go as the Directions API's origin and destination ("lat,lng" or an
     * address).
     */
    override fun getDirectionPath(startLoc: String, endLoc: String, apiListener: ApiListener<RoutPathResponse>) {
        callApi(apiListener, { notifyDirectionPathSuccess(apiListener, it) }, { notifyDirectionPathFailure(apiListener, it) }) {
            // The directions address and key are read on every call through directionsPathUrl()
            // and locationKey(). getPath sends the same request but returns a Resource instead of
            // using a listener.
            restService.fetchRoutPaths(directionsPathUrl(), startLoc, endLoc, locationKey())
        }
    }

    override fun collectionRequest(
        collectionRequest: CollectionRequest,
        apiListener: ApiListener<CollectionResponse>
    ) {
        callApi(apiListener, { handleCollectionSuccess(apiListener, it) }, { handleCollectionFailure(apiListener, it) }) {
            restService.collectionRequest(collectionRequest)
        }
    }

    override fun exchangeRequest(exchangeRequest: ExchangeRequest, apiListener: ApiListener<ExchangeResponse>) {
        callApi(apiListener, { ExchangeRequestSuccess(apiListener, it).run() }, { ExchangeRequestFailure(apiListener, it).run() }) {
            restService.exchangeRequest(exchangeRequest)
        }
    }

    override fun extendRequest(extendRequest: ExtendRequest, apiListener: ApiListener<ExtendResponse>) {
        callApi(apiListener, { ExtendRequestSuccess(apiListener, it).run() }, { ExtendRequestFailure(apiListener, it).run() }) {
            restService.extendService(extendRequest)
        }
    }

    /**
     * deleteAccount is the user id; it is placed into the path of the DELETE.
     */
    override fun deleteAccount(deleteAccount: String, apiListener: ApiListener<DeleteAccountResponse>) {
        callApi(apiListener, { handleDeleteAccountSuccess(apiListener, it) }, { handleDeleteAccountFailure(apiListener, it) }) {
            // The id goes into the path as given; for id 42 the URL ends in
            // scrapapi/deleteAccount/42.
            val url = baseUrl() + "scrapapi/deleteAccount/$deleteAccount"
            restService.deleteAccount(url)
        }
    }

    override fun cancelJobRequest(cancelJobRequest: CancelJobRequest, apiListener: ApiListener<CancelJobResponse>) {
        callApi(apiListener, { handleCancelJobSuccess(apiListener, it) }, { handleCancelJobFailure(apiListener, it) }) {
            restService.cancelJobRequest(cancelJobRequest)
        }
    }

    override fun updateDeviceId(
        updateDeviceRequest: UpdateDeviceRequest,
        apiListener: ApiListener<UpdateDeviceIdResponse>
    ) {
        // Success runs through an UpdateDeviceIdSuccess object, while failure uses the plain
        // function reportUpdateDeviceIdFailure.
        callApi(apiListener, { UpdateDeviceIdSuccess(apiListener, it).perform() }, { reportUpdateDeviceIdFailure(apiListener, it) }) {
            restService.updateDeviceIdRequest(updateDeviceRequest)
        }
    }

    override fun notificationRequest(
        notificationRequest: NotificationRequest,
        apiListener: ApiListener<NotificationResponse>
    ) {
        callApi(apiListener, { NotificationSuccess(apiListener, it).perform() }, { NotificationFailure(apiListener, it).perform() }) {
            restService.notificationRequest(notificationRequest)
        }
    }

    override fun fetchInvoiceUrl(invoiceRequest: InvoiceRequest, apiListener: ApiListener<InvoiceResponse>) {
        callApi(apiListener, { FetchInvoiceUrlSuccess(apiListener, it).run() }, { FetchInvoiceUrlFailure(apiListener, it).run() }) {
            restService.invoiceRequest(invoiceRequest)
        }
    }

    override fun getAnalytcsRequest(analyticsRequest: AnalyticsRequest, apiListener: ApiListener<AnalyticsResponse>) {
        callApi(apiListener, { AnalyticsRequestSuccess(apiListener, it).run() }, { AnalyticsRequestFailure(apiListener, it).run() }) {
            restService.getAnalyticsList(analyticsRequest)
        }
    }

    override fun driverLocationRequest(
        driverLocationRequest: DriverLocationRequest,
        apiListener: ApiListener<TrackDriverResponse>
    ) {
        // jobId and driverId are sent as two separate arguments, not as a body. This sends one
        // request, unlike trackDriverLocationRequest, which keeps polling the same endpoint.
        callApi(apiListener, { handleDriverLocationSuccess(apiListener, it) }, { handleDriverLocationFailure(apiListener, it) }) {
            restService.getDriverLocation(driverLocationRequest.jobId, driverLocationRequest.driverId)
        }
    }

    /**
     * Polls every AppConstants.POLL_DELAY ms until the collector is cancelled.
     */
    override fun trackDriverLocationRequest(driverLocationRequest: DriverLocationRequest): Flow<Resource<TrackDriverResponse>> =
        pollDriverLocation(driverLocationRequest.jobId, driverLocationRequest.driverId, AppConstants.POLL_DELAY)

    override fun ordersRequest(activeOrdersRequest: ActiveOrdersRequest, apiListener: ApiListener<ActiveOrdersResponse>) {
        callApi(apiListener, { OrdersSuccess(apiListener, it).perform() }, { OrdersFailure(apiListener, it).perform() }) {
            restService.activeOrdersAsync(activeOrdersRequest)
        }
    }

    /**
     * Converts the Int ids to text so this entry and trackDriverLocationRequest share one polling
     * flow; jobId 7 and driverId 3 are sent as "7" and "3". The flow is cold, so nothing is sent
     * until it is collected.
     */
    override suspend fun getDriverLocation(
        jobId: Int,
        driverId: Int,
        pollDelay: Long
    ): Flow<Resource<TrackDriverResponse>> =
        pollDriverLocation(jobId.toString(), driverId.toString(), pollDelay)

    /**
     * Returns whatever Resource doSafeApiCall gives, so the caller gets the outcome as a value and
     * no listener is involved.
     */
    override suspend fun getPath(startLoc: String, destinationLoc: String): Resource<RoutPathResponse> =
        doSafeApiCall { restService.fetchRoutPaths(directionsPathUrl(), startLoc, destinationLoc, locationKey()) }

    /**
     * Cancels the ApiListener requests still running; the repository stays usable.
     */
    override fun cancelAllRequest() {
        // Flows from pollDriverLocation do not run under completableJob, so they keep going until
        // their own collector is cancelled.
        completableJob.cancelChildren()
    }

    /**
     * Builds a cold flow in which each collector runs its own loop, so two collectors send two
     * separate streams of requests.
     */
    private fun pollDriverLocation(jobId: String, driverId: String, pollDelay: Long): Flow<Resource<TrackDriverResponse>> =
        flow {
            // The loop has no exit condition of its own and ends only through cancellation or an
            // exception.
            while (true) {
                // Each pass emits the Resource that doSafeApiCall returns, then waits before the
                // next request.
                emit(doSafeApiCall { restService.getDriverLocation(jobId, driverId) })
                // delay is a suspension point, so cancelling the collector stops the loop here.
                // With a pollDelay of 5000, a request goes out about every 5 s plus the time the
                // request itself takes.
                delay(pollDelay)
            }
        }

    /**
     * The path is appended with no separator, so directionsUrl() has to end in a slash for the
     * result to be a valid address.
     */
    private fun directionsPathUrl() = directionsUrl() + "maps/api/directions/json"
}

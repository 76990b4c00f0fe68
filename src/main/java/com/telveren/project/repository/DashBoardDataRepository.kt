/*
 * Declares the data operations the dashboard layer depends on: services, bookings, promos, company
 * info, account status and deletion, routing, collection, exchange, extension, job cancelling,
 * device id, notifications, invoices, analytics, orders and driver location. Every method except
 * trackDriverLocationRequest takes an ApiListener typed to its response, so callers learn the
 * outcome through that listener's onSuccess or onFailure rather than a return value.
 * trackDriverLocationRequest instead returns a Flow of Resource values, so tracking results are
 * read by collecting a stream. The interface fixes only parameter and result types; transport and
 * threading are left to implementations.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.Resource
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
import kotlinx.coroutines.flow.Flow

interface DashBoardDataRepository {

        /**
         * This and getNewServicesRequest take no request model, only a listener, and differ only
         * in response type: GetServicesResponse versus GetNewServicesResponse.
         */
        fun getServicesRequest( apiListener: ApiListener<GetServicesResponse>)

        fun getNewServicesRequest( apiListener: ApiListener<GetNewServicesResponse>)

        fun innerServiceRequest( innerServiceRequest: InnerServiceRequest, apiListener: ApiListener<InnerServiceResponse>)

        fun getSubServicesRequest( subServiceRequest: SubServiceRequest, apiListener: ApiListener<GetSubServicesResponse>)

        /**
         * pageIndex comes after the listener, unlike the other request parameters, so positional
         * callers must keep that order. History and scheduled lookups share BookingRequest and
         * BookingResponse, so one request value can be passed to either.
         */
        fun getHistoryBookingRequest( bookingRequest: BookingRequest, apiListener: ApiListener<BookingResponse>,pageIndex : Int)

        fun getScheduledBookingRequest( bookingRequest: BookingRequest, apiListener: ApiListener<BookingResponse>,pageIndex : Int)

        fun getBookingDetailsRequest( bookingDetailsRequest: BookingDetailsRequest, apiListener: ApiListener<BookingDetailsResponse>)

        /**
         * Takes a UserRequest, the same model accountStatus uses, so one user request value can
         * serve both calls.
         */
        fun getPromosRequest( promoRequest: UserRequest, apiListener: ApiListener<PromosResponse>)

        /**
         * The company is identified by a bare String id rather than a request model.
         */
        fun getCompanyInfoRequest( companyId : String, apiListener: ApiListener<CompanySearchResponse>)

        fun accountStatus( userRequest: UserRequest, apiListener: ApiListener<AccountStatusResponse>)

        /**
         * Start and end locations are plain Strings; this signature sets no format for them.
         */
        fun getDirectionPath( startLoc: String,endLoc : String, apiListener: ApiListener<RoutPathResponse>)

        fun collectionRequest( collectionRequest: CollectionRequest, apiListener: ApiListener<CollectionResponse>)

        fun exchangeRequest(exchangeRequest: ExchangeRequest, apiListener: ApiListener<ExchangeResponse>)

        fun extendRequest(extendRequest: ExtendRequest, apiListener: ApiListener<ExtendResponse>)

        fun deleteAccount(deleteAccount: String, apiListener: ApiListener<DeleteAccountResponse>)

        fun cancelJobRequest(cancelJobRequest: CancelJobRequest, apiListener: ApiListener<CancelJobResponse>)

        fun updateDeviceId(updateDeviceRequest: UpdateDeviceRequest, apiListener: ApiListener<UpdateDeviceIdResponse>)

        fun notificationRequest(notificationRequest: NotificationRequest, apiListener: ApiListener<NotificationResponse>)

        fun fetchInvoiceUrl(invoiceRequest: InvoiceRequest, apiListener: ApiListener<InvoiceResponse>)


        fun getAnalytcsRequest(analyticsRequest: AnalyticsRequest, apiListener: ApiListener<AnalyticsResponse>)

        /**
         * Delivers a TrackDriverResponse through the listener; trackDriverLocationRequest takes
         * the same DriverLocationRequest and yields the same response type, wrapped in Resource,
         * as a Flow.
         */
        fun driverLocationRequest( driverLocationRequest: DriverLocationRequest, apiListener: ApiListener<TrackDriverResponse>)

        /**
         * No listener is passed; results are seen only by collecting the returned Flow, where each
         * emitted item is a Resource wrapping TrackDriverResponse.
         */
        fun trackDriverLocationRequest( driverLocationRequest: DriverLocationRequest) : Flow<Resource<TrackDriverResponse>>

        fun ordersRequest( activeOrdersRequest: ActiveOrdersRequest, apiListener: ApiListener<ActiveOrdersResponse> )

}

/*
 * Most methods turn a repository call into a LiveData of Resource that a screen can observe. Each
 * such method sets the LiveData to loading, builds a request (often with the stored USER_ID
 * preference), and passes an ApiListener to DashBoardRepository. Its callbacks turn the server
 * code into success or error, or a transport failure into an error with no data. Two service
 * streams reuse shared LiveData fields, and the scheduled and history booking fetches share one
 * page counter, next-page URL and running flag. Collection and exchange chain a file upload after
 * the main call succeeds.
 */
package com.telveren.project.ui.home.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telveren.project.base.BaseViewModel
import com.telveren.project.common.ApiListener
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenError
import com.telveren.project.constants.AppConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.FileInfoItem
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
import com.telveren.project.models.upload.FileUploadResponse
import com.telveren.project.models.user.CancelJobRequest
import com.telveren.project.models.user.CompanySearchResponse
import com.telveren.project.models.user.ExchangeRequest
import com.telveren.project.models.user.ExchangeResponse
import com.telveren.project.models.user.ExtendRequest
import com.telveren.project.models.user.InvoiceRequest
import com.telveren.project.models.user.NotificationRequest
import com.telveren.project.models.user.UpdateDeviceRequest
import com.telveren.project.repository.DashBoardRepository
import com.telveren.project.repository.FileUploadRepositoryImpl

import timber.log.Timber

/**
 * The dependencies are injected through the constructor and kept private. The type argument given
 * to BaseViewModel is ActiveOrdersResponse, even though most methods here return other response
 * types.
 */
class DashBoardViewModel(
    private val dashBoardRepository: DashBoardRepository,
    private val fileUpLoadRepository: FileUploadRepositoryImpl,
    private val telverenPref: TelverenPreference
) : BaseViewModel<ActiveOrdersResponse>() {

    /**
     * Unlike the per-call LiveData the other methods create, this field is shared across calls. A
     * screen that keeps observing it sees every later fetchServices run go through loading and
     * then success or error again.
     */
    val servicesLiveData = MutableLiveData<Resource<GetServicesResponse>>()
    /**
     * This is the shared counterpart of servicesLiveData for fetchNewServices, with the same reuse
     * across repeated calls.
     */
    val newServicesLiveData = MutableLiveData<Resource<GetNewServicesResponse>>()

    /**
     * This field is written only by the booking fetches when a response counts as success. It is
     * read by bookingListPaginationCanRun, so whichever booking request last succeeded decides
     * whether another page may be fetched.
     */
    var nextUrl: String? = null
    /**
     * The booking fetches set this flag to true after handing the request to the repository. Every
     * callback of those requests sets it back to false, and callers read it through
     * isBookingListPaginationIsRunning.
     */
    private var isPaginationRunning: Boolean = false
    /**
     * The booking fetches pre-increment this value, so the first request sends 1, the next sends
     * 2, and so on. Nothing in this class sets it back to 0, so a caller starting a fresh list
     * must reset it.
     */
    var pageIndex = 0

    /**
     * A new LiveData is created on each call, so each caller observes only its own request. The
     * request carries the stored user id, the given order type and
     * AppConstants.PAGINATION_COUNT_ORDER.
     */
    fun fetchOrders(orderType: Int): LiveData<Resource<ActiveOrdersResponse>> {
        var liveData = MutableLiveData<Resource<ActiveOrdersResponse>>()
        // Loading is set before the request is sent, so an observer attached to the returned
        // LiveData sees loading first. LiveData.setValue must run on the main thread, so this
        // method and every callback that assigns value must be called there.
        liveData.value = Resource.loading(null)
        val activeOrderRequest =
            ActiveOrdersRequest(telverenPref.getString("USER_ID"), orderType, AppConstants.PAGINATION_COUNT_ORDER)
        dashBoardRepository.ordersRequest(activeOrderRequest, object : ApiListener<ActiveOrdersResponse> {
            override fun onSuccess(dataModel: ActiveOrdersResponse) {
                // Both 0 and 404 are treated as success here. A response with code 404 still
                // reaches the observer as success with its model, while any other code, for
                // example 500, becomes an error.
                if (dataModel.code == 404 || dataModel.code == 0) {
                    liveData.value = Resource.success(dataModel)
                } else {
                    // The !! throws a NullPointerException if a non-success response has no
                    // description. The model is still attached so the observer can inspect it.
                    liveData.value = Resource.error(dataModel.description!!, dataModel)
                }
            }

            // A transport-level failure carries no response model, so the error's data is null and
            // only the error message is passed on.
            override fun onFailure(error: TelverenError) {
                liveData.value = Resource.error(error.errorMessage, null)
            }

        })
        return liveData
    }

    /**
     * The shared servicesLiveData field is returned, so repeated calls hand out the same instance
     * rather than a new one.
     */
    fun fetchServices(): LiveData<Resource<GetServicesResponse>> {
        servicesLiveData.value = Resource.loading(null)
        dashBoardRepository.getServicesRequest(object : ApiListener<GetServicesResponse> {
            override fun onSuccess(dataModel: GetServicesResponse) {
                if (dataModel.code == 404 || dataModel.code == 0) {
                    servicesLiveData.value = Resource.success(dataModel)
                } else servicesLiveData.value =
                    Resource.error(dataModel.description!!, dataModel)
            }

            override fun onFailure(error: TelverenError) {
                servicesLiveData.value = Resource.error(error.errorMessage, null)
            }

        })
        return servicesLiveData
    }

    /**
     * This uses the same reuse pattern as fetchServices, but on the newServicesLiveData field.
     */
    fun fetchNewServices(): LiveData<Resource<GetNewServicesResponse>> {
        newServicesLiveData.value = Resource.loading(null)
        dashBoardRepository.getNewServicesRequest(object :
            ApiListener<GetNewServicesResponse> {
            override fun onSuccess(dataModel: GetNewServicesResponse) {
                if (dataModel.code == 404 || dataModel.code == 0) {
                    newServicesLiveData.value = Resource.success(dataModel)
                } else newServicesLiveData.value =
                    Resource.error(dataModel.description!!, dataModel)
            }

            override fun onFailure(error: TelverenError) {
                newServicesLiveData.value = Resource.error(error.errorMessage, null)
            }

        })
        return newServicesLiveData
    }

    /**
     * The company id is passed straight to the repository with no request wrapper, and the result
     * gets the usual 0-or-404 success mapping.
     */
    fun fetchCompanyInfo(companyId: String): LiveData<Resource<CompanySearchResponse>> {
        val liveData = MutableLiveData<Resource<CompanySearchResponse>>()
        liveData.value = Resource.loading(null)
        dashBoardRepository.getCompanyInfoRequest(companyId,
            object : ApiListener<CompanySearchResponse> {
                override fun onSuccess(dataModel: CompanySearchResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        liveData.value = Resource.success(dataModel)
                    } else {
                        liveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    liveData.value = Resource.error(error.errorMessage, null)
                }

            })
        return liveData
    }

    /**
     * The request is built as post code, service type, a fixed 0 and the stored user id, in the
     * order SubServiceRequest's constructor expects.
     */
    fun fetchSubServices(serviceType: Int, postCode: String): LiveData<Resource<GetSubServicesResponse>> {
        val liveData = MutableLiveData<Resource<GetSubServicesResponse>>()
        liveData.value = Resource.loading(null)
        val subServiceRequest =
            SubServiceRequest(postCode, serviceType, 0, telverenPref.getString("USER_ID"))
        dashBoardRepository.getSubServicesRequest(subServiceRequest,
            object : ApiListener<GetSubServicesResponse> {
                override fun onSuccess(dataModel: GetSubServicesResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        liveData.value = Resource.success(dataModel)
                    } else liveData.value =
                        Resource.error(dataModel.description!!, dataModel)
                }

                override fun onFailure(error: TelverenError) {
                    liveData.value = Resource.error(error.errorMessage, null)
                }

            })
        return liveData
    }

    /**
     * The caller builds the whole request. The result is mapped to success or error in the same
     * way as the other fetches.
     */
    fun fetchInnerServices(innerServiceRequest: InnerServiceRequest): LiveData<Resource<InnerServiceResponse>> {
        val liveData = MutableLiveData<Resource<InnerServiceResponse>>()
        liveData.value = Resource.loading(null)
        dashBoardRepository.innerServiceRequest(innerServiceRequest,
            object : ApiListener<InnerServiceResponse> {
                override fun onSuccess(dataModel: InnerServiceResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        liveData.value = Resource.success(dataModel)
                    } else liveData.value =
                        Resource.error(dataModel.description!!, dataModel)
                }

                override fun onFailure(error: TelverenError) {
                    liveData.value = Resource.error(error.errorMessage, null)
                }
            })
        return liveData
    }

    /**
     * The user id is passed in rather than read from preferences. UpdateDeviceRequest takes the
     * token first and the user id second.
     */
    fun updateDeviceId(userId: String, firebaseToken: String): LiveData<Resource<UpdateDeviceIdResponse>> {
        val liveData = MutableLiveData<Resource<UpdateDeviceIdResponse>>()
        liveData.value = Resource.loading(null)
        val updateDeviceRequest = UpdateDeviceRequest(firebaseToken, userId)
        dashBoardRepository.updateDeviceId(updateDeviceRequest,
            object : ApiListener<UpdateDeviceIdResponse> {
                override fun onSuccess(dataModel: UpdateDeviceIdResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        liveData.value = Resource.success(dataModel)
                    } else liveData.value =
                        Resource.error(dataModel.description!!, dataModel)
                }

                override fun onFailure(error: TelverenError) {
                    liveData.value = Resource.error(error.errorMessage, null)
                }

            })
        return liveData
    }

    /**
     * This is one page of the scheduled booking list. Each call sends the next page number and, on
     * success, stores the URL of the page after it. Callers should check
     * isBookingListPaginationIsRunning and bookingListPaginationCanRun before asking for another
     * page.
     */
    fun fetchScheduledBooking(
        roleType: Int,
        skipType: Int,
        date: String,
        appointmentStatus: String
    ): LiveData<Resource<BookingResponse>> {
        val liveData = MutableLiveData<Resource<BookingResponse>>()
        liveData.value = Resource.loading(null)
        val bookingRequest = BookingRequest(
            telverenPref.getString("USER_ID"),
            roleType,
            skipType,
            date,
            appointmentStatus
        )
        dashBoardRepository.getScheduledBookingRequest(
            bookingRequest,
            object : ApiListener<BookingResponse> {
                // A new LiveData is returned per page, so an observer receives each page
                // separately and must append the results itself.
                override fun onSuccess(dataModel: BookingResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        liveData.value = Resource.success(dataModel)
                        // The next-page URL is updated only on success codes. On an error code or
                        // a failure the previous value stays, so a later page request can retry
                        // with the same pageIndex sequence moving on. A null or empty nextPageUrl
                        // stops bookingListPaginationCanRun from allowing more pages.
                        nextUrl = dataModel.bookingResult?.nextPageUrl

                    } else liveData.value =
                        Resource.error(dataModel.description!!, dataModel)
                    // The flag is cleared on both the success and the error-code branches, so a
                    // server error does not leave pagination blocked.
                    isPaginationRunning = false

                }

                override fun onFailure(error: TelverenError) {
                    // A transport failure also clears the flag, so pagination is not left blocked
                    // when the network call fails.
                    liveData.value = Resource.error(error.errorMessage, null)
                    isPaginationRunning = false

                }

            }, ++pageIndex
        )
        // The flag is set only after the repository call returns, which marks a request as in
        // flight for the pagination checks.
        isPaginationRunning = true
        return liveData
    }

    /**
     * This mirrors fetchScheduledBooking but calls the history endpoint. It advances the same
     * pageIndex and writes the same nextUrl, so switching between the scheduled and history lists
     * needs the caller to reset pageIndex first.
     */
    fun fetchHistoryBooking(
        roleType: Int,
        skipType: Int,
        date: String,
        appointmentStatus: String
    ): LiveData<Resource<BookingResponse>> {
        val liveData = MutableLiveData<Resource<BookingResponse>>()
        liveData.value = Resource.loading(null)
        val bookingRequest = BookingRequest(
            telverenPref.getString("USER_ID"),
            roleType, skipType, date, appointmentStatus
        )
        dashBoardRepository.getHistoryBookingRequest(bookingRequest,
            object : ApiListener<BookingResponse> {
                // On success the shared nextUrl is replaced with this response's next-page URL. On
                // both success and error codes the running flag is cleared.
                override fun onSuccess(dataModel: BookingResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        liveData.value = Resource.success(dataModel)
                        // The parameter is non-null, so the first ?. behaves like a plain member
                        // access. Only bookingResult and nextPageUrl may actually be null.
                        nextUrl = dataModel?.bookingResult?.nextPageUrl

                    } else liveData.value =
                        Resource.error(dataModel.description!!, dataModel)
                    isPaginationRunning = false

                }

                override fun onFailure(error: TelverenError) {
                    // Here the flag is cleared before the error is published, the reverse of the
                    // scheduled variant. Both orders leave it false once the callback ends.
                    isPaginationRunning = false
                    liveData.value = Resource.error(error.errorMessage, null)
                }

            }, ++pageIndex)
        // This has the same placement as in fetchScheduledBooking: the flag is set after the
        // repository call has been dispatched.
        isPaginationRunning = true

        return liveData
    }

    /**
     * The job id and date are sent first. When files are given, they are uploaded against the same
     * job id only after the collection call is accepted.
     */
    fun collectionRequest(
        jobId: Int,
        date: Long,
        fileInfoList: List<FileInfoItem> = listOf()
    ): LiveData<Resource<CollectionResponse>> {
        // This new LiveData receives the collection result, both when no files are given and after
        // the chained upload finishes.
        val liveData = MutableLiveData<Resource<CollectionResponse>>()
        liveData.value = Resource.loading(null)
        val collectionRequest = CollectionRequest(jobId, date)
        // When files are given, the returned LiveData stays in loading through both network calls.
        // It is resolved only by the upload callback.
        dashBoardRepository.collectionRequest(collectionRequest,
            object : ApiListener<CollectionResponse> {
                override fun onSuccess(dataModel: CollectionResponse) {
                    // Only the 0-or-404 branch starts an upload. An error code skips the upload
                    // and reports the error straight away.
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        // The upload is keyed by the job id as a string, for example jobId 42
                        // becomes "42".
                        if (fileInfoList.isNotEmpty()) {
                            // The collection response is captured here because the upload
                            // callback's own parameter is also named dataModel and would shadow
                            // it.
                            val collectionDataResp = dataModel
                            // The collection result is reported whether or not the upload succeeds
                            fileUpLoadRepository.uploadFile(
                                collectionRequest.jobId.toString(),
                                fileInfoList,
                                object : ApiListener<FileUploadResponse> {
                                    override fun onSuccess(dataModel: FileUploadResponse) {
                                        liveData.value = Resource.success(collectionDataResp)
                                    }

                                    // An upload failure is swallowed. The observer gets the same
                                    // success as for a completed upload and cannot tell that the
                                    // files were not sent.
                                    override fun onFailure(error: TelverenError) {
                                        liveData.value = Resource.success(collectionDataResp)
                                    }
                                })
                        } else liveData.value = Resource.success(dataModel)
                    } else liveData.value =
                        Resource.error(dataModel.description!!, dataModel)
                }

                // A failure of the collection call itself means no upload is attempted, and the
                // error message is passed on with no data.
                override fun onFailure(error: TelverenError) {
                    liveData.value = Resource.error(error.errorMessage, null)
                }

            })
        return liveData
    }

    /**
     * This follows the same flow as collectionRequest, but the caller supplies the whole request.
     * The upload uses exchangeRequest.jobId after an accepted response.
     */
    fun exchangeRequest(
        exchangeRequest: ExchangeRequest,
        fileInfoList: List<FileInfoItem> = listOf()
    ): LiveData<Resource<ExchangeResponse>> {
        // This new LiveData holds the exchange result and is resolved after the upload when files
        // are given.
        val liveData = MutableLiveData<Resource<ExchangeResponse>>()
        liveData.value = Resource.loading(null)
        dashBoardRepository.exchangeRequest(exchangeRequest,
            object : ApiListener<ExchangeResponse> {
                override fun onSuccess(dataModel: ExchangeResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        // The branches are the reverse of collectionRequest: with no files the
                        // result is published at once, otherwise after the upload.
                        if (fileInfoList.isEmpty()) {
                            liveData.value = Resource.success(dataModel)
                        } else {
                            // The exchange response is captured so the upload callbacks can
                            // publish it despite the shadowing parameter name.
                            val exchangeDataResp = dataModel
                            // The exchange result is reported whether or not the upload succeeds
                            fileUpLoadRepository.uploadFile(
                                exchangeRequest.jobId.toString(),
                                fileInfoList,
                                object : ApiListener<FileUploadResponse> {
                                    override fun onSuccess(dataModel: FileUploadResponse) {
                                        liveData.value = Resource.success(exchangeDataResp)
                                    }

                                    // As in collectionRequest, an upload failure still publishes
                                    // success with the exchange response.
                                    override fun onFailure(error: TelverenError) {
                                        liveData.value = Resource.success(exchangeDataResp)
                                    }
                                })
                        }
                    } else liveData.value =
                        Resource.error(dataModel.description!!, dataModel)
                }

                // If the exchange call itself fails, the upload is never started and the error
                // reaches the observer with no data.
                override fun onFailure(error: TelverenError) {
                    liveData.value = Resource.error(error.errorMessage, null)
                }

            })
        return liveData
    }

    /**
     * The caller-built request is passed through unchanged, with the standard 0-or-404 success
     * mapping.
     */
    fun extendRequest(extendRequest: ExtendRequest): LiveData<Resource<ExtendResponse>> {
        val liveData = MutableLiveData<Resource<ExtendResponse>>()
        liveData.value = Resource.loading(null)
        // The error branch again uses description!!, so a non-success code with a null description
        // throws instead of publishing.
        dashBoardRepository.extendRequest(extendRequest, object : ApiListener<ExtendResponse> {
            override fun onSuccess(dataModel: ExtendResponse) {
                if (dataModel.code == 404 || dataModel.code == 0) {
                    liveData.value = Resource.success(dataModel)
                } else liveData.value =
                    Resource.error(dataModel.description!!, dataModel)

            }

            override fun onFailure(error: TelverenError) {
                liveData.value = Resource.error(error.errorMessage, null)
            }

        })
        return liveData
    }

    /**
     * The job id string is wrapped in BookingDetailsRequest, and the usual mapping is applied to
     * the result.
     */
    fun fetchBookingDetails(jobId: String): LiveData<Resource<BookingDetailsResponse>> {
        val liveData = MutableLiveData<Resource<BookingDetailsResponse>>()
        liveData.value = Resource.loading(null)
        val bookingDetailsRequest = BookingDetailsRequest(jobId)
        dashBoardRepository.getBookingDetailsRequest(bookingDetailsRequest,
            object : ApiListener<BookingDetailsResponse> {
                override fun onSuccess(dataModel: BookingDetailsResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        liveData.value = Resource.success(dataModel)
                    } else {
                        liveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    liveData.value = Resource.error(error.errorMessage, null)
                }

            })
        return liveData
    }

    /**
     * The order id is wrapped in InvoiceRequest, and the result is mapped to success or error in
     * the usual way.
     */
    fun fetchInvoice(orderId: String): LiveData<Resource<InvoiceResponse>> {
        val liveData = MutableLiveData<Resource<InvoiceResponse>>()
        liveData.value = Resource.loading(null)
        val invoiceRequest = InvoiceRequest(orderId)
        dashBoardRepository.fetchInvoiceUrl(invoiceRequest, object : ApiListener<InvoiceResponse> {
            override fun onSuccess(dataModel: InvoiceResponse) {
                if (dataModel.code == 404 || dataModel.code == 0) {
                    liveData.value = Resource.success(dataModel)
                } else {
                    liveData.value = Resource.error(dataModel.description!!, dataModel)
                }
            }

            override fun onFailure(error: TelverenError) {
                liveData.value = Resource.error(error.errorMessage, null)
            }

        })
        return liveData
    }

    /**
     * The caller-built cancel request is sent as is. The model is attached on both success and
     * error codes.
     */
    fun cancelJob(cancelJobRequest: CancelJobRequest): LiveData<Resource<CancelJobResponse>> {
        val liveData = MutableLiveData<Resource<CancelJobResponse>>()
        liveData.value = Resource.loading(null)
        dashBoardRepository.cancelJobRequest(cancelJobRequest,
            object : ApiListener<CancelJobResponse> {
                override fun onSuccess(dataModel: CancelJobResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        liveData.value = Resource.success(dataModel)
                    } else {
                        liveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    liveData.value = Resource.error(error.errorMessage, null)
                }

            })
        return liveData
    }

    /**
     * Like updateDeviceId, this takes the user id from the caller rather than from preferences.
     */
    fun deleteAccount(userId: String): LiveData<Resource<DeleteAccountResponse>> {
        val liveData = MutableLiveData<Resource<DeleteAccountResponse>>()
        liveData.value = Resource.loading(null)
        dashBoardRepository.deleteAccount(userId, object : ApiListener<DeleteAccountResponse> {
            override fun onSuccess(dataModel: DeleteAccountResponse) {
                if (dataModel.code == 404 || dataModel.code == 0) {
                    liveData.value = Resource.success(dataModel)
                } else {
                    liveData.value = Resource.error(dataModel.description!!, dataModel)
                }
            }

            override fun onFailure(error: TelverenError) {
                liveData.value = Resource.error(error.errorMessage, null)
            }
        })
        return liveData
    }

    /**
     * The request is built only from the stored user id, and the result gets the usual 0-or-404
     * success mapping.
     */
    fun fetchPromos(promoType: Int): LiveData<Resource<PromosResponse>> {
        val liveData = MutableLiveData<Resource<PromosResponse>>()
        liveData.value = Resource.loading(null)
        val userRequest = UserRequest(telverenPref.getString("USER_ID"))
        dashBoardRepository.getPromosRequest(userRequest, object : ApiListener<PromosResponse> {
            override fun onSuccess(dataModel: PromosResponse) {
                if (dataModel.code == 404 || dataModel.code == 0) {
                    liveData.value = Resource.success(dataModel)
                } else {
                    liveData.value = Resource.error(dataModel.description!!, dataModel)
                }
            }

            override fun onFailure(error: TelverenError) {
                liveData.value = Resource.error(error.errorMessage, null)
            }

        })
        return liveData
    }

    /**
     * The request pairs the stored user id with a fixed 1 as its second constructor argument.
     */
    fun fetchNotifications(): LiveData<Resource<NotificationResponse>> {
        val liveData = MutableLiveData<Resource<NotificationResponse>>()
        liveData.value = Resource.loading(null)
        val notificationRequest = NotificationRequest(telverenPref.getString("USER_ID"), 1)
        dashBoardRepository.notificationRequest(notificationRequest,
            object : ApiListener<NotificationResponse> {
                override fun onSuccess(dataModel: NotificationResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        liveData.value = Resource.success(dataModel)
                    } else {
                        liveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    liveData.value = Resource.error(error.errorMessage, null)
                }
            })
        return liveData
    }

    /**
     * The stored user id goes first, followed by the role type, month, year and filter in the
     * order AnalyticsRequest expects.
     */
    fun fetchAnalytics(roleType: Int,month: String,year: String,filter: Int): LiveData<Resource<AnalyticsResponse>> {
        val liveData = MutableLiveData<Resource<AnalyticsResponse>>()
        liveData.value = Resource.loading(null)
        val analyticsRequest =
            AnalyticsRequest(telverenPref.getString("USER_ID"), roleType,month,year,filter)
        dashBoardRepository.getAnalytcsRequest(
            analyticsRequest,
            object : ApiListener<AnalyticsResponse> {
                override fun onSuccess(dataModel: AnalyticsResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        liveData.value = Resource.success(dataModel)
                    } else {
                        liveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    liveData.value = Resource.error(error.errorMessage, null)
                }
            })
        return liveData
    }

    /**
     * Unlike the other methods, this treats AppConstants.USER_BLOCKED and 0 as success rather than
     * 404 and 0. A blocked account therefore reaches the observer as success with the model to
     * inspect, and a 404 becomes an error.
     */
    fun checkAccountStatus(): LiveData<Resource<AccountStatusResponse>> {
        val liveData = MutableLiveData<Resource<AccountStatusResponse>>()
        liveData.value = Resource.loading(null)
        val userRequest = UserRequest(telverenPref.getString("USER_ID"))
        dashBoardRepository.accountStatus(userRequest, object : ApiListener<AccountStatusResponse> {
            override fun onSuccess(dataModel: AccountStatusResponse) {
                // Any code other than these two is reported as an error, and a null description
                // would throw here as well.
                if (dataModel.code == AppConstants.USER_BLOCKED || dataModel.code == 0) {
                    liveData.value = Resource.success(dataModel)
                } else {
                    liveData.value = Resource.error(dataModel.description!!, dataModel)
                }
            }

            override fun onFailure(error: TelverenError) {
                liveData.value = Resource.error(error.errorMessage, null)
            }

        })
        return liveData
    }

    /**
     * This differs from the rest of the class. It sets no loading state and publishes success
     * without checking any response code.
     */
    fun getDirectionPath(startLoc: String, endLoc: String): LiveData<Resource<RoutPathResponse>> {
        val liveData = MutableLiveData<Resource<RoutPathResponse>>()
        dashBoardRepository.getDirectionPath(
            startLoc,
            endLoc,
            object : ApiListener<RoutPathResponse> {
                override fun onSuccess(dataModel: RoutPathResponse) {
                    liveData.value = Resource.success(dataModel)
                }

                // A failure is only logged, so the returned LiveData never gets a value and its
                // observer receives nothing.
                override fun onFailure(error: TelverenError) {
                    Timber.d("Location FetchFailed:$error")
                }

            })
        return liveData
    }


    /**
     * The ids are nullable in the signature, but both are unwrapped with !!. A null id throws a
     * NullPointerException to the caller after loading is set and before any request is sent.
     */
    fun getDriverLocation(jobId: Int?, driverId: Int?): LiveData<Resource<TrackDriverResponse>> {
        val liveData = MutableLiveData<Resource<TrackDriverResponse>>()
        liveData.value = Resource.loading(null)
        // Both ids are sent as strings, driver id first, for example driverId 7 and jobId 42
        // become "7" and "42".
        val driverLocationRequest = DriverLocationRequest(driverId!!.toString(), jobId!!.toString())
        dashBoardRepository.driverLocationRequest(
            driverLocationRequest,
            object : ApiListener<TrackDriverResponse> {
                // Apart from the id handling above, the response gets the standard mapping.
                override fun onSuccess(dataModel: TrackDriverResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        liveData.value = Resource.success(dataModel)
                    } else {
                        liveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    liveData.value = Resource.error(error.errorMessage, null)
                }

            })
        return liveData
    }

    /**
     * The repository is told to clear before the base class runs its own cleanup. Callbacks still
     * pending after this may not be delivered.
     */
    override fun onCleared() {
        Timber.d("ViewModel Clear")
        dashBoardRepository.onClear()
        super.onCleared()
    }

    /**
     * This returns true from the moment a booking request has been dispatched until one of its
     * callbacks runs, and false otherwise.
     */
    fun isBookingListPaginationIsRunning(): Boolean {
        return isPaginationRunning
    }

    /**
     * This returns true only when nextUrl is neither null nor empty. nextUrl starts as null, so
     * the first booking page must be requested without relying on this check.
     */
    fun bookingListPaginationCanRun(): Boolean {
        return !nextUrl.isNullOrEmpty()
    }

}

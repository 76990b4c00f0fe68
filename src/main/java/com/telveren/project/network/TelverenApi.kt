/*
 * Declares the app's HTTP endpoints as a Retrofit service. A Retrofit instance turns the interface
 * into a client, and each suspend method sends one request and returns the decoded response body.
 * Most calls post a request object to a relative path under scrapapi, covering login and sign-up,
 * multi-user accounts, orders and bookings, addresses, wallet and credit balances, coupons and
 * saved cards. Methods that take a @Url argument let the caller supply the whole address, both for
 * outside map, route and address lookup services and for backend paths that embed identifiers. The
 * interface holds no state, so each call stands on its own at this level.
 */
package com.telveren.project.network

import com.telveren.project.models.AcceptJobRequest
import com.telveren.project.models.CreditAccountRequest
import com.telveren.project.models.RejectJobRequest
import com.telveren.project.models.location.GermanLocationResponse
import com.telveren.project.models.location.LocationDetailsResponse
import com.telveren.project.models.location.LocationInfo
import com.telveren.project.models.orders.ActivateCouponRequest
import com.telveren.project.models.orders.ActiveOrdersRequest
import com.telveren.project.models.orders.AddCardRequest
import com.telveren.project.models.orders.AddressRequest
import com.telveren.project.models.orders.AnalyticsRequest
import com.telveren.project.models.orders.ApplyCouponRequest
import com.telveren.project.models.orders.BookingDetailsRequest
import com.telveren.project.models.orders.BookingRequest
import com.telveren.project.models.orders.CollectionRequest
import com.telveren.project.models.orders.InnerServiceRequest
import com.telveren.project.models.orders.InnerServiceResponse
import com.telveren.project.models.orders.OrderRequest
import com.telveren.project.models.orders.PaymentIntentRequest
import com.telveren.project.models.orders.RechargeWalletRequest
import com.telveren.project.models.orders.SubServiceRequest
import com.telveren.project.models.orders.UserRequest
import com.telveren.project.models.orders.WalletTransactionsRequest
import com.telveren.project.models.response.AcceptJobResponse
import com.telveren.project.models.response.AccountStatusResponse
import com.telveren.project.models.response.ActivateCouponResponse
import com.telveren.project.models.response.ActiveOrdersResponse
import com.telveren.project.models.response.AddCardResponse
import com.telveren.project.models.response.AddressLocationResponse
import com.telveren.project.models.response.AnalyticsResponse
import com.telveren.project.models.response.ApplyCouponResponse
import com.telveren.project.models.response.BaseResponse
import com.telveren.project.models.response.BookingDetailsResponse
import com.telveren.project.models.response.BookingResponse
import com.telveren.project.models.response.CancelJobResponse
import com.telveren.project.models.response.CheckPhoneNumberResponse
import com.telveren.project.models.response.CollectionResponse
import com.telveren.project.models.response.DefaultCardResponse
import com.telveren.project.models.response.DeleteAccountResponse
import com.telveren.project.models.response.DeliveredResponse
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.models.response.ExtendResponse
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.GetCreditBalanceResponse
import com.telveren.project.models.response.GetNewServicesResponse
import com.telveren.project.models.response.GetServicesResponse
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.GetWalletResponse
import com.telveren.project.models.response.InvoiceResponse
import com.telveren.project.models.response.LoginResponse
import com.telveren.project.models.response.MessageSendResponse
import com.telveren.project.models.response.NotificationResponse
import com.telveren.project.models.response.OrderRequestResponse
import com.telveren.project.models.response.PaymentVerifyResponse
import com.telveren.project.models.response.PermissionResponse
import com.telveren.project.models.response.PromosResponse
import com.telveren.project.models.response.RechargeWalletResponse
import com.telveren.project.models.response.RejectJobResponse
import com.telveren.project.models.response.RoutPathResponse
import com.telveren.project.models.response.SetDefaultResponse
import com.telveren.project.models.response.SignUpResponse
import com.telveren.project.models.response.SocialLoginResponse
import com.telveren.project.models.response.SocialSignUpResponse
import com.telveren.project.models.response.TimeSlotResponse
import com.telveren.project.models.response.TrackDriverResponse
import com.telveren.project.models.response.UpdateDeviceIdResponse
import com.telveren.project.models.response.WalletTransactionsResponse
import com.telveren.project.models.response.What3GridResponse
import com.telveren.project.models.response.What3suggestionResponse
import com.telveren.project.models.response.WhatThreeClickResponse
import com.telveren.project.models.upload.FileUploadResponse
import com.telveren.project.models.user.CancelJobRequest
import com.telveren.project.models.user.CheckPhoneNumberRequest
import com.telveren.project.models.user.CompanySearchResponse
import com.telveren.project.models.user.CreditRequestResponse
import com.telveren.project.models.user.ExchangeRequest
import com.telveren.project.models.user.ExchangeResponse
import com.telveren.project.models.user.ExtendRequest
import com.telveren.project.models.user.ForgotPasswordRequest
import com.telveren.project.models.user.ForgotPasswordResponse
import com.telveren.project.models.user.GetChatResponse
import com.telveren.project.models.user.InvoiceRequest
import com.telveren.project.models.user.LoginRequest
import com.telveren.project.models.user.MessageRequest
import com.telveren.project.models.user.NotificationRequest
import com.telveren.project.models.user.RemoveCardRequest
import com.telveren.project.models.user.SetDefaultCardRequest
import com.telveren.project.models.user.SignUpRequest
import com.telveren.project.models.user.SocialLoginRequest
import com.telveren.project.models.user.SocialSignUpRequest
import com.telveren.project.models.user.TimeSlotRequest
import com.telveren.project.models.user.UpdateCompanyRequest
import com.telveren.project.models.user.UpdateCompanyResponse
import com.telveren.project.models.user.UpdateDeviceRequest
import com.telveren.project.ui.mutiUser.models.ChangeRoleRequest
import com.telveren.project.ui.mutiUser.models.CheckInvitationCodeRequest
import com.telveren.project.ui.mutiUser.models.CorpUserListRequest
import com.telveren.project.ui.mutiUser.models.InviteLinkUserRequest
import com.telveren.project.ui.mutiUser.models.MergeRequest
import com.telveren.project.ui.mutiUser.models.RemoveUserRequest
import com.telveren.project.ui.mutiUser.models.response.ChangeRoleResponse
import com.telveren.project.ui.mutiUser.models.response.CheckInvitationCodeResponse
import com.telveren.project.ui.mutiUser.models.response.CorpUserResponse
import com.telveren.project.ui.mutiUser.models.response.InviteUserLinkResponse
import com.telveren.project.ui.mutiUser.models.response.RemoveUserResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Relative paths such as scrapapi/login are resolved against the base URL of the Retrofit instance
 * that creates this interface. Every method is suspend and returns the plain body type rather than
 * a Response wrapper, so a non-2xx reply is thrown from the call as an HttpException instead of
 * being returned, and callers have to catch it.
 */
interface TelverenApi {


    /**
     * Returns LoginResponse, the same type mergeRequest yields, so code that stores a logged-in
     * session can handle the result of either call.
     */
    @POST("scrapapi/login")
    suspend fun loginAsync(@Body loginRequest: LoginRequest): LoginResponse

    /**
     * Accepting an invitation answers with a LoginResponse rather than a type of its own, so after
     * the call the caller gets a result shaped like a fresh login.
     */
    @POST("scrapapi/multiuser/acceptInvitation")
    suspend fun mergeRequest(@Body mergeRequest: MergeRequest): LoginResponse

    @POST("scrapapi/multiuser/inviteUser")
    suspend fun sendInvitationLinkRequest(
        @Body inviteLinkUserRequest: InviteLinkUserRequest
    ): InviteUserLinkResponse

    @POST("scrapapi/multiuser/removeUser")
    suspend fun removeUser(
        @Body removeUserRequest: RemoveUserRequest
    ): RemoveUserResponse

    /**
     * Unlike the neighbouring user-management calls, this path is not under the multiuser segment,
     * so it cannot be renamed along with them by changing a shared prefix.
     */
    @POST("scrapapi/changeUserRole")
    suspend fun changeRole(
        @Body changeRoleRequest: ChangeRoleRequest
    ): ChangeRoleResponse

    @POST("scrapapi/multiuser/getUserList")
    suspend fun getCorpUserList(
        @Body corpUserListRequest: CorpUserListRequest
    ): CorpUserResponse

    /**
     * Takes no arguments, so Retrofit sends this POST with an empty request body.
     */
    @POST("scrapapi/multiuser/permissions")
    suspend fun getPermissions(

    ): PermissionResponse

    @POST("scrapapi/multiuser/getNumberByInvitationCode")
    suspend fun invitationCodeAsync(@Body checkInvitationCodeRequest: CheckInvitationCodeRequest): CheckInvitationCodeResponse

    @POST("scrapapi/message/send")
    suspend fun sendMessageRequest(@Body messageRequest: MessageRequest): MessageSendResponse

    @POST("scrapapi/registerCustomer")
    suspend fun signUpAsync(@Body signUpRequest: SignUpRequest): SignUpResponse

    @POST("scrapapi/socialLogin")
    suspend fun socialLoginAsync(@Body socialLoginRequest: SocialLoginRequest): SocialLoginResponse

    @POST("scrapapi/SignupWithSocial")
    suspend fun socialSignUpAsync(@Body socialSignUpRequest: SocialSignUpRequest): SocialSignUpResponse

    @POST("scrapapi/forgotPassword")
    suspend fun forgotPasswordAsync(@Body forgotPasswordRequest: ForgotPasswordRequest): ForgotPasswordResponse

    /**
     * A plain GET with no parameters, so repeated calls send identical requests.
     */
    @GET("scrapapi/getServices")
    suspend fun getServicesAsync(): GetServicesResponse


    /**
     * Same shape as getServicesAsync, but hits a different path and decodes into
     * GetNewServicesResponse, so the two results are not interchangeable.
     */
    @GET("scrapapi/getServiceHierarchy")
    suspend fun getNewServicesAsync(): GetNewServicesResponse


    /**
     * Shares its request and response types with savedAddressAsync, and only the path separates
     * recent addresses from saved ones.
     */
    @POST("scrapapi/getRecentAddresses")
    suspend fun fetchRecentAddresses(@Body addressRequest: AddressRequest): AddressLocationResponse

    @POST("scrapapi/requestCredit")
    suspend fun requestCreditAccount(@Body creditAccountRequest: CreditAccountRequest): CreditRequestResponse

    @POST("scrapapi/orderRequest")
    suspend fun orderRequest(@Body orderRequest: OrderRequest): OrderRequestResponse

    /**
     * Multipart upload in which job_id travels as its own named part built from a RequestBody. The
     * files list takes no part name because each MultipartBody.Part already carries its own name
     * and Content-Disposition, so the caller must build those headers. An empty list sends only
     * the job_id part.
     */
    @POST("scrapapi/uploadOrderFiles")
    @Multipart
    suspend fun uploadFiles(
        @Part("job_id") orderId: RequestBody,
        @Part files: List<MultipartBody.Part>
    ): FileUploadResponse

    @POST("scrapapi/activeOrders")
    suspend fun activeOrdersAsync(@Body activeOrdersRequest: ActiveOrdersRequest): ActiveOrdersResponse

    @POST("scrapapi/downloadJobInvoice")
    suspend fun invoiceRequest(@Body invoiceRequest: InvoiceRequest): InvoiceResponse

    /**
     * The page number is appended to the URL as a query parameter while the filter travels in the
     * JSON body, so paging to the next page changes only the query and keeps the same
     * BookingRequest.
     */
    @POST("scrapapi/getJobsHistory")
    suspend fun getHistoryBookingList(@Query("page") pageIndex: Int, @Body bookingRequest: BookingRequest): BookingResponse



    /**
     * Same paging and body contract as getHistoryBookingList; only the path differs, so both lists
     * can share one paging loop.
     */
    @POST("scrapapi/getScheduledJobs")
    suspend fun getScheduledBookingList(
        @Query("page") pageIndex: Int, @Body bookingRequest: BookingRequest
    ): BookingResponse


    @POST("scrapapi/getNotificationList")
    suspend fun notificationRequest(@Body notificationRequest: NotificationRequest): NotificationResponse

    /**
     * job_id and driver_id are appended to the path as query parameters in declaration order, and
     * both are Strings, so numeric ids must be converted before the call.
     */
    @GET("scrapapi/suppliers/jobs/driver/track?")
    suspend fun getDriverLocation(
        @Query("job_id") jobId: String, @Query("driver_id") driverId: String
    ): TrackDriverResponse


    @GET
    suspend fun fetchRoutPaths(
        @Url url: String,
        @Query("origin") startLoc: String,
        @Query("destination") destinationLoc: String,
        @Query("key") key: String

    ): RoutPathResponse


    @POST("scrapapi/cancelAppointment")
    suspend fun cancelJobRequest(
        @Body cancelJobRequest: CancelJobRequest
    ): CancelJobResponse


    /**
     * The caller-supplied URL decides both the host and the resource path, so any id the server
     * needs must already be built into that string. The location item goes in the body of the PUT.
     */
    @PUT
    suspend fun addBillingAddress(
        @Url url: String,
        @Body detailsOfLocationItem: DetailsOfLocationItem
    ): BaseResponse

    @POST("scrapapi/saveAddress")
    suspend fun addIntoSavedList(
        @Body savedLocationData: Map<String, @JvmSuppressWildcards Any>
    ): BaseResponse

    /**
     * Takes the same untyped map shape as addIntoSavedList, so a map built for saving can be
     * reused to delete the same address.
     */
    @POST("scrapapi/deleteAddress")
    suspend fun unsavedAddress(
        @Body savedLocationData: Map<String, @JvmSuppressWildcards Any>
    ): BaseResponse

    @POST("scrapapi/checkUserMobile")
    suspend fun checkUserMobileNumberExist(
        @Body phoneNumberRequest: CheckPhoneNumberRequest?
    ): CheckPhoneNumberResponse

    @POST("scrapapi/updateDeviceId")
    suspend fun updateDeviceIdRequest(@Body updateDeviceRequest: UpdateDeviceRequest): UpdateDeviceIdResponse

    @POST("scrapapi/company")
    suspend fun updateCompanyRequest(
        @Body updateCompanyRequest: UpdateCompanyRequest
    ): UpdateCompanyResponse


    /**
     * UserRequest is the shared body for every per-user lookup in this interface, including the
     * wallet, credit, default card, card list, coupons, chat and block status calls.
     */
    @POST("scrapapi/getWalletBalance")
    suspend fun walletBalanceRequest(
        @Body userRequest: UserRequest
    ): GetWalletResponse

    @POST("scrapapi/getCreditInfo")
    suspend fun creditBalanceRequest(
        @Body userRequest: UserRequest
    ): GetCreditBalanceResponse

    @POST("scrapapi/exchangeSkip")
    suspend fun exchangeRequest(
        @Body exchangeRequest: ExchangeRequest
    ): ExchangeResponse


    @POST("scrapapi/addExtension")
    suspend fun extendService(
        @Body extendRequest: ExtendRequest
    ): ExtendResponse

    /**
     * Shares WalletTransactionsRequest and WalletTransactionsResponse with
     * walletTransactionsRequest, so a single list adapter can render both; only the path picks
     * which ledger comes back.
     */
    @POST("scrapapi/getMarketPayTransactions")
    suspend fun creditTransactionsRequest(
        @Body walletTransactionsRequest: WalletTransactionsRequest
    ): WalletTransactionsResponse

    /**
     * Sends the payment intent details to the server for verification and returns its verdict as a
     * PaymentVerifyResponse.
     */
    @POST("scrapapi/verifyTransaction")
    suspend fun verifyPayment(
        @Body paymentIntent: PaymentIntentRequest
    ): PaymentVerifyResponse


    @POST("scrapapi/getWalletTransactions")
    suspend fun walletTransactionsRequest(
        @Body walletTransactionsRequest: WalletTransactionsRequest
    ): WalletTransactionsResponse

    @POST("scrapapi/getBookingDetail")
    suspend fun getBookingDetails(
        @Body bookingRequest: BookingDetailsRequest
    ): BookingDetailsResponse


    @POST("scrapapi/getTransactionsAnalytics")
    suspend fun getAnalyticsList(
        @Body analyticsRequest: AnalyticsRequest
    ): AnalyticsResponse

    @POST("scrapapi/getServiceRateByQuantity")
    suspend fun fetchInnerService(
        @Body innerServiceRequest: InnerServiceRequest
    ): InnerServiceResponse

    /**
     * Takes the same RechargeWalletRequest as rechargeCredit but decodes into
     * RechargeWalletResponse, whereas rechargeCredit returns the updated credit as a
     * GetCreditBalanceResponse.
     */
    @POST("scrapapi/reChargeWallet")
    suspend fun rechargeWalletRequest(
        @Body rechargeWalletRequest: RechargeWalletRequest
    ): RechargeWalletResponse

    @POST("scrapapi/reChargeCredit")
    suspend fun rechargeCredit(
        @Body rechargeWalletRequest: RechargeWalletRequest
    ): GetCreditBalanceResponse

    /**
     * Returns an AccountStatusResponse built from the same UserRequest body that the balance calls
     * use.
     */
    @POST("scrapapi/checkIfBlocked")
    suspend fun accountStatus(
        @Body userRequest: UserRequest
    ): AccountStatusResponse


    @POST("scrapapi/getSavedAddresses")
    suspend fun savedAddressAsync(@Body addressRequest: AddressRequest): AddressLocationResponse

    /**
     * The caller supplies the full URL, the key, the bounding-box string and the format. The
     * format value must produce a body the converter can decode into What3GridResponse.
     */
    @GET
    suspend fun whatThreeGrid(
        @Url url: String,
        @Query("key") apiKey: String,
        @Query("bounding-box") boundingBox: String,
        @Query("format") format: String
    ): What3GridResponse

    /**
     * Same URL, key and format contract as whatThreeGrid, but sends one coordinates string instead
     * of a bounding box.
     */
    @GET
    suspend fun whatThreeClick(
        @Url url: String,
        @Query("key") apiKey: String,
        @Query("coordinates") coordinates: String,
        @Query("format") format: String
    ): WhatThreeClickResponse

    /**
     * This lookup sends its key as api_key, while fetchGermanAutoCompleteAddress sends no key at
     * all, so any credential for that service must already be part of its URL.
     */
    @GET
    suspend fun fetchAutoCompleteAddress(
        @Url url: String,
        @Query("api_key") apiKey: String,
        @Query("query") query: String
    ): LocationInfo

    /**
     * The typed text is sent as the text query parameter, and the reply decodes into
     * GermanLocationResponse rather than LocationInfo.
     */
    @GET
    suspend fun fetchGermanAutoCompleteAddress(
        @Url url: String,
        @Query("text") query: String
    ): GermanLocationResponse

    @POST("scrapapi/getDefaultCard")
    suspend fun getDefaultCard(
        @Body userRequest: UserRequest
    ): DefaultCardResponse

    /**
     * An HTTP DELETE whose whole target, including any account id, is in the caller-built URL; no
     * body is sent.
     */
    @DELETE
    suspend fun deleteAccount(
        @Url url: String
    ): DeleteAccountResponse

    /**
     * A GET against a caller-built URL, so the job reference has to be embedded in the string
     * before the call.
     */
    @GET
    suspend fun deliveredJob(
        @Url url: String
    ): DeliveredResponse


    /**
     * Pairs with fetchAutoCompleteAddress: both send api_key, and this call takes a URL chosen by
     * the caller, usually one that names a single result.
     */
    @GET
    suspend fun fetchAddressDetails(
        @Url url: String,
        @Query("api_key") apiKey: String,
    ): LocationDetailsResponse


    /**
     * The search term must already be encoded into the URL, because no query parameter is added
     * here.
     */
    @GET
    suspend fun getCompanyInfo(@Url url: String): CompanySearchResponse


    /**
     * Every argument maps to a query parameter on the caller's URL. language, clip-to-country and
     * focus are passed through unchanged as Strings, so their format is the caller's
     * responsibility.
     */
    @GET
    suspend fun whatThreeSuggestions(
        @Url url: String,
        @Query("key") apiKey: String,
        @Query("input") query: String,
        @Query("language") language: String,
        @Query("clip-to-country") country: String,
        @Query("focus") focus: String
    ): What3suggestionResponse

    @POST("scrapapi/getSubServices")
    suspend fun fetchSubServices(@Body subServiceRequest: SubServiceRequest): GetSubServicesResponse

    /**
     * Despite the parameter name, the body is the shared UserRequest, so listing coupons needs
     * nothing beyond the user details.
     */
    @POST("scrapapi/getUserCoupons")
    suspend fun getPromoList(@Body promoRequest: UserRequest): PromosResponse

    /**
     * Activation and use are separate endpoints. This call sends an ActivateCouponRequest, and
     * sendApplyCouponRequest later applies an active coupon with its own request type.
     */
    @POST("scrapapi/ActivateCoupon")
    suspend fun sendActivateCouponRequest(
        @Body activateCouponRequest: ActivateCouponRequest
    ): ActivateCouponResponse


    @POST("scrapapi/getTimeSlots")
    suspend fun timeSlotRequest(
        @Body timeSlotRequest: TimeSlotRequest
    ): TimeSlotResponse

    /**
     * rejectJob and acceptJob form a pair, each with its own request and response types, and they
     * post to the reject and accept order-request paths.
     */
    @POST("scrapapi/rejectOrderRequest")
    suspend fun rejectJob(
        @Body rejectJobRequest: RejectJobRequest
    ): RejectJobResponse

    @POST("scrapapi/acceptOrderRequest")
    suspend fun acceptJob(
        @Body acceptJobRequest: AcceptJobRequest
    ): AcceptJobResponse


    /**
     * Creates a saved card from AddCardRequest. The card list and the default card are read back
     * through getCardList and getDefaultCard.
     */
    @POST("scrapapi/createCard")
    suspend fun addCard(
        @Body addCardRequest: AddCardRequest
    ): AddCardResponse


    @POST("scrapapi/getCardList")
    suspend fun getCardList(
        @Body userRequest: UserRequest
    ): GetCardListResponse


    @POST("scrapapi/useActiveCoupon")
    suspend fun sendApplyCouponRequest(
        @Body applyCouponRequest: ApplyCouponRequest
    ): ApplyCouponResponse

    /**
     * removeCard also decodes into SetDefaultResponse, so both card-changing calls report their
     * result through one response type.
     */
    @POST("scrapapi/setDefaultCard")
    suspend fun setDefaultCard(
        @Body setDefaultCardRequest: SetDefaultCardRequest
    ): SetDefaultResponse

    @POST("scrapapi/getUserChat")
    suspend fun chatRequest(
        @Body userRequest: UserRequest
    ): GetChatResponse


    /**
     * The path deactivateCard sends the card to the server's deactivate endpoint.
     */
    @POST("scrapapi/deactivateCard")
    suspend fun removeCard(
        @Body removeCardRequest: RemoveCardRequest
    ): SetDefaultResponse


    /**
     * Posts a CollectionRequest and returns the server's answer as a CollectionResponse.
     */
    @POST("scrapapi/requestCollection")
    suspend fun collectionRequest(
        @Body collectionRequest: CollectionRequest
    ): CollectionResponse
}

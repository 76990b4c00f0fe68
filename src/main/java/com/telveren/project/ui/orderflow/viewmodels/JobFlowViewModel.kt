/*
 * Backs an order-placing flow: it loads saved and recently used addresses, manages payment cards,
 * wallet and credit balances and their transaction histories, coupons, time slots, billing
 * address, payment checks and order submission with attached files. Most requests take the user id
 * from the preference key "USER_ID", while a few take it from the caller. The three address
 * LiveData fields live as long as the view model and are reused by every fetch, whereas every
 * other request method builds a new LiveData for each call. Successful saved-address fetches also
 * fill an in-memory map keyed by postcode, which isLocationSaved reads and the add and remove
 * helpers keep in step. An order submission chains the order request, then an upload of the files
 * under the order id the server returns, and only then publishes a final result.
 */
package com.telveren.project.ui.orderflow.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telveren.project.base.BaseViewModel
import com.telveren.project.common.ApiListener
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenError
import com.telveren.project.constants.DateFormatConstants
import com.telveren.project.constants.OrderConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.CreditAccountRequest
import com.telveren.project.models.FileInfoItem
import com.telveren.project.models.orders.ActivateCouponRequest
import com.telveren.project.models.orders.AddCardRequest
import com.telveren.project.models.orders.AddressRequest
import com.telveren.project.models.orders.ApplyCouponRequest
import com.telveren.project.models.orders.OrderRequest
import com.telveren.project.models.orders.PaymentIntentRequest
import com.telveren.project.models.orders.RechargeWalletRequest
import com.telveren.project.models.orders.UserRequest
import com.telveren.project.models.orders.WalletTransactionsRequest
import com.telveren.project.models.response.ActivateCouponResponse
import com.telveren.project.models.response.ActiveOrdersResponse
import com.telveren.project.models.response.AddCardResponse
import com.telveren.project.models.response.AddressLocationResponse
import com.telveren.project.models.response.ApplyCouponResponse
import com.telveren.project.models.response.BaseResponse
import com.telveren.project.models.response.DateItemModel
import com.telveren.project.models.response.DefaultCardResponse
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.GetCreditBalanceResponse
import com.telveren.project.models.response.GetWalletResponse
import com.telveren.project.models.response.OrderRequestResponse
import com.telveren.project.models.response.PaymentVerifyResponse
import com.telveren.project.models.response.RechargeWalletResponse
import com.telveren.project.models.response.SetDefaultResponse
import com.telveren.project.models.response.TimeSlotResponse
import com.telveren.project.models.response.WalletTransactionsItem
import com.telveren.project.models.response.WalletTransactionsResponse
import com.telveren.project.models.upload.FileUploadResponse
import com.telveren.project.models.user.CreditRequestResponse
import com.telveren.project.models.user.RemoveCardRequest
import com.telveren.project.models.user.SetDefaultCardRequest
import com.telveren.project.models.user.TimeSlotRequest
import com.telveren.project.repository.FileUploadRepositoryImpl
import com.telveren.project.repository.UserLocationRepository

import timber.log.Timber

/**
 * Requests run through the repositories, and results are handed back as LiveData of Resource. Each
 * request method starts its LiveData in loading. A callback then replaces that value exactly once
 * with success or error. Every callback assigns `.value`, which LiveData only accepts on the main
 * thread, so the repositories must call the listeners there.
 */
class JobFlowViewModel(
    private val locationDataRepository: UserLocationRepository,
    private val fileUpLoadRepository: FileUploadRepositoryImpl,
    private val telverenPref: TelverenPreference
) : BaseViewModel<ActiveOrdersResponse>() {
    /**
     * Reused by every fetchSavedAddress call. Callers always get this same instance, so a second
     * fetch resets it to loading, and whichever server callback arrives last decides the final
     * value. clearJobLiveData also sets it to null.
     */
    private val savedAddressLiveData = MutableLiveData<Resource<AddressLocationResponse>>()
    /**
     * Holds the result of fetchRecentVisitedAddress. It is public and mutable, so code outside the
     * view model can also write into it. clearJobLiveData resets it to null.
     */
    val recentAddressLiveData = MutableLiveData<Resource<AddressLocationResponse>>()
    /**
     * Holds the result of fetchRecentSavedAddress. Unlike the other two address fields,
     * clearJobLiveData does not reset it.
     */
    private val recentSavedAddressLiveData = MutableLiveData<Resource<AddressLocationResponse>>()
    /**
     * Maps postcode to the saved location item. updateIntoMap and addIntoLocalSavedList only add
     * or replace entries, and only removeLocationFromSavedList deletes them. A refetch therefore
     * keeps postcodes that the server no longer returns.
     */
    private val savedLocationMap = mutableMapOf<String, DetailsOfLocationItem>()

    /**
     * Observers that attach before the first fetchSavedAddress call see loading rather than an
     * empty LiveData.
     */
    init {
        savedAddressLiveData.value = (Resource.loading(null))
    }

    /**
     * Asks for the user's saved addresses, with the request flag set to 1. The result goes through
     * handleSavedAddressRequest, which also updates savedLocationMap.
     */
    fun fetchSavedAddress(): LiveData<Resource<AddressLocationResponse>> {
        savedAddressLiveData.value = (Resource.loading(null))
        val addressRequest = AddressRequest(
            telverenPref.getString("USER_ID"),
            1
        )
        // The bound reference calls handleSavedAddressRequest on this instance, so the response
        // lands in the shared field and not in a new LiveData.
        locationDataRepository.savedAddressRequest(
            addressRequest, ::handleSavedAddressRequest
        )
        return savedAddressLiveData
    }


    /**
     * Same request as fetchRecentVisitedAddress (flag 0), but sent through
     * savedAddressRequest. It also accepts code 4, and it never touches savedLocationMap.
     */
    fun fetchRecentSavedAddress(): LiveData<Resource<AddressLocationResponse>> {
        recentSavedAddressLiveData.value = (Resource.loading(null))
        val addressRequest = AddressRequest(
            telverenPref.getString("USER_ID"),
            0
        )
        locationDataRepository.savedAddressRequest(
            addressRequest, ::handleRecentSavedAddress
        )
        return recentSavedAddressLiveData
    }

    /**
     * A SUCCESS whose body code is 4 or 0 is passed on unchanged. A SUCCESS with any other code
     * becomes an error that keeps the body. Any non-SUCCESS resource, for example a transport
     * error, is forwarded as it came.
     */
    internal fun handleRecentSavedAddress(data: Resource<AddressLocationResponse>) {
        if (data.status == RequestStatus.SUCCESS) {
            recentSavedAddressLiveData.value =
                if (data.data?.code == 4 ||
                    data.data?.code == 0
                ) {
                    data
                } else {
                    // Throws a NullPointerException if the body or its description is null, and
                    // the LiveData then stays in loading. The same holds for every description!!
                    // in this class.
                    Resource.error(data.data?.description!!, data.data)
                }
        } else {
            recentSavedAddressLiveData.value = data
        }
    }

    /**
     * Accepts the same codes as handleRecentSavedAddress. The difference is that an accepted
     * response is first copied into savedLocationMap, so an observer that calls isLocationSaved
     * when the value arrives already sees the new postcodes.
     */
    internal fun handleSavedAddressRequest(data: Resource<AddressLocationResponse>) {
        if (data.status == RequestStatus.SUCCESS) {
            savedAddressLiveData.value =
                if (data.data?.code == 4 ||
                    data.data?.code == 0
                ) {
                    // Runs inside the if expression before the assignment. If it throws, the
                    // LiveData is never set and stays in loading.
                    updateIntoMap(data)
                    data
                } else {
                    Resource.error(data.data?.description!!, data.data)
                }
        } else {
            savedAddressLiveData.value = data
        }
    }

    /**
     * Each location in the response is stored under its postcode. If a later entry has the same
     * postcode, it replaces the earlier one: two items with postcode "AB1" leave only the second
     * in the map. A null or empty list changes nothing.
     */
    private fun updateIntoMap(data: Resource<AddressLocationResponse>) {
        val addressList = data.data?.detailsOfLocation
        if (addressList != null && addressList.isNotEmpty()) {
            addressList.forEach {
                // A null postcode throws. Entries before it are already stored, and the rest are
                // skipped.
                savedLocationMap[it.postcode!!] = it
            }
        }
    }

    /**
     * Sends the same user id and flag 0 as fetchRecentSavedAddress, but through
     * recentAddressRequest. The result is handled by handleRecentApiResponse.
     */
    fun fetchRecentVisitedAddress(): LiveData<Resource<AddressLocationResponse>> {
        recentAddressLiveData.value = (Resource.loading(null))
        val addressRequest = AddressRequest(
            telverenPref.getString("USER_ID"),
            0
        )
        locationDataRepository.recentAddressRequest(
            addressRequest, ::handleRecentApiResponse
        )
        return recentAddressLiveData
    }

    internal fun handleRecentApiResponse(data: Resource<AddressLocationResponse>) {
        if (data.status == RequestStatus.SUCCESS) {
            // Only code 0 counts as success here. Code 4, which both saved-address handlers
            // accept, becomes an error.
            recentAddressLiveData.value = if (data.data?.code == 0) {
                data
            } else {
                Resource.error(data.data?.description!!, data.data)
            }
        } else {
            recentAddressLiveData.value = data
        }
    }

    /**
     * Registers a card for the current user from a holder name and token. Body codes 404 and 0
     * give success. Any other code gives an error that carries the body, and a transport failure
     * gives an error with null data.
     */
    fun addCard(holderName: String, token: String): LiveData<Resource<AddCardResponse>> {
        // A new LiveData is made on each call, so parallel calls never overwrite each other's
        // results. The same pattern is used in every method below that builds its own LiveData.
        val addCardResponseLiveData = MutableLiveData<Resource<AddCardResponse>>()
        addCardResponseLiveData.value = Resource.loading(null)

        val addCardRequest = AddCardRequest(
            telverenPref.getString("USER_ID"),
            holderName,
            token
        )

        locationDataRepository.getAddCardRequest(
            addCardRequest, object : ApiListener<AddCardResponse> {
                override fun onSuccess(dataModel: AddCardResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        addCardResponseLiveData.value = Resource.success(dataModel)
                    } else {
                        addCardResponseLiveData.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    addCardResponseLiveData.value = Resource.error(error.errorMessage, null)
                }

            }
        )
        return addCardResponseLiveData
    }

    /**
     * Fetches the current user's default card. It accepts the same codes as addCard, which are 404
     * and 0.
     */
    fun getDefaultCard(): LiveData<Resource<DefaultCardResponse>> {
        val defaultCardLiveData = MutableLiveData<Resource<DefaultCardResponse>>()
        defaultCardLiveData.value = Resource.loading(null)

        val userRequest = UserRequest(telverenPref.getString("USER_ID"))

        locationDataRepository.getDefaultCardRequest(
            userRequest, object : ApiListener<DefaultCardResponse> {
                override fun onSuccess(dataModel: DefaultCardResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        defaultCardLiveData.value = Resource.success(dataModel)
                    } else {
                        defaultCardLiveData.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    defaultCardLiveData.value = Resource.error(error.errorMessage, null)
                }

            }
        )
        return defaultCardLiveData
    }

    /**
     * Fetches all cards of the current user. Codes 404 and 0 count as success.
     */
    fun fetchCardList(): LiveData<Resource<GetCardListResponse>> {
        val cardListLiveData = MutableLiveData<Resource<GetCardListResponse>>()
        cardListLiveData.value = Resource.loading(null)

        val userRequest = UserRequest(telverenPref.getString("USER_ID"))

        locationDataRepository.getCardListRequest(
            userRequest, object : ApiListener<GetCardListResponse> {
                override fun onSuccess(dataModel: GetCardListResponse) {
                    if (dataModel.code == 404 || dataModel.code == 0) {
                        cardListLiveData.value = Resource.success(dataModel)
                    } else {
                        cardListLiveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    cardListLiveData.value = Resource.error(error.errorMessage, null)
                }

            }
        )
        return cardListLiveData
    }

    /**
     * Marks a card as the default. The user id comes from the caller and not from preferences.
     * Codes 1 and 0 count as success, which differs from the card reads that accept 404.
     */
    fun addDefaultCard(userId: String, cardId: String): LiveData<Resource<SetDefaultResponse>> {
        val cardListLiveData = MutableLiveData<Resource<SetDefaultResponse>>()
        cardListLiveData.value = Resource.loading(null)

        val defaultCardRequest = SetDefaultCardRequest(userId, cardId)

        locationDataRepository.setDefaultCardRequest(
            defaultCardRequest, object : ApiListener<SetDefaultResponse> {
                override fun onSuccess(dataModel: SetDefaultResponse) {
                    if (dataModel.code == 1 || dataModel.code == 0) {
                        cardListLiveData.value = Resource.success(dataModel)
                    } else {
                        cardListLiveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    cardListLiveData.value = Resource.error(error.errorMessage, null)
                }

            }
        )
        return cardListLiveData
    }

    /**
     * Charges the given card to top up the wallet. The amount string is passed through unchanged,
     * without parsing or checks. Codes 1 and 0 count as success.
     */
    fun rechargeWallet(amount: String, cardId: String): LiveData<Resource<RechargeWalletResponse>> {
        val cardListLiveData = MutableLiveData<Resource<RechargeWalletResponse>>()
        cardListLiveData.value = Resource.loading(null)

        val defaultCardRequest = RechargeWalletRequest(
            amount,
            telverenPref.getString("USER_ID"),
            cardId
        )

        locationDataRepository.rechargeWallet(
            defaultCardRequest, object : ApiListener<RechargeWalletResponse> {
                override fun onSuccess(dataModel: RechargeWalletResponse) {
                    if (dataModel.code == 1 ||
                        dataModel.code == 0
                    ) {
                        cardListLiveData.value = Resource.success(dataModel)
                    } else {
                        cardListLiveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    cardListLiveData.value = Resource.error(error.errorMessage, null)
                }

            }
        )
        return cardListLiveData
    }

    /**
     * Builds the same request type and fields as rechargeWallet, but sends it through
     * rechargeCredit. The response is typed as a credit balance. Codes 1 and 0 count as success.
     */
    fun rechargeCredit(
        amount: String,
        cardId: String
    ): LiveData<Resource<GetCreditBalanceResponse>> {
        val cardListLiveData = MutableLiveData<Resource<GetCreditBalanceResponse>>()
        cardListLiveData.value = Resource.loading(null)

        val defaultCardRequest = RechargeWalletRequest(
            amount,
            telverenPref.getString("USER_ID"),
            cardId
        )

        locationDataRepository.rechargeCredit(
            defaultCardRequest, object : ApiListener<GetCreditBalanceResponse> {
                override fun onSuccess(dataModel: GetCreditBalanceResponse) {
                    if (dataModel.code == 1 ||
                        dataModel.code == 0
                    ) {
                        cardListLiveData.value = Resource.success(dataModel)
                    } else {
                        cardListLiveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    cardListLiveData.value = Resource.error(error.errorMessage, null)
                }
            }
        )
        return cardListLiveData
    }

    /**
     * Removes a card identified by sourceId for the given user id. Codes 1 and 0 count as success.
     * It does not refresh any card list held here.
     */
    fun removeCard(userId: String, sourceId: String): LiveData<Resource<SetDefaultResponse>> {
        val cardListLiveData = MutableLiveData<Resource<SetDefaultResponse>>()
        cardListLiveData.value = Resource.loading(null)

        val removeCardRequest = RemoveCardRequest(userId, sourceId)
        locationDataRepository.removeCardRequest(
            removeCardRequest,
            object : ApiListener<SetDefaultResponse> {
                override fun onSuccess(dataModel: SetDefaultResponse) {
                    if (dataModel.code == 1 || dataModel.code == 0) {
                        cardListLiveData.value = Resource.success(dataModel)
                    } else {
                        cardListLiveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    cardListLiveData.value = Resource.error(error.errorMessage, null)
                }

            }
        )
        return cardListLiveData
    }

    /**
     * Submits an order. When files are given, their names go into the request, and after the order
     * is accepted the files are uploaded under the returned order id. The returned LiveData stays
     * in loading until both steps finish.
     */
    fun getOrderRequest(
        orderRequest: OrderRequest,
        uploadFileInfoList: List<FileInfoItem> = listOf()
    ): LiveData<Resource<OrderRequestResponse>> {
        val orderRequestViewModel = MutableLiveData<Resource<OrderRequestResponse>>()
        orderRequestViewModel.value = Resource.loading(null)

        // Overwrites documentList on the caller's OrderRequest object only when files are present.
        // With no files, whatever the caller set is kept.
        if (uploadFileInfoList.isNotEmpty()) {
            val imageList = arrayListOf<String>()
            uploadFileInfoList.forEach { fileInfo ->
                val fileName = fileInfo.name.substringAfterLast("/")
                imageList.add(fileName)
                imageList.remove(" ")
            }
            orderRequest.documentList = imageList
        }

        locationDataRepository.orderRequest(
            orderRequest,
            object : ApiListener<OrderRequestResponse> {
                // Codes 404, 0 and OrderConstants.ORDER_SEND_ADMIN all count as an accepted order.
                // Any other code ends the flow with an error, and no upload is attempted.
                override fun onSuccess(dataModel: OrderRequestResponse) {
                    if (dataModel.code == 404 ||
                        dataModel.code == 0 ||
                        dataModel.code == OrderConstants.ORDER_SEND_ADMIN
                    ) {
                        // With no files the order result is published at once. With files, success
                        // is delayed until doFileUpload reports.
                        if (uploadFileInfoList.isEmpty()) {
                            orderRequestViewModel.value = Resource.success(dataModel)
                        } else {
                            doFileUpload(
                                orderRequestViewModel,
                                dataModel,
                                uploadFileInfoList
                            )
                        }
                    } else {
                        orderRequestViewModel.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                // A transport failure of the order request ends the flow before any upload.
                override fun onFailure(error: TelverenError) {
                    orderRequestViewModel.value = Resource.error(error.errorMessage, null)
                }

            }
        )
        return orderRequestViewModel
    }

    /**
     * Uploads files for an order that has already been accepted, then publishes the final result
     * into the caller's LiveData. It needs the order id from the order response.
     */
    private fun doFileUpload(
        orderRequestViewModel: MutableLiveData<Resource<OrderRequestResponse>>,
        orderDataModel: OrderRequestResponse,
        uploadFileInfoList: List<FileInfoItem>
    ) {
        // Without an order id there is nothing to attach the files to, so the else branch reports
        // an error straight away.
        if (orderDataModel.orderRequestResult?.orderId != null) {
            fileUpLoadRepository.uploadFile(
                orderDataModel.orderRequestResult.orderId.toString(),
                uploadFileInfoList,
                object : ApiListener<FileUploadResponse> {
                    override fun onSuccess(dataModel: FileUploadResponse) {
                        Timber.d("file upload error" + dataModel.description)
                        // Any upload response reaching onSuccess publishes success, whatever its
                        // code. The payload is the order response, not the upload response.
                        orderRequestViewModel.value = Resource.success(orderDataModel)
                    }

                    // The order was already accepted, so the error still carries the order
                    // response. The caller can then read the order even though the files failed.
                    override fun onFailure(error: TelverenError) {
                        orderRequestViewModel.value =
                            Resource.error("Something went wrong", orderDataModel)
                    }

                }
            )
        } else {
            // The error keeps the order response as its data, the same as an upload failure does.
            Timber.d("Since order id is missing file upload  failed:$uploadFileInfoList")
            orderRequestViewModel.value = Resource.error("Something went wrong", orderDataModel)
        }

    }

    /**
     * Fetches the wallet balance. Codes 4 and 0 count as success, unlike fetchCreditBalance, which
     * accepts 404 and 0.
     */
    fun fetchWalletBalance(): LiveData<Resource<GetWalletResponse>> {
        val walletBalanceLiveData = MutableLiveData<Resource<GetWalletResponse>>()
        walletBalanceLiveData.value = Resource.loading(null)

        val walletRequest = UserRequest(telverenPref.getString("USER_ID"))

        locationDataRepository.getWalletBalance(
            walletRequest,
            object : ApiListener<GetWalletResponse> {
                override fun onSuccess(dataModel: GetWalletResponse) {
                    if (dataModel.code == 4 ||
                        dataModel.code == 0
                    ) {
                        walletBalanceLiveData.value = Resource.success(dataModel)
                    } else {
                        walletBalanceLiveData.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    walletBalanceLiveData.value = Resource.error(error.errorMessage, null)
                }
            }
        )

        return walletBalanceLiveData
    }

    /**
     * Returns a flat list ready for display: a DateItemModel header for each day, followed by that
     * day's transaction items. The date, type and balance values are passed to the server
     * unchanged.
     */
    fun fetchWalletTransactions(
        date: Int,
        type: Int,
        balance: Int
    ): LiveData<Resource<List<BaseModel>>> {
        val transactionViewModel = MutableLiveData<Resource<List<BaseModel>>>()
        transactionViewModel.value = Resource.loading(null)

        // The constructor order is date, balance, user id, two fixed date strings, then type, so
        // balance comes before the user id even though the method takes type first. The two date
        // strings never vary with the arguments.
        val walletTransactionRequest = WalletTransactionsRequest(
            date,
            balance,
            telverenPref.getString("USER_ID"),
            "2020-01-01",
            "2030-01-01",
            type
        )


        locationDataRepository.getWalletTransactions(
            walletTransactionRequest,
            object : ApiListener<WalletTransactionsResponse> {
                override fun onSuccess(dataModel: WalletTransactionsResponse) {
                    if (dataModel.code == 404 ||
                        dataModel.code == 0
                    ) {
                        // Codes 404 and 0 go to handleDataResponse for sorting and grouping.
                        handleDataResponse(dataModel, transactionViewModel)
                    } else {
                        // The error carries null data, not the body, because this LiveData holds a
                        // list and not the response type.
                        transactionViewModel.value = Resource.error(dataModel.description!!, null)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    transactionViewModel.value = Resource.error(error.errorMessage, null)
                }
            }
        )

        return transactionViewModel
    }

    /**
     * Works the same as fetchWalletTransactions, with the same request fields and fixed date
     * strings, but calls getCreditTransactions.
     */
    fun fetchCreditTransactions(
        date: Int,
        type: Int,
        balance: Int
    ): LiveData<Resource<List<BaseModel>>> {
        val transactionViewModel = MutableLiveData<Resource<List<BaseModel>>>()
        transactionViewModel.value = Resource.loading(null)

        val walletTransactionRequest = WalletTransactionsRequest(
            date,
            balance,
            telverenPref.getString("USER_ID"),
            "2020-01-01",
            "2030-01-01",
            type
        )


        locationDataRepository.getCreditTransactions(
            walletTransactionRequest,
            object : ApiListener<WalletTransactionsResponse> {
                override fun onSuccess(dataModel: WalletTransactionsResponse) {
                    if (dataModel.code == 404 ||
                        dataModel.code == 0
                    ) {
                        handleDataResponse(dataModel, transactionViewModel)
                    } else {
                        transactionViewModel.value = Resource.error(dataModel.description!!, null)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    transactionViewModel.value = Resource.error(error.errorMessage, null)
                }
            }
        )

        return transactionViewModel
    }

    /**
     * Sorts the entries by date, groups their items by formatted day, and flattens the groups with
     * a header before each. A null result list publishes success with an empty list.
     */
    private fun handleDataResponse(
        dataModel: WalletTransactionsResponse,
        transactionViewModel: MutableLiveData<Resource<List<BaseModel>>>
    ) {
        val correctList = arrayListOf<BaseModel>()
        // Sorts in ascending time order. sortedBy is stable, so entries with the same time keep
        // the server's order. A null parse result sorts as 0, which puts it first, and a null date
        // throws.
        val sortedList = dataModel.walletTransactionResult?.sortedBy {
            (DateFormatConstants.simpleDateFormatWallet.parse(it.date!!))?.time ?: 0L
        }

        // A linked map keeps keys in insertion order. Since the entries are already sorted, the
        // groups come out in ascending date order.
        val grouped = linkedMapOf<String, List<WalletTransactionsItem>>()

        sortedList?.forEach {
            // The key is the entry date parsed with the wallet format and reformatted with
            // simpleDateFormat. Entries whose dates give the same formatted text share a key.
            val key = DateFormatConstants.simpleDateFormat.format(
                DateFormatConstants.simpleDateFormatWallet.parse(it.date)
            )
            if (grouped[key] == null) grouped[key] = arrayListOf()
            // Appends the entry's item list to the key, so the list stored for a key holds the
            // items of every entry with that key, in sorted order. A null item list throws.
            grouped[key] = grouped.getValue(key) + it.item!!
        }
        // Example: entries dated D1 with items [a, b] and D2 with [c] give [DateItemModel(D1), a,
        // b, DateItemModel(D2), c].
        grouped.entries.forEach { entry ->
            correctList.add(DateItemModel(entry.key))
            correctList.addAll(entry.value)
        }

        transactionViewModel.value = Resource.success(correctList)
    }

    /**
     * Fetches the credit balance for the current user. Codes 404 and 0 count as success.
     */
    fun fetchCreditBalance(): LiveData<Resource<GetCreditBalanceResponse>> {
        val walletBalanceLiveData = MutableLiveData<Resource<GetCreditBalanceResponse>>()
        walletBalanceLiveData.value = Resource.loading(null)

        val walletRequest = UserRequest(telverenPref.getString("USER_ID"))

        locationDataRepository.getCreditBalance(
            walletRequest,
            object : ApiListener<GetCreditBalanceResponse> {
                override fun onSuccess(dataModel: GetCreditBalanceResponse) {
                    if (dataModel.code == 404 ||
                        dataModel.code == 0
                    ) {
                        walletBalanceLiveData.value = Resource.success(dataModel)
                    } else {
                        walletBalanceLiveData.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    walletBalanceLiveData.value = Resource.error(error.errorMessage, null)
                }
            }
        )

        return walletBalanceLiveData
    }

    /**
     * Asks for a credit account for the current user, identified by the given company number.
     * Codes 404 and 0 count as success.
     */
    fun requestCredit(companyNumber: String): LiveData<Resource<CreditRequestResponse>> {
        val requestLiveData = MutableLiveData<Resource<CreditRequestResponse>>()
        requestLiveData.value = Resource.loading(null)

        val creditRequest = CreditAccountRequest(
            telverenPref.getString("USER_ID"),
            companyNumber
        )

        locationDataRepository.requestCreditAccount(
            creditRequest,
            object : ApiListener<CreditRequestResponse> {
                override fun onSuccess(dataModel: CreditRequestResponse) {
                    if (dataModel.code == 404 ||
                        dataModel.code == 0
                    ) {
                        requestLiveData.value = Resource.success(dataModel)
                    } else {
                        requestLiveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    requestLiveData.value = Resource.error(error.errorMessage, null)
                }
            }
        )

        return requestLiveData
    }

    /**
     * Sends the coupon request exactly as the caller built it, with no user id added here. Codes 1
     * and 0 count as success.
     */
    fun applyCouponOrder(applyCouponRequest: ApplyCouponRequest): LiveData<Resource<ApplyCouponResponse>> {
        val couponApplyLiveData = MutableLiveData<Resource<ApplyCouponResponse>>()
        couponApplyLiveData.value = Resource.loading(null)

        locationDataRepository.applyCouponOrder(
            applyCouponRequest,
            object : ApiListener<ApplyCouponResponse> {
                override fun onSuccess(dataModel: ApplyCouponResponse) {
                    if (dataModel.code == 1 ||
                        dataModel.code == 0
                    ) {
                        couponApplyLiveData.value = Resource.success(dataModel)
                    } else {
                        couponApplyLiveData.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    couponApplyLiveData.value = Resource.error(error.errorMessage, null)
                }
            }
        )

        return couponApplyLiveData
    }

    /**
     * Sends the caller's activation request unchanged. Codes 1 and 0 count as success.
     */
    fun activateCoupon(activateCouponRequest: ActivateCouponRequest): LiveData<Resource<ActivateCouponResponse>> {
        val couponApplyLiveData = MutableLiveData<Resource<ActivateCouponResponse>>()
        couponApplyLiveData.value = Resource.loading(null)

        locationDataRepository.activateCoupon(
            activateCouponRequest,
            object : ApiListener<ActivateCouponResponse> {
                override fun onSuccess(dataModel: ActivateCouponResponse) {
                    if (dataModel.code == 1 ||
                        dataModel.code == 0
                    ) {
                        couponApplyLiveData.value = Resource.success(dataModel)
                    } else {
                        couponApplyLiveData.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    couponApplyLiveData.value = Resource.error(error.errorMessage, null)
                }
            }
        )
        return couponApplyLiveData
    }

    /**
     * Reads only the local map. It returns false before any accepted saved-address fetch or
     * addIntoLocalSavedList call, and it does not ask the server.
     */
    fun isLocationSaved(postCode: String): Boolean {
        return savedLocationMap[postCode] != null
    }

    /**
     * postValue only queues the null. A value set with .value on the main thread right after this
     * call is overwritten when the queued null is delivered. recentSavedAddressLiveData is not
     * cleared.
     */
    fun clearJobLiveData() {
        savedAddressLiveData.postValue(null)
        recentAddressLiveData.postValue(null)
    }

    /**
     * The repository writes the result into this LiveData itself, so no code check happens here.
     * savedLocationMap is not updated, so callers must also call addIntoLocalSavedList to keep
     * isLocationSaved in step.
     */
    fun addInToSavedAddressList(detailsOfLocationItem: DetailsOfLocationItem): LiveData<Resource<BaseResponse>> {
        val savedAddress = MutableLiveData<Resource<BaseResponse>>()
        savedAddress.value = Resource.loading(null)
        val userId = telverenPref.getString("USER_ID")
        locationDataRepository.addIntoSavedAddress(userId, detailsOfLocationItem, savedAddress)
        return savedAddress
    }

    /**
     * A null postcode throws. An item with a postcode already in the map replaces the earlier
     * entry.
     */
    fun addIntoLocalSavedList(locationItem: DetailsOfLocationItem) {
        savedLocationMap[locationItem.postcode!!] = locationItem
    }

    /**
     * Does nothing if the postcode is not in the map.
     */
    fun removeLocationFromSavedList(locationItem: DetailsOfLocationItem) {
        savedLocationMap.remove(locationItem.postcode)
    }

    /**
     * Removes the address on the server only, with the repository writing the result into the
     * LiveData. Callers pair it with removeLocationFromSavedList to update the local map.
     */
    fun removeSavedLocation(locationDetails: DetailsOfLocationItem): LiveData<Resource<BaseResponse>> {
        val savedAddress = MutableLiveData<Resource<BaseResponse>>()
        savedAddress.value = Resource.loading(null)
        val userId = telverenPref.getString("USER_ID")
        locationDataRepository.removeSavedAddress(userId, locationDetails, savedAddress)
        return savedAddress
    }

    /**
     * All three values, including the user id, come from the caller and go into TimeSlotRequest in
     * that order. Codes 404 and 0 count as success.
     */
    fun fetchTimeSlots(
        systemDate: String,
        OrderData: String,
        userId: String
    ): LiveData<Resource<TimeSlotResponse>> {
        val timeSlotLiveData = MutableLiveData<Resource<TimeSlotResponse>>()
        timeSlotLiveData.value = Resource.loading(null)

        val timeRequest = TimeSlotRequest(systemDate, OrderData, userId)

        locationDataRepository.getTimeSlots(timeRequest, object : ApiListener<TimeSlotResponse> {
            override fun onSuccess(dataModel: TimeSlotResponse) {
                if (dataModel.code == 404 ||
                    dataModel.code == 0
                ) {
                    timeSlotLiveData.value = Resource.success(dataModel)
                } else {
                    timeSlotLiveData.value = Resource.error(dataModel.description!!, dataModel)
                }
            }

            override fun onFailure(error: TelverenError) {
                timeSlotLiveData.value = Resource.error(error.errorMessage, null)
            }
        })

        return timeSlotLiveData
    }

    /**
     * Saves the given location as the current user's billing address. Codes 404 and 0 count as
     * success. The shared address fields and the local map are left unchanged.
     */
    fun saveBillingAddress(locationDetails: DetailsOfLocationItem): LiveData<Resource<BaseResponse>> {
        val billingLiveData = MutableLiveData<Resource<BaseResponse>>()
        billingLiveData.value = Resource.loading(null)
        locationDataRepository.saveBillingAddress(
            telverenPref.getString("USER_ID"),
            locationDetails,
            object : ApiListener<BaseResponse> {
                override fun onSuccess(dataModel: BaseResponse) {
                    if (dataModel.code == 404 ||
                        dataModel.code == 0
                    ) {
                        billingLiveData.value = Resource.success(dataModel)
                    } else {
                        billingLiveData.value = Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    billingLiveData.value = Resource.error(error.errorMessage, null)
                }
            }
        )
        return billingLiveData
    }

    /**
     * Uploads files for a known order id on its own, outside the order flow. Unlike doFileUpload,
     * it checks the upload response code and accepts only 404 and 0.
     */
    fun doPlantFileUpload(
        orderId: String,
        fileUpLoadInfo: List<FileInfoItem>
    ): LiveData<Resource<FileUploadResponse>> {
        val imageUploadLiveData = MutableLiveData<Resource<FileUploadResponse>>()
        imageUploadLiveData.value = Resource.loading(null)

        fileUpLoadRepository.uploadFile(
            orderId,
            fileUpLoadInfo,
            object : ApiListener<FileUploadResponse> {
                override fun onSuccess(dataModel: FileUploadResponse) {
                    if (dataModel.code == 404 ||
                        dataModel.code == 0
                    ) {
                        imageUploadLiveData.value = Resource.success(dataModel)
                    } else {
                        Timber.d("file upload error${dataModel.description}")
                        imageUploadLiveData.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    // Reports a fixed message and drops the details in error.errorMessage.
                    imageUploadLiveData.value = Resource.error("Something went wrong", null)
                }

            }
        )
        return imageUploadLiveData
    }

    /**
     * Wraps the payment intent string in a request for the server to verify. Codes 404 and 0 count
     * as success, any other code gives an error carrying the body, and a transport failure gives
     * an error with null data.
     */
    fun checkPayment(paymentIntent: String): LiveData<Resource<PaymentVerifyResponse>> {
        val paymentVerificationLiveData = MutableLiveData<Resource<PaymentVerifyResponse>>()
        paymentVerificationLiveData.value = Resource.loading(null)
        val paymentIntentRequest = PaymentIntentRequest(paymentIntent)

        locationDataRepository.verifyPayment(paymentIntentRequest,
            object : ApiListener<PaymentVerifyResponse> {
                override fun onSuccess(dataModel: PaymentVerifyResponse) {
                    if (dataModel.code == 404 ||
                        dataModel.code == 0
                    ) {
                        paymentVerificationLiveData.value = Resource.success(dataModel)
                    } else {
                        paymentVerificationLiveData.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    paymentVerificationLiveData.value = Resource.error(error.errorMessage, null)
                }
            }
        )
        return paymentVerificationLiveData
    }

}

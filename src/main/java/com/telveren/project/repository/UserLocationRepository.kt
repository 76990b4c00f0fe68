/*
 * Sends user address, card, wallet, credit, chat, coupon, time-slot, order and payment requests to
 * the backend and returns each result asynchronously. Every public method has the same shape: it
 * starts a new coroutine on Dispatchers.IO joined with the shared completableJob, makes one
 * restService call, then switches to Dispatchers.Main to hand the response or the caught exception
 * to a result helper. Most methods report through an ApiListener, two through a plain callback
 * function, and the two saved-address edits post to a MutableLiveData supplied by the caller. Each
 * method returns before its request finishes, and the class keeps no fields, so calls need no
 * particular order.
 */
package com.telveren.project.repository

import androidx.lifecycle.MutableLiveData

import com.telveren.project.base.BaseRepository
import com.telveren.project.common.ApiListener
import com.telveren.project.common.Resource
import com.telveren.project.common.serializeToMap
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.koin.baseUrl
import com.telveren.project.models.CreditAccountRequest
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
import com.telveren.project.models.response.AddCardResponse
import com.telveren.project.models.response.AddressLocationResponse
import com.telveren.project.models.response.ApplyCouponResponse
import com.telveren.project.models.response.BaseResponse
import com.telveren.project.models.response.DefaultCardResponse
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.GetCreditBalanceResponse
import com.telveren.project.models.response.GetWalletResponse
import com.telveren.project.models.response.MessageSendResponse
import com.telveren.project.models.response.OrderRequestResponse
import com.telveren.project.models.response.PaymentVerifyResponse
import com.telveren.project.models.response.RechargeWalletResponse
import com.telveren.project.models.response.SetDefaultResponse
import com.telveren.project.models.response.TimeSlotResponse
import com.telveren.project.models.response.WalletTransactionsResponse
import com.telveren.project.models.user.CreditRequestResponse
import com.telveren.project.models.user.GetChatResponse
import com.telveren.project.models.user.MessageRequest
import com.telveren.project.models.user.RemoveCardRequest
import com.telveren.project.models.user.SetDefaultCardRequest
import com.telveren.project.models.user.TimeSlotRequest
import com.telveren.project.network.TelverenApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor arguments are only forwarded to BaseRepository. They are not properties, so
 * restService and completableJob, which are used below but not declared in this class, are reached
 * through the base class rather than through these parameters.
 */
class UserLocationRepository (
    preferenceManager: TelverenPreference,
    telverenApi: TelverenApi
) : BaseRepository(
    preferenceManager,
    telverenApi
), UserLocationDataRepository {
    /**
     * The response or the exception reaches resultCallBack on the main thread, some time after
     * this method has already returned.
     */
    override fun recentAddressRequest(
        addressRequest: AddressRequest,
        resultCallBack: (Resource<AddressLocationResponse>) -> Unit
    ) {
        // A fresh scope is built for each call, so the only link between requests is
        // completableJob. It is part of every launch context, which ties the lifetime of all
        // requests started by this repository to that one job.
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                // This runs on an IO thread. Any exception thrown while making the request skips
                // the success branch and lands in the catch below.
                val response = restService.fetchRecentAddresses(addressRequest)
                // Switching to Main before calling the helper keeps listener and UI code on the
                // main thread. The IO coroutine waits here until the helper returns.
                withContext(Dispatchers.Main) {
                    RecentAddressRequestSuccess(resultCallBack, response)()
                }

            } catch (e: Exception) {
                // Catching Exception also catches CancellationException. If the coroutine was
                // cancelled, this withContext throws again on entry, so the caller gets no
                // callback at all. Throwables that are not Exceptions are not caught.
                withContext(Dispatchers.Main) {
                    // Only the exception's message is reported; an exception with no message
                    // makes the helper throw.
                    RecentAddressRequestFailure(resultCallBack, e)()
                }
            }
        }
    }

    /**
     * This has the same shape as recentAddressRequest, but its helpers are plain functions called
     * directly, not values invoked with a trailing ().
     */
    override fun savedAddressRequest(
        addressRequest: AddressRequest,
        resultCallBack: (Resource<AddressLocationResponse>) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.savedAddressAsync(addressRequest)
                withContext(Dispatchers.Main){
                    notifySavedAddressSuccess(resultCallBack, response)
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    notifySavedAddressFailure(resultCallBack, e)
                }
            }
        }

    }

    /**
     * The card details go to restService.addCard unchanged, and the outcome is reported to
     * apiListener.
     */
    override fun getAddCardRequest(
        addCardRequest: AddCardRequest,
        apiListener: ApiListener<AddCardResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch{
            try {
                val response=restService.addCard(addCardRequest)
                withContext(Dispatchers.Main){
                    // The success helper runs inside the try, so if it throws, the failure
                    // helper is then called with that exception as well. The same holds for every
                    // method here.
                    GetAddCardRequestSuccess(apiListener, response)()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    GetAddCardRequestFailure(apiListener, e)()
                }
            }
        }

    }

    /**
     * This looks up the default card for the user in userRequest. getCardListRequest,
     * getWalletBalance, getCreditBalance and getChat take the same request type.
     */
    override fun getDefaultCardRequest(
        userRequest: UserRequest,
        apiListener: ApiListener<DefaultCardResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.getDefaultCard(userRequest)
                withContext(Dispatchers.Main){
                    GetDefaultCardRequestSuccess(apiListener, response)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    GetDefaultCardRequestFailure(apiListener, e)()
                }
            }
        }
    }

    /**
     * Posts the result to saveDataObserver instead of calling back. Observers see success only for
     * code 0, else an error with the response's description, or "Error" when the call failed.
     */
    override fun addIntoSavedAddress(
        userid: String,
        locationData: DetailsOfLocationItem,
        saveDataObserver: MutableLiveData<Resource<BaseResponse>>
    ) {
        // toMutableMap gives a separate mutable map, so adding the user id below does not need a
        // mutable result from serializeToMap. The map is built on the caller's thread before the
        // coroutine starts.
        val locationMapData = locationData.serializeToMap().toMutableMap()
        // If the serialized location already had a "user_id" key, it is overwritten. For example,
        // with userid "42" the map gains or replaces the entry user_id=42.
        locationMapData["user_id"] =userid

        // The launched block captures locationMapData. Changes to locationData after this call do
        // not reach the request.
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                // The flat map is sent rather than locationData itself, so the body carries every
                // serialized field plus user_id.
                val response=restService.addIntoSavedList(locationMapData)
                withContext(Dispatchers.Main){
                    AddIntoSavedAddressSuccess(response, saveDataObserver)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    // The error helper receives no exception, so the cause of the failure is
                    // dropped at this point.
                    AddIntoSavedAddressError(saveDataObserver)()
                }
            }
        }
    }

    /**
     * Unlike addIntoSavedAddress, the user id goes into the URL path, and locationData is sent as
     * it is, without a user_id entry.
     */
    override fun saveBillingAddress(
        userId: String,
        locationData: DetailsOfLocationItem,
        apiListener: ApiListener<BaseResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                // The URL is built inside the try, so a throw from baseUrl() is also reported as a
                // failure. For example, userId "42" gives baseUrl() followed by
                // "scrapapi/42/billingAddress".
                val url=baseUrl() + "scrapapi/$userId/billingAddress"
                val response=restService.addBillingAddress(url,locationData)
                withContext(Dispatchers.Main){
                    notifyBillingAddressSuccess(apiListener, response)
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    notifyBillingAddressFailure(apiListener, e)
                }
            }
        }
    }

    /**
     * The returned card list goes to apiListener. No list is cached here, so every call makes a
     * new request.
     */
    override fun getCardListRequest(
        userRequest: UserRequest,
        apiListener: ApiListener<GetCardListResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.getCardList(userRequest)
                withContext(Dispatchers.Main){
                    GetCardListRequestSuccess(apiListener, response)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    GetCardListRequestFailure(apiListener, e)()
                }
            }
        }
    }

    /**
     * The chosen card goes to setDefaultCard, and the result is reported through plain notify
     * functions rather than invoked helpers.
     */
    override fun setDefaultCardRequest(
        defaultCardRequest: SetDefaultCardRequest,
        apiListener: ApiListener<SetDefaultResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.setDefaultCard(defaultCardRequest)
                withContext(Dispatchers.Main){
                    notifySetDefaultCardSuccess(apiListener, response)
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    notifySetDefaultCardFailure(apiListener, e)
                }
            }
        }

    }

    /**
     * This reports with SetDefaultResponse, the same type as setDefaultCardRequest. Success goes
     * through an invoked helper and failure through a direct notify function.
     */
    override fun removeCardRequest(
        request: RemoveCardRequest,
        apiListener: ApiListener<SetDefaultResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.removeCard(request)
                withContext(Dispatchers.Main){
                    RemoveCardRequestSuccess(apiListener, response)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    notifyRemoveCardFailure(apiListener, e)
                }
            }
        }
    }

    /**
     * Each call places a new order request. Nothing here stops two calls from sending the same
     * order twice.
     */
    override fun orderRequest(
        request: OrderRequest,
        apiListener: ApiListener<OrderRequestResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.orderRequest(request)
                withContext(Dispatchers.Main){
                    OrderRequestSuccess(apiListener, response)()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    OrderRequestFailure(apiListener, e)()
                }
            }
        }

    }

    /**
     * The wallet balance result is delivered through the helper below.
     */
    override fun getWalletBalance(
        userRequest: UserRequest,
        apiListener: ApiListener<GetWalletResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch{
            try {
                val response=restService.walletBalanceRequest(userRequest)
                withContext(Dispatchers.Main){
                    // Inside launch, a bare this would be the CoroutineScope, so the label is
                    // needed to pass the repository itself. This helper takes repository,
                    // response, listener, in that order.
                    GetWalletBalanceSuccess(this@UserLocationRepository, response, apiListener)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    GetWalletBalanceFailure(apiListener, e)()
                }
            }
        }
    }

    /**
     * This has the same flow as getWalletBalance but uses the credit balance endpoint and response
     * type.
     */
    override fun getCreditBalance(
        userRequest: UserRequest,
        apiListener: ApiListener<GetCreditBalanceResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.creditBalanceRequest(userRequest)
                withContext(Dispatchers.Main){
                    // The argument order here is response, listener, repository, which differs
                    // from GetWalletBalanceSuccess above. Keep this in mind when changing either
                    // helper.
                    GetCreditBalanceSuccess(response, apiListener, this@UserLocationRepository)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    GetCreditBalanceFailure(apiListener, e)()
                }
            }
        }
    }

    /**
     * Wallet and credit transactions share WalletTransactionsRequest and
     * WalletTransactionsResponse and differ only in the restService call and the helpers.
     */
    override fun getWalletTransactions(
        walletTransactionsRequest: WalletTransactionsRequest,
        apiListener: ApiListener<WalletTransactionsResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.walletTransactionsRequest(walletTransactionsRequest)
                withContext(Dispatchers.Main){
                    GetWalletTransactionsSuccess(apiListener, response)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    GetWalletTransactionsFailure(apiListener, e)()
                }
            }
        }
    }
    /**
     * This uses the credit endpoint but the wallet request and response types, so both transaction
     * lists are parsed into the same model.
     */
    override fun getCreditTransactions(
        walletTransactionsRequest: WalletTransactionsRequest,
        apiListener: ApiListener<WalletTransactionsResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.creditTransactionsRequest(walletTransactionsRequest)
                withContext(Dispatchers.Main){
                    GetCreditTransactionsSuccess(apiListener, response)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    GetCreditTransactionsFailure(apiListener, e)()
                }
            }
        }
    }
    /**
     * Mirrors addIntoSavedAddress: the same map with user_id, sent to the unsave endpoint, with
     * the same code check and error message on failure.
     */
    override fun removeSavedAddress(
        userid: String,
        locationData: DetailsOfLocationItem,
        saveDataObserver: MutableLiveData<Resource<BaseResponse>>
    ) {
        val locationMapData = locationData.serializeToMap().toMutableMap()
        locationMapData["user_id"] =userid

        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.unsavedAddress(locationMapData)
                withContext(Dispatchers.Main){
                    // Unlike addIntoSavedAddress, the result here goes through a direct function
                    // call instead of an invoked helper.
                    updateRemoveSavedAddressResult(response, saveDataObserver)
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    // As with the add path, the exception is not passed on, so observers cannot
                    // tell failure causes apart.
                    postRemoveSavedAddressError(saveDataObserver)
                }
            }
        }

    }
    /**
     * Recharging the wallet also hands the repository to the success helper, with the same
     * argument order as GetWalletBalanceSuccess.
     */
    override fun rechargeWallet(
        rechargeWalletRequest: RechargeWalletRequest,
        apiListener: ApiListener<RechargeWalletResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.rechargeWalletRequest(rechargeWalletRequest)
                withContext(Dispatchers.Main){
                    // The label refers to the repository, not the coroutine scope.
                    RechargeWalletSuccess(this@UserLocationRepository, response, apiListener)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    RechargeWalletFailure(apiListener, e)()
                }
            }
        }
    }
    /**
     * This takes a RechargeWalletRequest but reports a GetCreditBalanceResponse, the same type
     * getCreditBalance returns.
     */
    override fun rechargeCredit(
        rechargeWalletRequest: RechargeWalletRequest,
        apiListener: ApiListener<GetCreditBalanceResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.rechargeCredit(rechargeWalletRequest)
                withContext(Dispatchers.Main) {
                    // The argument order is repository, response, listener, which matches
                    // RechargeWalletSuccess but not GetCreditBalanceSuccess.
                    RechargeCreditSuccess(this@UserLocationRepository, response, apiListener)()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main){
                    RechargeCreditFailure(apiListener, e)()
                }
            }
        }
    }
    /**
     * The chat for the user in userRequest is fetched and reported through the helpers below.
     */
    override fun getChat(userRequest: UserRequest, apiListener: ApiListener<GetChatResponse>) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.chatRequest(userRequest)
                withContext(Dispatchers.Main) {
                    GetChatSuccess(apiListener, response)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    GetChatFailure(apiListener, e)()
                }
            }
        }
    }

    /**
     * Each call sends one message. If two calls overlap, their results can arrive in either order,
     * depending on which request finishes first.
     */
    override fun sendMessage(
        messageRequest: MessageRequest,
        apiListener: ApiListener<MessageSendResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.sendMessageRequest(messageRequest)
                withContext(Dispatchers.Main){
                    notifyMessageSendSuccess(apiListener, response)
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    notifyMessageSendFailure(apiListener, e)
                }
            }
        }
    }

    /**
     * Applying a coupon to an order and activating a coupon are separate requests with separate
     * response types. This method does not call activateCoupon.
     */
    override fun applyCouponOrder(
        applyCouponRequest: ApplyCouponRequest,
        apiListener: ApiListener<ApplyCouponResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.sendApplyCouponRequest(applyCouponRequest)
                withContext(Dispatchers.Main){
                    ApplyCouponOrderSuccess(apiListener, response)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    ApplyCouponOrderFailure(apiListener, e)()
                }
            }
        }
    }

    /**
     * The request goes to restService.sendActivateCouponRequest, and the result is reported
     * through the helpers below.
     */
    override fun activateCoupon(
        activateCouponRequest: ActivateCouponRequest,
        apiListener: ApiListener<ActivateCouponResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.sendActivateCouponRequest(activateCouponRequest)
                withContext(Dispatchers.Main){
                    ActivateCouponSuccess(apiListener, response)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    ActivateCouponFailure(apiListener, e)()
                }
            }
        }
    }

    /**
     * The available time slots are fetched for the given TimeSlotRequest and reported to
     * apiListener.
     */
    override fun getTimeSlots(
        timeSlotRequest: TimeSlotRequest,
        apiListener: ApiListener<TimeSlotResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.timeSlotRequest(timeSlotRequest)
                withContext(Dispatchers.Main){
                    GetTimeSlotsSuccess(apiListener, response)()
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    GetTimeSlotsFailure(apiListener, e)()
                }
            }
        }
    }

    /**
     * The credit account request is sent as it is, with no user id added here, unlike the
     * saved-address methods.
     */
    override fun requestCreditAccount(
        creditAccountRequest: CreditAccountRequest,
        apiListener: ApiListener<CreditRequestResponse>
    ) {
        CoroutineScope(Dispatchers.IO+completableJob).launch {
            try {
                val response=restService.requestCreditAccount(creditAccountRequest)
                withContext(Dispatchers.Main){
                    notifyCreditAccountSuccess(apiListener, response)
                }
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    notifyCreditAccountFailure(apiListener, e)
                }
            }
        }
    }

    /**
     * The payment intent goes to restService.verifyPayment, and the verification result reaches
     * apiListener on the main thread.
     */
    override fun verifyPayment(
        paymentIntent: PaymentIntentRequest,
        apiListener: ApiListener<PaymentVerifyResponse>
    ) {
        // This is the last request method and follows the same IO-then-Main pattern as the rest.
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.verifyPayment(paymentIntent)
                withContext(Dispatchers.Main) {
                    notifyPaymentVerifySuccess(apiListener, response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    notifyPaymentVerifyFailure(apiListener, e)
                }
            }
        }
    }


}

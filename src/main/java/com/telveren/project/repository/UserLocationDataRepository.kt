/*
 * Declares the address, order, coupon, payment, card, credit, wallet, time-slot and chat
 * operations a caller can request. Each signature fixes one of three result channels. Most methods
 * take an ApiListener typed to their response. The two address lookups take a lambda that receives
 * a Resource. Adding or removing a saved address reports a Resource<BaseResponse> through a
 * MutableLiveData the caller supplies. Every method returns Unit, so no result is available when
 * the call returns.
 */
package com.telveren.project.repository

import androidx.lifecycle.MutableLiveData
import com.telveren.project.common.ApiListener
import com.telveren.project.common.Resource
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

interface UserLocationDataRepository {

    /**
     * Delivers its result by invoking the lambda with a Resource wrapping AddressLocationResponse
     * instead of using an ApiListener. savedAddressRequest below takes the same request type and
     * yields the same response type.
     */
    fun recentAddressRequest(addressRequest: AddressRequest, resultCallBack: (Resource<AddressLocationResponse>) -> Unit)

    fun savedAddressRequest(addressRequest: AddressRequest,resultCallBack:(Resource<AddressLocationResponse>)->Unit)

    fun orderRequest(orderRequest: OrderRequest, apiListener:ApiListener<OrderRequestResponse>)

    /**
     * Billing addresses go through an ApiListener, while the saved-address add and remove below
     * report through LiveData, so a screen handling both needs two kinds of handler.
     */
    fun saveBillingAddress(userId: String, locationData: DetailsOfLocationItem,apiListener:ApiListener<BaseResponse>)

    /**
     * The caller owns the MutableLiveData passed in and must observe it to see the outcome.
     * removeSavedAddress takes the same three parameters.
     */
    fun addIntoSavedAddress(userId: String,
                            locationData: DetailsOfLocationItem,
                            saveDataObserver:MutableLiveData<Resource<BaseResponse>>
    )

    fun removeSavedAddress(userId: String,
                           locationData: DetailsOfLocationItem,
                           saveDataObserver:MutableLiveData<Resource<BaseResponse>>
    )

    fun applyCouponOrder(
        applyCouponRequest: ApplyCouponRequest,
        apiListener:ApiListener<ApplyCouponResponse>)


    fun verifyPayment(
        paymentIntent: PaymentIntentRequest,
        apiListener:ApiListener<PaymentVerifyResponse>)


    fun getAddCardRequest(
        addCardRequest: AddCardRequest,
        apiListener:ApiListener<AddCardResponse>
    )

    fun getCardListRequest(
        userRequest: UserRequest,
        apiListener: ApiListener<GetCardListResponse>
    )

    /**
     * Shares its request and response types with getWalletTransactions, so the same models serve
     * both credit and wallet history.
     */
    fun getCreditTransactions(walletTransactionsRequest: WalletTransactionsRequest,apiListener:ApiListener<WalletTransactionsResponse>)

    /**
     * Answers with GetCreditBalanceResponse, whereas rechargeWallet answers with
     * RechargeWalletResponse, so a credit recharge hands back the balance model.
     */
    fun rechargeCredit(rechargeWalletRequest: RechargeWalletRequest,apiListener:ApiListener<GetCreditBalanceResponse>)

    fun getCreditBalance(userRequest: UserRequest,apiListener:ApiListener<GetCreditBalanceResponse>)

    fun getWalletBalance(userRequest: UserRequest,apiListener:ApiListener<GetWalletResponse>)

    fun rechargeWallet(rechargeWalletRequest: RechargeWalletRequest,apiListener:ApiListener<RechargeWalletResponse>)

    fun getWalletTransactions(walletTransactionsRequest: WalletTransactionsRequest,apiListener:ApiListener<WalletTransactionsResponse>)

    fun getDefaultCardRequest(
        userRequest: UserRequest,
        apiListener:ApiListener<DefaultCardResponse>
    )

    /**
     * Card removal reports SetDefaultResponse, the same response type as setDefaultCardRequest.
     */
    fun removeCardRequest(
        removeCardRequest: RemoveCardRequest,
        apiListener:ApiListener<SetDefaultResponse>)

    fun getTimeSlots(timeSlotRequest: TimeSlotRequest,apiListener: ApiListener<TimeSlotResponse>)

    fun setDefaultCardRequest(defaultCardRequest: SetDefaultCardRequest, apiListener:ApiListener<SetDefaultResponse>)

    fun activateCoupon(activateCouponRequest: ActivateCouponRequest,apiListener:ApiListener<ActivateCouponResponse>)

    fun requestCreditAccount(creditAccountRequest: CreditAccountRequest,apiListener:ApiListener<CreditRequestResponse>)

    /**
     * Like the card-list, balance and default-card lookups, it is keyed only by a UserRequest.
     */
    fun getChat(userRequest: UserRequest,apiListener:ApiListener<GetChatResponse>)

    fun sendMessage(messageRequest: MessageRequest,apiListener:ApiListener<MessageSendResponse>)

}

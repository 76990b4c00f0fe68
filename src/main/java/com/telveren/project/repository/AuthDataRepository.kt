/*
 * Declares the authentication operations as callback-style calls: every method takes one request
 * model plus an ApiListener typed to the matching response, and returns nothing, so any result can
 * only reach the caller through that listener. Implementations decide how requests are sent; the
 * interface itself holds no state and imposes no call order.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.CheckPhoneNumberResponse
import com.telveren.project.models.response.LoginResponse
import com.telveren.project.models.response.SignUpResponse
import com.telveren.project.models.response.SocialLoginResponse
import com.telveren.project.models.response.SocialSignUpResponse
import com.telveren.project.models.user.CheckPhoneNumberRequest
import com.telveren.project.models.user.ForgotPasswordRequest
import com.telveren.project.models.user.ForgotPasswordResponse
import com.telveren.project.models.user.LoginRequest
import com.telveren.project.models.user.SignUpRequest
import com.telveren.project.models.user.SocialLoginRequest
import com.telveren.project.models.user.SocialSignUpRequest
import com.telveren.project.models.user.UpdateCompanyRequest
import com.telveren.project.models.user.UpdateCompanyResponse
import com.telveren.project.ui.mutiUser.models.CheckInvitationCodeRequest
import com.telveren.project.ui.mutiUser.models.MergeRequest
import com.telveren.project.ui.mutiUser.models.response.CheckInvitationCodeResponse

/**
 * Callers depend on this contract rather than on a concrete implementation, so the backing
 * implementation can be swapped without touching the call sites.
 */
interface AuthDataRepository {
    fun checkUserExist(phoneNumberRequest: CheckPhoneNumberRequest, apiListener: ApiListener<CheckPhoneNumberResponse>)
    /**
     * Takes an invitation-code request rather than a phone number, unlike checkUserExist above.
     */
    fun checkCorporateUserExist(checkInvitationCodeRequest: CheckInvitationCodeRequest, apiListener: ApiListener<CheckInvitationCodeResponse>)
    fun checkSocialLogin(checkSocialLoginRequest: SocialLoginRequest, apiListener: ApiListener<SocialLoginResponse>)
    fun socialSignUpRequest(checkSocialLoginRequest: SocialSignUpRequest, apiListener: ApiListener<SocialSignUpResponse>)
    fun signUpRequest(signUpRequest: SignUpRequest, apiListener: ApiListener<SignUpResponse>)
    fun loginRequest(loginRequest: LoginRequest, apiListener: ApiListener<LoginResponse>)
    fun updateCompanyRequest(updateCompanyRequest: UpdateCompanyRequest, apiListener: ApiListener<UpdateCompanyResponse>)
    /**
     * Reports a LoginResponse, the same type as loginRequest, so a caller can handle a merge
     * result with the same listener type it uses for a login.
     */
    fun mergeRequest(mergeRequest: MergeRequest, apiListener: ApiListener<LoginResponse>)
    fun forgotPasswordRequest(forgotPasswordRequest: ForgotPasswordRequest, apiListener: ApiListener<ForgotPasswordResponse>)
}

/*
 * Sends the app's sign-in, sign-up, social, password-reset, invitation-code, account-merge and
 * company-update requests to the network service, one coroutine per request. Each public method
 * awaits its call on the IO dispatcher, then switches to the main dispatcher and hands the
 * response, or the caught exception, to a success or failure handler along with the caller's
 * ApiListener. The methods return nothing, so results reach the caller only through those
 * handlers. Every scope carries the completableJob element, which ties all requests to it.
 */
package com.telveren.project.repository

import com.telveren.project.base.BaseRepository
import com.telveren.project.common.ApiListener
import com.telveren.project.koin.TelverenPreference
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
import com.telveren.project.network.TelverenApi
import com.telveren.project.ui.mutiUser.models.CheckInvitationCodeRequest
import com.telveren.project.ui.mutiUser.models.MergeRequest
import com.telveren.project.ui.mutiUser.models.response.CheckInvitationCodeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both constructor arguments go straight to BaseRepository, and this class declares no fields of
 * its own. The restService and completableJob used by every method below are not declared here.
 */
class AuthRepository(
    preferenceManager: TelverenPreference, telverenApi: TelverenApi
) : BaseRepository(preferenceManager, telverenApi), AuthDataRepository {

    override fun checkUserExist(
        phoneNumberRequest: CheckPhoneNumberRequest,
        apiListener: ApiListener<CheckPhoneNumberResponse>
    ) {
        // A new CoroutineScope is built for each call and never stored, so there is no handle to
        // stop a single request. Stopping it depends on the completableJob element in its context.
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                // If this suspending call throws for any reason, control jumps to the catch and no
                // success handler runs.
                val response = restService.checkUserMobileNumberExist(phoneNumberRequest)
                // The switch to Main means every success and failure handler in this class runs on
                // the main thread, never on the IO worker.
                withContext(Dispatchers.Main) {
                    checkUserExistSuccess(apiListener, response)
                }
            } catch (e: Exception) {
                // Every exception lands here, including one thrown by onSuccess itself. A listener
                // can therefore get onSuccess and then onFailure for the same call. If the job is
                // already cancelled, withContext throws again at once, and neither callback runs.
                withContext(Dispatchers.Main) {
                    checkUserExistFailure(apiListener, e)
                }
            }
        }
    }

    override fun loginRequest(request: LoginRequest, apiListener: ApiListener<LoginResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.loginAsync(request)
                withContext(Dispatchers.Main) {
                    // The login handler receives this repository as well as the response and
                    // listener. It is created and invoked in one step, here through invoke() and
                    // elsewhere through the () operator.
                    AuthRepositoryLoginSuccess(response, this@AuthRepository, apiListener).invoke()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // The catch rules noted in checkUserExist hold for every method here. An
                    // exception thrown by a success handler on Main also ends up in that method's
                    // failure handler.
                    AuthRepositoryLoginFailure(apiListener, e)()
                }
            }
        }
    }

    override fun signUpRequest(request: SignUpRequest, apiListener: ApiListener<SignUpResponse>) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.signUpAsync(request)
                withContext(Dispatchers.Main) {
                    // Sign-up follows the login pattern and passes the repository to its handler,
                    // not just the response and listener.
                    AuthRepositorySignUpSuccess(response, this@AuthRepository, apiListener)()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    AuthRepositorySignUpFailure(apiListener, e)()
                }
            }
        }
    }

    override fun checkSocialLogin(
        checkSocialLoginRequest: SocialLoginRequest,
        apiListener: ApiListener<SocialLoginResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.socialLoginAsync(checkSocialLoginRequest)
                withContext(Dispatchers.Main) {
                    // Unlike login and sign-up, the social login handler is given no repository
                    // reference, only the response and listener.
                    checkSocialLoginSuccess(response, apiListener)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    checkSocialLoginFailure(apiListener, e)
                }
            }
        }
    }

    override fun socialSignUpRequest(
        checkSocialLoginRequest: SocialSignUpRequest,
        apiListener: ApiListener<SocialSignUpResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.socialSignUpAsync(checkSocialLoginRequest)
                withContext(Dispatchers.Main) {
                    // Social sign-up passes the repository to its success handler like login does,
                    // while failure goes to a plain function rather than a handler object.
                    AuthRepositorySocialSignUpSuccess(response, this@AuthRepository, apiListener)()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    notifySocialSignUpFailure(apiListener, e)
                }
            }
        }
    }

    override fun forgotPasswordRequest(
        request: ForgotPasswordRequest,
        apiListener: ApiListener<ForgotPasswordResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.forgotPasswordAsync(request)
                withContext(Dispatchers.Main) {
                    forgotPasswordRequestSuccess(apiListener, response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    forgotPasswordRequestFailure(apiListener, e)
                }
            }
        }
    }

    override fun checkCorporateUserExist(
        checkInvitationCodeRequest: CheckInvitationCodeRequest, apiListener: ApiListener<CheckInvitationCodeResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.invitationCodeAsync(checkInvitationCodeRequest)
                withContext(Dispatchers.Main) {
                    // Both outcomes of the invitation-code check go to the checkCorporateUserExist
                    // handlers. The response type CheckInvitationCodeResponse matches the
                    // listener's type.
                    checkCorporateUserExistSuccess(apiListener, response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    checkCorporateUserExistFailure(apiListener, e)
                }
            }
        }
    }

    override fun mergeRequest(
        request: MergeRequest,
        apiListener: ApiListener<LoginResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = restService.mergeRequest(request)
                withContext(Dispatchers.Main) {
                    // A successful merge is handled exactly like a login: the same
                    // AuthRepositoryLoginSuccess handler gets the LoginResponse and the
                    // repository, so whatever login success does also happens after a merge.
                    AuthRepositoryLoginSuccess(response, this@AuthRepository, apiListener).invoke()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Merge failures go to their own handler rather than
                    // AuthRepositoryLoginFailure, so failure handling can differ from login even
                    // though success does not.
                    AuthRepositoryMergeFailure(apiListener, e)()
                }
            }
        }
    }

    override fun updateCompanyRequest(
        request: UpdateCompanyRequest,
        apiListener: ApiListener<UpdateCompanyResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                // Nothing checks the request here; whatever the caller built is sent unchanged.
                val response = restService.updateCompanyRequest(request)
                withContext(Dispatchers.Main) {
                    notifyUpdateCompanySuccess(apiListener, response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    notifyUpdateCompanyFailure(apiListener, e)
                }
            }
        }
    }
}

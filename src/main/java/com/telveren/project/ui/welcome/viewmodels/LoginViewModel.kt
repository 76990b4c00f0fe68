/*
 * Runs the sign-in and sign-up flows of the welcome screens: password login and reset,
 * phone-number and invitation-code checks, plain and social sign-up, Firebase phone verification
 * and sign-in, Facebook and social-id login checks, account merge and company update. Nearly every
 * method creates a fresh MutableLiveData already holding a loading Resource, builds a request,
 * hands it to AuthRepository with an ApiListener, and returns the LiveData at once. The listener
 * later replaces loading with success or error according to the server's numeric code. The
 * Facebook path chains three steps into one LiveData: SDK login, a Graph profile request, then the
 * server check. The repository and the preference store are the only state held across calls.
 */
package com.telveren.project.ui.welcome.viewmodels

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
import com.google.firebase.auth.PhoneAuthProvider.getInstance
import com.telveren.project.base.BaseViewModel
import com.telveren.project.common.ApiListener
import com.telveren.project.common.BaseModel
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenError
import com.telveren.project.constants.AppConstants
import com.telveren.project.constants.UserConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.response.CheckPhoneNumberResponse
import com.telveren.project.models.response.FacebookResponse
import com.telveren.project.models.response.FireBaseAuthModel
import com.telveren.project.models.response.FireBaseStatus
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
import com.telveren.project.repository.AuthRepository
import com.telveren.project.ui.mutiUser.models.CheckInvitationCodeRequest
import com.telveren.project.ui.mutiUser.models.MergeRequest
import com.telveren.project.ui.mutiUser.models.response.CheckInvitationCodeResponse
import com.telveren.project.utils.CommonUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

import java.util.concurrent.TimeUnit

/**
 * Each call gets its own LiveData, so two overlapping requests never overwrite each other's
 * results. Observers must subscribe to the returned object, not to a shared field.
 */
class LoginViewModel(
    private val authRepository: AuthRepository,
    private val telverenPref: TelverenPreference
) : BaseViewModel<LoginResponse>() {

    /**
     * Server codes 0 and 1 count as success. Any other code becomes an error whose message is the
     * response description, asserted non-null with !!. The response itself rides along as data, so
     * the UI can still read it.
     */
    fun loginUser(
        userName: String,
        passWord: String
    ): LiveData<Resource<LoginResponse>> {
        // Writing loading before the request starts lets observers show progress even if the
        // answer is fast. setValue must run on the main thread, so this method and the listener
        // callbacks below have to be reached from it.
        val loginViewModel = MutableLiveData<Resource<LoginResponse>>().apply {
            value = Resource.loading(null)
        }
        val loginRequest = LoginRequest(
            password = passWord,
            userName = userName,
            userType = UserConstants.USER_TYPE
        )

        authRepository.loginRequest(loginRequest, object : ApiListener<LoginResponse> {
            override fun onSuccess(dataModel: LoginResponse) {
                when (dataModel.code) {
                    0, 1 -> loginViewModel.value = Resource.success(dataModel)
                    else -> loginViewModel.value =
                        Resource.error(dataModel.description!!, dataModel)
                }
            }

            // Transport or parse failures carry null data. That is how observers can tell them
            // apart from a server rejection, which carries the response.
            override fun onFailure(error: TelverenError) {
                loginViewModel.value = Resource.error(error.errorMessage, null)
            }
        })

        return loginViewModel
    }

    /**
     * Follows the same loading, request, code-mapping pattern as loginUser, keyed by email. Codes
     * 0 and 1 are success.
     */
    fun forgotPassword(
        email: String
    ): LiveData<Resource<ForgotPasswordResponse>> {
        val forgotPasswordViewModel = MutableLiveData<Resource<ForgotPasswordResponse>>().apply {
            value = Resource.loading(null)
        }
        val forgotPasswordRequest = ForgotPasswordRequest(
            email = email,
            userType = UserConstants.USER_TYPE
        )

        authRepository.forgotPasswordRequest(
            forgotPasswordRequest,
            object : ApiListener<ForgotPasswordResponse> {
                override fun onSuccess(dataModel: ForgotPasswordResponse) {
                    when (dataModel.code) {
                        0, 1 -> forgotPasswordViewModel.value = Resource.success(dataModel)
                        else -> forgotPasswordViewModel.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    forgotPasswordViewModel.value = Resource.error(error.errorMessage, null)
                }
            })

        return forgotPasswordViewModel
    }

    /**
     * Unlike the other calls, the error message here comes from the response's result field, and
     * no !! is applied to it.
     */
    fun checkUserPhoneNumberExist(
        phoneNumber: String
    ): LiveData<Resource<CheckPhoneNumberResponse>> {
        val checkPhoneNumberViewModel =
            MutableLiveData<Resource<CheckPhoneNumberResponse>>().apply {
                value = Resource.loading(null)
            }
        val checkPhoneNumberRequest = CheckPhoneNumberRequest(
            phoneNumber = phoneNumber,
            userType = UserConstants.USER_TYPE
        )
        authRepository.checkUserExist(
            checkPhoneNumberRequest,
            object : ApiListener<CheckPhoneNumberResponse> {
                override fun onSuccess(dataModel: CheckPhoneNumberResponse) {
                    // A code outside 0 and 1 is reported as an error, so the caller sees a failed
                    // check rather than a false result.
                    when (dataModel.code) {
                        0, 1 -> checkPhoneNumberViewModel.value = Resource.success(dataModel)
                        else -> checkPhoneNumberViewModel.value =
                            Resource.error(dataModel.result, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    checkPhoneNumberViewModel.value = Resource.error(error.errorMessage, null)
                }
            })
        return checkPhoneNumberViewModel
    }

    /**
     * Every argument is passed straight into SignUpRequest. invitationCode becomes
     * mainCustomerInviteCode, and the company fields are renamed to the request's cmp and company
     * names.
     */
    fun signUpUser(
        userName: String,
        passWord: String,
        email: String,
        mobileNumber: String,
        firstName: String,
        lastName: String,
        referral: String,
        vatNumber : String,
        invitationCode : String,
        companyRegNo : String,
        companyName : String,
        companyAddress : String,
        companyEmail : String,
        companyPosition : String
    ): LiveData<Resource<SignUpResponse>> {
        val signUpViewModel = MutableLiveData<Resource<SignUpResponse>>().apply {
            value = Resource.loading(null)
        }
        // isSocialLogin is always false and linkType always 1 for this path. socialSignUpUser sets
        // its own link type from its argument.
        val signUpRequest = SignUpRequest(
            passWord = passWord,
            userName = userName,
            type = UserConstants.USER_TYPE,
            mobileNumber = mobileNumber,
            email = email,
            firstName=firstName,
            lastName= lastName,
            isSocialLogin = false,
            linkType =  1,
            referral = referral,
            vatNumber = vatNumber,
            mainCustomerInviteCode = invitationCode,
            cmpRegNo = companyRegNo,
            cmpName = companyName,
            companyAddress = companyAddress,
            companyEmail = companyEmail,
            companyPosition = companyPosition)

        authRepository.signUpRequest(signUpRequest, object : ApiListener<SignUpResponse> {
            override fun onSuccess(dataModel: SignUpResponse) {
                // Code 17 is accepted as success here in addition to 0 and 1. The caller receives
                // the full response and must check the code itself to tell 17 apart.
                when (dataModel.code) {
                    0, 1,17 -> signUpViewModel.value = Resource.success(dataModel)
                    else -> signUpViewModel.value =
                        Resource.error(dataModel.description!!, dataModel)
                }
            }

            override fun onFailure(error: TelverenError) {
                signUpViewModel.value = Resource.error(error.errorMessage, null)
            }
        })

        return signUpViewModel
    }

    /**
     * Starts Firebase phone verification and reports three outcomes on one LiveData. Automatic
     * verification gives success with a credential; a sent code gives success with status
     * CODE_SENT plus verificationId and resend token; failure gives an error. The caller reads the
     * status to decide whether to sign in directly or prompt for the code.
     */
    fun fireBaseOtp(
        phoneNumber: String,
        activity: Activity,
        resentToken: ForceResendingToken?
    ): LiveData<Resource<BaseModel>> {
        val fireBaseOtp = MutableLiveData<Resource<BaseModel>>().apply {
            value = Resource.loading(null)
        }
        val callbacks = object : OnVerificationStateChangedCallbacks() {
            // Firebase may verify without user input. The credential is emitted first, and sign-in
            // is then started from here. That sign-in reports on the LiveData returned by
            // signInWithPhoneAuthCredential, so observers of this method see only the credential.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                fireBaseOtp.value =
                    Resource.success(
                        FireBaseAuthModel(
                            credential = credential,
                            status = FireBaseStatus.SUCESS
                        )
                    )
                signInWithPhoneAuthCredential(credential, FirebaseAuth.getInstance())
                Timber.d("onVerificationCompleted")
            }

            // A null localized message becomes an empty error string rather than null.
            override fun onVerificationFailed(exception: FirebaseException) {
                Timber.d("On Verification Failed:$exception")
                fireBaseOtp.value =
                    Resource.error(exception.localizedMessage ?: "", null)
            }

            // The verificationId and token are the caller's to keep. The id is needed to build a
            // credential from the typed code, and the token is what the caller passes back as
            // resentToken to request another SMS.
            override fun onCodeSent(
                verificationId: String,
                token: ForceResendingToken
            ) {
                super.onCodeSent(verificationId, token)
                fireBaseOtp.value =
                    Resource.success(
                        FireBaseAuthModel(
                            verificationId = verificationId,
                            resendingToken = token,
                            status = FireBaseStatus.CODE_SENT
                        )
                    )
                Timber.d("onCodeSent:$verificationId")
            }
        }
        // Only the overload is chosen by resentToken: with a token the resend variant is used,
        // otherwise the first-send one. Both use a 30-second timeout and deliver results through
        // the same callbacks.
        viewModelScope.launch(Dispatchers.IO) {
            if (resentToken == null) {
                getInstance().verifyPhoneNumber(
                    phoneNumber,
                    30,
                    TimeUnit.SECONDS,
                    activity,
                    callbacks
                )
            } else {
                getInstance().verifyPhoneNumber(
                    phoneNumber,
                    30,
                    TimeUnit.SECONDS,
                    activity,
                    callbacks,
                    resentToken
                )
            }
        }
        Timber.d("fireBaseOtp:$phoneNumber")
        return fireBaseOtp

    }

    /**
     * Signs in to Firebase with a phone credential and returns a LiveData that goes from loading
     * to success carrying the Firebase user, or to an error. Values are posted with postValue, so
     * the listeners can run on any thread; an earlier pending post is replaced by a later one.
     */
    fun signInWithPhoneAuthCredential(
        credential: PhoneAuthCredential,
        auth: FirebaseAuth
    ): LiveData<Resource<BaseModel>> {

        val signInFirebase = MutableLiveData<Resource<BaseModel>>().apply {
            value = Resource.loading(null)
        }


        val onCompleteListener: OnCompleteListener<AuthResult> = OnCompleteListener { task ->
            if (task.isSuccessful) {
                // result?.user may be null, and the success model then carries a null user.
                // Observers should check it before use.
                val user = task.result?.user
                Timber.d("user:$user")
                signInFirebase.postValue(
                    Resource.success(
                        FireBaseAuthModel(
                            status = FireBaseStatus.SUCESS,
                            user = user
                        )
                    )
                )
            } else {
                // An invalid-credentials exception, such as a wrong SMS code, is only logged
                // specially. It still falls through to the same generic error post as any other
                // failure.
                if (task.exception is FirebaseAuthInvalidCredentialsException) {
                    Timber.d("onCodeSent:" + task + ".exception")
                }
                // The exception's localized message is used when present, otherwise a fixed
                // fallback text.
                signInFirebase.postValue(
                    Resource.error(
                        "${task.exception?.localizedMessage ?: "Error fetching"}",
                        null
                    )
                )
                Timber.d("VerificationTask Failed:" + task + ".exception")
            }
        }

        // On a failed task both this listener and the complete listener run. Observers may
        // therefore receive an error more than once for one sign-in.
        val onFailureListener: OnFailureListener = OnFailureListener { exception ->
            signInFirebase.postValue(
                Resource.error(
                    "${exception.localizedMessage ?: "Error fetching"}",
                    null
                )
            )
        }
        viewModelScope.launch(Dispatchers.IO) {
            auth
                .signInWithCredential(credential)
                .addOnCompleteListener(onCompleteListener)
                .addOnFailureListener(onFailureListener)

        }

        return signInFirebase
    }

    /**
     * Writes into a LiveData the caller supplies instead of returning one. That lets
     * launchFacebookCall send the server check's result through the LiveData it has already handed
     * out. The profile id is required (!!) and sent with the link type.
     */
    fun checkFacebookLoginExist(
        facebookResponse: FacebookResponse,
        linkType: Int,
        facebookViewModel: MutableLiveData<Resource<SocialLoginResponse>>
    ){
        facebookViewModel.value =
            Resource.loading(null)
        authRepository.checkSocialLogin(
            SocialLoginRequest(
                socialId = facebookResponse.id!!,
                linkedType = linkType
            ),
            object : ApiListener<SocialLoginResponse> {
                override fun onSuccess(dataModel: SocialLoginResponse) {
                    when (dataModel.code) {
                        // Codes 4 and 0 are success. The Facebook profile is stamped with the link
                        // type and attached to the response, so the next screen has names and
                        // email for sign-up without a second Graph call.
                        4, 0 -> {
                            facebookResponse.linkType = linkType
                            dataModel.facebookResponse = facebookResponse
                            facebookViewModel.value =
                                Resource.success(dataModel)
                        }
                        else -> facebookViewModel.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    facebookViewModel.value = Resource.error(error.errorMessage, null)
                }
            })
    }

    /**
     * Registers a login callback on the shared LoginManager for this CallbackManager. The callback
     * fires only after the host forwards the login activity result to callbackManager. Success
     * then runs a Graph "me" request, parses it into FacebookResponse, and runs
     * checkFacebookLoginExist against the returned LiveData.
     */
    fun launchFacebookCall(
        callbackManager: CallbackManager
    ): LiveData<Resource<SocialLoginResponse>> {
        val faceooklLoginViewModel =
            MutableLiveData<Resource<SocialLoginResponse>>().apply {
                value = Resource.loading(null)
            }
        // A new callback is registered on every call. Cancel and error leave the returned LiveData
        // at loading, since neither handler writes to it.
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // If the JSON cannot be parsed into FacebookResponse, let skips the server
                    // check. The LiveData then stays at loading.
                    val request =
                        GraphRequest.newMeRequest(
                            loginResult.accessToken
                        ) { _, response ->
                            CommonUtil.parseJsonToModel(
                                FacebookResponse::class.java,
                                response.jsonObject.toString()
                            )?.let { facebookResponse ->
                                checkFacebookLoginExist(facebookResponse, AppConstants.LINK_TYPE_FACEBOOK, faceooklLoginViewModel)
                            }
                        }
                    // The fields parameter limits the Graph response to id, names and email, the
                    // values FacebookResponse is parsed from.
                    val parameters = Bundle()
                    parameters.putString("fields", "id,first_name,last_name,email")
                    request.parameters = parameters
                    request.executeAsync()
                }

                override fun onCancel() {
                }

                override fun onError(error: FacebookException) {
                    Timber.d("FacebookResponse: FacebookError")
                }
            })
        return faceooklLoginViewModel
    }

    /**
     * Same server check and code rules (4 and 0 succeed) as checkFacebookLoginExist. This one
     * creates and returns its own LiveData, and the profile still travels in a FacebookResponse
     * whose id must be non-null.
     */
    fun checkGmailLoginExist(
        facebookResponse: FacebookResponse,
        linkType: Int
    ): LiveData<Resource<SocialLoginResponse>> {
        val facebookViewModel =
            MutableLiveData<Resource<SocialLoginResponse>>().apply {
                value = Resource.loading(null)
            }
        authRepository.checkSocialLogin(
            SocialLoginRequest(
                socialId = facebookResponse.id!!,
                linkedType = linkType
            ),
            object : ApiListener<SocialLoginResponse> {
                override fun onSuccess(dataModel: SocialLoginResponse) {
                    when (dataModel.code) {
                        4, 0 -> {
                            facebookResponse.linkType = linkType
                            dataModel.facebookResponse = facebookResponse
                            facebookViewModel.value =
                                Resource.success(dataModel)
                        }
                        else -> facebookViewModel.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    facebookViewModel.value = Resource.error(error.errorMessage, null)
                }
            })
        return facebookViewModel
    }

    /**
     * Sends a sign-up for an account tied to a social id and link type. countryId is always 1 and
     * isSocialLogin always false in the request.
     */
    fun socialSignUpUser(
        email: String,
        mobileNumber: String,
        firstName: String,
        lastName: String,
        linkType: Int,
        socialId: String,
        passWord: String,
        referral: String,
        vatNumber : String
    ): LiveData<Resource<SocialSignUpResponse>> {
        val socialSignUpViewModel = MutableLiveData<Resource<SocialSignUpResponse>>().apply {
            value = Resource.loading(null)
        }
        val signUpRequest = SocialSignUpRequest(
            email = email,
            mobileNumber = mobileNumber,
            type = UserConstants.USER_TYPE,
            firstName = firstName,
            lastName = lastName,
            linkType = linkType,
            countryId = 1,
            socialId = socialId,
            isSocialLogin = false,
            passWord = passWord,
            referral = referral,
            vatNumber = vatNumber
            )

        authRepository.socialSignUpRequest(signUpRequest, object : ApiListener<SocialSignUpResponse> {
            override fun onSuccess(dataModel: SocialSignUpResponse) {
                // Codes 0, 11 and 1 are success. The caller must inspect the code in the returned
                // response to tell them apart.
                when (dataModel.code) {
                    0,11, 1 -> socialSignUpViewModel.value = Resource.success(dataModel)
                    else -> socialSignUpViewModel.value =
                        Resource.error(dataModel.description!!, dataModel)
                }
            }

            override fun onFailure(error: TelverenError) {
                socialSignUpViewModel.value = Resource.error(error.errorMessage, null)
            }
        })

        return socialSignUpViewModel
    }

    /**
     * Checks an invitation code through the repository's corporate-user check. Codes 0 and 1 are
     * success; other codes become an error built from the description.
     */
    fun checkInvitationCodeExist(
        code: String
    ): LiveData<Resource<CheckInvitationCodeResponse>> {
        val invitationCodeViewModel = MutableLiveData<Resource<CheckInvitationCodeResponse>>().apply {
            value = Resource.loading(null)
        }
        val invitationCodeRequest = CheckInvitationCodeRequest(
            invitationCode = code
        )

        authRepository.checkCorporateUserExist(
            invitationCodeRequest,
            object : ApiListener<CheckInvitationCodeResponse> {
                override fun onSuccess(dataModel: CheckInvitationCodeResponse) {
                    when (dataModel.code) {
                        0, 1 -> invitationCodeViewModel.value = Resource.success(dataModel)
                        else -> invitationCodeViewModel.value =
                            Resource.error(dataModel.description!!, dataModel)
                    }
                }

                override fun onFailure(error: TelverenError) {
                    invitationCodeViewModel.value = Resource.error(error.errorMessage, null)
                }
            })

        return invitationCodeViewModel
    }


    /**
     * The repository is cleared before the base class teardown, so in-flight listeners are
     * released while the ViewModel is being destroyed.
     */
    override fun onCleared() {
        Timber.d("ViewModel Clear")
        authRepository.onClear()
        super.onCleared()
    }

    /**
     * Links the current mobile number to an account identified by the code. It reports through a
     * LoginResponse under the same 0 and 1 success rule as loginUser, so login observers can
     * handle the result.
     */
    fun mergeCustomer(
        code: String,
        mobileNumber: String
    ): LiveData<Resource<LoginResponse>> {
        val loginViewModel = MutableLiveData<Resource<LoginResponse>>().apply {
            value = Resource.loading(null)
        }
        // The merge request carries the code as its invitation code and the mobile number as the
        // user name.
        val loginRequest = MergeRequest(
            invitationCode = code,
            userName = mobileNumber
        )

        // The request goes through mergeRequest, not loginRequest, even though the variable and
        // result type match the login flow.
        authRepository.mergeRequest(loginRequest, object : ApiListener<LoginResponse> {
            override fun onSuccess(dataModel: LoginResponse) {
                when (dataModel.code) {
                    0, 1 -> loginViewModel.value = Resource.success(dataModel)
                    else -> loginViewModel.value =
                        Resource.error(dataModel.description!!, dataModel)
                }
            }

            override fun onFailure(error: TelverenError) {
                loginViewModel.value = Resource.error(error.errorMessage, null)
            }
        })

        return loginViewModel
    }

    /**
     * Sends company details for the current user. The contact number is not an argument: it is
     * read from preferences under "MOBILE", so that value must have been stored earlier or the
     * request carries whatever the preference returns when absent.
     */
    fun updateCompany(
        email: String,
        cmpName: String,
        companyAddress: String,
        companyRegistrationNumber: String,
        companyPosition: String,
        vatNumber: String
    ): LiveData<Resource<UpdateCompanyResponse>> {

        val updateCompanyViewModel = MutableLiveData<Resource<UpdateCompanyResponse>>().apply {
            value = Resource.loading(null)
        }
        // companyPosition is sent as cmpPositionId and email as cmpOwnerEmailId. Callers pass the
        // position's id string, not a display label.
        val updateCompanyRequest = UpdateCompanyRequest(
            cmpOwnerEmailId = email,
            cmpName = cmpName,
            cmpOwnerAddress = companyAddress,
            cmpOwnerContactNo = telverenPref.getString("MOBILE"),
            cmpRegNo = companyRegistrationNumber,
            cmpPositionId = companyPosition,
            cmpVatNo = vatNumber)

        authRepository.updateCompanyRequest(updateCompanyRequest, object : ApiListener<UpdateCompanyResponse> {
            override fun onSuccess(dataModel: UpdateCompanyResponse) {
                // Codes other than 0 and 1 take their message from result with !!, not from
                // description as most other calls here do.
                when (dataModel.code) {
                    0, 1 -> updateCompanyViewModel.value = Resource.success(dataModel)
                    else -> updateCompanyViewModel.value =
                        Resource.error(dataModel.result!!, dataModel)
                }
            }

            override fun onFailure(error: TelverenError) {
                updateCompanyViewModel.value = Resource.error(error.errorMessage, null)
            }
        })

        return updateCompanyViewModel
    }


}

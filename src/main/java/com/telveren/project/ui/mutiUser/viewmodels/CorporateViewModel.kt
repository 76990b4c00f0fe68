/*
 * Exposes corporate multi-user operations to the UI as LiveData streams of Resource states:
 * inviting, listing, changing roles and removing users, accepting, rejecting and delivering jobs,
 * and fetching permissions. Each public method builds a fresh MutableLiveData, publishes a loading
 * state, hands a request and an ApiListener to MultiUserRepository, and returns the LiveData at
 * once. The listener later replaces loading with success or error, so the result arrives
 * asynchronously through that same object. Calls share only the repository and the preference
 * store, and onCleared notifies the repository when the ViewModel ends.
 */
package com.telveren.project.ui.mutiUser.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telveren.project.base.BaseViewModel
import com.telveren.project.common.ApiListener
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenError
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.AcceptJobRequest
import com.telveren.project.models.RejectJobRequest
import com.telveren.project.models.response.AcceptJobResponse
import com.telveren.project.models.response.DeliveredResponse
import com.telveren.project.models.response.PermissionResponse
import com.telveren.project.models.response.RejectJobResponse
import com.telveren.project.repository.MultiUserRepository
import com.telveren.project.ui.mutiUser.models.ChangeRoleRequest
import com.telveren.project.ui.mutiUser.models.CorpUserListRequest
import com.telveren.project.ui.mutiUser.models.InviteLinkUserRequest
import com.telveren.project.ui.mutiUser.models.RemoveUserRequest
import com.telveren.project.ui.mutiUser.models.response.ChangeRoleResponse
import com.telveren.project.ui.mutiUser.models.response.CorpUserResponse
import com.telveren.project.ui.mutiUser.models.response.InviteUserLinkResponse
import com.telveren.project.ui.mutiUser.models.response.RemoveUserResponse

import timber.log.Timber

/**
 * The repository and the preference store are its only dependencies; the USER_ID preference
 * supplies the current user for invite and list requests.
 */
class CorporateViewModel(
    private val multiUserDataRepository: MultiUserRepository,
    private val telverenPref: TelverenPreference
) : BaseViewModel<InviteUserLinkResponse>() {

    fun inviteUserLink(userType: Int, mobileNumber: String): LiveData<Resource<InviteUserLinkResponse>> {
        // A new LiveData per call means two invites in a row give two independent streams, so the
        // caller must observe the one returned and not an earlier one.
        val inviteUserLinkLiveData = MutableLiveData<Resource<InviteUserLinkResponse>>()
        // Loading is set synchronously before the request, so an observer sees it first unless the
        // repository answers before observation starts, in which case LiveData replays only the
        // latest value.
        inviteUserLinkLiveData.value = Resource.loading(null)
        // The user id goes in as the raw stored string here, while getCorpUserList converts the
        // same preference to Int.
        val inviteUserLinkRequest =
            InviteLinkUserRequest(telverenPref.getString("USER_ID"), userType, mobileNumber)

        multiUserDataRepository.inviteUserLink(inviteUserLinkRequest, object : ApiListener<InviteUserLinkResponse> {
            // These assignments use setValue, which LiveData allows only on the main thread, so
            // the repository must invoke this listener there.
            override fun onSuccess(dataModel: InviteUserLinkResponse) {
                // A response reaching onSuccess is still split by its code: 0 and 1 both mean
                // success, so code 1 yields Resource.success, while code 2 yields Resource.error
                // carrying the server description and the full model so the UI can still read it.
                if (dataModel.code == 0 || dataModel.code == 1)
                    inviteUserLinkLiveData.value = Resource.success(dataModel)
                else
                    inviteUserLinkLiveData.value = Resource.error(dataModel.description!!, dataModel)
            }

            override fun onFailure(error: TelverenError) {
                // Failures arrive here with no response model, so the error Resource carries only
                // the message and null data.
                inviteUserLinkLiveData.value = Resource.error(error.errorMessage, null)
            }
        })
        return inviteUserLinkLiveData
    }

    fun getCorpUserList(userType: Int): LiveData<Resource<CorpUserResponse>> {
        val getCorpUserListLiveData = MutableLiveData<Resource<CorpUserResponse>>()
        getCorpUserListLiveData.value = Resource.loading(null)
        // toInt throws NumberFormatException if USER_ID is empty or not numeric; the exception
        // then escapes to the caller after loading has already been posted and before any request
        // is sent.
        val getCorpUserListRequest = CorpUserListRequest(userType, telverenPref.getString("USER_ID").toInt())
        multiUserDataRepository.getCorpUserList(getCorpUserListRequest, object : ApiListener<CorpUserResponse> {
            override fun onSuccess(dataModel: CorpUserResponse) {
                if (dataModel.code == 0 || dataModel.code == 1)
                    getCorpUserListLiveData.value = Resource.success(dataModel)
                else
                    getCorpUserListLiveData.value = Resource.error(dataModel.description!!, dataModel)
            }

            override fun onFailure(error: TelverenError) {
                getCorpUserListLiveData.value = Resource.error(error.errorMessage, null)
            }
        })
        return getCorpUserListLiveData
    }

    /**
     * Unlike invite and list, this takes a ready-built request from the caller and reads nothing
     * from preferences; changeRole and rejectJob work the same way.
     */
    fun acceptJob(acceptJobRequest: AcceptJobRequest):LiveData<Resource<AcceptJobResponse>>{
        val acceptJobLiveData = MutableLiveData<Resource<AcceptJobResponse>>()
        acceptJobLiveData.value = Resource.loading(null)
        multiUserDataRepository.acceptJob(acceptJobRequest, object : ApiListener<AcceptJobResponse>{
            override fun onSuccess(dataModel: AcceptJobResponse) {
                if (dataModel.code == 0 || dataModel.code == 1)
                    acceptJobLiveData.value = Resource.success(dataModel)
                else
                    acceptJobLiveData.value = Resource.error(dataModel.description!!, dataModel)
            }

            override fun onFailure(error: TelverenError) {
                acceptJobLiveData.value = Resource.error(error.errorMessage, null)
            }

        })
        return acceptJobLiveData
    }

    fun changeRole(changeRoleRequest: ChangeRoleRequest) : LiveData<Resource<ChangeRoleResponse>>{
        val changeRoleLiveData = MutableLiveData<Resource<ChangeRoleResponse>>()
        changeRoleLiveData.value = Resource.loading(null)
        multiUserDataRepository.changeRole(changeRoleRequest, object : ApiListener<ChangeRoleResponse>{
            override fun onSuccess(dataModel: ChangeRoleResponse) {
                if (dataModel.code == 0 || dataModel.code == 1)
                    changeRoleLiveData.value = Resource.success(dataModel)
                else
                   changeRoleLiveData.value = Resource.error(dataModel.description!!, dataModel)
            }
            override fun onFailure(error: TelverenError) {
                changeRoleLiveData.value = Resource.error(error.errorMessage, null)
            }
        })
        return changeRoleLiveData
    }

    /**
     * Removal wraps only the target userId; no current-user id is added from preferences.
     */
    fun removeUser(userId: Int): LiveData<Resource<RemoveUserResponse>> {
        val removeUserLiveData = MutableLiveData<Resource<RemoveUserResponse>>()
        val removeUserRequest = RemoveUserRequest(userId)
        removeUserLiveData.value = Resource.loading(null)
        multiUserDataRepository.removeUser(removeUserRequest, object : ApiListener<RemoveUserResponse> {
            override fun onSuccess(dataModel: RemoveUserResponse) {
                if (dataModel.code == 0 || dataModel.code == 1)
                    removeUserLiveData.value = Resource.success(dataModel)
                else
                    removeUserLiveData.value = Resource.error(dataModel.description!!, dataModel)
            }

            override fun onFailure(error: TelverenError) {
                removeUserLiveData.value = Resource.error(error.errorMessage, null)
            }

        })
        return removeUserLiveData
    }

    /**
     * The repository's onClear runs before super.onCleared, so the repository is notified before
     * the base cleanup.
     */
    override fun onCleared() {
        Timber.d("ViewModel Clear")
        multiUserDataRepository.onClear()
        super.onCleared()
    }

    fun rejectJob(rejectJobRequest: RejectJobRequest):LiveData<Resource<RejectJobResponse>>{
        val rejectJobLiveData = MutableLiveData<Resource<RejectJobResponse>>()
        rejectJobLiveData.value = Resource.loading(null)
        multiUserDataRepository.rejectJob(rejectJobRequest, object : ApiListener<RejectJobResponse>{
            override fun onSuccess(dataModel: RejectJobResponse) {
                if (dataModel.code == 0 || dataModel.code == 1)
                    rejectJobLiveData.value = Resource.success(dataModel)
                else
                    rejectJobLiveData.value = Resource.error(dataModel.description!!, dataModel)
            }

            override fun onFailure(error: TelverenError) {
                rejectJobLiveData.value = Resource.error(error.errorMessage, null)
            }

        })
        return rejectJobLiveData
    }

    /**
     * This call sends no request, and its success codes differ from the others (404 and 0 instead
     * of 0 and 1), so a code of 1 here becomes an error.
     */
    fun fetchPermissions(): LiveData<Resource<PermissionResponse>> {
        val permissionsLiveData = MutableLiveData<Resource<PermissionResponse>>()
        permissionsLiveData.value = Resource.loading(null)

        multiUserDataRepository.getPermissions(object : ApiListener<PermissionResponse> {
            override fun onSuccess(dataModel: PermissionResponse) {
                // Codes 404 and 0 both count as a successful permissions response
                if (dataModel.code == 404 || dataModel.code == 0)
                    permissionsLiveData.value = Resource.success(dataModel)
                else
                    permissionsLiveData.value = Resource.error("Error", dataModel)
            }

            override fun onFailure(error: TelverenError) {
                permissionsLiveData.value = Resource.error(error.errorMessage, null)
            }
        })
        return permissionsLiveData
    }

    /**
     * Only the job id is sent, and the same 0-or-1 success rule applies to the delivered response.
     */
    fun deliveredResponse(jobId:Int):LiveData<Resource<DeliveredResponse>>{
        val deliveredResponse = MutableLiveData<Resource<DeliveredResponse>>()
        deliveredResponse.value = Resource.loading(null)
        multiUserDataRepository.deliveredJob(jobId, object : ApiListener<DeliveredResponse>{
            override fun onSuccess(dataModel: DeliveredResponse) {
                if (dataModel.code == 0 || dataModel.code == 1)
                    deliveredResponse.value = Resource.success(dataModel)
                else
                    deliveredResponse.value = Resource.error(dataModel.description!!, dataModel)
            }

            override fun onFailure(error: TelverenError) {
                deliveredResponse.value = Resource.error(error.errorMessage, null)
            }
        })
        return deliveredResponse
    }

}

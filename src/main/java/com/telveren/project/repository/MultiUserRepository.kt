/*
 * Runs the multi-user and job actions of MultiUserDataRepository against the inherited
 * restService, keeping each network call off the caller's thread. Every method follows one
 * pattern. It launches a coroutine on Dispatchers.IO combined with the inherited completableJob,
 * makes one suspend API call, then switches to Dispatchers.Main to pass the result or error to the
 * caller's ApiListener. Each method returns as soon as the coroutine is launched, so callers learn
 * the outcome only through the listener callbacks.
 */
package com.telveren.project.repository

import com.telveren.project.base.BaseRepository
import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.AcceptJobRequest
import com.telveren.project.models.RejectJobRequest
import com.telveren.project.models.response.AcceptJobResponse
import com.telveren.project.models.response.DeliveredResponse
import com.telveren.project.models.response.PermissionResponse
import com.telveren.project.models.response.RejectJobResponse
import com.telveren.project.network.TelverenApi
import com.telveren.project.ui.mutiUser.models.ChangeRoleRequest
import com.telveren.project.ui.mutiUser.models.CorpUserListRequest
import com.telveren.project.ui.mutiUser.models.InviteLinkUserRequest
import com.telveren.project.ui.mutiUser.models.RemoveUserRequest
import com.telveren.project.ui.mutiUser.models.response.ChangeRoleResponse
import com.telveren.project.ui.mutiUser.models.response.CorpUserResponse
import com.telveren.project.ui.mutiUser.models.response.InviteUserLinkResponse
import com.telveren.project.ui.mutiUser.models.response.RemoveUserResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps no state of its own. restService and completableJob come from BaseRepository, which
 * receives both constructor arguments.
 */
class MultiUserRepository(
    preferenceManager: TelverenPreference,
    telverenApi: TelverenApi
) : BaseRepository(preferenceManager, telverenApi),MultiUserDataRepository {
    override fun inviteUserLink(
        inviteLinkUserRequest: InviteLinkUserRequest,
        apiListener: ApiListener<InviteUserLinkResponse>
    ) {
        // A new CoroutineScope is built on every call, so requests run independently of one
        // another. The only context element they share is completableJob, which each method adds
        // to its scope.
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try{
                // The suspend call runs on an IO thread. Any exception it throws skips onSuccess
                // and goes to the catch block below.
                val response = restService.sendInvitationLinkRequest(inviteLinkUserRequest)
                // Switching to Main lets listeners work with main-thread state directly. Because
                // this switch sits inside the try, an exception thrown by onSuccess is also
                // caught, and onFailure then runs after onSuccess has already been called.
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            }catch (e: Exception){
                withContext(Dispatchers.Main) {
                    // Every failure is wrapped in TelverenError, so listeners deal with a single
                    // error type across all methods of this repository.
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    /**
     * Follows the same launch, call and Main-dispatch steps as inviteUserLink; only the request
     * and response types differ.
     */
    override fun getCorpUserList(corpUserListRequest: CorpUserListRequest,
        apiListener: ApiListener<CorpUserResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try{
                val response = restService.getCorpUserList(corpUserListRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            }catch (e: Exception){
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun acceptJob(acceptJobRequest: AcceptJobRequest,
                           apiListener: ApiListener<AcceptJobResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try{
                val response = restService.acceptJob(acceptJobRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            }catch (e: Exception){
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    override fun rejectJob(rejectJobRequest: RejectJobRequest,
                           apiListener: ApiListener<RejectJobResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try{
                val response = restService.rejectJob(rejectJobRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            }catch (e: Exception){
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    /**
     * Unlike the other methods, this one takes no request object. The job id goes into the request
     * path instead.
     */
    override fun deliveredJob(
        jobId : Int, apiListener: ApiListener<DeliveredResponse>
    ) {
        // Builds a relative path by string concatenation. For example, jobId 42 gives
        // scrapapi/job/42/deliver, and -3 gives scrapapi/job/-3/deliver, since the id is not
        // range-checked here.
        val url= "scrapapi/job/"+ jobId + "/deliver"
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try{
                // The built path is the only argument passed to restService.deliveredJob.
                val response = restService.deliveredJob(url)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            }catch (e: Exception){
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    /**
     * The changerRoleRequest parameter is passed to restService.changeRole exactly as received.
     */
    override fun changeRole(
        changerRoleRequest: ChangeRoleRequest, apiListener: ApiListener<ChangeRoleResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try{
                val response = restService.changeRole(changerRoleRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            }catch (e: Exception){
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    /**
     * The request is sent as given; nothing here checks which user it names before the call is
     * made.
     */
    override fun removeUser(
        removeUserRequest: RemoveUserRequest,
        apiListener: ApiListener<RemoveUserResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try{
                val response = restService.removeUser(removeUserRequest)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            }catch (e: Exception){
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }

    /**
     * The only method with no input at all. It sends nothing and just delivers the
     * PermissionResponse, or the wrapped error, to the listener on the main thread.
     */
    override fun getPermissions(
        apiListener: ApiListener<PermissionResponse>
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try{
                val response = restService.getPermissions()
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }
            }catch (e: Exception){
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }
    }


}

/*
 * Declares the job and corporate-user operations: accepting, rejecting and marking jobs delivered,
 * removing users, changing roles, reading permissions, listing corporate users and creating invite
 * links. Every method returns Unit and hands its typed response or error to the ApiListener passed
 * in, so callers learn the outcome only through that listener.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.AcceptJobRequest
import com.telveren.project.models.RejectJobRequest
import com.telveren.project.models.response.AcceptJobResponse
import com.telveren.project.models.response.DeliveredResponse
import com.telveren.project.models.response.PermissionResponse
import com.telveren.project.models.response.RejectJobResponse
import com.telveren.project.ui.mutiUser.models.ChangeRoleRequest
import com.telveren.project.ui.mutiUser.models.CorpUserListRequest
import com.telveren.project.ui.mutiUser.models.InviteLinkUserRequest
import com.telveren.project.ui.mutiUser.models.RemoveUserRequest
import com.telveren.project.ui.mutiUser.models.response.ChangeRoleResponse
import com.telveren.project.ui.mutiUser.models.response.CorpUserResponse
import com.telveren.project.ui.mutiUser.models.response.InviteUserLinkResponse
import com.telveren.project.ui.mutiUser.models.response.RemoveUserResponse

interface MultiUserDataRepository {

    fun rejectJob(rejectJobRequest: RejectJobRequest,apiListener:ApiListener<RejectJobResponse>)

    fun acceptJob(acceptJobRequest: AcceptJobRequest,apiListener:ApiListener<AcceptJobResponse>)

    /**
     * Unlike accept and reject, delivery is identified by a bare Int job id instead of a request
     * object.
     */
    fun deliveredJob(jobId:Int,apiListener:ApiListener<DeliveredResponse>)

    fun removeUser(removeUserRequest: RemoveUserRequest,apiListener: ApiListener<RemoveUserResponse>)

    fun changeRole(changerRoleRequest: ChangeRoleRequest,apiListener:ApiListener<ChangeRoleResponse>)

    /**
     * Takes no request input, only the listener for the permission response.
     */
    fun getPermissions(apiListener:ApiListener<PermissionResponse>)

    fun getCorpUserList(corpUserListRequest: CorpUserListRequest,apiListener: ApiListener<CorpUserResponse>)

    fun inviteUserLink(inviteLinkUserRequest: InviteLinkUserRequest,apiListener:ApiListener<InviteUserLinkResponse>)
}

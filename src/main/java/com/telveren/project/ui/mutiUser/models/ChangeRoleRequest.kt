/*
 * Gson request body with a String admin id beside Int user and role ids, each null unless set,
 * written under snake_case JSON keys.
 */
package com.telveren.project.ui.mutiUser.models

import com.google.gson.annotations.SerializedName

data class ChangeRoleRequest(
    @SerializedName("corporate_admin_id")
    val corporateAdminId: String? = null,
    @SerializedName("user_id")
    val userId: Int? = null,
    @SerializedName("role_id")
    val roleId: Int? = null
)

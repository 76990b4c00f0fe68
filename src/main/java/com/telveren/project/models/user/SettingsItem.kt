/*
 * Holds a nullable title and subtitle as a BaseModel; neither field has a SerializedName.
 */
package com.telveren.project.models.user

import com.telveren.project.common.BaseModel

data class SettingsItem(
    val subTitle: String?,
    val title: String?
): BaseModel

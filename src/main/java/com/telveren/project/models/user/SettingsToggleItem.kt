/*
 * Holds only a nullable title as a BaseModel, with no other state.
 */
package com.telveren.project.models.user

import com.telveren.project.common.BaseModel

data class SettingsToggleItem(
    val title: String?,
): BaseModel

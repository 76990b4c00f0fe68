/*
 * Holds a single nullable title as a BaseModel, with no serialization names.
 */
package com.telveren.project.models.user

import com.telveren.project.common.BaseModel

data class SettingsHeaderItem(
    val title: String?
): BaseModel

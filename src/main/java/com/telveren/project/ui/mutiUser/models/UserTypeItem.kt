/*
 * Type id and name pair typed as BaseModel, both nullable with no JSON key annotations.
 */
package com.telveren.project.ui.mutiUser.models

import com.telveren.project.common.BaseModel

data class UserTypeItem(
    val typeId: String? = null,
    val typeName: String? = null,
) : BaseModel

/*
 * Appointment type entry whose mutable selection flag starts false unless given.
 */
package com.telveren.project.models.user

import com.telveren.project.common.BaseModel

data class AppointmentTypeItem(
    val appointmentType: String?,
    val id: Int?,
    var selectionStatus: Boolean? = false
) : BaseModel

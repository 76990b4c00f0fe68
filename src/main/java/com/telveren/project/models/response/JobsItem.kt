package com.telveren.project.models.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A job of an accepted order. The app reads none of its fields.
 */
@Parcelize
class JobsItem : Parcelable

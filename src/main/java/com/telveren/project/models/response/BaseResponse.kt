/*
 * Open base for replies; code and description can be read anywhere but written only inside this
 * class.
 */
package com.telveren.project.models.response

import com.telveren.project.common.BaseModel

open class BaseResponse : BaseModel {
    var code: Int? = null
        private set
    var description: String? = null
        private set
}

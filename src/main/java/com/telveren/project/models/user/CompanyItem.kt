/*
 * Company entry parsed by Gson from snake_case keys; every field is nullable with a null default,
 * so callers must handle absent values.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class CompanyItem(
    @SerializedName("address_snippet")
    val addressSnippet: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("company_type")
    val companyType: String? = null,

    @SerializedName("company_number")
    val companyNumber: String? = null
): BaseModel

/*
 * Holds one page of company results: paging counts plus the CompanyItem list, which Gson reads
 * from the "items" key. Every field defaults to null, so a missing key leaves its field null.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class Result(
    @SerializedName("items_per_page")
    val itemsPerPage: Int? = null,
    @SerializedName("page_number")
    val pageNumber: Int? = null,
    @SerializedName("start_index")
    val startIndex: Int? = null,
    @SerializedName("kind")
    val kind: String? = null,
    @SerializedName("items")
    val companyItems: ArrayList<CompanyItem>? = null,
    @SerializedName("total_results")
    val totalResults: Int? = null
): BaseModel

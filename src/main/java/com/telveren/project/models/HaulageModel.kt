/*
 * Pairs a parent id with an integer price; both values are required and neither can be null.
 */
package com.telveren.project.models

import com.telveren.project.common.BaseModel

data class HaulageModel (val parentId: Int,val price: Int) : BaseModel

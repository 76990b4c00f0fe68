/*
 * Forwards the collection response as-is to the listener's onSuccess, with no preference writes or
 * other side effects.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.CollectionResponse

fun handleCollectionSuccess(
    apiListener: ApiListener<CollectionResponse>,
    collectionResponse: CollectionResponse
) {
    apiListener.onSuccess(collectionResponse)
}

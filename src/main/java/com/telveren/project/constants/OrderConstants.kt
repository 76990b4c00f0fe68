/*
 * Holds order-related Int codes and String keys, all inlined into callers.
 */
package com.telveren.project.constants

object OrderConstants {
    const val RECENT_SAVED_ADDRESS = 0
    const val ALL_SAVED_ADDRESS = 1
    const val PENDING_APPROVAL = 1
    const val IN_PROGRESS = 2
    /**
     * REJECTED and DELIVERED both equal 3, so a status of 3 alone cannot tell them apart.
     */
    const val REJECTED = 3
    const val DELIVERED = 3
    const val ALL = 1
    const val ORDER_SUCCESS_DATA = "order_success_data"
    const val ORDER_SEND_ADMIN = 13
    const val ADD_SERVICES = "add_service"
    const val REMOVE_SERVICES = "remove_service"
    const val NEW_ORDER_RECEIVED = "celvas.xyz.telveren.customer:newOrderReceived"

    const val ACCEPTED_APPROVAL = 2

    const val NO_LICENCE = 0
    const val HAVE_LICENCE = 1

    const val PLANT_HIRE_DEPOSIT = 500
}

/*
 * Holds three corporate string constants; its PENDING_APPROVAL is a String, not an Int.
 */
package com.telveren.project.constants

object CorpConstants {
    const val PENDING_APPROVAL = "1"
    const val USER_LIST = "user_list"
    const val USER_DATA = "user_data"

}

/*
 * Holds user status codes, role ids and string keys; several share values, such as USER_TYPE,
 * USER_EXISTING and ADMIN_ROLE, which are all 1, so each value's meaning depends on where it is
 * read.
 */
package com.telveren.project.constants

object UserConstants {
    const val USER_TYPE = 1
    const val USER_NOT_AUTHENTICATED_SOCIAL = 4
    const val USER_LINK_ID_SOCIAL = 11
    const val USER_EXISTING = 1
    const val USER_NOT_EXISTING = 0
    const val USER_AUTHENTICATED = 0
    const val USER_AUTHENTICATED_CORP_USER = 17
    const val ADMIN_ROLE = 1
    const val IMAGE = "image"
    const val SITE_ADMIN = "Admin"
    const val SITE_MANAGER = "Site Manager"
    const val SITE_ADMIN_ROLE = 13
    const val SITE_MANGER_ROLE = 12
    const val USER_ID = "user_id"
    const val CHAT_ADMIN_USER_ID = 155
}

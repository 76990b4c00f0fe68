/*
 * Holds app-wide compile-time constants: string keys and labels, Int codes and Long durations.
 * Being const val, each is inlined where it is used, so an edited value only reaches code that is
 * recompiled. Several values repeat, so two keys with equal values cannot be told apart at
 * runtime.
 */
package com.telveren.project.constants

object AppConstants {
    const val POLL_DELAY = 10000L
    const val NEW_MESSAGE_RECEIVED = "celvas.xyz.telveren.customermessageReceived"
    const val NEW_ADDRESS_RECEIVED = "celvas.xyz.telveren.customer:addressReceived"
    const val MPAY_TELVEREN = "https://marketfinance.com/telveren-marketpay"
    const val LOCATION_FETCH_SUCCESS = 2000
    /**
     * Shares the value 0 with DEFAULT_TRANSACTION, so a raw 0 does not say which meaning it
     * carries.
     */
    const val DATA_FETCH_SUCCESS = 0
    const val ERROR_4 = 4
    /**
     * Matches the HTTP 404 status that TelverenError copies into errorCode from an HttpException.
     */
    const val ERROR_404 = 404
    const val ERROR_CODE_1 = 1
    const val MAX_GRAB_QUANTITY = 16
    /**
     * With TIMER_INTERVAL below, one run of this duration spans 30000 / 1000 = 30 steps.
     */
    const val TIMER_DURATION = 30000L
    const val TIMER_INTERVAL = 1000L
    const val FIELDS = "fields"
    /**
     * Comma-separated with no spaces between the four field names.
     */
    const val FACEBOOK_FIELDS = "id,first_name,last_name,email"
    const val FACEBOOK_USER_DATA = "facebookUserData"
    const val RC_SIGN_IN = 9001
    const val LINK_TYPE_FACEBOOK = 1
    const val LINK_TYPE_GMAIL = 2
    const val SOCIAL_REQUEST_DATA = "socialSignUpData"
    const val PHONE_NUMBER = "phoneNumber"
    const val VALID_PHONE_NUMBER_LENGTH = 11
    const val DOWNLOAD_STATEMENTS = "Download Statement"
    const val MAKE_PAYMENTS = "Make a payment"
    const val PAYMENT_CARDS = "Payment cards"
    const val ADD_CARD = "Add Card"
    const val REMOVE_CARD = "remove_card"
    const val CREDIT_ACCOUNT = "CREDIT ACCOUNT"
    const val VIEW_ALL_TRANSACTIONS = "VIEW ALL TRANSACTIONS"
    const val APPLY_PROMO = "Apply promo"
    const val INVITE_FRIENDS = "INVITE FRIENDS"
    const val TERMS_CONDITIONS = "TERMS AND CONDITIONS"
    const val RATE_APP = "RATE THE APP"
    const val CORPORATE_ACCOUNT = "CORPORATE ACCOUNT"
    const val CONTACT = "CONTACT"
    const val LOGOUT = "LOGOUT"
    const val REPORT_PROBLEM = "report problem"
    const val ADD_FUNDS = "ADD FUNDS"
    const val LIVE_CHAT = "LIVE CHAT"
    const val DELETE_ACCOUNT = "DELETE ACCOUNT"
    const val SETTINGS = "SETTINGS"
    const val CLOSE_SIDE_MENU = "close_side_menu"
    const val UPLOAD_FILE = "UPLOADFILE"
    const val INNER_SERVICE = "INNER SERVICE"
    const val NOTIFICATIONS = "NOTIFICATIONS"
    const val NOTIFICATIONS_TYPE = "type"
    const val NOTIFICATIONS_TITLE = "title"
    const val NOTIFICATIONS_BODY = "body"
    const val NOTIFICATIONS_DATA = "data"
    const val IMAGE_DATA = "image_data"
    const val MESSAGE_DATA = "message_data"
    const val EXTEND = "EXTEND"
    const val REMOVE = "REMOVE"
    const val MARK_DEFAULT = "mark_default"
    const val CHANGE_DEFAULT_CARD = "change default card"
    /**
     * Shares the value 1 with ERROR_CODE_1 and LINK_TYPE_FACEBOOK.
     */
    const val DEVICE_TYPE = 1
    const val USER_BLOCKED = 14
    const val INVITATION_CODE = "invitation_code"
    const val ADD_NEW = "add_new"
    const val CREDIT_TRANSACTIONS = "CREDIT ACCOUNT TRANSACTIONS"
    const val ORDER_DATA = "order_data"
    const val PROMOS_BUNDLE = "promos bundle"
    const val EXCHANGE_STATUS = "exchange status"
    const val MARK_DELIVERED = "MARK_DELIVERED"
    const val BOOKING_DATA = "BOOKING_DATA"
    /**
     * Each %02d zero-pads a number to at least two digits, so formatting 1 and 5 gives 01:05.
     */
    const val TIMER_FORMAT = "%02d:%02d"
    const val EXCHANGE = "EXCHANGE"
    const val COLLECT = "COLLECT"
    const val ACCEPT = "ACCEPT"
    const val REJECT = "REJECT"
    const val VIEW_Y_LOCATION = "view_y_location"
    const val POSITION = "position"
    const val SAVED_ADDRESS = "SAVED ADDRESSES"
    const val IS_FIRST_TIME = "is first time"
    const val DEFAULT_TRANSACTION = 0
    const val PARENT_ID = "PARENT_ID"
    const val SUB_SERVICE_DATA = "SUB_SERVICE_DATA"
    const val TICK_ANIM_DURATION = 700L
    const val TICK_ANIM_DURATION_ORDER = 3000L
    const val SPLASH_TIME = 2000L
    const val HIGGINS = "higgins"
    /**
     * Same string as NOTIFICATIONS_DATA.
     */
    const val DATA = "data"
    const val TRANSITION_NAME = "transitionName"
    const val TRANSITION_LIST = "transitionLIST"
    /**
     * A String, not an Int, unlike the other counts here.
     */
    const val PAGINATION_COUNT_ORDER = "50"
    const val SERVICE_ITEM = "service_item"
    /**
     * Equals the standard HTTP Authorization header name.
     */
    const val TOKEN = "Authorization"
    const val DURATION_300 = 300L
    const val DURATION_200 = 200L
    const val DURATION_400 = 400L
    const val DURATION_1500 = 1500L
    const val DURATION_1000 = 1000L
    const val JOB_ID = "job_id"
    /**
     * The UK international dialling prefix.
     */
    const val UK_CODE = "+44"
    const val TRANSITION_TYPE = "transitionType"

    const val WALLET = "WALLET"

    const val FADE_IN_DURATION = 300L

    /**
     * Its value differs from JobConstants.JOB_DATA, which has the same name, so the import decides
     * which key is used.
     */
    const val JOB_DATA = "COLLECT_DATA"

    const val CATEGORY_ANALYTICS_FILTER = 1
    const val ORDER_ANALYTICS_FILTER = 2
    const val REGION_ANALYTICS_FILTER = 3

    const val LOGIN_SUCCESS_DELAY = 1200L
    const val FILTER = "Filter"

    /**
     * A const Boolean, so checks on it are settled at compile time; flipping it needs a rebuild.
     */
    const val MARKETING = false
}

/*
 * Holds String keys under constant names. Most values are the upper-case name, but some differ,
 * such as ACCOUNT_STATUS as "account_status" or MPAYBALACE as "MPAY_BALANCE". Renaming a constant
 * leaves its key unchanged, while editing a value changes the key itself.
 */
package com.telveren.project.constants

object PrefConstants {
    const val MOBILE = "MOBILE"
    const val EMAIL = "EMAIL"
    const val FIRST_NAME = "FIRST_NAME"
    const val LAST_NAME = "LAST_NAME"
    const val AUTH_TOKEN = "AUTH_TOKEN"
    const val ROLE_ID = "ROLE_ID"
    const val FIREBASE_ID = "FIREBASE_ID"
    const val REFERRAL_CODE = "REFERRAL_CODE"
    const val USER_ID = "USER_ID"
    const val WALLET_BALANCE = "WALLET_BALANCE"
    const val PROFILE_PIC = "PROFILE_PIC"
    /**
     * Unlike the name-like keys around it, its value is "0".
     */
    const val CURRENT_CREDIT_BALANCE = "0"
    const val COMPNUMBER = "COMPANY_NUMBER"
    const val CREDIT_BALANCE = "CREDIT_BALANCE"
    const val ACCOUNT_STATUS = "account_status"
    const val MPAYBALACE = "MPAY_BALANCE"
    const val MPAYSTATUS = "MPAYSTATUS"
    const val ACCOUNT_TYPE = "ACCOUNTTYPE"
    const val MANAGER_FNAME = "MANAGER_FNAME"
    const val MANAGER_LNAME = "MANAGER_LNAME"
    const val PAYEOM30 = "PAYEOM30"
    const val SITE_CONTACT = "SITE_CONTACT"
    const val HAVE_INSURANCE = "have_insurance"
    const val ORDER_TYPE_ID = "ORDER_TYPE"
    const val ORDER_TYPE_NAME = "ORDER_TYPE_NAME"
    const val SKIP_ID = "SKIP_ID"
    /**
     * These lower-case names map to values of mixed case: country, currency and vat are
     * upper-case, while hasSpringque keeps its own case.
     */
    const val country = "COUNTRY"
    const val currency = "CURRENCY"
    const val vat = "VAT"
    const val hasSpringque = "hasSpringque"
    const val SpringqueBalance = "SpringqueBalance"
    const val paid = "paid"
}

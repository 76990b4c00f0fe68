// Stands in for the backend's account and company-user endpoints: check mobile, register, login,
// social login and sign-up, forgot password, delete account, device id, account status, company
// details, billing address, invitations and merge, and the corporate admin's user management.
package com.telveren.backend

import okhttp3.mockwebserver.MockResponse

/**
 * Refusals answer code 2: the app's readers of these calls (LoginViewModel, CorporateViewModel) count code 1 as
 * success too. Code 1 stays where a screen reads it on purpose (a registered number, a social sign-up's OTP step).
 */
class Accounts(private val st: State) : Group {

    override fun route(c: Call): MockResponse? {
        val api = c.api ?: return null
        Regex("(\\d+)/billingAddress").matchEntire(api)?.let { return billing(c, it.groupValues[1].toInt()) }
        if (api.startsWith("deleteAccount") && c.method == "DELETE") return deleteAccount(c, api.substringAfter("deleteAccount").trim('/').toIntOrNull())
        return when (api) {
            "login" -> login(c)
            "checkUserMobile" -> checkMobile(c)
            "registerCustomer" -> register(c)
            "socialLogin" -> socialLogin(c)
            "SignupWithSocial" -> socialSignUp(c)
            "forgotPassword" -> forgotPassword(c)
            "updateDeviceId" -> deviceId(c)
            "company" -> company(c)
            "checkIfBlocked" -> accountStatus(c)
            "multiuser/inviteUser" -> invite(c)
            "multiuser/getNumberByInvitationCode" -> checkInvitation(c)
            "multiuser/acceptInvitation" -> merge(c)
            "multiuser/getUserList" -> userList(c)
            "multiuser/permissions" -> json(obj("code" to 0, "description" to "Success", "data" to st.roles()))
            "multiuser/removeUser" -> removeUser(c)
            "changeUserRole" -> changeRole(c)
            else -> null
        }
    }

    private fun signedIn(u: User, description: String) = ok(st.userJson(u, st.issueToken(u)), description)

    private fun login(c: Call): MockResponse {
        val u = st.byMobile(c.body.s("user_name")) ?: st.users.values.firstOrNull { !it.deleted && it.email.equals(c.body.s("user_name"), true) }
            ?: return fail(2, "No account is registered with this mobile number")
        if (u.password != c.body.s("password")) return fail(2, "Incorrect password")
        return signedIn(u, "Login successful")
    }

    private fun checkMobile(c: Call): MockResponse =
        if (st.byMobile(c.body.s("mobile")) != null) fail(1, "This mobile number is registered", "This mobile number is registered")
        else json(obj("code" to 0, "description" to "This mobile number is not registered", "result" to "This mobile number is not registered"))

    private fun newUser(mobile: String, email: String, password: String, first: String, last: String, referral: String?, vat: String?): User {
        val id = st.newUserId()
        val u = User(id, mobile, email, password, first, last, first.filter { it.isLetter() }.take(3).uppercase() + id)
        u.vat = vat ?: ""
        u.referredBy = st.users.values.firstOrNull { it.referral.equals(referral?.trim(), true) && referral?.isNotBlank() == true }?.id
        st.users[id] = u
        st.notify(id, "Welcome", "Your account is ready, $first.")
        return u
    }

    private fun register(c: Call): MockResponse {
        val b = c.body
        val mobile = b.f("mobileNumber") ?: b.f("userName") ?: ""
        val email = b.f("email") ?: ""
        val password = b.f("password", "passWord") ?: ""
        if (st.digits(mobile).isEmpty()) return fail(2, "Mobile number is required")
        if (st.byMobile(mobile) != null) return fail(17, "This mobile number is already registered")
        if (email.isNotBlank() && st.users.values.any { !it.deleted && it.email.equals(email, true) }) return fail(2, "This email is already registered")
        if (password.isBlank()) return fail(2, "Password is required")
        val code = b.f("mainCustomerInviteCode", "invitationCode")?.trim() ?: ""
        val inv = if (code.isEmpty()) null else st.invitations.firstOrNull { it.code.equals(code, true) && it.usedBy == null }
            ?: return fail(2, "Invalid invitation code")
        if (inv != null && st.digits(inv.mobile) != st.digits(mobile)) return fail(2, "This invitation was sent to another mobile number")
        val u = newUser(mobile, email, password, b.f("firstName") ?: "", b.f("lastName") ?: "", b.f("referral"), b.f("vatNumber"))
        b.f("cmpRegNo")?.takeIf { it.isNotBlank() }?.let {
            u.company = Company(it, b.f("cmpName") ?: "", b.f("companyAddress") ?: "", b.f("companyEmail") ?: "", b.f("companyPosition") ?: "", u.vat)
        }
        if (inv != null) join(u, inv)
        return signedIn(u, "Registration successful")
    }

    private fun join(u: User, inv: Invitation) {
        u.adminId = inv.inviterId
        u.roleId = inv.roleId.toString()
        inv.usedBy = u.id
        st.notify(inv.inviterId, "Invitation accepted", "${u.firstName} ${u.lastName} joined your team as ${st.roleName(u.roleId)}.")
    }

    private fun socialLogin(c: Call): MockResponse {
        val id = c.body.f("socialId") ?: ""
        val type = c.body.i("linked_type", "linkedType", "link_type", "linkType") ?: 0
        val u = st.users.values.firstOrNull { !it.deleted && id.isNotEmpty() && it.social[type] == id }
            ?: return fail(4, "No account is linked to this login")
        return signedIn(u, "Login successful")
    }

    /**
     * Existing mobile: 11 until the account's password comes with the request, then the login is linked.
     * New mobile: 1 (verify the number by OTP) the first time, the account is made when the same request repeats.
     */
    private fun socialSignUp(c: Call): MockResponse {
        val b = c.body
        val socialId = b.f("socialId") ?: ""
        val type = b.i("link_type", "linkType", "linked_type") ?: 0
        val mobile = b.f("mobileNumber") ?: ""
        val password = b.f("password", "passWord") ?: ""
        if (socialId.isEmpty()) return fail(2, "Social login id is required")
        val other = st.users.values.firstOrNull { !it.deleted && it.social[type] == socialId }
        val u = st.byMobile(mobile)
        if (other != null && other != u) return fail(2, "This login is already linked to another account")
        if (u != null) {
            if (password.isEmpty()) return fail(11, "This mobile number is registered: enter your password to link this login")
            if (u.password != password) return fail(2, "Incorrect password")
            u.social[type] = socialId
            return signedIn(u, "Login linked to your account")
        }
        val key = "$type:$socialId:${st.digits(mobile)}"
        if (st.pendingSocial.add(key)) return fail(1, "Verify your mobile number to finish signing up")
        st.pendingSocial.remove(key)
        val n = newUser(mobile, b.f("email") ?: "", password, b.f("firstName") ?: "", b.f("lastName") ?: "", b.f("referral"), b.f("vatNumber"))
        n.social[type] = socialId
        return signedIn(n, "Registration successful")
    }

    private fun forgotPassword(c: Call): MockResponse {
        val email = c.body.s("email") ?: ""
        st.users.values.firstOrNull { !it.deleted && email.isNotBlank() && it.email.equals(email, true) }
            ?: return fail(2, "No account is registered with this email")
        return ok("sent", "Password reset instructions have been sent to $email")
    }

    private fun deviceId(c: Call): MockResponse {
        val u = c.caller() ?: return fail(1, "Unknown user")
        u.deviceId = c.body.f("deviceId", "firebaseToken") ?: ""
        return ok(null, "Device updated")
    }

    private fun company(c: Call): MockResponse {
        val b = c.body
        val u = b.f("cmpOwnerContactNo")?.toIntOrNull()?.let { st.users[it] } ?: c.tokenUser() ?: return fail(2, "Unknown user", "Unknown user")
        val regNo = b.f("cmpRegNo")?.trim() ?: ""
        val entry = st.registry(regNo) ?: return fail(2, "No company is registered with number $regNo", "No company is registered with number $regNo")
        u.company = Company(entry.s("company_number")!!, b.f("cmpName")?.takeIf { it.isNotBlank() } ?: entry.s("title")!!,
            b.f("cmpOwnerAddress")?.takeIf { it.isNotBlank() } ?: entry.s("address_snippet")!!, b.f("cmpOwnerEmailId") ?: u.email,
            b.f("cmpPositionId") ?: "", b.f("cmpVatNo") ?: u.vat)
        b.f("cmpVatNo")?.takeIf { it.isNotBlank() }?.let { u.vat = it }
        return ok("Company details updated", "Company details updated")
    }

    /** Credit is overdue when a credit charge older than the seeded terms is not yet repaid. */
    private fun overdue(u: User): Boolean {
        val entries = st.ledger("credit", u.id)
        var repaid = entries.filter { it.type == 0 }.sumOf { it.amount }
        val days = st.seed.catalogue.l("credit_terms_days") ?: 30
        for (e in entries.filter { it.type == 1 }.sortedBy { it.time }) {
            if (repaid >= e.amount) { repaid -= e.amount; continue }
            return e.time < st.now() - days * 86_400_000L
        }
        return false
    }

    private fun accountStatus(c: Call): MockResponse {
        val u = c.caller() ?: return fail(1, "Unknown user")
        val token = c.token?.takeIf { it in u.tokens } ?: st.issueToken(u)
        val ctry = st.country(u.mobile)
        val result = obj(
            "token" to token, "role_id" to u.roleId, "market_finance_balance" to st.marketBalance(u).toString(), "market_pay" to (st.marketLimit(u) > 0),
            "company_reg_number" to (u.company?.regNo ?: ""), "pay30_eofm" to (st.registry(u.company?.regNo)?.b("pay30_eofm") ?: false),
            "account_type" to u.accountType, "credit_balance" to st.creditBalance(u).toString(), "vat" to ctry.s("vat"),
            "currency_symbol" to ctry.s("currency_symbol"), "have_billing_address" to if (u.billing != null) "1" else "0",
            "has_sprinque" to "0", "sprinque_balance" to "0"
        )
        return when {
            u.blocked -> fail(14, "Your account is blocked: please contact us", result)
            overdue(u) -> fail(14, "Your credit payment is overdue: please pay the balance due", result)
            else -> ok(result, "Account active")
        }
    }

    private fun billing(c: Call, userId: Int): MockResponse {
        val u = st.users[userId]?.takeIf { !it.deleted } ?: return fail(1, "Unknown user")
        if (c.body.s("postcode").isNullOrBlank()) return fail(1, "Postcode is required")
        u.billing = tidy(c.body).asJsonObject
        return ok(null, "Billing address saved")
    }

    private fun deleteAccount(c: Call, id: Int?): MockResponse {
        val u = (id?.let { st.users[it] } ?: c.tokenUser())?.takeIf { !it.deleted } ?: return fail(1, "Unknown user")
        u.deleted = true
        u.tokens.clear()
        st.cards.values.filter { it.userId == u.id }.forEach { it.removed = true }
        return ok(null, "Your account has been deleted")
    }

    // ---- company users ----

    private fun invite(c: Call): MockResponse {
        val admin = c.caller() ?: return fail(2, "Unknown user")
        val mobile = c.body.s("mobile_number") ?: ""
        val role = c.body.i("role_id") ?: 0
        if (st.roles().none { it.i("id") == role }) return fail(2, "Please choose a role")
        if (st.digits(mobile).length < 8) return fail(2, "Enter a valid mobile number")
        if (st.digits(mobile) == st.digits(admin.mobile)) return fail(2, "You can't invite yourself")
        if (st.byMobile(mobile)?.adminId == admin.id) return fail(2, "This user is already in your team")
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        var code: String
        do code = (1..6).map { alphabet.random() }.joinToString("") while (st.invitations.any { it.code == code })
        st.invitations.add(Invitation(code, mobile, role, admin.id))
        return ok(obj("invitation_code" to code, "mobile_number" to mobile), "Invitation sent to $mobile")
    }

    /** Codes 0 and 1 both mean a valid code to the app (new or existing account); an unknown code is 2. */
    private fun checkInvitation(c: Call): MockResponse {
        val inv = st.invitations.firstOrNull { it.code.equals(c.body.f("invitationCode")?.trim(), true) && it.usedBy == null }
            ?: return fail(2, "Invalid invitation code")
        val isNew = st.byMobile(inv.mobile) == null
        val found = obj("mobile_number" to inv.mobile, "new_registration" to if (isNew) 1 else 0)
        val description = if (isNew) "Success" else "${inv.mobile} already has an account: join the company with it?"
        return json(obj("code" to 0, "description" to description, "result" to found))
    }

    private fun merge(c: Call): MockResponse {
        val inv = st.invitations.firstOrNull { it.code.equals(c.body.f("invitationCode")?.trim(), true) && it.usedBy == null }
            ?: return fail(2, "Invalid invitation code")
        val u = st.byMobile(c.body.s("user_name")) ?: return fail(2, "No account is registered with this mobile number")
        if (st.digits(inv.mobile) != st.digits(u.mobile)) return fail(2, "This invitation was sent to another mobile number")
        if (u.id == inv.inviterId) return fail(2, "You can't accept your own invitation")
        join(u, inv)
        return signedIn(u, "You joined the company account")
    }

    private fun userList(c: Call): MockResponse {
        val admin = c.caller() ?: return fail(2, "Unknown user")
        val role = c.body.i("role_type") ?: -1
        val higgins = st.subServices().filter { it.s("channel") == "higgins" }
        return ok(st.team(admin).filter { role == -1 || it.roleId == role.toString() }.map { e ->
            val own = st.jobs.values.filter { it.userId == e.id && !it.cancelled }
            obj(
                "user_id" to e.id, "first_name" to e.firstName, "last_name" to e.lastName, "mobile_number" to e.mobile, "email" to e.email,
                "title" to st.roleName(e.roleId), "role_id" to e.roleId.toInt(),
                "site_address" to (own.maxByOrNull { it.saveTime }?.address ?: ""),
                "active_orders" to own.count { it.appointmentStatus !in setOf(3, 7) && it.orderJobStatus != 3 },
                "purchase_orders" to higgins.map { s ->
                    mapOf("service" to mapOf("service_name" to s.s("service_name"), "service_id" to s.i("service_id")),
                        "uses" to own.count { it.serviceId == s.i("service_id") }, "max" to s.i("max"))
                }
            )
        })
    }

    private fun removeUser(c: Call): MockResponse {
        val admin = c.tokenUser() ?: return fail(2, "Please sign in again")
        val e = st.users[c.body.i("user_id")]?.takeIf { it.adminId == admin.id && !it.deleted } ?: return fail(2, "This user is not in your team")
        e.adminId = null
        e.roleId = "1"
        st.notify(e.id, "Removed from team", "You are no longer part of ${admin.company?.name ?: "${admin.firstName}'s"} company account.")
        return ok(null, "User removed")
    }

    private fun changeRole(c: Call): MockResponse {
        val admin = st.users[c.body.i("corporate_admin_id")] ?: c.tokenUser() ?: return fail(2, "Unknown user")
        val e = st.users[c.body.i("user_id")]?.takeIf { it.adminId == admin.id && !it.deleted } ?: return fail(2, "This user is not in your team")
        val held = c.body.i("role_id") ?: 0
        if (st.roles().none { it.i("id") == held }) return fail(2, "Please choose a role")
        // the app has no role picker: it sends the role the user holds now, who moves to the other company role
        e.roleId = st.roles().first { it.i("id") != held }.s("id")!!
        st.notify(e.id, "Role changed", "Your role is now ${st.roleName(e.roleId)}.")
        return ok(null, "Role updated")
    }
}

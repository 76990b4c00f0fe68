// Stand-in for the Facebook SDK: a successful login.
package com.facebook.login

import com.facebook.AccessToken

class LoginResult internal constructor(val accessToken: AccessToken)

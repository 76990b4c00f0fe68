// Stand-in for the Facebook SDK: the token a login gives, standing for the signed-in profile.
package com.facebook

import org.json.JSONObject

class AccessToken internal constructor(val userId: String, internal val profile: JSONObject)

// Stand-in for the Facebook SDK: a failed Facebook call.
package com.facebook

class FacebookException(message: String) : RuntimeException(message)

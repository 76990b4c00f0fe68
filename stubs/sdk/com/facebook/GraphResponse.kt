// Stand-in for the Facebook SDK: the answer to a Graph API request.
package com.facebook

import org.json.JSONObject

class GraphResponse internal constructor(val jsonObject: JSONObject?)

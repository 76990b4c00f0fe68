/*
 * Converts an object to another type by writing it to JSON with one shared Gson and reading that
 * JSON back as the reified target type.
 */
package com.telveren.project.common

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

val gson = Gson()

inline fun <Input, reified Output> Input.convert() : Output {
    val toJson = gson.toJson(this)
    return gson.fromJson(toJson, object : TypeToken<Output>() {}.type)
}

inline fun <T: Any> T.serializeToMap(): Map<String, Any> {
    return convert()
}

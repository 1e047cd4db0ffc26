/*
 * Turns a raw string HTTP callback into a typed one. Each body is read as a JSON envelope with
 * code, msg and data fields. Only a success code leads to Gson decoding data into entityClass for
 * the wrapped callback. A body that is not JSON becomes a ServerException, and any other code
 * becomes a RequestException carrying msg and code; both reach the wrapped callback through
 * onFailed.
 */
package com.oblefen.weather.basic.responseparse

import android.text.TextUtils
import com.google.gson.Gson
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.basic.entity.BasicStringResponse
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.exception.ServerException
import com.oblefen.weather.core.network.observer.ResponseCallback
import org.json.JSONException
import org.json.JSONObject

class DefaultResponseParse<Entity>(
    private val callback: ResponseCallback<Entity>,
    private val entityClass: Class<Entity>
) : ResponseCallback<String> {

    private val gson = Gson()

    override fun onSuccess(response: String?) {
        val basicResponse = parseResponse(response)
        if (basicResponse == null) {
            onServerException()
        } else if (basicResponse.code == BasicResponse.CODE_SUCCESS) {
            // A data field that is missing or empty, or that Gson cannot map to entityClass,
            // yields null, so callback.onSuccess can receive null.
            val entity = parseEntity(basicResponse.data)
            callback.onSuccess(entity)
        } else {
            onFailed(RequestException(basicResponse.msg, basicResponse.code))
        }
    }

    override fun onFailed(ex: RequestException) {
        callback.onFailed(ex)
    }

    /**
     * A body such as "not json" throws JSONException here and returns null, which onSuccess
     * reports as a ServerException.
     */
    private fun parseResponse(response: String?): BasicStringResponse? {
        val jsonObject = try {
            JSONObject(response)
        } catch (e: JSONException) {
            null
        }
        if (jsonObject != null) {
            return BasicStringResponse().apply {
                // optInt and optString fall back to 0 and an empty string for absent keys, so a
                // body like {"msg":"x"} still produces a response, with code 0.
                code = jsonObject.optInt("code")
                msg = jsonObject.optString("msg")
                data = jsonObject.optString("data")
            }
        }
        return null
    }

    private fun parseEntity(data: String?): Entity? {
        if (!TextUtils.isEmpty(data)) {
            try {
                return gson.fromJson(data, entityClass)
            } catch (e: Exception) {
            }
        }
        return null
    }

    private fun onServerException() {
        onFailed(ServerException())
    }
}

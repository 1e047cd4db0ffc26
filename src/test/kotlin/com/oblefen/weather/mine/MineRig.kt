package com.oblefen.weather.mine

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.oblefen.weather.StandIn
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.mine.model.UserLoginEntity
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Accounts on the stand-in server for the mine tests, and what the server prints (its stand-in for the SMS gateway). */
object MineRig {
    fun phone() = "139" + (10000000..99999999).random()

    /** Runs [action] and waits until the server's console output holds [until]; returns that output. */
    fun printed(until: String, action: () -> Unit): String {
        val out = System.out
        val seen = ByteArrayOutputStream()
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) {
                out.write(b)
                synchronized(seen) { seen.write(b) }
            }
        }, true))
        try {
            action()
            StandIn.waitFor { synchronized(seen) { seen.toString().contains(until) } }
        } finally {
            System.out.flush()
            System.setOut(out)
        }
        return synchronized(seen) { seen.toString() }
    }

    /** Runs [send] and returns the verify code the server printed for [phone]. */
    fun printedCode(phone: String, send: () -> Unit): String =
        Regex("SMS to $phone: your verify code is (\\d{6})").find(printed("SMS to $phone", send))!!.groupValues[1]

    fun post(path: String, vararg form: Pair<String, String>): JsonObject {
        val c = URL(StandIn.server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { o -> o.write(form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    /** Registers a new phone number on the server (password "abc123") and returns it. */
    fun account(): String {
        val phone = phone()
        val code = printedCode(phone) { post("User/send.html", "username" to phone, "type" to "1") }
        post("User/register.html", "username" to phone, "password" to "abc123", "verification_code" to code, "device_type" to "weather-android")
        return phone
    }

    /** Logs [phone] in on the server and caches the token and user the way LoginWithAccount does. */
    fun logIn(phone: String, password: String = "abc123"): UserLoginEntity {
        val login = Gson().fromJson(post("User/login.html", "username" to phone, "password" to password, "device_type" to "weather-android")
            .get("data"), UserLoginEntity::class.java)
        SimpleLocalCache.instance().cacheUserToken(login.token).cacheUserEntity(login.user)
        return login
    }
}

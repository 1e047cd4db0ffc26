/*
 * Serializable user profile whose sex field holds an integer code. The companion pairs each code
 * with a display label, and the two methods convert between them, one in each direction.
 */
package com.oblefen.weather.mine.model

import java.io.Serializable

class UserInfoEntity : Serializable {
    var user_nickname: String? = null
    var avatar: String? = null
    var sex: Int = 0
    var birthday: Long = 0
    var username: String? = null
    var password: String? = null

    companion object {

        const val GENDER_SECRET_S = "保密"
        const val GENDER_MAN_S = "男"
        const val GENDER_MAN_LADY_S = "女"

        const val GENDER_SECRET = 0
        const val GENDER_MAN = 1
        const val GENDER_LADY = 2
    }

    /**
     * Any code other than 1 or 2, negatives included, yields the undisclosed label, so the result
     * is never actually null.
     */
    fun getGenderString(): String? {
        return when (sex) {
            GENDER_MAN -> {
                GENDER_MAN_S
            }
            GENDER_LADY -> {
                GENDER_MAN_LADY_S
            }
            else -> {
                GENDER_SECRET_S
            }
        }
    }

    /**
     * Returns a code and leaves sex unchanged. Any label that matches neither the male nor the
     * female string maps to GENDER_SECRET (0).
     */
    fun getGender(genderS: String): Int {
        when (genderS) {
            GENDER_MAN_S -> {
                return GENDER_MAN
            }
            GENDER_MAN_LADY_S -> {
                return GENDER_LADY
            }
            else -> {
                return GENDER_SECRET
            }
        }
    }


}

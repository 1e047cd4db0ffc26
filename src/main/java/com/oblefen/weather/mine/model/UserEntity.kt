package com.oblefen.weather.mine.model

data class UserEntity(
    var id: Int = 0,
    var sex: Int,
    var birthday: Long,
    var user_nickname: String,
    var avatar: String,
    var mobile: String,
    var user_status: Int = OTHER_BIND_UNKNOWN,
    var otherBind: List<Int>? = null //second login bind
) {

    /**user id with a fixed offset added*/
    fun getSecretId(): Int = this.id + 114114

    /** masks the 4th to 7th digit of the phone number */
    fun getSecretPhoneNo(): String {
        // A non-empty mobile needs at least 7 characters, for example 13812345678 becomes
        // 138****5678. An empty mobile is returned as an empty string.
        val cs = this.mobile.toCharArray()
        if (cs.isNotEmpty()) {
            cs[3] = '*'
            cs[4] = '*'
            cs[5] = '*'
            cs[6] = '*'
        }
        return String(cs)
    }

    companion object {
        const val OTHER_BIND_WECHAT: Int = 1//微信
        const val OTHER_BIND_QQ: Int = 2//QQ
        const val OTHER_BIND_SINA: Int = 3//新浪
        /**
         * This is the default user_status when none is given.
         */
        const val OTHER_BIND_UNKNOWN: Int = -1
    }

}

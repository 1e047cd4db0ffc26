/*
 * Pairs a token string with a UserEntity; both fields are mutable.
 */
package com.oblefen.weather.mine.model

data class UserLoginEntity(
    var token: String,
    var user: UserEntity
)

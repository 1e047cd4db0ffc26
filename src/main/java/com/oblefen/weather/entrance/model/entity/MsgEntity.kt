/*
 * Serializable message record with an id, a name and an unread count.
 */
package com.oblefen.weather.entrance.model.entity

import java.io.Serializable

data class MsgEntity(
    val id: Int,
    val name: String,
    val unread: Int
) : Serializable {}

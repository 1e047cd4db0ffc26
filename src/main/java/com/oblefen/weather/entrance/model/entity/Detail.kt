/*
 * Holds one article's content, id, publish time, source and title.
 */
package com.oblefen.weather.entrance.model.entity

data class Detail(
        val content: String,
        val id: Int,
        val publishtime: String,
        val source: String,
        val title: String
)

/*
 * Immutable hot-news item holding an id, a sort value and a title.
 */
package com.oblefen.weather.entrance.model.entity

data class HotNewsEntitys(
    val id: Int,
    val sort: Int,
    val title: String
) {}

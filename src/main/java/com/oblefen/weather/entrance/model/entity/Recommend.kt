/*
 * Immutable recommended article with text fields, an image list and a numeric type id.
 */
package com.oblefen.weather.entrance.model.entity

data class Recommend(
    val description: String,
    val id: Int,
    val images: List<String>,
    val publishtime: String,
    val source: String,
    val title: String,
    val typeid: Int
) {
}

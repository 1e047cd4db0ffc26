/*
 * Pairs one article's Detail with its list of recommended feed items.
 */
package com.oblefen.weather.entrance.model.entity

data class FeedDetailBean(val detail: Detail, val recommend: List<FeedListBean>)

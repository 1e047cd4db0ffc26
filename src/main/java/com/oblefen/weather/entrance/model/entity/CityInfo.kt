package com.oblefen.weather.entrance.model.entity

/**
 * City data handed to the home logo view; its callers read no member of it yet.
 */
class CityInfo

/*
 * Carries a version-check result whose is_upgrade matches one of the two companion upgrade-mode
 * constants.
 */
package com.oblefen.weather.entrance.model.entity

data class CheckVersionEntity(
        var version_num: String,
        var pack_add: String,
        var is_upgrade: Int, // 1 非强制升级  2 强制升级
        var message: String//升级信息
) {

    companion object {
        const val UPDATE_TYPE_NOT_FORCE = 1//非强制升级
        const val UPDATE_TYPE_FORCE = 2//强制升级
    }
}

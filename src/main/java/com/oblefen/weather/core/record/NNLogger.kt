/*
 * Wraps android.util.Log behind an enable flag and always logs under the fixed tag "NNLogger",
 * putting the caller's tag inside the text.
 */
package com.oblefen.weather.core.record

import android.util.Log

/**
 * Desc: 需要打印日志的场景
 * 1. 弹窗/toast/面板等交互行为打开，关闭销毁等操作-info
 * 2. http请求-info
 * 3. websocket交互-info
 * 4. RxJava使用异常-error
 * 5. 任何try-catch操作-error
 * 6. 任何if-else，or逻辑分支选择选中的一方
 * 7. for-while等循环
 */
object NNLogger {

    const val tag = "NNLogger"

    private var enable = true

    /**
     * Example: d("Foo", "bar") writes "Foo -> [bar]" at debug level.
     */
    fun d(tag : String, log : String){
        if (enable)
            Log.d(NNLogger.tag, "$tag -> [$log]")

    }

    /**
     * Example: e("Foo", "load", "x") writes "!!! Foo -> [load HasError: x] !!!".
     */
    fun e(tag : String, funcName : String, log : String){
        if (enable) {
            Log.e(NNLogger.tag, "!!! $tag -> [$funcName HasError: $log] !!!")
        }

    }

    fun i(log : String){
        if (enable) {
            Log.i(tag, log)
        }
    }

    fun e(log: String){
        if (enable){
            Log.e(tag, log)
        }
    }

    fun setEnable(enable: Boolean) {
    }
}

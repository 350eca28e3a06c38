package com.example.ui.home

/**
 * Key function that ignores its item and always yields null.
 */
internal object HindiNavNoKey : kotlin.jvm.functions.Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}

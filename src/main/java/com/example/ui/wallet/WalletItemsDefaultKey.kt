package com.example.ui.wallet

// Default per-item lambda that yields null for every item.
object WalletItemsDefaultKey : (Any?) -> Any? {
    /**
     * Every item gets the same null result, so this lambda tells no items apart.
     */
    override fun invoke(item: Any?): Any? = null
}

package com.example.ui.wallet

// Maps an index in the list to the key of the item at that position.
class WalletItemsKeyWrapper(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * The index must be valid for items, or it throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}

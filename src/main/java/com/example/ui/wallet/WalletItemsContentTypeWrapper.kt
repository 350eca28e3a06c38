package com.example.ui.wallet

// Maps an index in the list to the content type of the item at that position.
class WalletItemsContentTypeWrapper(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must be valid for items, or it throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

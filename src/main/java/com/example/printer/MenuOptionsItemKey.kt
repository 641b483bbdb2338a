/*
 * Maps a list index to the key of the option there.
 */
package com.example.printer

class MenuOptionsItemKey(
    val key: (MenuOptionItem) -> Any,
    val items: List<MenuOptionItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

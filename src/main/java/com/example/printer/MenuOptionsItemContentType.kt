/*
 * Maps a list index to the content type of the option there.
 */
package com.example.printer

class MenuOptionsItemContentType(
    val contentType: (MenuOptionItem) -> Any?,
    val items: List<MenuOptionItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

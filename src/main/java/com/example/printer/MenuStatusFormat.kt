/*
 * Names the three formats that a menu item's status value can take.
 */
package com.example.printer

enum class MenuStatusFormat {
    BOOLEAN,
    NUMBER,
    STRING
}

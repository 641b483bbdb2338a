/*
 * Each order status pairs a German display label with a German message saying that list has no
 * entries.
 */
package com.example.printer

enum class OrderStatus(val label: String, val emptyText: String) {
    NEW("Neu", "Keine neuen Bestellungen"),
    IN_PROGRESS("In Bearbeitung", "Keine Bestellung in Bearbeitung"),
    READY("Fertig", "Keine fertigen Bestellungen"),
    MISSED("Verpasst", "Keine verpassten Bestellungen")
}

/*
 * Carries one location's contact, address, coordinates and descriptive text as strings, plus its
 * options as a raw JSON object, opening hours (empty by default) and a nullable open flag.
 */
package com.example.printer

import org.json.JSONObject

internal data class TastyLocation(
    val id: String,
    val name: String,
    val email: String,
    val telephone: String,
    val address1: String,
    val address2: String,
    val city: String,
    val state: String,
    val postcode: String,
    val countryId: String,
    val latitude: String,
    val longitude: String,
    val description: String,
    val permalinkSlug: String,
    val options: JSONObject?,
    val openingHours: List<OpeningHour> = emptyList(),
    val isOpen: Boolean?,
)

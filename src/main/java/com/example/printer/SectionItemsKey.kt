package com.example.printer

// Default item key for section lists: no explicit key.
internal object SectionItemsKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item leaves Compose keys position-based.
     */
    override fun invoke(item: Any?): Nothing? = null
}

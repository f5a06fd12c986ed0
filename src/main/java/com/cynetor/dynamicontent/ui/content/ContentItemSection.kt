/*
 * Groups a section's content items under an optional title. Both properties start null.
 */
package com.cynetor.dynamicontent.ui.content

class ContentItemSection {
    var itemList: ArrayList<ContentItem>? = null
    var sectionTitle: String? = null

    override fun toString(): String {
        return "ContentItemSection(itemList=$itemList, sectionTitle=$sectionTitle)"
    }
}

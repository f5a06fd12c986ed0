/*
 * Turns Firestore query and document snapshots into the app's content models. It picks screen
 * documents by their "name" field, builds a ContentHeader from a document's "featured" cards, and
 * builds ContentItemSection lists from its "sections" array. Fields are read from raw maps with
 * hard casts, so a field of an unexpected type throws instead of being skipped. Header cards and
 * section items share one helper for tabbed web view lists. The class holds no state, so its
 * methods can be called in any order.
 */
package com.cynetor.dynamicontent.firestore

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem
import com.cynetor.dynamicontent.types.HeaderTypes
import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.ui.content.ContentHeaderCard
import com.cynetor.dynamicontent.ui.content.ContentItem
import com.cynetor.dynamicontent.ui.content.ContentItemSection
import java.util.Locale

private const val KEY_FEATURED = "featured"
private const val KEY_SCREEN_NAME = "name"
private const val KEY_STANDALONE_ROUTE = "standaloneRoute"

private const val KEY_ITEM_TABBED_WEB_VIEW = "tabbedWebView"
private const val KEY_ITEM_IS_ENABLED = "isEnabled"

private const val KEY_FEATURED_ITEM_SUBTEXT = "subtext"
private const val KEY_FEATURED_ITEM_IMAGE_URL = "imageUrl"
private const val KEY_FEATURED_ITEM_UNIQUE_KEY = "uniqueKey"
private const val KEY_FEATURED_ITEM_TITLE = "title"
private const val KEY_FEATURED_ITEM_URL = "url"
private const val KEY_FEATURED_VIEW_TYPE = "featuredViewType"

private const val KEY_SECTIONS = "sections"
private const val KEY_SECTION_NAME = "name"
private const val KEY_SECTION_UNIQUE_KEY = "uniqueKey"
private const val KEY_SECTION_ITEMS = "items"

private const val KEY_SECTION_ITEM_SUBTEXT = "subtext"
private const val KEY_SECTION_ITEM_IMAGE_URL = "imageUrl"
private const val KEY_SECTION_ITEM_UNIQUE_KEY = "uniqueKey"
private const val KEY_SECTION_ITEM_TITLE = "title"
private const val KEY_SECTION_ITEM_URL = "url"
private const val KEY_SECTION_ITEM_WEB_URL = "webUrl"

class FirestoreParser {

    /**
     * Returns the first document whose name equals screenType followed by the variant name,
     * ignoring case; for example "home" and "B" give "homeB", which matches a document named
     * "HomeB". Returns null when no document matches or the snapshot is empty.
     */
    fun getDocumentScreen(
        screenType: String,
        selectedPageVariantDataName: String,
        querySnapshot: QuerySnapshot,
    ) : DocumentSnapshot? {
        val matchingDocuments = ArrayList<DocumentSnapshot>()
        for (document in querySnapshot.documents) {
            val screenName = getScreenName(document)
            // A document without a name never matches, because lowerCaseEquals returns false for a
            // null receiver.
            if (screenName.lowerCaseEquals(screenType + selectedPageVariantDataName)) {
                matchingDocuments.add(document)
            }
        }
        return matchingDocuments.firstOrNull()
    }

    /**
     * Keeps, in query order, each document whose name is present and not empty.
     */
    fun parseScreenNames(querySnapshot: QuerySnapshot) : List<DocumentSnapshot> {
        val screens = mutableListOf<DocumentSnapshot>()
        for (document in querySnapshot.documents) {
            val screenName = getScreenName(document)
            screenName?.let {
                if (it.isNotEmpty()) screens.add(document)
            }
        }
        return screens
    }

    /**
     * A missing "name" or "featuredViewType" fails the non-null String casts and throws.
     * headerCards is left unset when "featured" is absent.
     */
    fun parseContentHeader(snapshot: DocumentSnapshot, version: String) : ContentHeader {
        val featuredList = snapshot.get(KEY_FEATURED) as ArrayList<Any>?
        val name = snapshot.get(KEY_SCREEN_NAME) as String
        val standaloneRoute = snapshot.get(KEY_STANDALONE_ROUTE) as String?
        val contentHeaderCardList: ArrayList<ContentHeaderCard> = ArrayList()
        val contentHeader = ContentHeader()
        val featuredViewType: String = snapshot.get(KEY_FEATURED_VIEW_TYPE) as String
        val headerType = HeaderTypes.fromString(featuredViewType)
        contentHeader.headerType = headerType
        featuredList?.let {
            for (card in it) {
                // Each card must be a map; keys not listed below are ignored.
                val featuredItemMap = card as HashMap<String, Any>
                val contentHeaderCard = ContentHeaderCard()
                for (key in featuredItemMap.keys) {
                    when (key) {
                        KEY_FEATURED_ITEM_SUBTEXT -> contentHeaderCard.subtext = featuredItemMap[key] as String
                        KEY_FEATURED_ITEM_IMAGE_URL -> contentHeaderCard.imageUrl = featuredItemMap[key] as String
                        KEY_FEATURED_ITEM_UNIQUE_KEY -> contentHeaderCard.uniqueKey = featuredItemMap[key] as String
                        KEY_FEATURED_ITEM_URL -> contentHeaderCard.url = featuredItemMap[key] as String
                        KEY_ITEM_TABBED_WEB_VIEW -> {
                            // The safe cast leaves tabbedWebView null when the value is not a
                            // list, instead of throwing.
                            val items = (featuredItemMap[key] as? List<HashMap<String, String>>)
                            contentHeaderCard.tabbedWebView = items?.getTabbedWebViewItems()
                        }
                        KEY_FEATURED_ITEM_TITLE -> contentHeaderCard.title = featuredItemMap[key] as String
                    }
                }
                contentHeaderCardList.add(contentHeaderCard)
            }
            contentHeader.headerCards = contentHeaderCardList
        }
        // Removes every occurrence of version from the name; for example, name "home_v2" with
        // version "_v2" gives the title "home".
        contentHeader.title = name.replace(version, "")
        contentHeader.standaloneRoute = standaloneRoute
        return contentHeader
    }

    /**
     * Returns null when "sections" is missing or empty. Otherwise it returns one
     * ContentItemSection per entry, in the same order.
     */
    fun parseContentItemList(snapshot: DocumentSnapshot) : ArrayList<ContentItemSection>? {
        val sections = snapshot.get(KEY_SECTIONS) as ArrayList<Any>?
        if (sections.isNullOrEmpty()) return null
        val sectionList: ArrayList<ContentItemSection> = ArrayList()
        for (section: Any? in sections) {
            val sectionMap = section as HashMap<String, Any>
            val contentSection = ContentItemSection()
            contentSection.sectionTitle = sectionMap[KEY_SECTION_NAME] as String?

            // an empty string stands for a section without items
            val items = sectionMap[KEY_SECTION_ITEMS]
            // Such a section is still added, with its itemList left null.
            if (items == "") {
                sectionList.add(contentSection)
                continue
            }
            (items as ArrayList<HashMap<String, Any>>).forEach {
                val contentItem = ContentItem()
                for (key in it.keys) {
                    when (key) {
                        KEY_SECTION_ITEM_SUBTEXT -> contentItem.subtext = it[key] as String?
                        KEY_SECTION_ITEM_IMAGE_URL -> contentItem.imageUrl = it[key] as String?
                        KEY_SECTION_ITEM_UNIQUE_KEY -> contentItem.uniqueKey = it[key] as String?
                        KEY_SECTION_ITEM_URL -> contentItem.url = it[key] as String?
                        KEY_SECTION_ITEM_TITLE -> contentItem.title = it[key] as String?
                        KEY_ITEM_TABBED_WEB_VIEW -> {
                            val items = (it[key] as? List<HashMap<String, String>>)
                            contentItem.tabbedWebView = items?.getTabbedWebViewItems()
                        }
                        // The field is assigned only when the stored value is non-null. Otherwise
                        // the item keeps the isEnabled value it was constructed with.
                        KEY_ITEM_IS_ENABLED -> it[key]?.let {
                                enabled -> contentItem.isEnabled = enabled as Boolean
                        }
                    }
                }
                // Disabled items are dropped. itemList is created only when the first enabled item
                // arrives, so a section whose items are all disabled ends with a null itemList,
                // not an empty one.
                if (contentItem.isEnabled) {
                    if (contentSection.itemList == null) contentSection.itemList = ArrayList()
                    contentSection.itemList?.add(contentItem)
                }
            }
            sectionList.add(contentSection)
        }
        return sectionList
    }

    /**
     * screen names should be in the 'name' property
     */
    private fun getScreenName(document: DocumentSnapshot?) : String? {
        // A null document, or a document with no data, yields null.
        val documentData = document?.data ?: return null
        return documentData[KEY_SCREEN_NAME] as String?
    }

    private fun List<HashMap<String, String>>.getTabbedWebViewItems() : List<TabbedWebViewItem> {
        // Each map becomes one TabbedWebViewItem built from its "title", "uniqueKey" and "webUrl"
        // entries. A missing entry is passed as null.
        return map { TabbedWebViewItem(it[KEY_SECTION_ITEM_TITLE], it[KEY_SECTION_UNIQUE_KEY], it[KEY_SECTION_ITEM_WEB_URL]) }
    }

    private fun String?.lowerCaseEquals(other: String, locale: Locale = Locale.ROOT): Boolean {
        // Both sides are lowercased with the same locale, Locale.ROOT by default, so the result
        // does not depend on the device language. A null receiver gives false.
        return this?.lowercase(locale)?.contentEquals(other.lowercase(locale)) ?: false
    }
}

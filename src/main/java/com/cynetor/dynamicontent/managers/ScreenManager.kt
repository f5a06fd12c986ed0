/*
 * Receives Firestore query results for screen content, parses them through FirestoreParser into a
 * header and a section list, and passes the result to the registered ScreenManagerListener
 * objects. The isFetching flag and screenName decide the path. During a fetch with no screen name,
 * the snapshot is only parsed for screen names. Otherwise the document for screenName plus
 * flamelinkVersion is looked up. A missing document becomes onEmptyState, a standalone header with
 * no sections becomes onStandaloneComponentParsed, and anything else becomes onComponentsParsed,
 * with listeners called in registration order.
 */
package com.cynetor.dynamicontent.managers

import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ProgressBar
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.cynetor.dynamicontent.ContentSuccessListener
import com.cynetor.dynamicontent.firestore.FirestoreParser
import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.ui.content.ContentItemSection
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

private const val TAG = "ScreenManager"

/**
 * selectedPageVariantDataName is passed to getDocumentScreen to choose a page variant, and it can
 * be replaced later through setSelectedPageVariantDataName.
 */
class ScreenManager(private var selectedPageVariantDataName: String = "") : ContentSuccessListener,
    OnFailureListener, OnCanceledListener {

    var screenName: String? = null
    /**
     * This must be assigned before any snapshot reaches the screen lookup or header parsing,
     * because reading an unassigned lateinit property throws.
     */
    lateinit var flamelinkVersion: String

    var headerIconDrawable: Drawable? = null
    var headerImageDrawable: Drawable? = null
    private val screenManagerListeners = mutableListOf<ScreenManagerListener>()
    /**
     * The array starts empty, so checkScreenNamesIsInitialized throws until initializeScreenNames
     * replaces it.
     */
    var screenNames = ArrayList<String>().toArray()
    var screenInitialShownMap: MutableMap<Int, Boolean>? =
        mutableMapOf()
    var progressBar: ProgressBar? = null
    /**
     * The flag is cleared once a screen snapshot is handled, but it stays set when the snapshot is
     * only parsed for screen names.
     */
    var isFetching: Boolean = false
    var hasShownSplash: Boolean = false
    var hasShownInitialScreen: Boolean = false

    var firestoreParser: FirestoreParser = FirestoreParser()

    fun initializeScreenNames(names: Array<String>) {
        screenNames = names
    }

    override fun onContentSuccess(querySnapshot: QuerySnapshot?) {
        CrashlyticsHelper.log("ScreenManager onContentSuccess()")
        if (querySnapshot == null) {
            CrashlyticsHelper.log("ScreenManager onContentSuccess() querySnapshot is null")
            return
        }
        // During a fetch with no screen chosen, the snapshot only feeds parseScreenNames, and no
        // listener is notified.
        if (screenName == null && isFetching) {
            Log.v(TAG, "onContentSuccess() isFromCache: ${querySnapshot.metadata.isFromCache}")
            firestoreParser.parseScreenNames(querySnapshot)
            return
        } else {
            // The lookup key is the screen name with the version appended. For example, screenName
            // home and flamelinkVersion v2 give homev2.
            parseScreenSnapshot(
                firestoreParser.getDocumentScreen(
                    screenName!! + flamelinkVersion,
                    selectedPageVariantDataName,
                    querySnapshot
                ),
                querySnapshot
            )
            if (isFetching) {
                isFetching = false
            }
        }
    }

    private fun parseScreenSnapshot(
        documentSnapshot: DocumentSnapshot?,
        querySnapshot: QuerySnapshot
    ) {
        if (documentSnapshot == null) {
            Log.w(TAG, "onContentSuccess() screen document snapshot is null")
            val metadata = querySnapshot.metadata
            Log.d(TAG, "onContentSuccess() isFromCache: ${metadata.isFromCache}")
            screenManagerListeners.forEach {
                it.onEmptyState()
            }
            return
        }
        val header = firestoreParser.parseContentHeader(documentSnapshot, flamelinkVersion)
        val sectionList = firestoreParser.parseContentItemList(documentSnapshot)
        screenManagerListeners.onComponentsParsed(header, sectionList)

        if (isFetching) {
            isFetching = false
        }
    }

    override fun onFailure(exception: Exception) {
        // Failures are only logged and reported. Listeners are not notified, and isFetching keeps
        // its value.
        CrashlyticsHelper.log("ScreenManager onFailure() ${exception.stackTrace}").logException(exception)
    }

    override fun onCanceled() {
        CrashlyticsHelper.log("ScreenManager onCanceled()")
    }

    fun checkScreenNamesIsInitialized() {
        if (screenNames.isNullOrEmpty()) throw RuntimeException("ScreenManager requires an ArrayList<String> of screen names lowercased in order to reference correctly with firestore. Please make sure the screen's 'name' value matches here and on Firestore.")
    }

    fun tabNameForIndex(index: Int): String {
        return screenNames[index] as String
    }

    fun addComponentParseListener(listener: ScreenManagerListener) {
        // A listener that is already present is not added again, so it receives each event once.
        if (!screenManagerListeners.contains(listener)) screenManagerListeners.add(
            listener
        )
    }

    /**
     * Returns true only if the listener was registered.
     */
    fun removeComponentParseListener(listener: ScreenManagerListener): Boolean =
        screenManagerListeners.remove(
            listener
        )

    fun setSelectedPageVariantDataName(selectedPageVariantDataName: String) {
        this.selectedPageVariantDataName = selectedPageVariantDataName
    }

    /**
     * Falls back to tab 0 when screenName is null or not in screenNames, so an unknown name
     * returns 0, not -1.
     */
    fun getCurrentTabIndex(): Int {
        val index = screenNames.indexOf(screenName)
        if (index == -1) {
            return 0
        } else {
            return index
        }
    }
}

internal fun List<ScreenManagerListener>.onComponentsParsed(
    header: ContentHeader?,
    sectionList: ArrayList<ContentItemSection>?
) {
    // A standalone header with a null or empty section list goes to the standalone callback, using
    // an empty route if the header has none. Every other case passes an empty list in place of a
    // null one.
    if (header?.isStandalone() == true && sectionList.isNullOrEmpty()) {
        onStandaloneTabParsed(header?.standaloneRoute ?: "")
    } else {
        onFlamelinkPageParsed(header, sectionList ?: arrayListOf())
    }
}

private fun List<ScreenManagerListener>.onFlamelinkPageParsed(
    header: ContentHeader?,
    sectionList: ArrayList<ContentItemSection>
) = forEach { listener ->
    listener.onComponentsParsed(header, sectionList)
}

private fun List<ScreenManagerListener>.onStandaloneTabParsed(standaloneRoute: String) =
    forEach { listener ->
        listener.onStandaloneComponentParsed(standaloneRoute)
    }

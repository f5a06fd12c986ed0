/*
 * Queries the fl_content Firestore collection for screen documents and page-variant lists, and
 * routes content URLs to subpages, tabbed web views, an external Uber link or the view model's
 * route handler. Screen queries send their results to ScreenManager, which is registered as the
 * success, failure and cancel listener, so no result is returned to the caller. The name being
 * queried is built from the screen name, the version and selectedPageVariantDataName. That suffix
 * is shared state, so it must be set before fetching for the queries to ask for the chosen
 * variant. handleUrl checks URL patterns in a fixed order and reports through its completion
 * whether it routed the URL itself.
 */
package com.cynetor.dynamicontent.firestore

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.QuerySnapshot
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.coordinators.RouteableCoordinator
import com.cynetor.dynamicontent.extensions.fetch
import com.cynetor.dynamicontent.firestore.model.PageVariantsDocument
import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem
import com.cynetor.dynamicontent.managers.ScreenManager
import com.cynetor.dynamicontent.models.PageVariant
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

private const val COLLECTION_FL_CONTENT = "fl_content"
/**
 * The trailing dot makes the combined filter key the nested field path "_fl_meta_.env".
 */
private const val FL_META_BASE = "_fl_meta_."
private const val WHERE_ENVIRONMENT = "env"
private const val TAG = "FirestoreHelper"
private const val PRODUCTION_PAGE_VARIANTS = "pageVariants"
private const val TEST_PAGE_VARIANTS = "testVariants"
private const val ROUTE_UBER = "uber://"
private const val ROUTE_SUBPAGE = "vn:subpage/"
private const val ROUTE_TABBED_WEB_VIEW = "vn:tabbed"
private const val KEY_PAGE = "page"
private const val KEY_TITLE = "title"
private const val KEY_ITEMS = "items"

/**
 * An empty selectedPageVariantDataName means queries use only the name and version, with no
 * variant suffix.
 */
class FirestoreHelper(
    private var selectedPageVariantDataName: String = ""
) {
    /**
     * Only affects later fetches; content that is already loaded is not fetched again.
     */
    fun setSelectedPageVariantDataName(selectedPageVariantDataName: String) {
        this.selectedPageVariantDataName = selectedPageVariantDataName
    }

    @Deprecated("Not used")
    fun fetchScreens(
        screenManager: ScreenManager,
        environment: String
    ): Deferred<Task<QuerySnapshot>> = GlobalScope.async {
        // The Deferred yields the Task as soon as the query is started, not once it finishes;
        // results reach screenManager only through the listeners.
        val db = FirebaseFirestore.getInstance()

        screenManager.checkScreenNamesIsInitialized()

        screenManager.isFetching = true

        return@async db.collection(COLLECTION_FL_CONTENT)
            .whereEqualTo("$FL_META_BASE$WHERE_ENVIRONMENT", environment)
            .get()
            .addOnSuccessListener(screenManager)
            .addOnFailureListener(screenManager)
            .addOnCanceledListener(screenManager)
    }

    suspend fun fetchScreen(
        tabIndex: Int,
        screenManager: ScreenManager,
        version: String,
        environment: String
    ) {
        withContext(Dispatchers.IO) {
            screenManager.checkScreenNamesIsInitialized()
            // A tabIndex outside screenNames throws, and so does an entry that is not a String.
            screenManager.screenName = screenManager.screenNames[tabIndex] as String
            screenManager.flamelinkVersion = version
            val screenName = screenManager.screenName
            val parameter = screenName + version
            // Both Crashlytics keys are set only when screenName is non-null, because the second
            // call is chained onto the result of let.
            screenName?.let { CrashlyticsHelper.keyLastScreenFetched(it, tabIndex) }?.keyFlamelinkConfiguration(parameter, environment)
            // Capitalize each space-separated word of the query name
            val newName = if (!parameter.contains(" ")) {
                parameter.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }
            } else {
                val words = parameter.split(" ") as MutableList<String>
                words.forEachIndexed { index, word ->
                    words[index] = word.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }
                }
                words.joinToString().replace(",", "")
            }
            // This starts the query on the IO dispatcher and returns right away; the outcome is
            // delivered to screenManager's listeners.
            fetchScreen("$newName${selectedPageVariantDataName}", screenManager, environment)
        }
    }

    /**
     * A document matches only when both the environment field and the exact name match; results go
     * to screenManager rather than to the caller.
     */
    fun fetchScreen(
        name: String,
        screenManager: ScreenManager,
        environment: String
    ) {
        val db = FirebaseFirestore.getInstance()

        db.collection(COLLECTION_FL_CONTENT)
            .whereEqualTo("$FL_META_BASE$WHERE_ENVIRONMENT", environment)
            .whereEqualTo("name", name)
            .get()
            .addOnSuccessListener(screenManager)
            .addOnFailureListener(screenManager)
            .addOnCanceledListener(screenManager)
    }

    fun getPageVariants(
        shouldGetProductionPageVariants: Boolean = true,
        completion: ((ArrayList<PageVariant>) -> Unit)
    ) {
        // The flag picks the document ID inside fl_content, not a different collection.
        val documentName = if (shouldGetProductionPageVariants) {
            PRODUCTION_PAGE_VARIANTS
        } else {
            TEST_PAGE_VARIANTS
        }

        FirebaseFirestore.getInstance().collection(COLLECTION_FL_CONTENT).document(documentName).get()
            .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                    onPageVariantsSuccess(documentSnapshot, completion)
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    onPageVariantsFailure(e, completion)
                }
            })
    }

    private fun onPageVariantsSuccess(documentSnapshot: DocumentSnapshot,
                              completion: ((ArrayList<PageVariant>) -> Unit)) {
        // toObject gives null for a document that doesn't exist, and then the caller gets an empty
        // list.
        val variantsDocument: PageVariantsDocument? = documentSnapshot.toObject(PageVariantsDocument::class.java)
        completion(variantsDocument?.variants ?: ArrayList())
    }

    private fun onPageVariantsFailure(e: Exception,
                                      completion: ((ArrayList<PageVariant>) -> Unit) ) {
        // The caller also gets an empty list here, so a failed read looks the same as having no
        // variants.
        Log.e(TAG, "Failed to get PageVariants from Firestore.", e)
        completion(ArrayList())
    }

    /**
     * Fetches content from Firestore and returns the document result for the requested screen.
     */
    suspend fun getDocumentResult(
        name: String?,
        environment: String,
        flamelinkVersion: String
    ): DocumentSnapshot? {
        val db = FirebaseFirestore.getInstance()

        // The name filter is name + flamelinkVersion + variant suffix. Kotlin's String?.plus turns
        // a null name into the text "null", for example "nullv2".
        val querySnapshot =
            db.collection(COLLECTION_FL_CONTENT)
                .whereEqualTo("$FL_META_BASE$WHERE_ENVIRONMENT", environment)
                .whereEqualTo("name", name.plus(flamelinkVersion) + selectedPageVariantDataName)
                .get()
                .fetch()

        val parser = FirestoreParser()
        // The query and the parser both match the name with flamelinkVersion and the selected
        // variant appended.
        return parser.getDocumentScreen(name.plus(flamelinkVersion), selectedPageVariantDataName, querySnapshot)
    }

    fun handleUrl(
        url: String,
        context: Context,
        view: View,
        contentViewModel: ContentViewModel,
        routeItemTitle: String?,
        tabbedWebViewList: List<TabbedWebViewItem>?,
        completion: ((Boolean, String) -> Unit) = { _, _ -> }
    ) {
        logUrlHandling(url,routeItemTitle)
        if (url.contains(ROUTE_UBER)) {
            routeToUber(context, url)
            completion(true, url)
        } else if (url.lowercase(Locale.ROOT).contains(".pdf")) {
            completion(false, url)
        } else if (url.contains("http")) {
            completion(false, url)
        } else if (url.contains(ROUTE_SUBPAGE)) {
            routeToSubpage(view, contentViewModel, url, routeItemTitle)
            completion(true, url)
        } else if (url.contains(ROUTE_TABBED_WEB_VIEW)) {
            // If a tabbed route comes with no items, it falls back to the generic route handler.
            if (!tabbedWebViewList.isNullOrEmpty()) {
                routeToTabbedWebView(view, contentViewModel, tabbedWebViewList, routeItemTitle)
                completion(true, url)
            } else {
                contentViewModel.actionHandler.onRouteSelected(url)
                completion(true, url)
            }
        } else {
            contentViewModel.actionHandler.onRouteSelected(url)
            completion(true, url)
        }
    }

    fun isRoute(url: String): Boolean {
        // Any URL containing "http" is not a route, even if it also contains "vn:".
        return if (url.contains("http")) {
            false
        } else {
            url.contains("vn:") || url.contains(ROUTE_UBER)
        }
    }

    private fun routeToSubpage(
        view: View,
        contentViewModel: ContentViewModel,
        url: String,
        routeItemTitle: String?
    ) {
        // "vn:subpage/about" gives page "about". removePrefix changes the URL only when it starts
        // with the prefix.
        val bundle = bundleOf(
            KEY_PAGE to url.removePrefix(ROUTE_SUBPAGE),
            KEY_TITLE to routeItemTitle
        )

        RouteableCoordinator().start(contentViewModel, view, R.id.action_to_subpage, bundle)
    }

    private fun routeToTabbedWebView(
        view: View,
        contentViewModel: ContentViewModel,
        tabbedWebViewList: List<TabbedWebViewItem>?,
        routeItemTitle: String?
    ) {
        // A null title stays null, and the default locale controls how letters are uppercased.
        val uppercasedTitle = routeItemTitle?.uppercase(Locale.getDefault())
        val bundle = bundleOf(
            KEY_TITLE to uppercasedTitle,
            KEY_ITEMS to tabbedWebViewList
        )
        RouteableCoordinator().start(contentViewModel, view, R.id.action_to_tabbed_web_view, bundle)
    }

    private fun routeToUber(context: Context, url: String) {
        val stringUrl = String.format("%s%s", "https://m.uber.com/ul/", url)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(stringUrl))
        ContextCompat.startActivity(context, intent, null)
    }

    companion object {
        /**
         * Firestore accepts settings only before the instance is first used for reads or writes,
         * so this must run early.
         */
        fun setFirestorePersitence(shouldEnable: Boolean) {
            val db = FirebaseFirestore.getInstance()

            val settings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(shouldEnable)
                .build()
            db.firestoreSettings = settings
        }
    }

    /**
     * Records the latest URL handling attempt in Crashlytics.
     */
    @VisibleForTesting
    internal fun logUrlHandling(
        url: String,
        routeItemTitle: String?
    ) {
        // The log line is written first; the key then records the URL and title of this attempt.
        CrashlyticsHelper.log("FirestoreHelper: handleUrl()")
            .keyLatestUrlHandleAttempt(url, routeItemTitle)
    }
}

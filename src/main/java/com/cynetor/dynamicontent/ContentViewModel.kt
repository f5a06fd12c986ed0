/*
 * Holds the bottom-navigation, Firestore content, page-variant and PDF state behind the dynamic
 * content screens. Construction applies any stored page variant, then loads the variant list and
 * applies the choice again once it arrives. setupNavManager must run before the backstack methods,
 * because bottomNavManager stays null until then, and currentMenuId must be set before
 * stackCountForCurrentMenu is called. Firestore fetches return early when the device is offline.
 * PDFs are saved under the last segment of their URL, and inbox changes reach observers through
 * LiveData that skips repeated values.
 */
package com.cynetor.dynamicontent

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.DocumentSnapshot
import com.cynetor.dynamicontent.deeplinks.DeeplinkManager
import com.cynetor.dynamicontent.firestore.FirestoreHelper
import com.cynetor.dynamicontent.firestore.FirestoreParser
import com.cynetor.dynamicontent.interfaces.DCActionHandler
import com.cynetor.dynamicontent.managers.ScreenManager
import com.cynetor.dynamicontent.managers.WebManager
import com.cynetor.dynamicontent.models.PageVariant
import com.cynetor.dynamicontent.navigation.BottomNavManager
import com.cynetor.dynamicontent.navigation.BottomNavManagerListener
import com.cynetor.dynamicontent.navigation.CustomBackstack
import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.ui.content.ContentItemSection
import com.cynetor.dynamicontent.utils.Connectivity
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import com.cynetor.dynamicontent.utils.SharedPreferencesHelper
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.launch

private const val TAG = "ContentViewModel"

class ContentViewModel(
    context: Context,
    contentConfiguration: ContentConfiguration,
    screenManager: ScreenManager,
    val actionHandler: DCActionHandler,
    private val firestoreHelper: FirestoreHelper,
    val connectivity: Connectivity
) : ViewModel() {

    // region LiveData
    private val _inboxUpdatedLiveData = MutableLiveData<Boolean>().apply { value = false}
    /**
     * The getter builds a new distinctUntilChanged wrapper on every read, so an observer should
     * keep one instance; through it, posting false twice emits only once.
     */
    val inboxUpdatedLiveData : LiveData<Boolean>
        get() = Transformations.distinctUntilChanged(_inboxUpdatedLiveData)
    // endregion

    // region Variables
    var currentMenuId: Int? = null
    var bottomNavManager: BottomNavManager? = null
    var contentConfiguration: ContentConfiguration = contentConfiguration
    var screenManager: ScreenManager = screenManager
    var webManager: WebManager = WebManager()
    var deeplinkManager: DeeplinkManager = DeeplinkManager()

    var header: ContentHeader? = null
    var sectionList: ArrayList<ContentItemSection>? = null
    var arePageVariantsEnabled: Boolean = false
    var cacheIsEmpty: Boolean = true
    var pageVariants: ArrayList<PageVariant> = arrayListOf()

    // region PDFRenderer
    var pdfRendererFilePath: String? = null
    var pdfHeaderTitle: String? = null
    // endregion
    private var onPageVariantSelected: ((key: String) -> Unit)? = null
    // endregion

    init {
        // On first launch nothing is stored yet, so this applies an empty suffix until the
        // callback below has saved the default variant and runs it again.
        setUpSelectedPageVariantDataName(context)
        // Re-apply the selected variant once the variants have been loaded
        getPageVariants(context) {
            setUpSelectedPageVariantDataName(context)
        }
    }

    // region Bottom Nav
    fun setupNavManager(context: Context, graphResId: Int, startDestinations: Map<Int, Int>) {
        this.bottomNavManager = BottomNavManager()
        // The context must be an Activity that also implements BottomNavManagerListener, otherwise
        // one of these casts throws ClassCastException.
        this.bottomNavManager?.configure(context as Activity, startDestinations, graphResId)
        this.bottomNavManager?.bottomNavManagerListener = context as BottomNavManagerListener

        // Create screen initial map
        // Create empty backstack with 0 count for each tab
        val backstack = CustomBackstack()
        // Every tab starts with a stack count of 0 and is marked as not yet shown;
        // screenInitialShownMap must already exist or the !! throws.
        backstack.backstackMap = mutableMapOf()
        for ( menuId in startDestinations.keys) {
            backstack.backstackMap!![menuId] = 0
            screenManager.screenInitialShownMap!![menuId] = false
        }

        // Populate Deep link map
        deeplinkManager.setupDeeplinkMap(startDestinations)

        // The backstack is attached only after every tab has been added, so navHistory never holds
        // a partial map.
        this.bottomNavManager?.navHistory = backstack
    }

    fun addCurrentMenuIdToBackstack() {
        // Does nothing when no menu is selected or the nav manager has not been set up.
        currentMenuId?.let { menuId ->
            this.bottomNavManager?.let { navManager ->
                navManager.incrementStackForTab(menuId, 1)
                Log.v(
                    TAG,
                    "addCurrentMenuIdToBackstack(): backstack: ${navManager.navHistory.backstackMap}"
                )
                navManager.navHistory.backstackMap?.let { CrashlyticsHelper.keyLatestBackstack(it) }
            }
        }
    }

    fun stackCountForMenuId(menuId: Int) : Int? {
        return this.bottomNavManager?.getStackCountAtMenuId(menuId)
    }

    fun stackCountForCurrentMenu() : Int {
        // Throws NullPointerException if currentMenuId is null, setupNavManager has not run, or
        // the manager returns null for this menu.
        return this.bottomNavManager?.getStackCountAtMenuId(currentMenuId!!)!!
    }

    fun isOnFirstBackstackIndex() : Boolean {
        // True when exactly one entry has been pushed onto the current tab since its count started
        // at 0.
        return stackCountForCurrentMenu() == 1
    }

    fun getTabNameForIndex(index: Int) : String? {
        return screenManager.tabNameForIndex(index)
    }

    fun getTabNameForMenuId(menuId: Int) : String? {
        // Maps menu id to tab index to tab name; returns null if either lookup gives null.
        return this.bottomNavManager?.getTabIndexForMenuId(menuId)?.let { index ->
            screenManager.tabNameForIndex(index) }
    }
    // endregion

    // region Firestore
    suspend fun fetchScreenByName(name: String?) {
        // When offline, header and sectionList keep their previous values.
        if (!connectivity.isConnected()) {
            return
        }
        val version: String = screenManager.flamelinkVersion
        val env: String = contentConfiguration.flamelinkEnvironment
        val snapshot: DocumentSnapshot = firestoreHelper.getDocumentResult(name, env, version) ?:
            throw IllegalArgumentException(Unit.toString())
        val parser = FirestoreParser()
        // Both fields are replaced only after a snapshot was found, one straight after the other.
        header = parser.parseContentHeader(snapshot, version)
        sectionList = parser.parseContentItemList(snapshot)
    }

    fun fetchScreen(context: Context, tabIndex: Int) {
        if (!connectivity.isConnected()) {
            return
        }
        // The tab index is recorded before the fetch starts; the launched job belongs to
        // viewModelScope and is cancelled when the ViewModel is cleared.
        this.bottomNavManager?.currentTabIndex = tabIndex

        viewModelScope.launch {
            firestoreHelper.fetchScreen(
                tabIndex,
                screenManager,
                contentConfiguration.flamelinkVersion,
                contentConfiguration.flamelinkEnvironment
            )
        }
    }

    fun getPageVariants(
        context: Context,
        completion: (pageVariants: ArrayList<PageVariant>) -> Unit
    ) {
        firestoreHelper.getPageVariants(context.resources.getBoolean(R.bool.production_page_variants)) { pageVariants ->
            arePageVariantsEnabled = (pageVariants.size > 1)
            this.pageVariants = pageVariants
            // The default is saved before completion runs, so the init callback's second
            // setUpSelectedPageVariantDataName reads it.
            saveDefaultVariantAsSelectedIfNeeded(context)
            completion(pageVariants)
        }
    }

    private fun saveDefaultVariantAsSelectedIfNeeded(context: Context) {
        val sharedPrefsHelper = SharedPreferencesHelper()
        val selectedVariantDataName = sharedPrefsHelper.getSelectedPageVariantDataName(context)
        val defaultVariant = pageVariants.firstOrNull { variant -> variant.default }

        // Writes only when nothing is stored yet, so an existing selection is kept; if several
        // variants are flagged default, the first one wins.
        if (defaultVariant != null && selectedVariantDataName == null) {
            sharedPrefsHelper.setSelectedPageVariantDataName(context, defaultVariant.dataName)
        }
    }

    fun setUpSelectedPageVariantDataName(context: Context) {
        var variantDataName: String = SharedPreferencesHelper().getSelectedPageVariantDataName(context) ?: ""
        // The callback receives the plain name, or an empty string when no variant is stored.
        onPageVariantSelected?.let { callback -> callback(variantDataName) }
        if (variantDataName.isNotEmpty()) {
            // For example, a stored "summer" becomes "-summer", while an empty name stays empty
            // and adds no suffix.
            variantDataName = "-${variantDataName}"
        }
        screenManager.setSelectedPageVariantDataName(variantDataName)
        firestoreHelper.setSelectedPageVariantDataName(variantDataName)
    }

    fun setOnPageVariantSelectedCallback(callback: (key: String) -> Unit) {
        onPageVariantSelected = callback
    }

    // endregion

    // region PDF
    fun downloadPdf(url: String, outputFile: File): Boolean {
        // A URL ending in "/docs/guide.pdf" gives "guide.pdf"; a URL with a trailing slash gives
        // an empty name and returns false.
        val filename: String = url.split("/").last()
        // Rejecting "." and ".." stops the name from resolving to outputFile itself or to its
        // parent.
        if (filename.isEmpty() || filename == "." || filename == "..") {
            return false
        }
        return downloadToFile(url, File(outputFile, filename))
    }
    // endregion

    private fun downloadToFile(url: String, downloadFile: File): Boolean {
        try {
            val fileUrl = URL(url)
            val connection = fileUrl.openConnection()
            // Both use blocks close their streams even when the copy throws.
            DataInputStream(connection.getInputStream()).use { inStream ->
                DataOutputStream(FileOutputStream(downloadFile)).use { fos ->
                    inStream.copyTo(fos)
                    fos.flush()
                }
            }
            return true
        } catch (fne: FileNotFoundException) {
            val message: String = String.format("FileNotFoundException: %s", fne.message)
            Log.e(TAG, message)
            CrashlyticsHelper.logException(fne)
        } catch (ioe: IOException) {
            val message: String = String.format("IOException: %s", ioe.message)
            Log.e(TAG, message)
            CrashlyticsHelper.logException(ioe)
        }
        return false
    }

    fun updateInbox(hasUnreadItems: Boolean) {
        // Updates are posted only after a menu has been selected; postValue may be called from any
        // thread, and when several posts arrive before the main thread runs, only the last value
        // is delivered.
        if (currentMenuId != null) {
            _inboxUpdatedLiveData.postValue(hasUnreadItems)
        }
    }
}

package com.cynetor.dynamicontent

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cynetor.dynamicontent.firestore.FirestoreHelper
import com.cynetor.dynamicontent.interfaces.DCActionHandler
import com.cynetor.dynamicontent.managers.ScreenManager
import com.cynetor.dynamicontent.utils.Connectivity

/**
 * Custom ViewModelFactory to allow passing in a context and other custom params to [ContentViewModel].
 *
 * @param context [Context] used to build the [ContentViewModel] and to read its resource-based configuration.
 * @property connectivity [Connectivity]
 * @property contentConfiguration [ContentConfiguration] optional. Built from resources when null.
 */
class ContentViewModelFactory(
    private val context: Context,
    private val connectivity: Connectivity = Connectivity(),
    private val contentConfiguration: ContentConfiguration? = null,
    private val actionHandler: DCActionHandler
) : ViewModelProvider.Factory {
    /**
     * Only ContentViewModel (or a supertype of it) can be built here; any other class reaches the
     * throw below.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ContentViewModel::class.java)) {
            // The cast is unchecked because T is erased at runtime; the isAssignableFrom check
            // above is what keeps it sound.
            @Suppress("UNCHECKED_CAST")
            return ContentViewModel(
                context,
                contentConfiguration ?: ContentConfiguration().apply {
                    //Load the version from resources if not passed in
                    flamelinkVersion = context.getString(R.string.dyc_flamelink_version)
                    // These defaults are read from resources only when no configuration was passed
                    // in, so a passed-in configuration wins entirely.
                    flamelinkEnvironment = context.getString(R.string.dyc_flamelink_environment)
                    deeplinkScheme = "${context.getString(R.string.dyc_deeplink_scheme)}://"
                    hasInbox = context.resources.getBoolean(R.bool.dyc_localytics_inbox)
                },
                ScreenManager().apply {
                    // Screen names come from the screen_name_list array resource on every new
                    // ViewModel.
                    initializeScreenNames(context.resources.getStringArray(R.array.screen_name_list))
                },
                actionHandler,
                FirestoreHelper().also {
                    // Persistence is enabled through a static call on FirestoreHelper, not on the
                    // instance just built.
                    FirestoreHelper.setFirestorePersitence(true)
                },
                connectivity
            ) as T
        }
        // Reached for any class not assignable from ContentViewModel.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

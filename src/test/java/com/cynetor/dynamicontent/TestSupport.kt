package com.cynetor.dynamicontent

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import com.cynetor.dynamicontent.interfaces.DCActionHandler
import com.cynetor.dynamicontent.managers.ScreenManagerListener
import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.utils.Connectivity
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Shadows.shadowOf

/** Records what the content screens hand back to the host app. */
class RecordingActionHandler : DCActionHandler {
    val routes = mutableListOf<String>()
    /**
     * Metadata may be null, and is kept as null.
     */
    val events = mutableListOf<Pair<String, Map<String, Any>?>>()
    override fun onRouteSelected(route: String) { routes += route }
    override fun onAnalyticsEvent(eventName: String, metadata: Map<String, Any>?) { events += eventName to metadata }
}

class RecordingScreenListener : ScreenManagerListener {
    /**
     * Each callback sets its own field, so the fetch helper can wait for whichever fires.
     */
    var parsed: Pair<ContentHeader?, ArrayList<*>?>? = null
    var standaloneRoute: String? = null
    var empty = false
    override fun onComponentsParsed(header: ContentHeader?, sectionList: ArrayList<*>?) { parsed = header to sectionList }
    override fun onStandaloneComponentParsed(standaloneRoute: String) { this.standaloneRoute = standaloneRoute }
    override fun onEmptyState() { empty = true }
}

/** Stands in for the fragment navigator: records where the graph sends each navigation. */
@Navigator.Name("fragment")
class RecordingNavigator : Navigator<NavDestination>() {
    val visits = mutableListOf<Pair<Int, Bundle?>>()
    override fun createDestination() = NavDestination(this)
    /**
     * Nothing is shown; returning the destination makes the controller treat it as reached.
     */
    override fun navigate(destination: NavDestination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Extras?): NavDestination {
        visits += destination.id to args
        return destination
    }
    override fun popBackStack() = true
}

/** A controller on the app's graph whose fragment destinations are recorded, starting at [start]. */
fun recordingNavController(context: Context, navigator: RecordingNavigator, start: Int) = NavController(context).apply {
    navigatorProvider.addNavigator(navigator)
    // The start destination is set before the graph, since setting the graph navigates to it.
    graph = navInflater.inflate(R.navigation.app_navigation).apply { startDestination = start }
}

fun deviceConnectivity(context: Context) =
    Connectivity(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

/** The view model as the app builds it: configuration from resources, the device's connectivity. */
fun newContentViewModel(context: Context, handler: DCActionHandler = RecordingActionHandler()): ContentViewModel =
    ContentViewModelFactory(context, deviceConnectivity(context), null, handler).create(ContentViewModel::class.java)

/** Loads `{"documentId": {fields}}` into the content collection of the Firestore stand-in. */
fun loadContent(json: String) = FirebaseFirestore.getInstance().loadDocuments("""{"fl_content": $json}""")

/** Runs the main looper until [value] gives a result; Firestore answers arrive there from other threads. */
fun <T : Any> awaitMain(value: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Idling first lets work already posted be seen on the first check. After 10 s this throws
        // IllegalStateException with "timed out".
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
    }
}

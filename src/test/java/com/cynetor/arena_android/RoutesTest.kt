/*
 * Builds ArenaActivity from inline content documents, then follows taps, bottom-tab changes and
 * deep-link intents to see which screen, web address, dialog or started activity each route
 * reaches. item and doc produce JSON fragments that start joins into one object and passes to
 * loadScreens before it builds the activity, so a test must supply every screen it opens. tap,
 * webView and onScreen search the whole window, so they find views in any tab or fragment that is
 * shown. Started activities are read from the application shadow, and the PDF test runs a local
 * HTTP server that stop shuts down after each test.
 */
package com.cynetor.arena_android

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.cynetor.dynamicontent.utils.SharedPreferencesHelper
import com.cynetor.vnwebsdk.VNWebViewActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress

/** Where a tap, a standalone tab or a deep link leads in the running app. */
@RunWith(RobolectricTestRunner::class)
class RoutesTest {
    private lateinit var controller: ActivityController<ArenaActivity>
    private val activity get() = controller.get()
    /**
     * The application shadow records activities started from any context, the activity included.
     */
    private val application get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Set only by the PDF test; elsewhere it stays null and stop does nothing.
     */
    private var server: HttpServer? = null

    @After
    fun stop() { server?.stop(0) }

    /**
     * extra is spliced in raw after the url, so it must begin with a comma; item("X", "vn:x")
     * gives {"title": "X", "url": "vn:x"}.
     */
    private fun item(title: String, url: String, extra: String = "") = """{"title": "$title", "url": "$url"$extra}"""

    /**
     * The key is the lowercased name, so doc("Home-family") is stored under home-family. With
     * standalone set, the screen has only that standaloneRoute and empty sections, and items and
     * hero are ignored. Otherwise it gets one featured card titled "<name> top" plus the raw hero
     * text, and one section named "<name> list" holding the items.
     */
    private fun doc(name: String, vararg items: String, hero: String = "", standalone: String? = null) =
        """"${name.lowercase()}": {"name": "$name", "_fl_meta_": {"env": "production"}, "featuredViewType": "hero",
        ${standalone?.let { """"standaloneRoute": "$it", "sections": []""" }
            ?: """"featured": [{"title": "$name top"$hero}], "sections": [{"name": "$name list", "items": [${items.joinToString()}]}]"""}}"""

    private fun start(intent: Intent? = null, vararg docs: String) {
        loadScreens("{${docs.joinToString()}}")
        // A null intent builds the activity with the default launch intent; a given intent is how
        // a launch-time deep link arrives.
        controller = Robolectric.buildActivity(ArenaActivity::class.java, intent).setup()
    }

    private fun onScreen(text: String) = text in texts(activity.window.decorView)

    /** Taps the row (or the view itself) that shows [text]. */
    private fun tap(text: String) {
        // Waiting first lets a screen that is still loading finish before the search.
        idleUntil { onScreen(text) }
        // Depth-first search for the first shown TextView whose text matches exactly, letter case
        // included.
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text && view.isShown -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var view = find(activity.window.decorView)!!
        // Climbs from the text to the nearest ancestor that has a click listener and clicks that
        // one.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /**
     * Goes through the dispatcher, so registered back callbacks run before the activity's default
     * handling.
     */
    private fun back() { activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * Returns the first WebView that is shown, or null while none is.
     */
    private fun webView() = activity.window.decorView.let { root ->
        fun find(view: View): WebView? = when {
            view is WebView && view.isShown -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(root)
    }

    /**
     * Only a platform AlertDialog that is still showing counts; a dismissed dialog or an androidx
     * one gives null.
     */
    private fun alertMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
            ?.let { shadowOf(it).message?.toString() }

    /**
     * Each call removes the intent it returns, so the next call gives the following intent or
     * null.
     */
    private fun nextStarted(): Intent? = application.nextStartedActivity

    @Test
    fun webLinksOpenTheWebPageAndItsTelMailAndLocationHandOffs() {
        start(null, doc("Home", item("SCORES", "https://scores.test/live"), item("RIDE", "uber://?action=setPickup"),
            hero = """, "url": "https://hero.test/""""))
        // Robolectric runs no page: the test checks the address the web view was given.
        tap("SCORES")
        // Robolectric loads no page, so only the address handed to the web view is compared.
        idleUntil { webView()?.let { shadowOf(it).lastLoadedUrl } == "https://scores.test/live" }
        assertTrue(onScreen("HOME"))
        val web = webView()!!
        val client = shadowOf(web).webViewClient
        // Builds a minimal main-frame request and hands it to the web view's own client, as a
        // navigating page would.
        fun link(url: String) = client.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // A tel link must be taken over (true) and start ACTION_DIAL with the same address.
        assertTrue(link("tel:5550100"))
        assertEquals(Intent.ACTION_DIAL to "tel:5550100", nextStarted()!!.let { it.action to it.dataString })
        // A mailto link must start an intent whose EXTRA_EMAIL array holds only the address part.
        assertTrue(link("mailto:box@arena.test"))
        assertEquals("box@arena.test", nextStarted()!!.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // With fine location granted, the page's location request must show an androidx
        // AlertDialog, and its positive button must pass allow = true to the callback.
        application.grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        var granted: Boolean? = null
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt("https://scores.test") { _, allow, _ -> granted = allow }
        val prompt = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(prompt.isShowing)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { granted == true }

        back()
        tap("RIDE")
        // The uber scheme row must start a view of the m.uber.com universal-link address with the
        // original link appended unchanged.
        assertEquals("https://m.uber.com/ul/uber://?action=setPickup", nextStarted()!!.dataString)
        activity.findViewById<View>(com.cynetor.dynamicontent.R.id.content_single_hero_imageview).performClick()
        idleUntil { webView()?.let { shadowOf(it).lastLoadedUrl } == "https://hero.test/" }
    }

    @Test
    fun subPagesWithAVariantAndTabbedPagesOpenWithTheirOwnContent() {
        // The variant is stored before start, so the app must use the Home-family and Menu-family
        // documents.
        SharedPreferencesHelper().setSelectedPageVariantDataName(RuntimeEnvironment.getApplication(), "family")
        // Raw extra for the GATES item: two tabs, each with a title and a web address.
        val tabs = """, "tabbedWebView": [{"title": "NORTH", "webUrl": "https://n.test/"}, {"title": "SOUTH", "webUrl": "https://s.test/"}]"""
        start(null, doc("Home-family", item("MENU", "vn:subpage/Menu"), item("GATES", "vn:tabbed", tabs)),
            doc("Menu-family", item("NACHOS", "vn:nachos")))
        tap("MENU")
        idleUntil { onScreen("NACHOS") }
        back()
        tap("GATES")
        // Both tab titles must show, and the first tab's address must be the one loaded.
        idleUntil { onScreen("NORTH") && onScreen("SOUTH") }
        idleUntil { webView()?.let { shadowOf(it).lastLoadedUrl } == "https://n.test/" }
    }

    @Test
    fun aPdfIsDownloadedAndPagedFromASubPageAndAFailedDownloadSaysSo() {
        // A short text whose page tree declares two pages; the renderer is expected to show two
        // pages from it.
        val pdf = "%PDF-1.4\n1 0 obj << /Type /Pages /Count 2 >> endobj\n2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type/Page >> endobj".toByteArray()
        // Port 0 lets the system choose a free port, read back below; only /guide.pdf has a
        // handler, so /lost.pdf gets an error status.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The length is sent before the body; use closes the body, which ends the exchange.
            createContext("/guide.pdf") { it.sendResponseHeaders(200, pdf.size.toLong()); it.responseBody.use { out -> out.write(pdf) } }
            start()
        }
        val base = "http://127.0.0.1:${server!!.address.port}"
        // The address holds "http": the .pdf check comes before the web page.
        start(null, doc("Home", item("MORE", "vn:subpage/More")),
            doc("More", item("GUIDE", "$base/guide.pdf"), item("LOST", "$base/lost.pdf")))
        tap("MORE")
        tap("LOST")
        // A failed download must leave the sub page in place with the unable_to_load_content text.
        idleUntil { onScreen(activity.getString(com.cynetor.dynamicontent.R.string.unable_to_load_content)) }
        tap("GUIDE")
        // The PDF screen opens on the downloaded file with the title the sub page set, on the
        // first of its two pages.
        fun view(id: Int) = activity.findViewById<View>(id)
        val image = com.cynetor.dynamicontent.R.id.pdf_renderer_image_view
        idleUntil { view(image)?.isShown == true }
        fun previous() = view(com.cynetor.dynamicontent.R.id.pdf_renderer_previous_button)
        fun next() = view(com.cynetor.dynamicontent.R.id.pdf_renderer_next_button)
        // The view model keeps only the file name; the file itself must be in the cache directory
        // with exactly the served bytes.
        assertEquals("guide.pdf" to pdf.toList(), activity.contentViewModel().pdfRendererFilePath to File(activity.cacheDir, "guide.pdf").readBytes().toList())
        assertEquals("MORE", activity.findViewById<TextView>(com.cynetor.dynamicontent.R.id.pdf_renderer_title_textview).text.toString())
        val page = (activity.findViewById<android.widget.ImageView>(image).drawable as android.graphics.drawable.BitmapDrawable).bitmap
        // The first page must render 612 by 792 with a white top-left pixel.
        assertEquals(Triple(612, 792, android.graphics.Color.WHITE), Triple(page.width, page.height, page.getPixel(0, 0)))
        // On page one only Next is enabled; on page two only Previous.
        assertEquals(false to true, previous().isEnabled to next().isEnabled)
        next().performClick()
        assertEquals(true to false, previous().isEnabled to next().isEnabled)
        previous().performClick()
        assertEquals(false to true, previous().isEnabled to next().isEnabled)
        // The page shown stays after a trip to the background.
        next().performClick()
        controller.pause().stop().restart().resume()
        assertEquals(true to false, previous().isEnabled to next().isEnabled)
        // With the file gone no page opens, and Previous leaves the last page drawn.
        File(activity.cacheDir, "guide.pdf").delete()
        controller.pause().stop().restart().resume()
        previous().performClick()
        assertEquals(612, (activity.findViewById<android.widget.ImageView>(image).drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
        // Back closes the page, the renderer and the file, and the sub page shows again.
        view(com.cynetor.dynamicontent.R.id.pdf_renderer_back_imageview).performClick()
        // GUIDE and LOST showing again means the sub page is back, not home.
        idleUntil { onScreen("GUIDE") }
        assertTrue(onScreen("LOST"))
    }

    /**
     * Looks for the presence back arrow inside one tab frame only; null while that tab has no
     * tickets screen.
     */
    private fun ticketsBack(frame: Int) =
        activity.findViewById<View>(frame).findViewById<View>(com.cynetor.arenatm.R.id.presence_back_imageview)

    @Test
    fun deepLinksAtStartAndWhileRunningAndOtherRoutesGoThroughTheActionHandler() {
        val home = doc("Home", item("ELSEWHERE", "arena://nowhere"))
        // Launched with the tickets link, so routing happens during start; the Tickets document
        // also backs the second tab used later.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("arena://tickets")), home, doc("Tickets", item("SEATS", "vn:seats")))
        // The tickets screen opens in the current tab, with no back arrow of its own.
        idleUntil { ticketsBack(R.id.fragment_one_frame) != null }
        assertEquals(View.GONE, ticketsBack(R.id.fragment_one_frame).visibility)
        back()
        tap("ELSEWHERE")
        // An arena link with no known route must show the unhandled_route message in a platform
        // AlertDialog.
        assertEquals(activity.getString(R.string.unhandled_route), alertMessage())
        ShadowDialog.getLatestDialog().dismiss()

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("arena://fanjournal")))
        idleUntil { alertMessage()?.startsWith("Fan Journal") == true }
        ShadowDialog.getLatestDialog().dismiss()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("arena://orders")))
        // orders must start VNWebViewActivity with order_history as its id extra.
        val orders = nextStarted()!!
        assertEquals(VNWebViewActivity::class.java.name to "order_history",
            orders.component!!.className to orders.getStringExtra(VNWebViewActivity.paramExtraId))
        // A route that lacks its argument is unhandled.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("arena://call")))
        assertEquals(activity.getString(R.string.unhandled_route), alertMessage())
        ShadowDialog.getLatestDialog().dismiss()
        // A link to another app's scheme is left alone, and a used link is not routed again on the next tab.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("other://orders")))
        activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigationView)
            .selectedItemId = R.id.navigation_second
        // SEATS is the Tickets document's only row, so its appearance shows that the second tab
        // loaded.
        idleUntil { onScreen("SEATS") }
        assertEquals(null, nextStarted())
        assertEquals(null, alertMessage())
    }

    @Test
    fun aDeepLinkIsNotRoutedAgainWhenTheActivityIsRecreated() {
        start(Intent(Intent.ACTION_VIEW, Uri.parse("arena://orders")), doc("Home", item("ELSEWHERE", "arena://nowhere")))
        idleUntil { onScreen("ELSEWHERE") }
        assertEquals(VNWebViewActivity::class.java.name, nextStarted()!!.component!!.className)
        // The recreated activity still has the orders launch intent, yet nothing may be started a
        // second time.
        controller.recreate()
        idleUntil { onScreen("ELSEWHERE") }
        assertEquals(null, nextStarted())
    }

    @Test
    fun standaloneTabsOpenTheirRouteAtOnce() {
        start(null, doc("Home", item("X", "vn:x")), doc("Tickets", standalone = "arena://tickets"),
            doc("Order", standalone = "https://order.test/"))
        val navigation = activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigationView)
        idleUntil { onScreen("X") }
        navigation.selectedItemId = R.id.navigation_second
        // Here the back arrow must be shown, unlike the deep-link case in the home tab.
        idleUntil { ticketsBack(R.id.fragment_two_frame)?.isShown == true }
        navigation.selectedItemId = R.id.navigation_third
        idleUntil { webView()?.let { shadowOf(it).lastLoadedUrl } == "https://order.test/" }
    }
}

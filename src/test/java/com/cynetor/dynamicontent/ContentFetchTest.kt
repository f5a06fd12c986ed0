/*
 * Loads JSON into Firestore, fetches tab screens through ContentViewModel and checks the parsed
 * header and sections, the standalone and empty outcomes, page-variant choice, and the fragments
 * and adapters that show the results. In these documents tabs 0 to 2 resolve to home, tickets and
 * order, and index 3 has no document. home-staging is a staging copy with a carousel header, and
 * tab 0 must still parse as a single hero. fetchTab registers a listener on the view model's
 * screenManager, asks for one tab, waits for one outcome, then removes the listener so later
 * fetches do not report to it.
 */
package com.cynetor.dynamicontent

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.dynamicontent.models.PageVariant
import com.cynetor.dynamicontent.types.HeaderTypes
import com.cynetor.dynamicontent.ui.adapters.FeaturedItemAdapter
import com.cynetor.dynamicontent.ui.adapters.ContentAdapter
import com.cynetor.dynamicontent.ui.content.ItemSectionView
import com.cynetor.dynamicontent.ui.content.ItemSeparator
import com.cynetor.dynamicontent.ui.content.ContentHeaderCard
import com.cynetor.dynamicontent.ui.fragments.ContentFragment
import com.cynetor.dynamicontent.ui.fragments.PdfRendererFragment
import com.cynetor.dynamicontent.ui.fragments.SelectionMenuBottomSheetDialogFragment
import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.ui.content.ContentItemSection
import com.cynetor.dynamicontent.utils.SharedPreferencesHelper
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Tab screens fetched from the content documents, as the tabs of screen_name_list ask for them. */
@RunWith(RobolectricTestRunner::class)
class ContentFetchTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Cleared first so each test sees only these documents, plus any it loads itself.
        FirebaseFirestore.getInstance().clear()
        loadContent(
            """{
            "home": {"name": "Home", "_fl_meta_": {"env": "production"}, "featuredViewType": "hero",
                "featured": [{"title": "Opening night", "subtext": "Doors at six", "url": "https://example.org/open"}],
                "sections": [
                    {"name": "Tickets", "items": [
                        {"title": "My tickets", "url": "vn:tickets", "isEnabled": true},
                        {"title": "Old offer", "url": "vn:offer", "isEnabled": false},
                        {"title": "Parking", "subtext": "Lots A to C", "url": "vn:subpage/Parking"}]},
                    {"name": "Coming soon", "items": ""},
                    {"name": "Retired", "items": [{"title": "Gone", "isEnabled": false}]}]},
            "home-staging": {"name": "Home", "_fl_meta_": {"env": "staging"}, "featuredViewType": "carousel"},
            "tickets": {"name": "Tickets", "_fl_meta_": {"env": "production"}, "featuredViewType": "carousel",
                "featured": [{"title": "Seats", "url": "vn:tabbed",
                    "tabbedWebView": [{"title": "Level 1", "uniqueKey": "l1", "webUrl": "https://example.org/l1"}]},
                    {"imageUrl": "https://example.org/banner.png", "url": "vn:banner"}]},
            "order": {"name": "Order", "_fl_meta_": {"env": "production"}, "featuredViewType": "", "standaloneRoute": "vn:order"}
            }"""
        )
    }

    private fun fetchTab(viewModel: ContentViewModel, tabIndex: Int): RecordingScreenListener {
        val listener = RecordingScreenListener()
        viewModel.screenManager.addComponentParseListener(listener)
        viewModel.fetchScreen(context, tabIndex)
        // awaitMain stops at the first non-null value: the parsed pair, a standalone route, or
        // true for an empty screen; takeIf turns false into null, so waiting continues.
        awaitMain { listener.parsed ?: listener.standaloneRoute ?: listener.empty.takeIf { it } }
        viewModel.screenManager.removeComponentParseListener(listener)
        return listener
    }

    @Test
    fun tabScreensAreParsedIntoHeaderAndSections() {
        val viewModel = newContentViewModel(context)

        val (home, homeSections) = fetchTab(viewModel, 0).parsed!!
        home!!
        // featuredViewType hero gives TYPE_SINGLE with one header card.
        assertEquals(HeaderTypes.TYPE_SINGLE, home.headerType)
        assertEquals("Home", home.title)
        assertEquals("Doors at six", home.headerCards!!.single().subtext)
        val sections = homeSections!!.map { it as ContentItemSection }
        assertEquals(listOf("Tickets", "Coming soon", "Retired"), sections.map { it.sectionTitle })
        // Disabled items are left out; an item that says nothing about it shows.
        assertEquals(listOf("My tickets", "Parking"), sections[0].itemList!!.map { it.title })
        assertEquals("Lots A to C", sections[0].itemList!![1].subtext)
        // An items value given as an empty string and a section whose only item is disabled both
        // give a null item list, not an empty one.
        assertNull(sections[1].itemList)
        assertNull(sections[2].itemList)

        val (tickets, ticketSections) = fetchTab(viewModel, 1).parsed!!
        tickets!!
        assertEquals(HeaderTypes.TYPE_CAROUSEL, tickets.headerType)
        val cards = tickets.headerCards!!
        // A card with only an image reports no text, and the tabbed web view list carries through
        // to the card.
        assertTrue(cards[0].hasText())
        assertEquals("https://example.org/l1", cards[0].tabbedWebView!!.single().webUrl)
        assertFalse(cards[1].hasText())
        // With no sections key the section list is empty, not null, and the manager keeps the last
        // tab fetched.
        assertTrue(ticketSections!!.isEmpty())
        assertEquals(1, viewModel.screenManager.getCurrentTabIndex())
    }

    @Test
    fun standaloneAndMissingScreensReachTheirCallbacks() {
        val viewModel = newContentViewModel(context)

        // The order document has a standaloneRoute, so only the route is reported and nothing is
        // parsed.
        val order = fetchTab(viewModel, 2)
        assertEquals("vn:order", order.standaloneRoute)
        assertNull(order.parsed)

        val events = fetchTab(viewModel, 3)
        assertTrue(events.empty)
        assertNull(events.parsed)
    }

    @Test
    fun pageVariantsLoadAndTheDefaultIsSavedUnlessOneWasChosen() {
        // Loaded on top of setUp's documents; each variant's home document is keyed
        // home-<dataName>.
        loadContent(
            """{
            "pageVariants": {"variants": [
                {"dataName": "day", "default": false, "friendlyName": "Day"},
                {"dataName": "night", "default": true, "friendlyName": "Night"}]},
            "home-day": {"name": "Home-day", "_fl_meta_": {"env": "production"}, "featuredViewType": "hero"},
            "home-night": {"name": "Home-night", "_fl_meta_": {"env": "production"}, "featuredViewType": "hero"}
            }"""
        )
        val preferences = SharedPreferencesHelper()

        val viewModel = newContentViewModel(context)
        // Variants load without any fetch, so this waits for the view model's own list to fill.
        awaitMain { viewModel.pageVariants.takeIf { it.isNotEmpty() } }
        assertTrue(viewModel.arePageVariantsEnabled)
        // With nothing chosen, the variant marked default, night, must be stored and its
        // Home-night document used.
        assertEquals("night", preferences.getSelectedPageVariantDataName(context))
        assertEquals("Home-night", fetchTab(viewModel, 0).parsed!!.first!!.title)

        // A stored choice must hold for a new view model: day stays selected and Home-day is
        // fetched.
        preferences.setSelectedPageVariantDataName(context, "day")
        val chosen = newContentViewModel(context)
        awaitMain { chosen.pageVariants.takeIf { it.isNotEmpty() } }
        assertEquals("day", preferences.getSelectedPageVariantDataName(context))
        assertEquals("Home-day", fetchTab(chosen, 0).parsed!!.first!!.title)
    }

    @Test
    fun contentScreenShowsTheSectionsAndRoutesATappedItem() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val handler = RecordingActionHandler()
        val viewModel = ViewModelProvider(activity, ContentViewModelFactory(context, deviceConnectivity(context), null, handler))
            .get(ContentViewModel::class.java)
        // The host hands the parsed tab to the view model, then shows the content screen.
        fetchTab(viewModel, 0).parsed!!.let { (header, sections) ->
            viewModel.header = header
            // The sections are copied into an ArrayList of ContentItemSection, the type
            // sectionList takes.
            viewModel.sectionList = sections?.map { it as ContentItemSection }?.let { ArrayList(it) }
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ContentFragment()).commitNow()
        awaitMain { activity.findViewById<RecyclerView>(R.id.content_recycler_view).adapter }

        // Showing the fragment must log exactly one page_view for home with page_type Dynamic
        // Page.
        assertEquals("page_view" to mapOf("screenName" to "home", "page_type" to "Dynamic Page"), handler.events.single())
        assertEquals("HOME", activity.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.content_single_hero_imageview).visibility)
        val list = activity.findViewById<RecyclerView>(R.id.content_recycler_view)
        val rows = (list.adapter as ContentAdapter).recyclerViewItems!!
        // Sections are flattened into rows: one title row per section, item titles upper-cased,
        // and a separator after the Tickets items but none after the two sections without items.
        assertEquals(listOf("Tickets", "MY TICKETS", "PARKING", "separator", "Coming soon", "Retired"), rows.map {
            when (it) {
                is ItemSectionView -> it.sectionTitle
                is ItemSeparator -> "separator"
                else -> null
            }
        }.mapIndexed { i, title -> title ?: rowTitle(list, i) })

        // Position 1 is the MY TICKETS row; tapping it must route its url and log contentSelection
        // with the title as written, the page key and an empty variant.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf("vn:tickets"), handler.routes)
        assertEquals("contentSelection" to mapOf("contentName" to "My tickets", "pageName" to "home", "currentVariant" to ""), handler.events.last())
    }

    private fun rowTitle(list: RecyclerView, position: Int): String {
        // Item rows are read from their holders, which exist only after a measure and layout, here
        // at a fixed 1080 by 2400.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2400)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.item_content_title_textview).text.toString()
    }

    @Test
    fun carouselCardsWithAndWithoutTextAreBoundOnRecycledHolders() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fun card(title: String?, subtext: String?) = ContentHeaderCard().also { it.title = title; it.subtext = subtext; it.imageUrl = "https://example.org/$title.png" }
        // Three cards: subtext only, title only, and image only.
        val adapter = FeaturedItemAdapter(activity).apply { recyclerViewItems = listOf(card(null, "Doors at six"), card("Seats", null), card(null, null)) }
        val parent = android.widget.FrameLayout(activity)
        // One holder is bound to card 0 and then card 1; the title must end up upper-cased and
        // visible even though card 0 had none.
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        val title = holder.itemView.findViewById<TextView>(R.id.item_featured_card_title)
        assertEquals("SEATS" to View.VISIBLE, title.text.toString() to title.visibility)

        // Card 2 has no text, so it is given a holder of its own view type.
        val imageOnly = adapter.createViewHolder(parent, adapter.getItemViewType(2))
        adapter.bindViewHolder(imageOnly, 2)
        // Glide keeps the card's image request on the view it loads into.
        assertNotNull(imageOnly.itemView.findViewById<View>(R.id.item_featured_hero_imageview).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
    }

    @Test
    fun pageVariantMenuIsRecreatedWithItsActivity() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // Shown with a single day variant and a callback that does nothing.
        SelectionMenuBottomSheetDialogFragment(arrayListOf(PageVariant("day", true, "Day"))) {}.show(controller.get().supportFragmentManager, "menu")
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // After recreate, the fragment manager must have restored the menu under its tag.
        controller.recreate()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("menu"))
    }

    @Test
    fun pdfScreenKeepsItsFileAndPageWhenTheActivityIsRecreated() {
        // A two-page PDF text in the cache directory; the fragment is given only its name, through
        // the view model.
        File(context.cacheDir, "two.pdf").writeText("%PDF-1.4\n1 0 obj << /Type /Pages /Count 2 >> endobj\n2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type /Page >> endobj")
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        ViewModelProvider(controller.get(), ContentViewModelFactory(context, deviceConnectivity(context), null, RecordingActionHandler()))
            .get(ContentViewModel::class.java).pdfRendererFilePath = "two.pdf"
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, PdfRendererFragment()).commitNow()
        // Moves to page two before recreating.
        controller.get().findViewById<View>(R.id.pdf_renderer_next_button).performClick()

        controller.recreate()
        val activity = controller.get()
        assertTrue(activity.findViewById<android.widget.ImageView>(R.id.pdf_renderer_image_view).drawable is android.graphics.drawable.BitmapDrawable)
        // Page two must still be shown after recreate: Previous on, Next off.
        assertEquals(true to false, activity.findViewById<View>(R.id.pdf_renderer_previous_button).isEnabled to
            activity.findViewById<View>(R.id.pdf_renderer_next_button).isEnabled)
    }
}

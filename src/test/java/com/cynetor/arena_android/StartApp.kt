/*
 * Runs the app under Robolectric with native graphics, so drawing a view produces real pixels for
 * the screenshot. start installs the keystore provider first, loads the content file into
 * Firestore, builds the activity and walks the visible bottom-navigation items in menu order. Each
 * item's menu index selects its frame from tabs, and idleUntil runs the main looper until that
 * frame shows text or ten seconds pass.
 */
package com.cynetor.arena_android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cynetor.stubs.AndroidKeyStoreProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README start command: launches ArenaActivity as a user would, with the Firestore stand-in
 * seeded from a content file (-Dcontent=..., stubs/sample/content.json by default), lets the splash
 * pass, opens each tab, prints the texts on screen and writes a screenshot of the first tab
 * (-Dscreenshot=..., target/arena-start.png by default).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Two levels above the working directory; the default content and screenshot paths are
     * resolved from here.
     */
    private val root = File(System.getProperty("user.dir")).parentFile.parentFile

    @Test
    fun start() {
        AndroidKeyStoreProvider.install()
        val content = System.getProperty("content")?.let { File(it) } ?: File(root, "stubs/sample/content.json")
        FirebaseFirestore.getInstance().loadDocuments(content)
        val activity = Robolectric.buildActivity(ArenaActivity::class.java).setup().get()
        val bottomNavigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        val tabs = listOf(R.id.fragment_one_frame, R.id.fragment_two_frame, R.id.fragment_three_frame,
            R.id.fragment_four_frame, R.id.fragment_five_frame)
        val menu = bottomNavigation.menu
        // The menu index, not the item id, picks the frame, so menu order must match tabs; hidden
        // items are skipped but keep their index.
        for (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            if (!item.isVisible) continue
            bottomNavigation.selectedItemId = item.itemId
            val frame = activity.findViewById<View>(tabs[index])
            idleUntil { bottomNavigation.visibility == View.VISIBLE && texts(frame).isNotEmpty() }
            println("Tab ${item.title}:")
            texts(frame).forEach { println("  $it") }
            if (index == 0) screenshot(activity.window.decorView)
        }
    }

    /**
     * Polls every 20 ms for up to 10 seconds and runs queued main-looper tasks between checks; on
     * time-out it returns without failing and idles once more either way.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Collects non-blank TextView texts depth-first; a view that is not shown drops its whole
     * subtree.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun screenshot(view: View) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = System.getProperty("screenshot")?.let { File(it) } ?: File(root, "maven/app/target/arena-start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}

package com.cynetor.dynamicontent.ui.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import java.io.File
import java.io.IOException

private const val TAG = "PdfRendererFragment"

/**
 * This fragment uses a [PdfRenderer] to display a PDF. When this fragment is started,
 * it opens the file in the cache directory named by the view model's PDF file path for rendering.
 * Calling
 * [.showPage] will render a given page into a bitmap and then draw the
 * bitmap to the screen. Clicking on the next and previous buttons will show the relevant pages
 * of the document.
 */
class PdfRendererFragment : Fragment(), View.OnClickListener {
    /** ParcelFileDescriptor for the PDF file.  */
    private var mFileDescriptor: ParcelFileDescriptor? = null

    /** [PdfRenderer] to render the PDF.  */
    private var mPdfRenderer: PdfRenderer? = null

    /** Page that is currently shown on the screen.  */
    private var mCurrentPage: PdfRenderer.Page? = null

    /** [ImageView] that shows a PDF page as a [android.graphics.Bitmap]  */
    private var mImageView: ImageView? = null

    /** [.mPageIndex] is the index of the page being rendered.  */
    private var mPageIndex: Int = 0

    /**
     * Key string for saving the state of current page index.
     */
    private val STATE_CURRENT_PAGE_INDEX = "current_page_index"

    private var mButtonPrevious: ImageView? = null
    private var mButtonNext: ImageView? = null
    private lateinit var contentViewModel: ContentViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pdf_renderer, container, false)
    }

    /**
     * Sets up the views, click listeners and the header title.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mImageView = view.findViewById(R.id.pdf_renderer_image_view)
        mButtonPrevious = view.findViewById(R.id.pdf_renderer_previous_button)
        mButtonNext = view.findViewById(R.id.pdf_renderer_next_button)
        mButtonPrevious?.setOnClickListener(this)
        mButtonNext?.setOnClickListener(this)

        view.findViewById<ImageView>(R.id.pdf_renderer_back_imageview).setOnClickListener(this)
        mPageIndex = 0
        contentViewModel = ViewModelProviders.of(requireActivity()).get(ContentViewModel::class.java)
        val titleTextView = view.findViewById<TextView>(R.id.pdf_renderer_title_textview)
        titleTextView.text = contentViewModel.pdfHeaderTitle

        // If there is a savedInstanceState (screen orientations, etc.), we restore the page index.
        if (null != savedInstanceState) {
            mPageIndex = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0)
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // openRenderer leaves the renderer null when the cached file is missing, so showPage
            // then returns without drawing.
            openRenderer(requireActivity())
            showPage(mPageIndex)
        } catch (e: IOException) {
            CrashlyticsHelper.logException(e)
            Log.e(TAG, "Failed to render PDF", e)
        }
    }

    override fun onStop() {
        try {
            // Closing here pairs with opening in onStart, so the file is held open only while the
            // fragment is started.
            closeRenderer()
        } catch (e: IOException) {
            CrashlyticsHelper.logException(e)
            Log.e(TAG, "Error closing PDF renderer", e)
        }

        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // mPageIndex follows the page shown, and is kept after onStop has closed that page.
        outState.putInt(STATE_CURRENT_PAGE_INDEX, mPageIndex)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared path and title so a later viewer on the same activity does not reuse
        // them; a fragment recreated for a configuration change still needs them.
        if (activity?.isChangingConfigurations != true) {
            contentViewModel.pdfRendererFilePath = null
            contentViewModel.pdfHeaderTitle = null
        }
    }

    /**
     * Sets up a [PdfRenderer] and related resources.
     */
    @Throws(IOException::class)
    private fun openRenderer(context: Context) {
        // The PDF is read from the app's cache directory.
        val file = File(context.cacheDir, contentViewModel.pdfRendererFilePath ?: "")
        if (file.exists()) {
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            // This is the PdfRenderer we use to render the PDF.
            mFileDescriptor?.let {
                mPdfRenderer = PdfRenderer(it)
            }
        }


    }

    /**
     * Closes the [PdfRenderer] and related resources.
     *
     * @throws IOException When the PDF file cannot be closed.
     */
    @Throws(IOException::class)
    private fun closeRenderer() {
        // Page, renderer and descriptor close in that order; the page must close before its
        // renderer.
        mCurrentPage?.close()
        mCurrentPage = null
        mPdfRenderer?.close()
        mPdfRenderer = null
        mFileDescriptor?.close()
        mFileDescriptor = null
    }

    /**
     * Shows the page at the given index index.
     */
    private fun showPage(index: Int) {
        // A missing renderer counts as zero pages, so any index is rejected, as is a negative one.
        if (index < 0 || (mPdfRenderer?.pageCount ?: 0) <= index) {
            return
        }
        mPageIndex = index
        // Close the current page before opening another one.
        mCurrentPage?.close()


        // Use `openPage` to open a specific page in PDF.
        mCurrentPage = mPdfRenderer?.openPage(index)

        // Size is in points; a 612 by 792 page gives a 612 by 792 bitmap.
        val width = mCurrentPage?.width ?: 0
        val height = mCurrentPage?.height ?: 0
        // Important: the destination bitmap must be ARGB (not RGB).
        val bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
        )

        // Here, we render the page onto the Bitmap.
        // To render a portion of the page, use the second and third parameter. Pass nulls to get
        // the default result.
        // Pass either RENDER_MODE_FOR_DISPLAY or RENDER_MODE_FOR_PRINT for the last parameter.
        mCurrentPage?.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

        // Display the page


        mImageView?.setImageBitmap(bitmap)
        updateUi()
    }

    /**
     * Updates the state of 2 control buttons in response to the current page index.
     */
    private fun updateUi() {
        val index: Int? = mCurrentPage?.index
        val pageCount = mPdfRenderer?.pageCount
        // With a single page both buttons are hidden rather than just disabled.
        if (pageCount == 1) {
            mButtonNext?.visibility = View.GONE
            mButtonPrevious?.visibility = View.GONE
        }
        // With no page open, Previous stays enabled.
        mButtonPrevious?.isEnabled = index == null || index != 0
        // On page 2 of 3 (index 1), 1 + 1 < 3 keeps Next enabled; on index 2 it is disabled.
        mButtonNext?.isEnabled = (index ?: 0) + 1 < (pageCount ?: 0)

        // Runs after the enabled flags are set, since the tint reads them.
        updateDrawableColorForButton(mButtonNext)
        updateDrawableColorForButton(mButtonPrevious)
    }

    val pageCount: Int?
        get() = mPdfRenderer?.pageCount

    override fun onClick(v: View) {
        when (v.id) {
            R.id.pdf_renderer_previous_button -> {
                // Move to the previous page
                showPage((mCurrentPage?.index ?: 0) - 1)
            }
            R.id.pdf_renderer_next_button -> {
                // Move to the next page
                showPage((mCurrentPage?.index ?: 0) + 1)
            }

            R.id.pdf_renderer_back_imageview -> {
                requireActivity().onBackPressed()
            }
        }
    }

    /**
     * Change the button drawable's icon color tone based on whether the imageview
     * is enabled or not.
     *
     * @param imageView the image view whose drawable gets its tone changed.
     */
    private fun updateDrawableColorForButton(imageView: ImageView?) {
        // mutate keeps the tint from spreading to other users of the same drawable.
        var drawable: Drawable? = imageView?.drawable?.mutate()
        // Throws if the button was not found in the layout.
        if (imageView!!.isEnabled) {
            drawable?.setColorFilter(
                    resources.getColor(R.color.dcColorPrimary),
                    PorterDuff.Mode.SRC_IN
            )
        } else {
            drawable?.setColorFilter(resources.getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_IN)
        }
        imageView.setImageDrawable(drawable)
    }


}

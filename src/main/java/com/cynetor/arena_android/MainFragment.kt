/*
 * Inflates the main layout and shows the splash image with a progress bar only until the shared
 * screen manager records that the splash was shown. The flag is kept in the activity-scoped
 * ContentViewModel, so recreating this fragment within the same activity instance skips the
 * splash.
 */
package com.cynetor.arena_android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.cynetor.arena_android.databinding.FragmentMainBinding
import com.cynetor.dynamicontent.ContentViewModel

class MainFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: FragmentMainBinding = FragmentMainBinding.inflate(inflater)
        // Scoped to the activity rather than this fragment, so the splash flag is shared with the
        // activity and survives fragment recreation.
        val contentViewModel =
            ViewModelProvider(requireActivity())[ContentViewModel::class.java]

        if (!contentViewModel.screenManager.hasShownSplash) {
            binding.progressBar.visibility = View.VISIBLE
            binding.splashScreenImage.visibility = View.VISIBLE

            Glide.with(binding.root)
                .load(R.drawable.splash_screen)
                .into(binding.splashScreenImage)

            // Set right after the image load is started, not when it finishes, so a later view
            // creation never shows the splash again.
            contentViewModel.screenManager.hasShownSplash = true
        }

        return binding.root
    }


}

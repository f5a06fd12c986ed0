package com.cynetor.dynamicontent.coordinators

import android.view.View
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

/**
 * A Coordinator class for coordinating navigation of any type of *Fragment* tapped or navigated to by an end-user
 * and is intended to be used for deep linking or navigating from one fragment on *nav_graph.xml*
 * to another fragment contained on *nav_graph.xml*.
 */
class ContentCoordinator {

    /**
     * Navigates to the destination with the view's id while on the first backstack index,
     * otherwise hides the progress bar.
     *
     * @param contentViewModel
     * @param view
     */
    fun start(contentViewModel: ContentViewModel, view: View) {
        // Throws if the map, the current menu id or its map entry is null, so the menu must be
        // registered first.
        val hasShownInitialScreen =
            contentViewModel.screenManager.screenInitialShownMap!![contentViewModel.currentMenuId!!]!!

        if (!hasShownInitialScreen) {
            // Both branches navigate only on the first backstack index; they differ only when that
            // is false.
            if (contentViewModel.isOnFirstBackstackIndex()) {
                contentViewModel.screenManager.progressBar?.visibility = View.VISIBLE

                // Single-top keeps a repeat tap from stacking a second copy of the same
                // destination.
                Navigation.findNavController(view).navigate(
                    view.id, null,
                    NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .build()
                )
                // Marked shown only after navigating, so a failed navigate leaves the flag false.
                contentViewModel.screenManager.screenInitialShownMap!![contentViewModel.currentMenuId!!] =
                    true
                CrashlyticsHelper.log(
                    "ContentCoordinator: start() tabName = " + contentViewModel.getTabNameForMenuId(
                        contentViewModel.currentMenuId!!
                    ) + ", tabIndex = " + contentViewModel.bottomNavManager?.currentTabIndex
                )
            }
        } else {
            // Same navigation as above for an already shown screen, when still on the first
            // backstack index.
            if (contentViewModel.isOnFirstBackstackIndex()) {
                contentViewModel.screenManager.progressBar?.visibility = View.VISIBLE

                Navigation.findNavController(view)
                    .navigate(
                        view.id, null,
                        NavOptions.Builder()
                            .setLaunchSingleTop(true)
                            .build()
                    )
                contentViewModel.screenManager.screenInitialShownMap!![contentViewModel.currentMenuId!!] =
                    true

                CrashlyticsHelper.log(
                    "ContentCoordinator: start() tabName = " + contentViewModel.getTabNameForMenuId(
                        contentViewModel.currentMenuId!!
                    ) + ", tabIndex = " + contentViewModel.bottomNavManager?.currentTabIndex
                )

            } else {
                // Off the first backstack index nothing is navigated, so the progress bar is
                // hidden instead.
                contentViewModel.screenManager.progressBar?.visibility = View.GONE
            }
        }

    }

    /**
     * Navigates with the given action once, if the current menu's initial screen hasn't been shown
     * and its stack holds at most one entry.
     *
     * @param contentViewModel
     * @param view
     * @param action
     */
    fun startInitial(contentViewModel: ContentViewModel, view: View, action: Int) {
        // Runs only when the current menu's stack holds zero or one entry; deeper stacks are left
        // untouched.
        if (contentViewModel.stackCountForCurrentMenu() <= 1) {
            // The progress bar is shown even if the screen was already shown and no navigation
            // follows.
            contentViewModel.screenManager.progressBar?.visibility = View.VISIBLE
            // Throws if the current menu has no entry in the map.
            if (contentViewModel.screenManager.screenInitialShownMap!![contentViewModel.currentMenuId!!]!!.not()) {

                Navigation.findNavController(view).navigate(
                    action, null,
                    NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .build()
                )
                // Sets both the per-menu flag and the global flag, so later calls for this menu
                // skip navigation.
                contentViewModel.screenManager.apply {
                    screenInitialShownMap!![contentViewModel.currentMenuId!!] = true
                    hasShownInitialScreen = true
                }
                CrashlyticsHelper.log("ContentCoordinator: startInitial() navigation via R.id.action_splash_to_first_frag.")
            }
        }
    }

    /**
     * Navigates to the destination with the view's id regardless of the backstack state.
     *
     * @param contentViewModel
     * @param view
     */
    fun startEmpty(contentViewModel: ContentViewModel, view: View) {
        // Unlike start, no backstack or shown-state check is made before navigating.
        contentViewModel.screenManager.progressBar?.visibility = View.VISIBLE
        Navigation.findNavController(view)
            .navigate(
                view.id, null,
                NavOptions.Builder()
                    .setLaunchSingleTop(true)
                    .build()
            )
        // Marks the screen shown for the current menu and globally.
        contentViewModel.screenManager.apply {
            screenInitialShownMap!![contentViewModel.currentMenuId!!] = true
            hasShownInitialScreen = true
        }
        CrashlyticsHelper.log("ContentCoordinator: startEmpty() for tab name " + contentViewModel.getTabNameForMenuId(contentViewModel.currentMenuId!!))
    }
}

package com.cynetor.arenatm

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.cynetor.arenatm.ui.KEY_IS_STANDALONE
import com.cynetor.arenatm.util.CrashlyticsHelper

class TMCoordinator {

    /**
     * Launches the Ticketmaster Ticketed Event Flow.
     *
     * @param view The view to attach the navigation.
     * @param isStandalone Passed to the flow as the IS_STANDALONE argument.
     */
    fun launchTickets(view: View, isStandalone: Boolean = false) {
        CrashlyticsHelper.log("TMCoordinator: launchTickets()")

        // The key must match the argument name that the tm_flow destination reads.
        val bundle =
            bundleOf(
                KEY_IS_STANDALONE to isStandalone
            )

        // Throws IllegalStateException when the view has no NavController in its hierarchy.
        val navController = Navigation.findNavController(view)
        navController.navigate(R.id.tm_flow, bundle)
    }

}

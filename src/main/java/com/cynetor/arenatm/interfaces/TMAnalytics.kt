package com.cynetor.arenatm.interfaces

import com.cynetor.arenatm.TMMember

/**
 * Callbacks a host app implements to hear about login state, tokens and screen views.
 */
interface TMAnalytics {
        /**
         * Called when member info for the logged in user has been loaded or updated
         */
        fun onUserDidLoginSuccessfully(member: TMMember)

        /**
         * Called when the user has been logged out
         */
        fun onUserDidLogoutSuccessfully()

        /**
         * Called with the latest access token
         */
        fun onAccessTokenDidUpdate(
            accessToken: String
        )

        /**
         * Called only when your app needs to track the screen name.
         * @param screenName The display title of the screen that is active
         */
        fun trackScreenView(screenName: String)
}

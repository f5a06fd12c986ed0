/*
 * Builds a TMViewModel for a ViewModelProvider, wiring in the PresenceSDK, a config listener over
 * it, SharedPreferencesHelper and an optional analytics delegate, and separately checks for a
 * stored ticketing account.
 */
package com.cynetor.arenatm

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ticketmaster.presencesdk.PresenceSDK
import com.cynetor.arenatm.interfaces.TMAnalytics
import com.cynetor.arenatm.util.SharedPreferencesHelper
import com.cynetor.arenatm.util.TicketmasterConfigListener
import com.cynetor.vnticket.data.TicketingAccountRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TMViewModelFactory(
    private val context: Context,
    private val analytics: TMAnalytics? = null,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val sdk = PresenceSDK.getPresenceSDK(context.applicationContext)
        val listener = TicketmasterConfigListener(context, sdk)
        if (modelClass.isAssignableFrom(TMViewModel::class.java)) {
            return TMViewModel(
                context.applicationContext as Application,
                sdk,
                listener,
                sharedPreferencesHelper = SharedPreferencesHelper
            ).also {
                // The delegate is set before the model is returned, so a null analytics leaves the
                // model without one.
                analytics?.let { analytics ->
                    it.setAnalytics(analytics)
                }
            } as T
        }
        // Any other class, including unrelated ViewModels, is rejected.
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    /**
     * True only when the repository returns a non-null account; the lookup runs on the IO
     * dispatcher while the caller suspends.
     */
    internal suspend fun hasTicketingAccount(): Boolean {
        return withContext(Dispatchers.IO) {
            TicketingAccountRepository
                .getInstance(context)
                .getTicketingAccount() != null
        }
    }
}

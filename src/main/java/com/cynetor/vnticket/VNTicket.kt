package com.cynetor.vnticket

import android.util.Log
import com.cynetor.vncore.CyneTor
import com.cynetor.vncore.concurrency.BaseCoroutineScope
import com.cynetor.vnticket.data.LoyaltyUserRepository
import com.cynetor.vnticket.data.TicketingAccountRepository
import com.cynetor.vnticket.model.TicketingLoginData
import com.cynetor.vnticket.protocol.LoginResultListener
import java.util.concurrent.ConcurrentLinkedDeque
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "VNTicket"

/**
 * VNTicket
 *
 * A separate, small singleton for handling login responses and creating account/user records from
 * login data.
 */
object VNTicket : BaseCoroutineScope {

  // Flag used to identify that login is still keeping the user in a loading state..
  @Volatile
  var isHandlingLogin: Boolean = false

  // Various repositories
  private val accountRepository =
    TicketingAccountRepository.getInstance(CyneTor.application)

  private val loyaltyUserRepository =
    LoyaltyUserRepository(CyneTor.application)

  // Login listeners
  private val loginResultListeners = ConcurrentLinkedDeque<LoginResultListener>()

  /**
   * Looks up or creates the Ticketing account from the login data, then fetches the loyalty user.
   *
   * This executes on Dispatchers.IO and NOT the Main thread. Listener callbacks are dispatched
   * on the Main thread.
   *
   * The account is resolved before the user is fetched.
   */
  fun onLoginSuccess(data: TicketingLoginData): Job = launch(Dispatchers.IO) {
    Log.i(TAG, "Handling ticketing login...")

    // Set before any lookup so callers see the loading state for the whole flow. Every exit path
    // clears it again.
    isHandlingLogin = true
    var account = accountRepository.getTicketingAccount()

    // Create the account from the login data if none is stored yet.
    if (account == null) {
      // A stored account always wins; the login data is only used when nothing is stored yet.
      account = accountRepository.getTicketingAccount(data)
    }

    // Report a failure if no account could be obtained.
    if (account == null) {
      // Listener callbacks must run on the Main thread, so failures are posted there too.
      withContext(Dispatchers.Main) {
        onLoginFailure()
      }
      isHandlingLogin = false
      return@launch
    }

    // Only reached once an account exists, so the loyalty user is always fetched after the account
    // is resolved.
    val user = loyaltyUserRepository.fetchLoyaltyUserWithRetry()

    withContext(Dispatchers.Main) {
      if (user == null) {
        onLoginFailure()
      } else {
        Log.i(TAG, "Ticketing login has succeeded")
        // Iteration over ConcurrentLinkedDeque is weakly consistent: listeners added or removed
        // during dispatch may or may not be called, and no ConcurrentModificationException is
        // thrown.
        loginResultListeners.forEach { it.onLoginSuccess(data) }
      }
    }

    // On success this is cleared only after the listeners ran, so they still see it as true.
    isHandlingLogin = false
  }

  /**
   * Notifies the account didn't generate correctly for the login response
   */
  fun onLoginFailure() {
    Log.i(TAG, "Ticketing login has failed")
    isHandlingLogin = false
    loginResultListeners.forEach {
      it.onLoginFailure()
    }
  }

  /**
   * Logs out any user application data
   */
  fun logout(success: () -> Unit, error: (Exception) -> Unit) {
    Log.i(TAG, "Ticketing onLogout called/started")
    launch(Dispatchers.IO) {
      try {
        accountRepository.deleteAllTicketingAccounts()
        // Accounts are deleted first. If that throws, user deletion is skipped and error receives
        // the exception.
        loyaltyUserRepository.deleteAllUsersAsync().await()
        Log.i(TAG, "Ticketing onLogout successful")

        withContext(Dispatchers.Main) { success() }
      } catch (e: Exception) {
        Log.i(TAG, "Ticketing onLogout failed")

        withContext(Dispatchers.Main) {
          error(e)
        }
      }
    }
  }

  // region Listener Management
  /**
   * Registers a listener for Ticketing login results, unless it is already registered
   */
  fun registerLoginResultListener(loginResultListener: LoginResultListener) {
    // Prevents duplicates, so each listener is notified once per login result.
    if (loginResultListener !in loginResultListeners) {
      loginResultListeners.add(loginResultListener)
    }
  }

  /**
   * Unregisters a listener for Ticketing login results
   */
  fun unregisterLoginResultListener(loginResultListener: LoginResultListener) {
    loginResultListeners.remove(loginResultListener)
  }
  // endregion
}

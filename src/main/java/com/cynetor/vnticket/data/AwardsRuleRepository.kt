/*
 * Fetches the loyalty awards rules on the IO dispatcher through a LoyaltyService built from the
 * held context, and lets no Exception escape: it is logged and replaced by an empty list.
 */
package com.cynetor.vnticket.data

import android.content.Context
import android.util.Log
import com.cynetor.vnticket.model.AwardsRule
import com.cynetor.vnticket.service.LoyaltyService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "AwardsRuleRepository"
private const val FETCH_AWARDS_RULES_FAILED = "Failed to fetch awards rules"
/**
 * Repository for loyalty API operations.
 * These operations don't deal with local database persistence.
 */
class AwardsRuleRepository(val context: Context) {

    suspend fun fetchAwardsRulesList(): List<AwardsRule> {
        return withContext(Dispatchers.IO) {
            val service = LoyaltyService(context)
            try {
                service.fetchAwardsRules()
            } catch (e: Exception) {
                Log.e(TAG, FETCH_AWARDS_RULES_FAILED, e)
                // A failed fetch and an empty rule set look the same to callers.
                emptyList()
            }
        }
    }
}

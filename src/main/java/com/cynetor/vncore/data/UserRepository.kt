/*
 * Gives callers one entry point for users: stored rows go through the database's user DAO, and
 * profiles come from UserService. Insert, delete and get wrap the DAO call in GlobalScope.async
 * and return a Deferred, which must be awaited for the result or error. fetchProfile and count run
 * on the caller's thread.
 */
package com.cynetor.vncore.data

import android.content.Context
import android.util.Log

import com.cynetor.vncore.CyneTorDatabase
import com.cynetor.vncore.model.Profile
import com.cynetor.vncore.model.User
import com.cynetor.vncore.service.UserService

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

private const val TAG = "UserRepository"

class UserRepository(val context: Context) {

    private val cyneTorDB: CyneTorDatabase = CyneTorDatabase.getDatabase(context)
    private val userDao: UserDao = cyneTorDB.userDao()
    /**
     * A getter, so every access builds a new UserService from the context.
     */
    private val api get() = UserService(context)

    fun insertUsers(users: List<User>) = GlobalScope.async{
        userDao.insertUsers(users)
    }

    fun insertUser(user: User) = GlobalScope.async {
        userDao.insertUser(user)
    }

    fun deleteUser(userUUID: String) = GlobalScope.async {
        userDao.deleteUser(userUUID)
    }

    fun getUser(userUUID: String) = GlobalScope.async {
        userDao.getUser(userUUID)
    }

    fun fetchProfile(userId: String): Profile? {
        return try {
            api.getProfile(userId)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch user profile", e)
            null
        }
    }

    fun count(): Int {
        return userDao.count()
    }
}

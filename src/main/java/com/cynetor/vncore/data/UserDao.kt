/*
 * Room query contract for the users table. Unlike the other DAOs, getUser returns the entity
 * directly and runs on the caller's thread.
 */
package com.cynetor.vncore.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import com.cynetor.vncore.model.User

@Dao
interface UserDao {
    @Query("SELECT * FROM users where uuid = :userUUID")
    fun getUser(userUUID: String): User

    /**
     * Under the default abort conflict strategy, a duplicate primary key makes the insert throw.
     */
    @Insert
    fun insertUsers(user: List<User>)

    @Insert
    fun insertUser(user: User)

    @Delete
    fun deleteUsers(users: List<User>)

    @Delete
    fun deleteUser(user: User)

    @Query("DELETE FROM users where uuid = :userUUID")
    fun deleteUser(userUUID: String)

    @Query("SELECT count(*) FROM users")
    fun count(): Int
}

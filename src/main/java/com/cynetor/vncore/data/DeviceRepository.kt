/*
 * Wraps DeviceDao from the shared CyneTorDatabase singleton. Inserts and deletes run in
 * GlobalScope.async and hand back a Deferred for the caller to await, while reads go straight
 * through.
 */
package com.cynetor.vncore.data

import android.content.Context

import androidx.lifecycle.LiveData

import com.cynetor.vncore.CyneTorDatabase
import com.cynetor.vncore.model.Device

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class DeviceRepository(var context: Context) {
    /**
     * Whichever repository is built first creates the database and subscribes it to
     * CyneTor.reInitRouter.
     */
    val cyneTorDB = CyneTorDatabase.getDatabase(context)
    val deviceDao: DeviceDao = cyneTorDB.deviceDao()

    /**
     * Inserts a list of Devices [List<Device>] into local disk storage in a background Coroutine.
     *
     * @param devices Devices array to be inserted.
     */
    fun insertDevices(devices: List<Device>): Deferred<Unit> = GlobalScope.async {
        deviceDao.insertDevices(devices)
    }

    fun insertDevice(device: Device): Deferred<Unit> = GlobalScope.async {
        deviceDao.insertDevice(device)
    }

    fun deleteDevice(deviceUUID: String): Deferred<Unit> = GlobalScope.async {
        deviceDao.deleteDevice(deviceUUID)
    }

    fun getDevice(deviceUUID: String): LiveData<Device> {
        return deviceDao.getDevice(deviceUUID)
    }

    /**
     * Runs the query on the caller's thread, and Room rejects such queries on the main thread by
     * default.
     */
    fun count(): Int {
        return deviceDao.count()
    }
}

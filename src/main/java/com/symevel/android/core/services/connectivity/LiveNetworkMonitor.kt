/*
 * Reports whether the device is online by asking the system ConnectivityManager for its active
 * network; with no application or no manager at hand it answers false.
 */
package com.symevel.android.core.services.connectivity

import android.content.Context
import android.net.ConnectivityManager
import net.kibotu.ContextHelper

object LiveNetworkMonitor {

    /**
     * True while the device has a connected network.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val cm = ContextHelper.getApplication()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }
}

/*
 * Thin extension wrappers that forward capability lookups and callback unregistration directly to
 * the platform connectivity classes, without adding logic.
 */
package app.background

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Null when the platform has no capabilities for that network.
 */
fun ConnectivityManager.getCapabilities(network: Network): NetworkCapabilities? =
    getNetworkCapabilities(network)

fun NetworkCapabilities.hasCapability(capability: Int): Boolean =
    hasCapability(capability)

fun ConnectivityManager.unregisterCallback(networkCallback: ConnectivityManager.NetworkCallback) =
    unregisterNetworkCallback(networkCallback)

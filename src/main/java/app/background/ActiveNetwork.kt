/*
 * Exposes the connectivity manager's active network, or null when none exists.
 */
package app.background

import android.net.ConnectivityManager
import android.net.Network

fun ConnectivityManager.getActiveNetwork(): Network? = activeNetwork

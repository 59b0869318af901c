/*
 * On each newly available network, posts a kind-21 RadioServiceTask onto the service handler's
 * thread.
 */
package app.controllers

import android.net.ConnectivityManager
import android.net.Network
import com.opensource.i2pradio.RadioService

class NetworkChangeCallback(private val service: RadioService) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        service.handler.post(RadioServiceTask(service, 21))
    }
}

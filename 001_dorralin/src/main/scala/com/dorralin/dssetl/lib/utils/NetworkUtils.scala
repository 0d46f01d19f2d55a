package com.dorralin.dssetl.lib.utils

import java.net.ServerSocket

object NetworkUtils {

  /**
    * Pickup random available port by opening the server socket on port 0 and retrieving local port back
    * There are however no guarantees that this port won't be issued to some other background process
    * before caller would be able to open logical connection.
    */
  def pickupRandomPort(): Int = {
    // Port 0 lets the OS pick any free port.
    val socket = new ServerSocket(0)
    val localPort = socket.getLocalPort
    // Closed so the caller can bind the same port.
    socket.close()
    localPort
  }

}

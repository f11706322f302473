/*
 * Replays the call file named by the calls property through one Host, printing each method name
 * beside its reply.
 */
package com.qualavik.rider

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Dart side: sends each line of the file -Dcalls names to the channel and prints the reply. */
@RunWith(RobolectricTestRunner::class)
class ChannelExample {
  @Test
  fun run() {
    val host = Host()
    for (line in File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }) {
      // The limit of 2 keeps any spaces inside the request JSON.
      val parts = line.trim().split(" ", limit = 2)
      println("${parts[0]} ${host.call(parts[0], parts.getOrNull(1))}")
    }
  }
}

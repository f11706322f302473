/*
 * Builds MainActivity under Robolectric, first declaring standin.PasskeyProvider unless
 * declareProvider is false. It then plays the Dart side by invoking the channel handler directly
 * and pumping the main looper until a reply string is set.
 */
package com.qualavik.rider

import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

/** Plays the phone (declaring the stand-in passkey provider) and the Dart side, on MainActivity's engine. */
class Host(declareProvider: Boolean = true) {
  private val activity: MainActivity

  init {
    // Else androidx asks the platform's credential service, which Robolectric never answers.
    ShadowServiceManager.setServiceAvailability("credential", false)
    val app = RuntimeEnvironment.getApplication()
    // Declares a service in this app whose meta-data names standin.PasskeyProvider, which is how
    // androidx finds a provider; without it, the tests expect UNAVAILABLE.
    if (declareProvider) shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
      packageName = app.packageName
      name = "standin.PasskeyProviderService"
      metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", "standin.PasskeyProvider") }
    })
    // setup() drives onCreate, where the engine is built and MainActivity registers the channel
    // handler, so the handler exists before the first call.
    activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  }

  /** Gives the call's value, its error code and message, or "not implemented". */
  fun call(method: String, requestJson: String? = null): String? {
    var reply: String? = null
    // Calls the handler registered under qualavik/passkey as Dart would; the !! fails at once if
    // registration never happened.
    activity.flutterEngine!!.dartExecutor.binaryMessenger.handlers["qualavik/passkey"]!!.onMethodCall(
      MethodCall(method, requestJson?.let { mapOf("requestJson" to it) }),
      object : MethodChannel.Result {
        override fun success(result: Any?) { reply = "$result" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "$errorCode $errorMessage" }
        override fun notImplemented() { reply = "not implemented" }
      })
    // The reply comes back Main -> IO -> Main under the paused main looper.
    for (i in 1..2000) if (reply == null) {
      // Each of up to 2000 rounds runs queued main-looper tasks, then sleeps 5 ms for the IO
      // thread, so a reply that never comes gives null after roughly 10 seconds.
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(5)
    }
    return reply
  }
}

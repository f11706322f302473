// Stand-in for Flutter's method channel (no registry serves it): the messenger keeps each
// channel's handler, for the Dart side to call.
package io.flutter.plugin.common

class BinaryMessenger {
  val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
}

class MethodCall(val method: String, val arguments: Any?) {
  @Suppress("UNCHECKED_CAST")
  fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
  interface Result {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
  }

  fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
  }

  fun setMethodCallHandler(handler: MethodCallHandler) {
    messenger.handlers[name] = handler
  }
}

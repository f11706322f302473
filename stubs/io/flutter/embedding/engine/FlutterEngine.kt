// Stand-in for Flutter's engine (no registry serves it): it runs no Dart, and carries the messenger.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
  val dartExecutor = DartExecutor()

  class DartExecutor {
    val binaryMessenger = BinaryMessenger()
  }
}

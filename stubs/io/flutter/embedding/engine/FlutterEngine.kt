// Stand-in for the Flutter engine: it holds only the messenger the channels are made on.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    @JvmField
    val dartExecutor = DartExecutor()

    class DartExecutor {
        @JvmField
        val binaryMessenger = BinaryMessenger()
    }
}

// Stand-in for Firebase Crashlytics (FirebaseCrashlytics.getInstance().recordException): crash reports go to the log.

package unnamed

import android.util.Log

class ErrorReporter private constructor() {
    fun report(error: Throwable) {
        Log.e("ErrorReporter", "Recorded exception", error)
    }

    companion object {
        private val INSTANCE = ErrorReporter()

        @JvmStatic fun instance(): ErrorReporter = INSTANCE
    }
}

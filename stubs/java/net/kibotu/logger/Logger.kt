// Replacement (stubs/) for net.kibotu's logger, which is not served: writes to the Android log and
// shows snackbar messages on the activity in front.
package net.kibotu.logger

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.material.snackbar.Snackbar
import net.kibotu.ContextHelper

object Logger {

    @JvmStatic
    fun v(tag: String, message: String) { Log.v(tag, message) }

    @JvmStatic
    fun e(tag: String, message: String) { Log.e(tag, message) }

    @JvmStatic
    fun e(throwable: Throwable) { Log.e("Logger", Log.getStackTraceString(throwable)) }

    fun logv(caller: Any, message: () -> String) { Log.v(caller.javaClass.simpleName, message()) }

    @JvmStatic
    fun snackbar(message: String) {
        Handler(Looper.getMainLooper()).post {
            ContextHelper.getActivity()?.findViewById<android.view.View>(android.R.id.content)?.let {
                Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }
}

fun Any.logv(message: String) { Log.v(javaClass.simpleName, message) }

fun Any.loge(message: String) { Log.e(javaClass.simpleName, message) }

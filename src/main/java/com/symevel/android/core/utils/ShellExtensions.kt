package com.symevel.android.core.utils

import android.text.TextUtils
import android.util.Log
import net.kibotu.logger.Logger
import org.apache.commons.io.IOUtils

private const val TAG = "Command"

/**
 * Returns true only if the command wrote nothing to stderr. Any exception also yields false.
 */
fun executeShellCommand(command: String): Boolean {
    var p: Process? = null
    try {
        Logger.v(TAG, "> $command")

        p = Runtime.getRuntime().exec(command)
        // stdout is read beside stderr, so a command that fills one pipe cannot block the other.
        var inputStreamResult = ""
        val stdout = p.inputStream
        val stdoutReader = Thread { inputStreamResult = IOUtils.toString(stdout) }.apply { start() }
        // Any stderr output counts as failure, whatever the exit code.
        val outputStreamResult = IOUtils.toString(p.errorStream)
        stdoutReader.join()
        if (!TextUtils.isEmpty(outputStreamResult)) {
            Logger.e(TAG, "> $outputStreamResult")
            Logger.snackbar(outputStreamResult)
            return false
        }

        if (!TextUtils.isEmpty(inputStreamResult)) {
            Logger.v(TAG, "> $inputStreamResult")
            Logger.snackbar(inputStreamResult)
        }
        return true
    } catch (e: Exception) {
        Log.e(TAG, "" + e.message)
    } finally {
        // The process is destroyed on every path, including the early return.
        p?.let {
            try { it.destroy() } catch (e: Exception) { Log.e(TAG, "" + e.message) }
        }
    }
    return false
}

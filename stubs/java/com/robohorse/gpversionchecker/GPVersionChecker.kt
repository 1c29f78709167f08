// Stand-in (stubs/) for the app-store version checker, an app-store service that is not served and
// not rebuilt here: every check reports that no newer version is published, so no dialog is shown.
package com.robohorse.gpversionchecker

import android.app.Activity
import com.robohorse.gpversionchecker.base.CheckingStrategy

class Version(val newVersionCode: String?, val changes: String?, val needToUpdate: Boolean)

class GPVersionChecker private constructor() {

    fun interface VersionInfoListener {
        fun onResulted(version: Version)
    }

    class Builder(private val activity: Activity) {
        private var listener: VersionInfoListener? = null

        fun setCheckingStrategy(strategy: CheckingStrategy) = this
        fun showDialog(show: Boolean) = this
        fun forceUpdate(force: Boolean) = this
        fun setVersionInfoListener(listener: VersionInfoListener) = apply { this.listener = listener }

        fun create(): GPVersionChecker {
            listener?.onResulted(Version(null, null, false))
            return GPVersionChecker()
        }
    }
}

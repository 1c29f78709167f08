// Replacement (stubs/) for net.kibotu's ContextHelper, which is not served: gives the running
// Application and the activity in front, which it tracks from its first use on.
package net.kibotu

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

object ContextHelper {

    private var application: Application? = null
    private var activity: WeakReference<Activity>? = null

    @JvmStatic
    fun getApplication(): Application? {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
        if (app !== application) {
            app?.registerActivityLifecycleCallbacks(tracker)
            application = app
            activity = null
        }
        return application
    }

    @JvmStatic
    fun getActivity(): Activity? {
        getApplication()
        return activity?.get()
    }

    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) { activity = WeakReference(a) }
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) { activity = WeakReference(a) }
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(a: Activity) { if (activity?.get() === a) activity = null }
    }
}

/*
 * Base class for the app's fragments. It inflates the layout from getLayout, sets a shared-element
 * move transition and logs each lifecycle step tagged with a per-instance uuid. subscribeUi runs
 * once the view exists and unsubscribeUi runs before the view is torn down, so subclasses can bind
 * and release view observers in pairs. The keyboard is hidden on each resume and pause.
 */
package com.symevel.app.theberlinwall.gui.base

import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater
import com.symevel.android.core.extensions.ViewExtensions
import com.symevel.android.core.misc.UIDGenerator
import com.symevel.app.theberlinwall.R
import net.kibotu.logger.Logger

abstract class BaseFragment : Fragment() {

    /**
     * Created once per instance, so log lines from several instances of the same fragment class
     * can be told apart.
     */
    val uuid = UIDGenerator.newUID()

    protected abstract fun getLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, when the fragment is attached, so requireContext can return a context
        // rather than throwing.
        handleTransition()
        Logger.logv(this) { "$uuid-Lifecycle-onCreate" }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.logv(this) { "[$uuid-Lifecycle-onCreateView]" }
        return try {
            inflater.inflate(getLayout(), container, false)
        } catch (e: Exception) {
            activity?.finish()
            Process.killProcess(Process.myPid())
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.logv(this) { "[$uuid-Lifecycle-onViewCreated]" }
        // Called after super, so a subclass already has its inflated view when it subscribes.
        subscribeUi()
    }

    protected fun handleTransition() {
        this.sharedElementEnterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.move)
        this.sharedElementReturnTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.move)
    }

    open fun subscribeUi() {
        Logger.logv(this) { "[$uuid-Lifecycle-subscribeUi]" }
    }

    open fun unsubscribeUi() {
        Logger.logv(this) { "[$uuid-Lifecycle-unsubscribeUi]" }
    }

    override fun onStart() {
        super.onStart()
        Logger.logv(this) { "[$uuid-Lifecycle-onStart]" }
    }

    override fun onResume() {
        super.onResume()
        Logger.logv(this) { "[$uuid-Lifecycle-onResume]" }
        ViewExtensions.hideKeyboard()
    }

    override fun onPause() {
        super.onPause()
        Logger.logv(this) { "[$uuid-Lifecycle-onPause]" }
        ViewExtensions.hideKeyboard()
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView, the counterpart of subscribeUi in onViewCreated.
        unsubscribeUi()
        super.onDestroyView()
        Logger.logv(this) { "[$uuid-Lifecycle-onDestroyView]" }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.logv(this) { "[$uuid-Lifecycle-onDestroy]" }
    }

    open fun onBackPressed() {
        // By default the activity's own back handling runs. Subclasses override this to intercept
        // back.
        activity?.onBackPressed()
    }

}

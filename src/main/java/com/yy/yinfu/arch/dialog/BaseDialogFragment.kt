/*
 * Base dialog fragment that logs each lifecycle event until destroy and guards showing. A show
 * call is skipped when the manager is null, state-saved or destroyed, and errors thrown by the
 * framework show are caught and logged. Callers go through showWithDefaultTag or showWithTag,
 * which merge a bundle into the arguments before showing. To close the dialog they use hide, since
 * dismiss only logs an error.
 */
package com.yy.yinfu.arch.dialog

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.components.support.RxDialogFragment
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import tv.athena.klog.api.KLog

abstract class BaseDialogFragment : RxDialogFragment() {

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The subscription ends at DESTROY through bindUntilEvent, so it does not outlive the
        // fragment.
        lifecycle()
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(Consumer({ event ->
                KLog.info(TAG, "lifecycle event: $event, DialogFragment Tag: $tag")
            }), Functions.ON_ERROR_MISSING)
    }

    /**
     * Uses the class's canonical name as the tag, so all instances of one subclass share a tag.
     */
    fun showWithDefaultTag(fm: FragmentManager, bundle: Bundle?) {
        val tag = javaClass.canonicalName
        showWithTag(fm, bundle, tag)
    }

    fun showWithTag(fm: FragmentManager, bundle: Bundle?, tag: String) {
        val arg = arguments
        // A null bundle leaves the existing arguments untouched; otherwise an existing arguments
        // bundle is cleared and refilled rather than swapped.
        if (bundle != null) {
            if (arg != null) {
                arg.clear()
                arg.putAll(bundle)
            } else {
                arguments = bundle
            }
        }
        show(fm, tag)
    }

    override fun show(manager: FragmentManager?, tag: String) {
        if (manager == null) {
            KLog.error(TAG, "fragmentManager is null")
            return
        }
        // Showing after state is saved would make the transaction fail, so the call is dropped
        // with a log.
        if (manager.isStateSaved) {
            KLog.error(TAG, "dialog isStateSaved, tag= tag")
            return
        }

        if (manager.isDestroyed) {
            KLog.error(
                TAG,
                "#show isDestroyed = %s, activity = %s,curFragment = %s",
                manager.isDestroyed,
                activity,
                this
            )
            return
        }

        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            KLog.error(TAG, "show exception: $e, tag=$tag]")
        }

    }

    fun hide() {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            KLog.error(TAG, "hide exception: $e, tag=$tag]")
        }

    }

    protected fun isLandscape(): Boolean {
        return activity != null && activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }


    companion object {

        private const val TAG = "com.yy.yinfu.arch.dialog.BaseDialogFragment"
    }

    override fun dismiss() {
        KLog.error(TAG, "Do Not Call dismiss()!")
    }
}

package tv.athena.util.view

import android.view.View

/** Runs block on each click of the view. */
fun View.click(block: () -> Unit) = setOnClickListener { block() }

/*
 * Gives an activity's view model one CompositeDisposable for its RxJava subscriptions, disposed in
 * onViewModelDestroy when the model is cleared.
 */
package com.yy.yinfu.arch.viewmodel

import android.app.Application
import io.reactivex.disposables.CompositeDisposable

/**
 * A view model owned by an activity; its requests are disposed with it.
 */
abstract class ActivityViewModel(app: Application) : AppViewModel(app) {
    var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun onViewModelDestroy() {
        compositeDisposable?.dispose()
    }
}

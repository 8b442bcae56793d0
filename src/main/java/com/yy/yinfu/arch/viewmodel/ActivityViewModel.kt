package com.yy.yinfu.arch.viewmodel

import android.app.Application
import io.reactivex.disposables.CompositeDisposable

/**
 * A view model owned by an activity; its requests are disposed with it.
 */
abstract class ActivityViewModel(app: Application) : AppViewModel(app) {
    var disposable: CompositeDisposable? = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }
}

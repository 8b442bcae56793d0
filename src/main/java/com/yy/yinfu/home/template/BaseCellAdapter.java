/*
 * A base for binders that each draw one kind of row in a multi-type list, keeping the Context they
 * were made with for subclasses.
 */
package com.yy.yinfu.home.template;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Binds one kind of row of a list of several kinds; the list's adapter hands it the rows of its kind.
 */
public abstract class BaseCellAdapter {
    private final Context context;

    public BaseCellAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The item comes in as the general type, and each implementation casts it to its own kind.
     */
    public abstract void convert(BaseViewHolder helper, MultiItemEntity item);
}

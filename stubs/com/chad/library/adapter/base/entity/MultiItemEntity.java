// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): an item of a list with rows of several types.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}

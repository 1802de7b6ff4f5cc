// Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity, which no registry serves.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}

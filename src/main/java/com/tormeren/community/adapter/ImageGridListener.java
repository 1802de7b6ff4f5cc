/*
 * Callbacks from ImageGridAdapter for taps on the add cell and on a picture's close button.
 */
package com.tormeren.community.adapter;

public interface ImageGridListener {
    void onAddClick();

    void onDeleteClick(int position);
}

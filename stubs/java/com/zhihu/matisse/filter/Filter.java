/*
 * Stand-in for Matisse's Filter (com.zhihu.matisse, not served): asked before an item is
 * selected; a non-null IncapableCause refuses it.
 */
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

public abstract class Filter {

    public abstract IncapableCause filter(Context context, Item item);
}

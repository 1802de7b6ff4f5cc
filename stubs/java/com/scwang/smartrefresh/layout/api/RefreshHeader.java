// Stand-in for SmartRefreshLayout 1.x's RefreshHeader, which no registry serves.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}

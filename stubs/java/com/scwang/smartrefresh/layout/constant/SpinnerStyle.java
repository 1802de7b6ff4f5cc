// Stand-in for SmartRefreshLayout 1.x's SpinnerStyle, which no registry serves.
// Translate: the header/footer moves with the content. FixedBehind: it stays put behind the content.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    FixedBehind
}

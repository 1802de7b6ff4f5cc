/*
 * Draws a pointer overlay that follows mouse events and hides itself after 300 ms without an
 * update. Hiding only makes the view invisible, so the window stays attached for the next event.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.widget.ImageView;

import com.tormeren.data.event.FlyMouseEvent;
import com.tormeren.float_window.R;

public class CursorView extends FloatViewBase {

    private ImageView cursorImage;

    private Runnable hideTask = this::setInvisible;

    public CursorView(Context context) {
        super(context);
        initWindowManager();
    }

    @Override
    public void initWindowManager() {
        super.initWindowManager();

        setHideInsteadOfRemove(true);

        layoutType = 2;
        inflateView(R.layout.float_layout_view_cursor);

        cursorImage = view.findViewById(R.id.iv_cursor);

        handler.postDelayed(hideTask, 300);
    }

    public void updateCursor(FlyMouseEvent cursorEvent) {
        // Cancelling first keeps at most one hide pending: a show event restarts the 300 ms
        // countdown, and a hide event runs it on the next main-loop turn.
        handler.removeCallbacks(hideTask);

        if (cursorEvent.show) {
            cursorImage.setX(cursorEvent.x);
            cursorImage.setY(cursorEvent.y);

            handler.postDelayed(hideTask, 300);
        } else {
            handler.post(hideTask);
        }
    }
}

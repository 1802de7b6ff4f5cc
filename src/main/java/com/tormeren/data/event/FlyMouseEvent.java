/*
 * Device event carrying x and y coordinates, an integer state and a show flag, all set by the
 * constructor. STATE_CLICK, value 1, is the only state constant named here.
 */
package com.tormeren.data.event;

public class FlyMouseEvent extends BaseDeviceEvent {
    public static final int STATE_CLICK = 1;

    public int x;
    public int y;
    public int state;
    public boolean show;

    public FlyMouseEvent(int x, int y, int state, boolean show) {
        this.x = x;
        this.y = y;
        this.state = state;
        this.show = show;
    }

    @Override
    public String toString() {
        return "FlyMouseEvent{" +
                "x=" + x +
                ", y=" + y +
                ", state=" + state +
                ", show=" + show +
                '}';
    }
}

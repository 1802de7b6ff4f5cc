package com.tormeren.apex_space.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 宏的一步：这一步按住的按键与持续时长（毫秒）
 */
public class SpaceMacroActionBean {

    /**
     * In milliseconds; 0 until set.
     */
    private int Duration;
    private List<Integer> pressedKeys = new ArrayList<>();

    public SpaceMacroActionBean(List<Integer> pressedKeys) {
        // The keys are copied, so later changes to the caller's list do not alter this step.
        this.pressedKeys.addAll(pressedKeys);
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public List<Integer> getPressedKeys() {
        return pressedKeys;
    }
}

package com.tormeren.apex_space.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 可勾选的名称列表（灯光效果类型等）
 */
public class MacroListBean {

    /**
     * Never null and has no setter, so callers fill and read this same list in place.
     */
    private List<MacroItem> items = new ArrayList<>();

    public List<MacroItem> getItems() {
        return items;
    }

    public static class MacroItem {
        private String name;
        /**
         * Starts unchecked until set.
         */
        private boolean checked;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}

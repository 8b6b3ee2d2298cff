/*
 * Keeps one process-wide list of payment channels that every channel list screen shares, with each
 * entry holding display fields and a selected flag that the screen toggles.
 */
package com.welrenex.molpaysdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the payment channels shown in the channel list.
 */
public class ChannelContent {

    /**
     * Because this list is static, it outlives any one screen, so a later list screen reuses it
     * instead of fetching again. Refills clear it first.
     */
    public static List<ChannelItem> ITEMS = new ArrayList<ChannelItem>();

    public static void addItem(ChannelItem item) {
        ITEMS.add(item);
    }

    /**
     * A single payment channel.
     */
    public static class ChannelItem {
        public String title;
        public String url;
        public String maskName;
        public String minAmount;
        public String jscf;
        public Boolean selected;

        public ChannelItem(String title, String url, String maskName, String minAmount ,String jscf, boolean select) {
            this.title = title;
            this.url = url;
            this.maskName = maskName;
            this.minAmount = minAmount;
            this.jscf = jscf;
            this.selected = select;
        }

        @Override
        public String toString() {
            return url;
        }

        public void setSelected(boolean flag) {
            this.selected = flag;
        }

        /**
         * The result is unboxed from the Boolean field, which the constructor and setSelected
         * always set.
         */
        public boolean isSelected() {
            return this.selected;
        }
    }
}

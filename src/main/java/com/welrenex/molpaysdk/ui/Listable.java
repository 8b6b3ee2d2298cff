/*
 * Lets any item type be offered in ClickToSelectEditText through its label.
 */
package com.welrenex.molpaysdk.ui;

/**
 * An item that ClickToSelectEditText can list; the label is the text shown and chosen.
 */
public interface Listable {
    String getLabel();
}

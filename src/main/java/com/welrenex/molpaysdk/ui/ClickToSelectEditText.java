/*
 * Turns a text field into a picker. It cannot take focus, so no keyboard opens and nothing can be
 * typed. A tap builds a dialog from the current items' labels, and picking one writes that label
 * into the field and clears any error set on it.
 */
package com.welrenex.molpaysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.util.List;

/**
 * An EditText that is not typed into: a tap lists the items, and the chosen item's label becomes
 * the text.
 */
public class ClickToSelectEditText<T extends Listable> extends EditText {
    private List<T> items;

    public ClickToSelectEditText(Context context) {
        super(context);
        setFocusable(false);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until setItems is called a tap does nothing; an empty list opens a dialog with
                // no rows.
                if (items == null) {
                    return;
                }
                // The labels are built again on every tap, so the dialog shows the list as it is
                // at that moment.
                final CharSequence[] labels = new CharSequence[items.size()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = items.get(i).getLabel();
                }
                new AlertDialog.Builder(getContext())
                        .setTitle(getHint())
                        .setItems(labels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setText(labels[which]);
                                // Clears an error a form check may have set, since a choice has
                                // now been made.
                                setError(null);
                            }
                        })
                        .show();
            }
        });
    }

    public void setItems(List<T> items) {
        // The list is kept as given, so changes made to it later show on the next tap.
        this.items = items;
    }
}

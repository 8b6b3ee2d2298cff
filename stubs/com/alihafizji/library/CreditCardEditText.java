package com.alihafizji.library;

import android.content.Context;
import android.widget.EditText;

/**
 * Stand-in for the card number field of the com.alihafizji library, which no registry serves: an
 * EditText whose getCreditCardNumber gives the digits typed.
 */
public class CreditCardEditText extends EditText {

    public CreditCardEditText(Context context) {
        super(context);
    }

    public String getCreditCardNumber() {
        return getText().toString().replaceAll("\\D", "");
    }
}

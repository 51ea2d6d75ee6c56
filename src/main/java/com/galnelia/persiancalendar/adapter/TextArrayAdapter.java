package com.galnelia.persiancalendar.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/** Shows a list of texts, one a row, each in the given layout whose root is a TextView. */
public class TextArrayAdapter extends ArrayAdapter<String> {

    public TextArrayAdapter(Context context, int layout, String[] texts) {
        // No TextView id is given, so each row layout's root must itself be a TextView.
        super(context, layout, texts);
    }
}

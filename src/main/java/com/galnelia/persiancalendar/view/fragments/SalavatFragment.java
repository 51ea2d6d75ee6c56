/*
 * Counts taps toward a running total kept in the "text" preferences file under key "sala_p", so
 * the count survives restarts. The main button and the volume-up key each add one and save the
 * total. A second button resets it to zero. The field counter mirrors the stored value, and every
 * change writes it back with apply.
 */
package com.galnelia.persiancalendar.view.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.util.Utils;

public class SalavatFragment extends Fragment {
    SharedPreferences preferences;
    AppCompatTextView counterText;
    int counter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sala, container, false);

        Utils helper = Utils.getInstance(getContext());
        helper.setActivityTitleAndSubtitle(getActivity(), "صلوات شمار ", "");


        AppCompatButton button = (AppCompatButton) view.findViewById(R.id.btn_s);
        counterText = (AppCompatTextView) view.findViewById(R.id.sala_txt);

        preferences = this.getActivity().getSharedPreferences("text", Context.MODE_PRIVATE);
        // Read once when the view is created; later changes go through counter and are written
        // back, never re-read.
        counter = preferences.getInt("sala_p", 0);
        counterText.setText("" + preferences.getInt("sala_p", 0));

        Button btn = (Button) view.findViewById(R.id.button2);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor e = preferences.edit();
                e.putInt("sala_p", 0);
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                e.apply();
                counterText.setText("0");
                counter = 0;
            }
        });

        // Key events reach an OnKeyListener only on the focused view, so the root must be
        // focusable in touch mode and take focus.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // The volume-up key also increments the counter
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    counter++;
                    counterText.setText("" + counter);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putInt("sala_p", counter);
                    edit.apply();
                    // Returning true consumes the press, so the volume-up key doesn't also reach
                    // default handling; other keys pass through with false.
                    return true;
                }
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counter++;
                counterText.setText("" + counter);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("sala_p", counter);
                edit.apply();
            }
        });

        return view;

    }
}

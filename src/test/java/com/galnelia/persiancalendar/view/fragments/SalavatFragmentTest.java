/*
 * Checks the salavat counter shown in sala_txt. Taps on btn_s and a volume-up key add to it, and
 * the count survives into a new fragment on a new activity. button2 resets it, and the reset holds
 * for later fragments too.
 */
package com.galnelia.persiancalendar.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalavatFragmentTest {

    private static String count(SalavatFragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.sala_txt)).getText().toString();
    }

    @Test
    public void countsTapsAndVolumeUpKeepsTheCountAndResets() {
        SalavatFragment fragment = CalendarFragmentsTest.show(new SalavatFragment());
        View view = fragment.getView();
        // Idling lets work the fragment posted on the main looper run before the first count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", count(fragment));

        view.findViewById(R.id.btn_s).performClick();
        view.findViewById(R.id.btn_s).performClick();
        fragment.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        fragment.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        fragment.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Two taps plus one volume-up press give 3; the key's up event and the volume-down press
        // add nothing.
        assertEquals("3", count(fragment));

        SalavatFragment again = CalendarFragmentsTest.show(new SalavatFragment());
        assertEquals("3", count(again));
        again.getView().findViewById(R.id.btn_s).performClick();
        assertEquals("4", count(again));

        again.getView().findViewById(R.id.button2).performClick();
        assertEquals("0", count(again));
        assertEquals("0", count(CalendarFragmentsTest.show(new SalavatFragment())));
    }
}

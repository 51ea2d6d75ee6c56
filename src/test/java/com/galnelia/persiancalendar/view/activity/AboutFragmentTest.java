/*
 * Starts the AboutFragment activity and checks three things: its toolbar title, the opening words
 * of the version2 text, and that tapping the bbm view starts a view intent for the channel
 * address.
 */
package com.galnelia.persiancalendar.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void showsTheTeamAndOpensTheChannel() {
        AboutFragment activity = Robolectric.setupActivity(AboutFragment.class);

        assertEquals("درباره ما", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        String text = ((TextView) activity.findViewById(R.id.version2)).getText().toString();
        assertTrue(text.startsWith("بسم الله الرحمن الرحیم"));

        activity.findViewById(R.id.bbm).performClick();
        // Robolectric records the intent the click started and launches nothing;
        // getNextStartedActivity hands that intent back.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://team-channel.example/join", intent.getDataString());
    }
}

/*
 * Starts the Dialog activity with title, text, link and button extras and checks that they fill
 * its three views. It then taps the open button with a SecurityManager installed that turns
 * System.exit into an exception. This way the test outlives the process exit and can still read
 * the view intent that was started before it.
 */
package com.galnelia.persiancalendar.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Test
    public void showsThePushMessageAndOpensItsLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dialog.class)
                .putExtra("titr", "عنوان پیام")
                .putExtra("matn", "متن پیام")
                .putExtra("link", "https://example.org/news")
                .putExtra("btn", "بیشتر");
        Dialog dialog = Robolectric.buildActivity(Dialog.class, intent).setup().get();

        assertEquals("عنوان پیام", ((TextView) dialog.findViewById(R.id.txt_title_push)).getText().toString());
        assertEquals("متن پیام", ((TextView) dialog.findViewById(R.id.txt_matn_push)).getText().toString());
        assertEquals("بیشتر", ((TextView) dialog.findViewById(R.id.btn_open_push)).getText().toString());

        // Open ends the whole process after sending the link; the exit is stopped here.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so every other check passes and installing this manager
        // does not fail; only checkExit throws, and it puts the status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.btn_open_push).performClick();
            fail("Open did not end the process");
        } catch (RuntimeException expected) {
            Throwable cause = expected;
            // The exit exception may arrive wrapped, so the cause chain is walked until the
            // SecurityException is reached.
            while (!(cause instanceof SecurityException)) {
                cause = cause.getCause();
            }
            // Only an exit with status 0 is accepted.
            assertEquals("exit 0", cause.getMessage());
        } finally {
            // Restoring the previous manager lets later code exit normally again.
            System.setSecurityManager(previous);
        }
        // The link intent was started before the exit, so it is still recorded.
        Intent sent = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://example.org/news", sent.getDataString());
    }
}

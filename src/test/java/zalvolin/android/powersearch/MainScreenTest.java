package zalvolin.android.powersearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import zalvolin.android.powersearch.wizard.Wizard2;

public class MainScreenTest extends AppTest {

    @Test
    public void firstStartAsksForTheLicenceThenOpensTheTutorial() {
        ActivityController<MainActivity> cancelled = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence.isShowing());
        licence.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(cancelled.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Wizard2.class.getName(), next.getComponent().getClassName());
    }
}

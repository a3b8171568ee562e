/*
 * Robolectric tests of PopupMenu. Each test builds a menu on a set-up activity, records chosen
 * items in chosen, and reaches the popup through the application shadow's latest PopupWindow. They
 * check that an empty menu refuses to show, a choice reaches the listener and closes the menu, a
 * menu anchored near the bottom opens above its anchor, and an outside touch closes it with no
 * choice.
 */
package com.elbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity and an empty
     * chosen list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<MenuItemData> chosen = new ArrayList<>();

    private PopupMenu menu() {
        PopupMenu menu = new PopupMenu(activity);
        // The listener only appends the chosen item, so tests inspect the choices afterwards.
        menu.setOnMenuItemSelectedListener(chosen::add);
        return menu;
    }

    /**
     * The menu doesn't expose its window, so the tests read the most recent PopupWindow the
     * application shadow recorded.
     */
    private PopupWindow window() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void showingAMenuWithoutItemsThrows() {
        assertThrows(IllegalStateException.class, menu()::show);
    }

    @Test
    public void aChosenItemReachesTheListenerAndClosesTheMenu() {
        PopupMenu menu = menu();
        menu.addItem(7, android.R.string.ok);
        menu.addItem(9, android.R.string.cancel);
        menu.showAt(activity.findViewById(android.R.id.content));
        assertTrue(window().isShowing());

        ListView list = window().getContentView().findViewById(ViewIds.items);
        // Position 1 is the second item added, id 9 with the cancel label; building its row first
        // checks the title before the click.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(activity.getString(android.R.string.cancel),
                ((TextView) row.findViewById(ViewIds.title)).getText().toString());
        list.performItemClick(row, 1, 1);

        assertEquals(1, chosen.size());
        assertEquals(9, chosen.get(0).getItemId());
        assertFalse(window().isShowing());
    }

    @Test
    public void aMenuForAViewAtTheBottomOpensAboveIt() {
        // The view is placed 40 px above the display's bottom and is 30 px tall, leaving only 10
        // px beneath it.
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        View low = new View(activity);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(100, 30);
        at.topMargin = height - 40;
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(low, at);
        // Idling the main looper runs the layout pass, so getLocationOnScreen gives the placed
        // position.
        shadowOf(Looper.getMainLooper()).idle();
        int[] where = new int[2];
        low.getLocationOnScreen(where);
        PopupMenu menu = menu();
        menu.addItem(7, android.R.string.ok);
        menu.addItem(9, android.R.string.cancel);
        menu.showAt(low);
        WindowManager.LayoutParams placed = (WindowManager.LayoutParams) window().getContentView().getRootView().getLayoutParams();
        // The popup window's y lies above the anchor's top, so the menu opened upward.
        assertTrue(placed.y < where[1]);
    }

    @Test
    public void aTouchOutsideClosesTheMenuWithoutAChoice() {
        PopupMenu menu = menu();
        menu.addItem(7, android.R.string.ok);
        menu.show();
        View frame = window().getContentView().getRootView();
        // ACTION_OUTSIDE at (-10, -10) is the event an outside-touchable window gets for a tap
        // beyond its bounds.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));

        assertTrue(chosen.isEmpty());
        assertFalse(window().isShowing());
    }
}

/*
 * Launches the main activity under Robolectric and checks the start-up screen: an action bar is
 * set, the first two image buttons are disabled, the third has a black background and a colour
 * filter, the fourth is visible and the fifth invisible, the draw pad and ad view exist, and the
 * toolbar menu holds five items in a fixed order.
 */
package com.brivovio.easypaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

    @Test
    public void launchShowsToolbarPadAndMenu() {
        // setup() drives the activity through create, start, resume and visible, so views and the
        // toolbar menu exist before any check.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertFalse(activity.findViewById(R.id.imageButton).isEnabled());
        assertFalse(activity.findViewById(R.id.imageButton2).isEnabled());
        ImageButton settings = activity.findViewById(R.id.imageButton3);
        // The cast requires a ColorDrawable background; any other drawable throws
        // ClassCastException instead of failing the assertion.
        assertEquals(0xFF000000, ((ColorDrawable) settings.getBackground()).getColor());
        assertNotNull(settings.getColorFilter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButton4).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageButton5).getVisibility());
        assertNotNull(activity.findViewById(R.id.drawPadView1));
        assertNotNull(activity.findViewById(R.id.adView));

        Menu menu = toolbar.getMenu();
        int[] items = {R.id.new_dr, R.id.save, R.id.load, R.id.background_color, R.id.more_apps};
        // Checking the size first makes an extra item fail even when the five listed ids match
        // their positions.
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getItem(i).getItemId());
        }
    }
}

/*
 * Inflates each XML file in the app's layout folder into a throwaway parent and gathers every
 * layout that throws, so all failures show in one message.
 */
package com.evdedor.android;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LayoutsTest extends AppTest {

    /** Every layout of the app inflates with the app's theme (for a logged-in user, as the screens are shown). */
    @Test
    public void everyLayoutInflates() throws ReflectiveOperationException {
        AppDriver.signUp();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // Read from the source folder, so the test runs with the module folder as working
        // directory; each file name without ".xml" is looked up as a field of the generated
        // R.layout.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}

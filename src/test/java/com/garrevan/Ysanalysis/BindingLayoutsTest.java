/*
 * Inflates each binding class whose source file sits in the databinding directory, using one
 * themed activity's inflater, and checks that each one yields a root view. The binding classes are
 * found through reflection from the file names. The final count fixes how many bindings exist, so
 * adding or removing a layout makes this test fail until the number is updated.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Objects;

/** Every generated binding class inflates its layout and finds each view it binds. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before any inflation so that attributes the layouts take from the theme
        // can be resolved.
        activity.setTheme(R.style.Theme_Ysanalysis);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // This is a relative path, resolved against the directory the test runs in. If it is
        // missing, dir.list() returns null and requireNonNull fails the test.
        File dir = new File("src/main/java/com/garrevan/Ysanalysis/databinding");
        int count = 0;
        for (String name : Objects.requireNonNull(dir.list())) {
            // A file named "XBinding.java" maps to the class
            // com.garrevan.Ysanalysis.databinding.XBinding.
            Class<?> cls = Class.forName("com.garrevan.Ysanalysis.databinding." + name.replace(".java", ""));
            ViewBinding binding = (ViewBinding) cls.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            View root = binding.getRoot();
            assertNotNull(name, root);
            count++;
        }
        org.junit.Assert.assertEquals(71, count);
    }
}

/*
 * Inflates the app's layouts and reads its mask model list and guided-setup guides through the
 * app's own code, checking that each resource they name exists. A layout is tried when its field
 * in R is not an abc_ one, its XML is under src/main/res/layout, and that XML holds no fragment
 * tag. Masks and guides are checked per mask type against drawable, string and raw resources.
 */
package com.dorvedor.mon.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.manager.MaskModelRegistry;
import com.dorvedor.mon.model.xml.MaskModelEntry;
import com.dorvedor.mon.ui.model.Guide;
import com.dorvedor.mon.utils.tools.RMONTools;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources and data files, read through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void everyLayoutInflates() throws Exception {
        // A plain AppCompat activity given the app theme supplies the theme attributes that the
        // layouts refer to.
        Activity activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        for (Field layout : R.layout.class.getFields()) {
            // Fields starting with abc_ are the AppCompat library's. isAppLayout also drops other
            // libraries' layouts, since only the app's source folder is searched.
            if (!layout.getName().startsWith("abc_") && isAppLayout(layout.getInt(null))) {
                // Each layout is inflated into a new FrameLayout with attach true. A failed
                // inflate throws and ends the test.
                assertNotNull(layout.getName(), LayoutInflater.from(activity).inflate(layout.getInt(null), new FrameLayout(activity), true));
            }
        }
    }

    /** The app's own layouts, less the screen frames that host a fragment: those open with their screens. */
    private boolean isAppLayout(int id) throws java.io.IOException {
        // The path is relative to the working directory. Run from anywhere but the module folder,
        // no file is found and every layout is skipped.
        java.io.File file = new java.io.File("src/main/res/layout/" + app.getResources().getResourceEntryName(id) + ".xml");
        return file.isFile() && !new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("<fragment");
    }

    @Test
    public void maskModelsOfEachTypeWithTheirPictures() {
        MaskModelRegistry registry = MaskModelRegistry.getInstance();
        int total = 0;
        for (MaskModelRegistry.MaskType type : MaskModelRegistry.MaskType.values()) {
            List<MaskModelEntry> masks = registry.getMasksForType(type);
            total += masks.size();
            for (MaskModelEntry mask : masks) {
                assertEquals(String.valueOf(type.maskTypeId), mask.getMaskTypeId());
                // The image name loses .web and is lower-cased to give the drawable's resource
                // name.
                String drawable = mask.getMaskImageName().replace(".web", "").toLowerCase();
                // getIdentifier returns 0 for a missing resource, and the drawable name is the
                // failure message.
                assertNotEquals(drawable, 0, app.getResources().getIdentifier(drawable, "drawable", app.getPackageName()));
            }
        }
        assertEquals(7, total); // the other maker's mask is dropped
    }

    @Test
    public void guidedSetupGuidesForEachMaskType() {
        for (MaskModelRegistry.MaskType type : MaskModelRegistry.MaskType.values()) {
            Guide[] guides = GuidedSetupAdapter.getGuides(type.maskTypeId);
            // Every mask type must have exactly three guides, each with a description string and a
            // raw media file.
            assertEquals(3, guides.length);
            for (Guide guide : guides) {
                assertNotNull(RMONTools.getStringByName(app, guide.getDescription()));
                assertNotEquals(0, app.getResources().getIdentifier(guide.getMedia(), "raw", app.getPackageName()));
            }
        }
        // Type id 4 is outside the known types and has no guides.
        assertNull(GuidedSetupAdapter.getGuides(4));
    }
}

/*
 * Robolectric tests that walk the generated R classes by reflection and check each constant
 * against the app's loaded resources. Names must round-trip, layouts must inflate, values must be
 * non-empty, drawables, animations and menus must load, XML roots must match, and custom
 * attributes must be read back correctly. Because ids gathers every public field of an R inner
 * class, a newly added resource is picked up by these checks automatically. All tests share one
 * application context and its Resources.
 */
package com.cyrivia.nlcreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** Checks that every constant of R names a resource the packaged app really holds. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    /**
     * Assumes every public field is a static int: getInt(null) reads a static value, and a non-int
     * field such as an int[] would throw.
     */
    private static List<Integer> ids(Class<?> type) throws IllegalAccessException {
        List<Integer> ids = new ArrayList<>();
        for (Field field : type.getFields()) {
            ids.add(field.getInt(null));
        }
        return ids;
    }

    @Test
    public void everyConstantNamesItsOwnResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            // R.styleable is skipped because it holds int[] arrays and index constants rather than
            // resource ids, so getInt would fail and indexes have no resource names.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                // For example, a field x in R.string must resolve to
                // "com.cyrivia.nlcreader.ui:string/x".
                String expected = "com.cyrivia.nlcreader.ui:" + type.getSimpleName() + "/" + field.getName();
                assertEquals(expected, resources.getResourceName(field.getInt(null)));
            }
        }
    }

    @Test
    public void layoutsInflateAndApplicationUsesThemeAndLabel() throws Exception {
        FrameLayout parent = new FrameLayout(context);
        List<Integer> layouts = ids(R.layout.class);
        for (int layout : layouts) {
            // Attaching each inflated root to parent lets the next check expect exactly one child
            // per layout.
            LayoutInflater.from(context).inflate(layout, parent, true);
        }
        assertEquals(layouts.size(), parent.getChildCount());
        // Both values come from the manifest's application element.
        assertEquals(R.style.AppTheme, context.getApplicationInfo().theme);
        assertEquals(R.string.app_name, context.getApplicationInfo().labelRes);
    }

    @Test
    public void valuesDrawablesAnimsAndMenusLoad() throws Exception {
        for (int string : ids(R.string.class)) {
            assertFalse(resources.getString(string).isEmpty());
        }
        for (int array : ids(R.array.class)) {
            assertTrue(resources.getStringArray(array).length > 0);
        }
        for (int drawable : ids(R.drawable.class)) {
            assertNotNull(context.getDrawable(drawable));
        }
        for (int anim : ids(R.anim.class)) {
            assertNotNull(AnimationUtils.loadAnimation(context, anim));
        }
        for (int menu : ids(R.menu.class)) {
            PopupMenu popup = new PopupMenu(context, new FrameLayout(context));
            popup.getMenuInflater().inflate(menu, popup.getMenu());
            // Every menu resource is required to contain the menu_settings item.
            assertNotNull(popup.getMenu().findItem(R.id.menu_settings));
        }
    }

    /**
     * Skips the start-of-document event until the first element opens, and fails instead of
     * looping forever if the document ends first.
     */
    private String rootTag(int xml) throws Exception {
        XmlResourceParser parser = resources.getXml(xml);
        while (parser.next() != XmlPullParser.START_TAG) {
            assertTrue(parser.getEventType() != XmlPullParser.END_DOCUMENT);
        }
        return parser.getName();
    }

    @Test
    public void xmlFilesParseAndBeepHasData() throws Exception {
        assertEquals("appwidget-provider", rootTag(R.xml.appwidgetinfo));
        assertEquals("appwidget-provider", rootTag(R.xml.appbookshellwidgetinfo));
        assertEquals("PreferenceScreen", rootTag(R.xml.preferences));
        try (InputStream beep = resources.openRawResource(R.raw.beep)) {
            // read returns -1 on an empty stream, so a result above zero means the raw file has at
            // least one byte.
            assertTrue(beep.read(new byte[64]) > 0);
        }
    }

    @Test
    public void customAttributesReadAtStyleableIndexes() {
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.activeColor, "#ff00ff00")
                .addAttribute(R.attr.radius, "5px")
                .addAttribute(R.attr.activeType, "fill")
                .build();
        TypedArray values = context.obtainStyledAttributes(set, R.styleable.CircleFlowIndicator);
        assertEquals(0xff00ff00, values.getColor(R.styleable.CircleFlowIndicator_activeColor, 0));
        // A px dimension is returned unscaled, so "5px" gives 5 whatever the density.
        assertEquals(5f, values.getDimension(R.styleable.CircleFlowIndicator_radius, 0f), 0f);
        // The enum name "fill" is resolved to its declared integer, which must be 1.
        assertEquals(1, values.getInt(R.styleable.CircleFlowIndicator_activeType, -1));
        // Returns the array to the shared pool, so values must not be used after this line.
        values.recycle();
    }
}

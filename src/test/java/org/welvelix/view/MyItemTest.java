/*
 * Checks that MyItem insets each RecyclerView item by the same amount on all four sides. It lays
 * out a one-item list and reads the decoration sizes back from the layout manager. Under xxhdpi
 * the density is 3, so the expected pixels are three times the spacing, for example 5 gives 15.
 */
package org.welvelix.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.welvelix.AppRun;

@RunWith(RobolectricTestRunner.class)
public class MyItemTest {

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void itemsGetTheSpacingOnEverySide() {
        assertEquals("6 6 6 6", insets(new MyItem()));
        assertEquals("15 15 15 15", insets(new MyItem(5)));
    }

    /**
     * Returns the insets as "left top right bottom" so one string comparison checks all four
     * sides.
     */
    private static String insets(MyItem decoration) {
        Context app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass is needed to wrap a plain
                // View.
                return new RecyclerView.ViewHolder(new View(app)) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                // A single item is enough, and it ensures that child 0 exists after layout.
                return 1;
            }
        });
        list.addItemDecoration(decoration);
        // MeasureSpec value 0 is UNSPECIFIED. The layout call that follows gives the list a real
        // 500 by 500 area so the item is laid out and its decorations computed.
        list.measure(0, 0);
        list.layout(0, 0, 500, 500);
        RecyclerView.LayoutManager lm = list.getLayoutManager();
        View item = list.getChildAt(0);
        return lm.getLeftDecorationWidth(item) + " " + lm.getTopDecorationHeight(item) + " "
                + lm.getRightDecorationWidth(item) + " " + lm.getBottomDecorationHeight(item);
    }
}

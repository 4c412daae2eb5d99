/*
 * Builds ActionBarView from attribute sets and checks what it does with them. These cover title
 * and right-text colours and size, the gradient background, the back icon tint, and the height
 * added for a transparent status bar. They also cover the search box in its editable and tap-only
 * forms and whether the back button is enabled. A fresh AppCompatActivity is set up before each
 * test, and statics are cleared after it.
 */
package org.welvelix.view;

import static org.junit.Assert.*;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.welvelix.AppRun;
import org.welvelix.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionBarViewTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    public void titleRightViewBackAndGradientFromXml() throws Exception {
        // Colours are given as #AARRGGBB text, so #FFFF0000 is Color.RED. backIconColor goes
        // through a resource reference instead of literal text.
        ActionBarView bar = new ActionBarView(activity, attrs()
                .addAttribute(R.attr.barTitle, "我的订单").addAttribute(R.attr.barTitleColor, "#FFFF0000")
                .addAttribute(R.attr.showRightView, "true").addAttribute(R.attr.rightText, "保存")
                .addAttribute(R.attr.rightTextColor, "#FF0000FF").addAttribute(R.attr.rightTextSize, "12")
                .addAttribute(R.attr.backIconColor, "@color/white").addAttribute(R.attr.barHeight, "60")
                .addAttribute(R.attr.startColor, "#FF00FF00").addAttribute(R.attr.endColor, "#FF0000FF").build());
        activity.setContentView(bar);

        TextView title = bar.getTitle(), right = bar.getDefaultRightView();
        // Text and colour are joined into one string so a single assertion shows both when it
        // fails.
        assertEquals("我的订单 " + Color.RED, title.getText() + " " + title.getCurrentTextColor());
        // The text size "12" must come back from getTextSize as 12.0.
        assertEquals("保存 " + Color.BLUE + " 12.0", right.getText() + " " + right.getCurrentTextColor() + " " + right.getTextSize());
        assertArrayEquals(new int[]{Color.GREEN, Color.BLUE}, ((GradientDrawable) bar.getBackground()).getColors());
        // The tint is read through reflection from the drawable's private state fields. This ties
        // the test to that drawable's internal field names.
        ColorStateList tint = ReflectionHelpers.getField(ReflectionHelpers.getField(bar.back.getDrawable(), "mBitmapState"), "mTint");
        assertEquals(Color.WHITE, tint.getDefaultColor());

        // drawn under a transparent status bar, padded by its height and as tall as the bar plus it
        int statusBar = ActionBarView.getStatusBarHeight(activity);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        // The bar pads its top by the status bar height so its content sits below the transparent
        // status bar.
        assertEquals(statusBar, bar.getPaddingTop());
        AppRun.idle(100);
        // Both measure specs are UNSPECIFIED, so the full-screen width and the fixed height below
        // must come from the bar itself, not from a parent limit.
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // barHeight is added to the status bar height. For example, with a 24 px status bar the
        // layout params height is 60 + 24 = 84.
        assertEquals(60 + statusBar, bar.getLayoutParams().height);
        // measured at that size and full screen width in the same pass, asking for no new layout
        assertEquals(60 + statusBar, bar.getMeasuredHeight());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, bar.getMeasuredWidth());
        // The measure pass must settle the size without asking for another layout.
        assertFalse(bar.isLayoutRequested());

        assertEquals(View.VISIBLE, bar.back.getVisibility());
        // The click goes to the layBack container, not the icon. It must finish the activity.
        bar.layBack.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchBoxFromXml() {
        ActionBarView bar = new ActionBarView(activity, attrs()
                .addAttribute(R.attr.searchBox, "true").addAttribute(R.attr.searchEditable, "true")
                .addAttribute(R.attr.searchHint, "搜索商品").addAttribute(R.attr.backEnable, "false").build());
        List<String> heard = new ArrayList<>();
        // The listener records each call in order with a prefix, so the list shows both which
        // callback fired and what text it got.
        bar.addTextInputListener(new ActionBarView.OnAddTextInputListener() {
            @Override
            public void onChangeInputText(String s) {
                heard.add("change:" + s);
            }

            @Override
            public void onClickChangeInput(String s) {
                heard.add("search:" + s);
            }
        });
        EditText input = find(bar, EditText.class);
        assertEquals("搜索商品", input.getHint().toString());
        // The text " 戒指 " must reach both callbacks trimmed to "戒指".
        input.setText(" 戒指 ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Text of only spaces gives a change with an empty string, and the search action on it
        // reports nothing.
        assertEquals(List.of("change:戒指", "search:戒指", "change:"), heard);

        // back disabled: hidden and a click does not finish
        assertEquals(View.GONE, bar.back.getVisibility());
        bar.layBack.performClick();
        assertFalse(activity.isFinishing());

        // a search box that cannot be typed in is a tap target with the default hint
        ActionBarView tap = new ActionBarView(activity, attrs().addAttribute(R.attr.searchBox, "true").build());
        tap.setOnSearchListener(v -> heard.add("tap"));
        assertEquals("请输入关键字", tap.editText.getHint().toString());
        tap.editText.performClick();
        // Index 3 is used because the three earlier entries are still in the list.
        assertEquals("tap", heard.get(3));
    }

    private static AttributeSetBuilder attrs() {
        return Robolectric.buildAttributeSet();
    }

    /**
     * Searches the view tree depth first and returns the first view of the type, or null if none
     * matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Drives the app's start under Robolectric with native graphics. A returning user passes from the
 * splash to MainActivity and its appraisal home, and the texts shown there are printed and the
 * screen is saved to target/start.png. A first-time user pages through the guide, and the guide's
 * last page leads to MainActivity. save lays the tab bar and the home screen out on a fixed 480 by
 * 800 canvas. onScreen walks the same views with their positions, so that only what that canvas
 * shows is printed.
 */
package com.calnobex.admin.sheyipaiapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.identify.IdentifyActivity2;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: launcher → (guide) → MainActivity with its four tabs and the appraisal home. Also the README's start
 * command: it prints the texts the reached screen shows and saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    /** The phone screen the start draws, in pixels. */
    private static final int WIDTH = 480, HEIGHT = 800;

    @Test
    public void laterOpensGoFromTheSplashToTheAppraisalHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first splash serves only as a Context for writing the preference. The second splash
        // is the one that starts with isFirstOpen already false.
        PrefsUtils.putBoolean(splash, "isFirstOpen", false);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric's main looper does not advance on its own; two seconds of looper time let
        // the splash's delayed steps run before its next screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The very intent the splash sent is used, so MainActivity gets the same extras it would
        // get on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(4, main.getTabWidget().getTabCount());
        assertEquals(0, main.getTabHost().getCurrentTab());
        // Tab 0 must be both the current tab and the one drawn as selected.
        assertTrue(main.getTabWidget().getChildTabViewAt(0).isSelected());
        // The tab host shows the current tab's screen above the tabs; Robolectric starts no tab content, so the
        // appraisal home is started here from the tab's own intent.
        Intent homeIntent = main.createTabIntent(0);
        // The tab's intent must name the appraisal home, or the screen built next would not be the
        // one the tab shows.
        assertEquals(IdentifyActivity2.class.getName(), homeIntent.getComponent().getClassName());
        IdentifyActivity2 home = Robolectric.buildActivity(IdentifyActivity2.class, homeIntent).setup().get();
        waitFor(() -> true);

        // The decor view holds the home's whole window. save lays it out again above the tab bar.
        View content = home.getWindow().getDecorView();
        View tabs = main.getTabWidget();
        save(content, tabs, new File("target/start.png"));
        StringBuilder shown = new StringBuilder();
        // The content starts at the top. The tabs start at HEIGHT less the bar height that save
        // gave them: a 56-pixel bar, for example, starts at y 744.
        onScreen(content, 0, 0, shown);
        onScreen(tabs, 0, HEIGHT - tabs.getHeight(), shown);
        System.out.println("Screen MainActivity, tab 0 (" + home.getClass().getSimpleName() + "):\n" + shown);
    }

    @Test
    public void firstOpenShowsTheGuideWhoseLastPageLeadsToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager guide = splash.findViewById(R.id.vp_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Jumps straight to the last page, whose start button is the one that leaves the guide.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        // idle runs the page change and the layout work the pager posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The pager keeps neighbouring pages as children too, so the loop takes whichever page's
        // start button is visible. If none is visible, start stays null and the click throws.
        View start = null;
        for (int i = 0; i < guide.getChildCount(); i++) {
            View button = guide.getChildAt(i).findViewById(R.id.iv_start_weibo);
            if (button.getVisibility() == View.VISIBLE) start = button;
        }
        start.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Leaving the guide stores isFirstOpen as false, so the next start goes the way the other
        // test takes.
        assertFalse(PrefsUtils.getBoolean(splash, "isFirstOpen", true));
    }

    /** The texts of the views inside the screen (x, y: the view's place on it), not of the pages a pager keeps aside. */
    private static void onScreen(View view, int x, int y, StringBuilder out) {
        // Skips views that are hidden or lie wholly outside the 480 by 800 screen, together with
        // their children. For example, a pager page at x 480 begins at the right edge and is
        // dropped.
        if (view.getVisibility() != View.VISIBLE || x >= WIDTH || y >= HEIGHT
                || x + view.getWidth() <= 0 || y + view.getHeight() <= 0) return;
        // Empty texts are dropped so the printout lists only words a user sees.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // The loop condition tests instanceof first, so a view that is not a group runs no
        // iterations and no cast is made.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            // A child's place is its parent's place plus the child's left and top, less the
            // parent's scroll. For example, in a parent at y 0 scrolled down by 100, a child at
            // top 150 sits at y 50.
            onScreen(child, x + child.getLeft() - view.getScrollX(), y + child.getTop() - view.getScrollY(), out);
        }
    }

    /** Draws the screen as a phone shows it: the current tab's screen above the tab bar. */
    private static void save(View content, View tabs, File file) throws Exception {
        // The bar gets the full width, but an unbounded height, so it takes its natural height and
        // the content gets the rest.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int tabsHeight = tabs.getMeasuredHeight();
        tabs.layout(0, 0, WIDTH, tabsHeight);
        // The content is given exactly the remaining height: 800 − 56 = 744 for a 56-pixel bar.
        content.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT - tabsHeight, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, WIDTH, HEIGHT - tabsHeight);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White comes first, so areas the views leave transparent come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);
        // The bar was laid out at y 0; moving the origin down by the content height draws it along
        // the bottom edge of the bitmap.
        canvas.translate(0, HEIGHT - tabsHeight);
        tabs.draw(canvas);
        // Creates target/ if it does not exist yet, since FileOutputStream does not create parent
        // directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

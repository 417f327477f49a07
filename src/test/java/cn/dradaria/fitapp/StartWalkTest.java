package cn.dradaria.fitapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.settings.login.LoginActivity;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.home.settings.register.LoginRegisterActivity;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * On a 360 x 740 dp phone, the ways in from the launcher by touch: a new user's sign-in screen, its
 * "Sign in" and "Register" screens, then a paired user's home with each of its three tabs. On each
 * screen every shown control and text has a size and lies in the window (or in a scroller), and
 * each tapped control takes the touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartWalkTest {

    @Test
    public void everyScreenWithinThreeTouchesIsUsable() throws Exception {
        Activity login = launch();
        assertEquals(LoginHomeActivity.class, login.getClass());
        check(login);
        Activity signIn = open(tap(login, withText(login, R.string.nubia_login_sign_in)));
        assertEquals(LoginActivity.class, signIn.getClass());
        check(signIn);
        signIn.onBackPressed();
        // a user's next tap comes later than the screen's 500 ms guard against double taps (wall clock)
        Thread.sleep(500);
        Activity register = open(tap(login, withText(login, R.string.nubia_registered_account)));
        assertEquals(LoginRegisterActivity.class, register.getClass());
        check(register);

        PreferenceUtils.putString("USER_ID_KEY", "1001");
        PreferenceUtils.putBoolean("nubia_guide_bonded", true);
        Activity home = launch();
        assertEquals(HomeActivity.class, home.getClass());
        ViewPager pager = home.findViewById(R.id.home_vp);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_pager_title)).getChildAt(0);
        check(home);
        assertEquals(3, tabs.getChildCount());
        for (int tab = tabs.getChildCount() - 1; tab >= 0; tab--) {
            tap(home, tabs.getChildAt(tab));
            assertEquals(tab, pager.getCurrentItem());
            check(home);
        }
    }

    /** Opens the launcher and follows the screens it starts by itself. */
    private static Activity launch() throws Exception {
        Activity screen = open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // the program's own screens; a system screen it asks for (an implicit intent) ends the way
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null; ) {
            screen = open(next);
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        assertTrue("the touch opened no screen", intent != null);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }

    private static View withText(Activity screen, int text) {
        View found = find(screen.getWindow().getDecorView(), screen.getString(text));
        assertTrue(name(screen, screen.getWindow().getDecorView()) + " shows no \"" + screen.getString(text) + "\"", found != null);
        return found;
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Touches the control's centre through the window, checks that it takes the touch, returns what it starts. */
    private static Intent tap(Activity screen, View control) throws Exception {
        View decor = screen.getWindow().getDecorView();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        View taker = decor;
        Field target = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
        Field child = target.getType().getDeclaredField("child");
        target.setAccessible(true);
        child.setAccessible(true);
        for (Object t; taker instanceof ViewGroup && (t = target.get(taker)) != null; ) {
            taker = (View) child.get(t);
        }
        boolean inside = false;
        for (View v = taker; v != null && !inside; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            inside = v == control;
        }
        assertTrue(name(screen, control) + " does not take the touch at its centre; " + name(screen, taker) + " does", inside);
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(screen).getNextStartedActivity();
    }

    private static int pictures;

    /** Draws the screen (which also ends its scroll animations) to target/walk-N.png, then checks it. */
    private static void check(Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/walk-" + ++pictures + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        check(screen, decor, decor.getWidth(), decor.getHeight(), false);
    }

    /** Every shown control and text has a size and, unless a scroller holds it, lies within the window. */
    private static void check(Activity screen, View view, int width, int height, boolean scrolled) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(name(screen, view) + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue(name(screen, view) + " lies outside the " + width + "x" + height + " window", scrolled
                    || at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= width && at[1] + view.getHeight() <= height);
        }
        boolean scroller = scrolled || view instanceof ScrollView || view instanceof HorizontalScrollView
                || view instanceof AbsListView || view.getClass().getName().matches(".*(NestedScrollView|RecyclerView)");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View page = ((ViewGroup) view).getChildAt(i);
            // a pager shows only the page at its scroll position
            if (!(view instanceof ViewPager) || page.getLeft() == view.getScrollX()) {
                check(screen, page, width, height, scroller);
            }
        }
    }

    private static String name(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String id = "-";
        try {
            id = screen.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException none) {
            // no id, or one made in code
        }
        return screen.getClass().getSimpleName() + ": " + view.getClass().getSimpleName() + " " + id
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                + " [" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + "]";
    }
}

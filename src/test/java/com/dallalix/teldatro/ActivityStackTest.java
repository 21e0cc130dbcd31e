/*
 * Checks the shared activity stack with activities built by Robolectric. Three activities are
 * pushed, one is finished by class name, and the rest are cleared down to the top one. Because the
 * stack is a singleton, tearDown empties it after each test.
 */
package com.dallalix.teldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityStackTest {

    /**
     * Two separate classes let a finish by name tell entries apart; the third entry pushed is a
     * second FirstActivity.
     */
    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }

    /**
     * getInstance hands back the one shared stack, so whatever a test pushes stays there until it
     * is cleared.
     */
    private final ActivityStack stack = ActivityStack.getInstance();

    @After
    public void tearDown() {
        stack.clearAll();
    }

    @Test
    public void finishesByNameAndKeepsTheTopOnClear() {
        Activity first = Robolectric.buildActivity(FirstActivity.class).create().get();
        Activity second = Robolectric.buildActivity(SecondActivity.class).create().get();
        Activity third = Robolectric.buildActivity(FirstActivity.class).create().get();
        stack.push(first);
        stack.push(second);
        stack.push(third);
        assertSame(third, stack.getTopActivity());

        // Given in lower case, the name still finishes only SecondActivity: the count drops from 3
        // to 2 and both FirstActivity entries stay.
        stack.finishByName("secondactivity");
        assertEquals(2, stack.getActivityCount());
        assertTrue(second.isFinishing());

        // Every entry below the top is finished, and the top entry is kept unfinished.
        stack.clearExceptTop();
        assertEquals(1, stack.getActivityCount());
        assertSame(third, stack.getTopActivity());
        assertTrue(first.isFinishing());
        assertFalse(third.isFinishing());
    }
}

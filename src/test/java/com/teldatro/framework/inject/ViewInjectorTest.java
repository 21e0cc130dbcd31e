/*
 * Checks that ViewInjector.inject fills each @ViewInject field of a holder with the view of that
 * id found under the root. It covers private fields and fields declared in a superclass, and it
 * leaves fields without the annotation null.
 */
package com.teldatro.framework.inject;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatro.framework.inject.annotation.ViewInject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewInjectorTest {

	/**
	 * The field with id 2 is declared only on the superclass, so filling it shows that inject also
	 * looks at inherited fields.
	 */
	static class BaseHolder {
		@ViewInject(2)
		Button submit;
	}

	static class Holder extends BaseHolder {
		@ViewInject(value = 1)
		private TextView title;
		/**
		 * This field has no annotation, so inject must leave it null.
		 */
		private TextView notInjected;
	}

	@Test
	public void fieldsOfTheHolderAndItsSuperclassGetTheirViews() {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout root = new LinearLayout(context);
		// The title sits one level down inside a FrameLayout, so the id lookup has to search all
		// descendants of the root and not just its direct children.
		FrameLayout frame = new FrameLayout(context);
		TextView title = new TextView(context);
		title.setId(1);
		frame.addView(title);
		root.addView(frame);
		Button submit = new Button(context);
		submit.setId(2);
		root.addView(submit);

		Holder holder = new Holder();
		ViewInjector.inject(holder, root);

		assertSame(title, holder.title);
		assertSame(submit, holder.submit);
		assertNull(holder.notInjected);
	}
}

package com.teldatro.framework.inject;

import android.app.Activity;
import android.view.View;

import com.teldatro.framework.inject.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Sets each field marked with {@link ViewInject} to the view with that id.
 * Fields of the target's superclasses are injected too, up to the first
 * android or java class.
 */
public final class ViewInjector {

	private ViewInjector() {
	}

	/** Injects from the activity's content view. */
	public static void inject(Activity activity) {
		injectFrom(activity, activity);
	}

	/** Injects from the given view and its children. */
	public static void inject(Object target, View view) {
		injectFrom(target, view);
	}

	private static void injectFrom(Object target, Object source) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			String name = type.getName();
			if (name.startsWith("android.") || name.startsWith("java.")) {
				break;
			}
			for (Field field : type.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = source instanceof Activity
						? ((Activity) source).findViewById(viewInject.value())
						: ((View) source).findViewById(viewInject.value());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}

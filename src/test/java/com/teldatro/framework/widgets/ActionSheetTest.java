/*
 * Shows an ActionSheet on a started FragmentActivity, finds a button by its label and clicks it,
 * then checks the listener callbacks. Clicking another button reports its zero-based index,
 * dismisses with isCancel false and closes the dialog. The cancel button dismisses with isCancel
 * true and reports no click. The two tests use the two builder entry points, createBuilder and
 * create, with their own method names for buttons and clicks.
 */
package com.teldatro.framework.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionSheetTest {

	/**
	 * Click indexes and dismiss flags, each in the order received. They are fields, so the
	 * anonymous listeners can add to them.
	 */
	private final List<Integer> clicked = new ArrayList<>();
	private final List<Boolean> dismissed = new ArrayList<>();

	@Test
	public void buttonClickCallsBackWithItsIndexAndDismissesNotCancelled() {
		// setup takes the activity through create, start and resume, so its fragment manager can
		// show the sheet.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActionSheet.createBuilder(activity, activity.getSupportFragmentManager()).setCancelButtonTitle("Cancel")
				.setOtherButtonTitles("Album", "Camera").setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
						dismissed.add(isCancel);
					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						clicked.add(index);
					}
				}).show();
		// Running the main looper's pending work lets the sheet's fragment and dialog be shown
		// before getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View camera = findText(dialog.getWindow().getDecorView(), "Camera");
		assertNotNull(camera);
		camera.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// "Camera" is the second of the other titles, so its index is 1. The cancel button is not
		// counted among them.
		assertEquals(Arrays.asList(1), clicked);
		assertEquals(Arrays.asList(false), dismissed);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancelButtonDismissesCancelledWithoutItemClick() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Each test overrides only the callbacks it records, so the listener type does not make
		// them override the rest.
		ActionSheet.create(activity, activity.getSupportFragmentManager()).setCancelButtonTitle("Cancel")
				.addButtons("Send").setCancelable(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
						dismissed.add(isCancel);
					}

					@Override
					public void onItemClick(ActionSheet actionSheet, int index) {
						clicked.add(index);
					}
				}).show();
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		View cancel = findText(dialog.getWindow().getDecorView(), "Cancel");
		assertNotNull(cancel);
		cancel.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Cancel reports no item index and only dismisses, with isCancel true.
		assertTrue(clicked.isEmpty());
		assertEquals(Arrays.asList(true), dismissed);
	}

	/**
	 * Searches the tree depth first and returns the first TextView whose text matches exactly;
	 * Buttons match too, as they are TextViews. It returns null when no view matches.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

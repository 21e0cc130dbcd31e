/*
 * A bottom-anchored dialog fragment with title buttons in a vertical panel and an optional cancel
 * button beneath them. Builder stores the titles and the outside-touch flag in the fragment's
 * arguments Bundle, hands over the listener, and shows the fragment, and onCreateDialog rebuilds
 * the panel from those arguments. A title click clears isCancel, reports its index and dismisses
 * the sheet. onDismiss then tells the listener whether the sheet closed without a title click.
 */
package com.teldatro.framework.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项菜单。按钮自上而下按标题顺序排列，最下方为取消按钮。<br/>
 * 使用方法：ActionSheet.createBuilder(context, fragmentManager).setCancelButtonTitle(..)
 * .setOtherButtonTitles(..).setListener(..).show()
 */
public class ActionSheet extends DialogFragment {

	/**
	 * Keys of the arguments Bundle that Builder.show writes and onCreateDialog reads back, so both
	 * sides must use the same constants.
	 */
	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

	/**
	 * Set by Builder.show and may be null, in which case clicks and dismissal only close the
	 * sheet.
	 */
	private ActionSheetListener listener;

	/**
	 * Stays true unless a title button was clicked, and is handed to onDismiss.
	 */
	private boolean isCancel = true;

	/**
	 * Callbacks of the sheet. A button click arrives in onOtherButtonClick, which passes it on to
	 * onItemClick unless overridden, so either of the two may be implemented.
	 */
	public interface ActionSheetListener {

		/**
		 * isCancel is false only when a title button closed the sheet, and this call follows that
		 * button's onOtherButtonClick.
		 */
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		/**
		 * index is the title's position in the array given to setOtherButtonTitles, counted from
		 * 0.
		 */
		default void onOtherButtonClick(ActionSheet actionSheet, int index) {
			onItemClick(actionSheet, index);
		}

		/**
		 * The empty default lets a listener implement only onDismiss.
		 */
		default void onItemClick(ActionSheet actionSheet, int index) {
		}
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	/**
	 * Same as createBuilder.
	 */
	public static Builder create(Context context, FragmentManager fragmentManager) {
		return createBuilder(context, fragmentManager);
	}

	public void setListener(ActionSheetListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		Bundle args = getArguments();
		// Either value may be null, because Builder.show stores whatever was set, including
		// nothing.
		String cancelTitle = args.getString(ARG_CANCEL_TITLE);
		String[] titles = args.getStringArray(ARG_OTHER_TITLES);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// 8 dp, also reused as the gap above the cancel button.
		int padding = dp(context, 8);
		panel.setPadding(padding, padding, padding, padding);

		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				// A final copy of i lets the click listener capture this button's own index.
				final int index = i;
				TextView button = createButton(context, titles[i], Color.rgb(0x00, 0x7a, 0xff));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cleared before dismissing, so the onDismiss that follows the dismissal
						// reports false.
						isCancel = false;
						if (listener != null) {
							listener.onOtherButtonClick(ActionSheet.this, index);
						}
						dismissAllowingStateLoss();
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// A 1 px gap separates consecutive title buttons, with no margin above the first
				// one.
				if (i > 0) {
					params.topMargin = 1;
				}
				panel.addView(button, params);
			}
		}

		// Without a cancel title, the sheet holds only the title buttons and closes by outside
		// touch, if enabled, or by back.
		if (cancelTitle != null) {
			TextView cancelButton = createButton(context, cancelTitle, Color.rgb(0xff, 0x3b, 0x30));
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves isCancel true, so onDismiss reports a cancel.
					dismissAllowingStateLoss();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Set apart from the title buttons by the same 8 dp as the panel padding.
			params.topMargin = padding;
			panel.addView(cancelButton, params);
		}

		Dialog dialog = new Dialog(context);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(panel);
		// The default of false matches the builder field's default when
		// setCancelableOnTouchOutside was never called.
		dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, false));
		Window window = dialog.getWindow();
		// A transparent window background lets the panel padding and the gaps between buttons show
		// what is behind the dialog.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Docked to the bottom and stretched to full width, with the height following the panel.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The superclass runs its own dismissal handling before the listener hears of it.
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
	}

	private TextView createButton(Context context, String title, int textColor) {
		TextView button = new TextView(context);
		button.setText(title);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setGravity(Gravity.CENTER);
		button.setMinHeight(dp(context, 48));
		// The pressed state is added before the empty state set because StateListDrawable uses the
		// first matching entry, and an empty set matches every state.
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(0xdd, 0xdd, 0xdd)));
		background.addState(new int[] {}, new ColorDrawable(Color.WHITE));
		button.setBackgroundDrawable(background);
		button.setClickable(true);
		return button;
	}

	private static int dp(Context context, float value) {
		// applyDimension returns a float that the cast truncates: 8 dp at density 1.33 gives
		// 10.64, which becomes 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	/**
	 * Collects the titles and the listener, and shows the sheet through the fragment manager.
	 */
	public static class Builder {

		private Context context;
		private FragmentManager fragmentManager;
		private String cancelButtonTitle;
		private String[] otherButtonTitles;
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		public Builder(Context context, FragmentManager fragmentManager) {
			this.context = context;
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			this.cancelButtonTitle = title;
			return this;
		}

		/**
		 * Resolves the string resource right away with the builder's context.
		 */
		public Builder setCancelButtonTitle(int strId) {
			return setCancelButtonTitle(context.getString(strId));
		}

		/**
		 * The array is kept as passed, and its order sets both the button order and the indexes
		 * given to the listener.
		 */
		public Builder setOtherButtonTitles(String... titles) {
			this.otherButtonTitles = titles;
			return this;
		}

		public Builder addButtons(String... titles) {
			return setOtherButtonTitles(titles);
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			this.cancelableOnTouchOutside = cancelable;
			return this;
		}

		/**
		 * Same as setCancelableOnTouchOutside.
		 */
		public Builder setCancelable(boolean cancelable) {
			return setCancelableOnTouchOutside(cancelable);
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Each call creates a new fragment from the current values, so calling it twice shows two
		 * sheets.
		 */
		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_TITLE, cancelButtonTitle);
			args.putStringArray(ARG_OTHER_TITLES, otherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelableOnTouchOutside);
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.setArguments(args);
			actionSheet.setListener(listener);
			// Shown under a fixed tag, which can be used to look the sheet up in the fragment
			// manager.
			actionSheet.show(fragmentManager, "ActionSheet");
			return actionSheet;
		}
	}
}

/*
 * Wraps an EditText and a clear button, inflated from x_edittext, in one LinearLayout. init
 * applies the custom XEditText attributes, each only when it is present, and maps the integer
 * values for ime options and input type to platform constants through the two enums. The clear
 * button is visible only while the field has text, is editable and has focus, and the text watcher
 * and focus listener recompute this. Clicking it empties the field and refocuses it. Text changes,
 * editor actions and deletions are passed on to optional listeners, which each callback checks for
 * null, so they can be set at any time.
 */
package com.teldatro.framework.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatro.framework.R;
import com.teldatro.framework.util.DensityUtil;

/**
 * 输入框 </br> 使用方法：结合xml使用</br> 1、布局文件：</br>
 * <com.teldatro.framework.widgets.XEditText android:id="@+id/xedittext"
 * android:layout_width="fill_parent" android:layout_height="wrap_content"
 * android:layout_margin="12dp" android:padding="0dp"
 * android:hint="@string/txt_code" custom:xButton=
 * "@drawable/ic_x_button" custom:textSize="16" />
 * 
 * 2、获取重要对象</br>
 * 2.1 输入框对象：findViewById(R.id.xedittext).getXEditText()</br>
 * */
public class XEditText extends LinearLayout {
	/**
	 * Because inflate is given this as the parent, it attaches the layout and returns this, so
	 * rootLayout is this view itself; background and padding set on it apply to the whole widget.
	 */
	private LinearLayout rootLayout = null;
	private ImageButton clearButton = null;
	private EditText editText = null;
	private TextChangeListener textChangeListener = null;
	private EditorActionListener editorActionListener = null;
	private DeleteListener deleteListener = null;
	/**
	 * Kept in step with the EditText's enabled state so the clear button logic can hide the button
	 * for read-only fields.
	 */
	private boolean editable = true;

	/**
	 * Each constant carries the integer that the imeOptions attribute stores; init turns it into
	 * an EditorInfo action.
	 */
	public enum ImeActionOption {
		actionDone(0), actionNext(1), actionSearch(2), actionGo(3), actionSend(4);

		private int value;

		/* 由int得到ImeActionOption，找不到时返回actionDone */
		static ImeActionOption fromValue(int imeOptionsInt) {
			// Linear scan that compares each constant's stored integer with the attribute value.
			for (ImeActionOption imeOption : ImeActionOption.values()) {
				if (imeOptionsInt == imeOption.getValue())
					return imeOption;
			}
			return actionDone;
		}

		ImeActionOption(int intValue) {
			this.value = intValue;
		}

		int getValue() {
			return this.value;
		}
	}

	public enum InputTypeOption {
		/**
		 * Each constant carries the integer that the inputType attribute stores; init turns it
		 * into InputType class and variation flags.
		 */
		text(0), textEmailAddress(1), textPassword(2), phone(3), number(4), numberSigned(5), numberDecimal(6), textUri(7);

		/* 由int得到InputTypeOption，找不到时返回text */
		static InputTypeOption fromValue(int inputTypeInt) {
			for (InputTypeOption imeOption : InputTypeOption.values()) {
				if (inputTypeInt == imeOption.getValue())
					return imeOption;
			}
			return text;
		}

		private int value;

		InputTypeOption(int intValue) {
			this.value = intValue;
		}

		int getValue() {
			return this.value;
		}
	}

	public XEditText(Context context) {
		super(context);
		init(context, null);
	}

	public XEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.x_edittext, this);
		editText = (EditText) rootLayout.findViewById(R.id.xedit);
		clearButton = (ImageButton) rootLayout.findViewById(R.id.xbutton);

		// Every block below runs only when its attribute is present, so anything not set in XML
		// keeps the EditText's own default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XEditText);

		if (a.hasValue(R.styleable.XEditText_editable)) {
			editable = a.getBoolean(R.styleable.XEditText_editable, true);
			// A non-editable field is disabled, and the flag also stops the clear button from
			// appearing.
			editText.setEnabled(editable);
		}

		if (a.hasValue(R.styleable.XEditText_hint)) {
			String strHint = a.getString(R.styleable.XEditText_hint);
			editText.setHint(strHint);
		}

		if (a.hasValue(R.styleable.XEditText_lines)) {
			int maxLines = a.getInteger(R.styleable.XEditText_lines, 1);
			editText.setLines(maxLines);
		}

		if (a.hasValue(R.styleable.XEditText_maxLength)) {
			int maxLength = a.getInteger(R.styleable.XEditText_maxLength, 100);
			// Replaces all existing input filters with a single length limit. Example: maxLength
			// 11 rejects a twelfth character.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}

		if (a.hasValue(R.styleable.XEditText_maxLines)) {
			int maxLines = a.getInteger(R.styleable.XEditText_maxLines, 10);
			editText.setMaxLines(maxLines);
		}

		if (a.hasValue(R.styleable.XEditText_singleLine)) {
			boolean singleLine = a.getBoolean(R.styleable.XEditText_singleLine, false);
			editText.setSingleLine(singleLine);
		}
		
		if (a.hasValue(R.styleable.XEditText_textColor)) {
			ColorStateList textColor = a.getColorStateList(R.styleable.XEditText_textColor);
			if (textColor != null) {
				editText.setTextColor(textColor);
			}
		}

		if (a.hasValue(R.styleable.XEditText_textSize)) {
			// getDimensionPixelSize yields pixels, so the size is applied in pixels.
			int textSize = a.getDimensionPixelSize(R.styleable.XEditText_textSize, 12);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		if (a.hasValue(R.styleable.XEditText_xButton)) {
			Drawable xButton = a.getDrawable(R.styleable.XEditText_xButton);
			if (xButton != null) {
				clearButton.setImageDrawable(xButton);
			} else {
				// If the attribute is present but resolves to no drawable, the bundled ic_x_button
				// image is used.
				clearButton.setImageResource(R.drawable.ic_x_button);
			}
		}

		if (a.hasValue(R.styleable.XEditText_editBackground)) {
			Drawable background = a.getDrawable(R.styleable.XEditText_editBackground);

			if (background != null) {
				rootLayout.setBackgroundDrawable(background);
			} else {
				// Falls back to a fully transparent background.
				rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
			}
		}

		if (a.hasValue(R.styleable.XEditText_drawablePadding)) {
			int padding = a.getDimensionPixelSize(R.styleable.XEditText_drawablePadding, 8);
			// Only horizontal padding is applied; top and bottom are set to zero.
			rootLayout.setPadding(padding, 0, padding, 0);
		}

		if (a.hasValue(R.styleable.XEditText_drawableLeft)) {
			Drawable leftDrawable = a.getDrawable(R.styleable.XEditText_drawableLeft);
			if (leftDrawable != null) {
				// setCompoundDrawables draws nothing without bounds, so the drawable is given its
				// minimum size.
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
				editText.setCompoundDrawables(leftDrawable, null, null, null);
			}
		}

		if (a.hasValue(R.styleable.XEditText_imeOptions) && a.hasValue(R.styleable.XEditText_imeOptions)) {
			// An unrecognised integer falls back to actionDone, so the switch always sets an
			// action.
			ImeActionOption imeOptionOptions = ImeActionOption.fromValue(a.getInteger(R.styleable.XEditText_imeOptions, 0));

			switch (imeOptionOptions) {
			case actionDone:
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				break;
			case actionGo:
				editText.setImeOptions(EditorInfo.IME_ACTION_GO);
				break;
			case actionNext:
				editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				break;
			case actionSearch:
				editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				break;
			case actionSend:
				editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
				break;
			}
		}

		if (a.hasValue(R.styleable.XEditText_inputType) && a.hasValue(R.styleable.XEditText_inputType)) {
			// An unrecognised integer falls back to text.
			InputTypeOption inputTypeOptions = InputTypeOption.fromValue(a.getInteger(R.styleable.XEditText_inputType, 0));

			switch (inputTypeOptions) {

			case text:
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				break;

			case textEmailAddress:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;

			case textPassword:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;

			case phone:
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				break;

			case number:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;

			case numberSigned:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				break;

			case numberDecimal:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				break;

			case textUri:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
				break;
			}
		}

		a.recycle();

		// Starts hidden; the text watcher and focus listener show it once there is text.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires the text watcher, which hides the clear button because
				// the length is now 0.
				editText.setText("");
				editText.requestFocus();
				if (deleteListener != null) {
					deleteListener.onDelete();
				}
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (textChangeListener != null) {
					textChangeListener.onTextChanged(s, start, before, count);
				}
				// The external listener is called first; then the button shows only for non-empty
				// text in an editable field.
				if (s.length() > 0 && editable) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (textChangeListener != null) {
					textChangeListener.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (textChangeListener != null) {
					textChangeListener.afterTextChanged(s);
				}
			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus always hides the button; gaining focus applies the same rule as the
				// text watcher.
				if (!hasFocus) {
					clearButton.setVisibility(View.GONE);
				} else {
					if (editText.getText().length() > 0 && editable) {
						clearButton.setVisibility(View.VISIBLE);
					} else {
						clearButton.setVisibility(View.GONE);
					}
				}
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (editorActionListener != null) {
					editorActionListener.onEditorAction(actionId);
				}
				// Returning false leaves the action to the EditText's default handling after the
				// listener has been told.
				return false;
			}
		});

		// Gap between drawableLeft and the text.
		editText.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5.0F));
		// Asks for focus on the wrapper as soon as it is built.
		requestFocus();
	}

	/* 设置清除按钮是否隐藏
	 * @param hidden 隐藏为true
	 */
	public void setClearButtonHidden(boolean hidden) {
		// This lasts only until the next text or focus change recomputes visibility.
		if (hidden) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	public void setOnXEditTextChangedListener(TextChangeListener listener) {
		this.textChangeListener = listener;
	}

	public void setOnXEditTextDeleteListener(DeleteListener listener) {
		this.deleteListener = listener;
	}

	public void setOnXEditEditorActionListener(EditorActionListener listener) {
		this.editorActionListener = listener;
	}

	/**
	 * Gives direct access to the inner EditText for anything these setters do not cover.
	 */
	public EditText getXEditText() {
		return this.editText;
	}

	/**
	 * true shows the characters as typed; false masks them with the password transformation.
	 */
	public void setXEditPwdIsVisible(boolean isVisible) {
		if (isVisible) {
			this.editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	public void setXEditTextContent(String content) {
		this.editText.setText(content);
	}

	public String getXEditTextContent() {
		return this.editText.getText().toString();
	}

	public void setXEditTextSelection(int index) {
		this.editText.setSelection(index);
	}

	public void setXEditTextMaxLength(int maxLength) {
		// Like the maxLength attribute, this replaces every filter already set.
		this.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public void setXEditTextEditable(boolean isEditAble) {
		// The clear button is not updated here; it changes on the next text or focus change.
		this.editable = isEditAble;
		this.editText.setEnabled(isEditAble);
	}

	/**
	 * @class TextChanged Listener
	 */
	public static interface TextChangeListener {
		void afterTextChanged(Editable s);

		void beforeTextChanged(CharSequence s, int start, int count, int after);

		void onTextChanged(CharSequence s, int start, int before, int count);
	}

	/**
	 * @class EditorAction Listener
	 */
	public static interface EditorActionListener {
		/**
		 * Receives only the action id from the EditText.
		 */
		void onEditorAction(int actionId);
	}

	/**
	 * @class EditText Delete Listener
	 */
	public static interface DeleteListener {
		/**
		 * Called after the clear button has emptied the field and refocused it.
		 */
		void onDelete();
	}
}

/*
 * Edits the desktop grid and icon title settings held in the shared ProfileInfo from LauncherCore
 * through a form of text fields. A tap on OK runs readInputs, dispatchChanges, applySettings and
 * finish in that order. readInputs parses every non-empty field into the member fields.
 * dispatchChanges writes each value that differs from the model through SettingsEditor.
 * applySettings copies the same values into the model and calls BitmapCompressor.refresh once if
 * any of them changed. A number that fails to parse ends the tap before anything is written.
 */
package com.bridera.launcher.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bridera.launcher.R;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.model.ProfileInfo;
import com.bridera.launcher.util.BitmapCompressor;

public class DesktopSettingActivity extends Activity implements View.OnClickListener {
	/**
	 * The shared profile from LauncherCore, changed in place by applySettings, so every holder of
	 * this same instance sees the new values.
	 */
	private ProfileInfo model;
	private SettingsEditor updater;
	/**
	 * These hold the parsed form values. Apart from the two paddings, they start at 0 or false and
	 * mean something only while the matching field is non-empty, which is why every later use
	 * checks that field's text again.
	 */
	private int rowCount;
	private int colCount;
	private int iconSize;
	private int fontType;
	private int fontSize;
	private int fontColor;
	private boolean fontShadow;
	private boolean noText;
	private boolean textSingleLine;
	/**
	 * Seeded from the model in onCreate, so an empty padding field compares equal to the model and
	 * nothing is written for it.
	 */
	private int leftRightPadding;
	private int topBottomPadding;

	private EditText rowCountInput;
	private EditText colCountInput;
	private EditText iconSizeInput;
	private EditText fontTypeInput;
	private EditText fontSizeInput;
	private EditText fontColorInput;
	private EditText fontShadowInput;
	private EditText noTextInput;
	private EditText textSingleLineInput;
	private EditText leftRightPaddingInput;
	private EditText topBottomPaddingInput;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The model must be fetched before the padding reads below and before any tap, since every
		// later comparison reads it.
		model = LauncherCore.getInstance().getProfileInfo();
		leftRightPadding = model.textSettings.leftRightPadding;
		topBottomPadding = model.textSettings.topBottomPadding;
		updater = new SettingsEditor(this);
		initViews();
	}

	@Override
	public void onClick(View v) {
		try {
			readInputs();
		} catch (NumberFormatException e) {
			return;
		}
		// Must run before applySettings because both compare the parsed values with the model.
		// Once applySettings has copied them in, every comparison would be equal and no change
		// would reach SettingsEditor.
		dispatchChanges();
		applySettings();
		finish();
	}

	/**
	 * Copies each changed value into the model under the same conditions dispatchChanges uses. For
	 * example, typing a row count of 5 over a model value of 4 sets model.rowCount to 5 and marks
	 * a refresh.
	 */
	private void applySettings() {
		boolean shouldRefresh = false;
		if (!TextUtils.isEmpty(rowCountInput.getText().toString())) {
			if (rowCount != model.rowCount) {
				model.rowCount = rowCount;
				shouldRefresh = true;
			}
		}
		if (!TextUtils.isEmpty(colCountInput.getText().toString())) {
			if (colCount != model.numColumns) {
				model.numColumns = colCount;
				shouldRefresh = true;
			}
		}
		if (!TextUtils.isEmpty(iconSizeInput.getText().toString())) {
			if (iconSize != model.iconSize) {
				model.iconSize = iconSize;
				shouldRefresh = true;
			}
		}
		if (!TextUtils.isEmpty(fontTypeInput.getText().toString())) {
			if (fontType != model.textSettings.fontType) {
				model.textSettings.fontType = fontType;
				shouldRefresh = true;
			}
		}
		if (!TextUtils.isEmpty(fontSizeInput.getText().toString())) {
			if (fontSize != model.textSettings.fontSize) {
				model.textSettings.fontSize = fontSize;
				shouldRefresh = true;
			}
		}
		if (!TextUtils.isEmpty(fontColorInput.getText().toString())) {
			if (fontColor != model.textSettings.fontColor) {
				model.textSettings.fontColor = fontColor;
				shouldRefresh = true;
			}
		}
		if (!TextUtils.isEmpty(fontShadowInput.getText().toString())) {
			if (fontShadow != model.textSettings.fontShadow) {
				model.textSettings.fontShadow = fontShadow;
				shouldRefresh = true;
			}
		}
		if (!TextUtils.isEmpty(noTextInput.getText().toString())) {
			if (noText != model.textSettings.noText) {
				model.textSettings.noText = noText;
				shouldRefresh = true;
			}
		}
		if (!TextUtils.isEmpty(textSingleLineInput.getText().toString())) {
			if (textSingleLine != model.textSettings.textSingleLine) {
				model.textSettings.textSingleLine = textSingleLine;
				shouldRefresh = true;
			}
		}
		// The padding values skip the emptiness check: an empty padding field keeps the model's
		// value, which they start from, so it is left unchanged.
		if (leftRightPadding != model.textSettings.leftRightPadding) {
			model.textSettings.leftRightPadding = leftRightPadding;
			shouldRefresh = true;
		}
		if (topBottomPadding != model.textSettings.topBottomPadding) {
			model.textSettings.topBottomPadding = topBottomPadding;
			shouldRefresh = true;
		}
		// One refresh covers any number of changed values; when every field is empty or equal to
		// the model, none happens.
		if (shouldRefresh) {
			BitmapCompressor.refresh();
		}
	}

	/**
	 * Writes each value that differs from the model to SettingsEditor under its own key; an empty
	 * or unchanged field writes nothing.
	 */
	private void dispatchChanges() {
		if (!TextUtils.isEmpty(rowCountInput.getText().toString())) {
			if (rowCount != model.rowCount) {
				updater.putInt(SettingsKeys.numberOfRowsKey, rowCount);
			}
		}
		if (!TextUtils.isEmpty(colCountInput.getText().toString())) {
			if (colCount != model.numColumns) {
				updater.putInt(SettingsKeys.numberOfColumnsKey, colCount);
			}
		}
		if (!TextUtils.isEmpty(iconSizeInput.getText().toString())) {
			if (iconSize != model.iconSize) {
				updater.putInt(SettingsKeys.iconSizeDpKey, iconSize);
			}
		}
		if (!TextUtils.isEmpty(fontTypeInput.getText().toString())) {
			if (fontType != model.textSettings.fontType) {
				updater.putInt(SettingsKeys.fontTypeKey, fontType);
			}
		}
		if (!TextUtils.isEmpty(fontSizeInput.getText().toString())) {
			if (fontSize != model.textSettings.fontSize) {
				updater.putInt(SettingsKeys.fontSizeKey, fontSize);
			}
		}
		if (!TextUtils.isEmpty(fontColorInput.getText().toString())) {
			if (fontColor != model.textSettings.fontColor) {
				updater.putInt(SettingsKeys.fontColorKey, fontColor);
			}
		}
		if (!TextUtils.isEmpty(fontShadowInput.getText().toString())) {
			if (fontShadow != model.textSettings.fontShadow) {
				updater.putBoolean(SettingsKeys.fontShadowKey, fontShadow);
			}
		}
		if (!TextUtils.isEmpty(noTextInput.getText().toString())) {
			if (noText != model.textSettings.noText) {
				// The stored flag is the inverse: entering true in the no-text field stores false
				// under showIconTitleKey.
				updater.putBoolean(SettingsKeys.showIconTitleKey, !noText);
			}
		}
		if (!TextUtils.isEmpty(textSingleLineInput.getText().toString())) {
			if (textSingleLine != model.textSettings.textSingleLine) {
				updater.putBoolean(SettingsKeys.titleTextSingleLineKey, textSingleLine);
			}
		}
		if (leftRightPadding != model.textSettings.leftRightPadding) {
			updater.putInt(SettingsKeys.paddingLeftRightKey, leftRightPadding);
		}

		if (topBottomPadding != model.textSettings.topBottomPadding) {
			updater.putInt(SettingsKeys.paddingTopRightKey, topBottomPadding);
		}

	}

	/**
	 * Parses the non-empty fields; an empty field keeps the previous value, which starts as 0 or
	 * false. Text that is not a decimal integer makes Integer.valueOf throw NumberFormatException,
	 * on which onClick saves nothing and keeps the page open.
	 */
	private void readInputs() {
		if (!TextUtils.isEmpty(rowCountInput.getText().toString())) {
			rowCount = Integer.valueOf(rowCountInput.getText().toString());
		}
		if (!TextUtils.isEmpty(colCountInput.getText().toString())) {
			colCount = Integer.valueOf(colCountInput.getText().toString());
		}
		if (!TextUtils.isEmpty(iconSizeInput.getText().toString())) {
			iconSize = Integer.valueOf(iconSizeInput.getText().toString());
		}
		if (!TextUtils.isEmpty(fontTypeInput.getText().toString())) {
			fontType = Integer.valueOf(fontTypeInput.getText().toString());
		}
		if (!TextUtils.isEmpty(fontSizeInput.getText().toString())) {
			fontSize = Integer.valueOf(fontSizeInput.getText().toString());
		}
		if (!TextUtils.isEmpty(fontColorInput.getText().toString())) {
			// Parsed as a long and then narrowed, so a full ARGB value above Integer.MAX_VALUE is
			// accepted: 4278190080 (0xFF000000) becomes -16777216. Text outside the long range
			// still throws NumberFormatException.
			fontColor = (int) Long.parseLong(fontColorInput.getText().toString());
		}
		if (!TextUtils.isEmpty(fontShadowInput.getText().toString())) {
			// Boolean.valueOf never throws here. Only true, in any letter case, gives true; any
			// other text gives false.
			fontShadow = Boolean.valueOf(fontShadowInput.getText().toString());
		}
		if (!TextUtils.isEmpty(noTextInput.getText().toString())) {
			noText = Boolean.valueOf(noTextInput.getText().toString());
		}
		if (!TextUtils.isEmpty(textSingleLineInput.getText().toString())) {
			textSingleLine = Boolean.valueOf(textSingleLineInput.getText().toString());
		}
		if (!TextUtils.isEmpty(leftRightPaddingInput.getText().toString())) {
			leftRightPadding = Integer.valueOf(leftRightPaddingInput.getText().toString());
		}
		if (!TextUtils.isEmpty(topBottomPaddingInput.getText().toString())) {
			topBottomPadding = Integer.valueOf(topBottomPaddingInput.getText().toString());
		}
	}

	private void initViews() {
		// The layout must be set before the lookups below, which return views from it. OK is the
		// only control given a listener, so edits take effect only when it is pressed.
		setContentView(R.layout.desktop_setting_layout);
		rowCountInput = (EditText) findViewById(R.id.row_count);
		colCountInput = (EditText) findViewById(R.id.col_count);
		iconSizeInput = (EditText) findViewById(R.id.icon_size);
		fontTypeInput = (EditText) findViewById(R.id.font_type);
		fontSizeInput = (EditText) findViewById(R.id.font_size);
		fontColorInput = (EditText) findViewById(R.id.font_color);
		fontShadowInput = (EditText) findViewById(R.id.font_shadow);
		noTextInput = (EditText) findViewById(R.id.no_text);
		textSingleLineInput = (EditText) findViewById(R.id.text_single_line);
		leftRightPaddingInput = (EditText) findViewById(R.id.left_right_padding);
		topBottomPaddingInput = (EditText) findViewById(R.id.top_bottom_padding);
		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(this);
	}

}

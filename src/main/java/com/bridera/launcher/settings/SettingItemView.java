/*
 * Wraps the launcher_setting_item_view layout as one settings row with a name, an icon and a
 * bottom divider. Rows created with isTouched true hide their bottom divider and the
 * caller-supplied top divider while pressed, and show them again on release or cancel.
 */
package com.bridera.launcher.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridera.launcher.R;

public class SettingItemView extends RelativeLayout implements View.OnTouchListener {
	private Context context;
	private TextView itemName;
	protected ImageView itemIcon;
	/**
	 * Set by setTopLine. A touch-enabled row uses it on every press, so it must be set before the
	 * row can be touched.
	 */
	protected LinearLayout topLine;
	protected LinearLayout bottomLine;

	public SettingItemView(Context context, boolean isTouched) {
		super(context);
		this.context = context;
		initLayout(isTouched);

	}

	/*
	 * initialize layout
	 */
	private void initLayout(boolean isTouched) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.launcher_setting_item_view, null);
		addView(layout);
		itemName = (TextView) layout.findViewById(R.id.set_item_name);
		itemIcon = (ImageView) layout.findViewById(R.id.set_item_icon);
		bottomLine = (LinearLayout) layout.findViewById(R.id.bottom_line);
		// Rows built with isTouched false never hide their lines.
		if (isTouched) {
			setOnTouchListener(this);
		}
	}

	/*
	 * set item name
	 */
	public void setItemName(String str) {
		itemName.setText(str);
	}

	/*
	 * set item icon
	 */
	public void setItemIcon(Drawable icon) {
		itemIcon.setImageDrawable(icon);
	}

	/*
	 * set top line
	 */
	public void setTopLine(LinearLayout layout) {
		this.topLine = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			bottomLine.setVisibility(View.INVISIBLE);
			topLine.setVisibility(View.INVISIBLE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			bottomLine.setVisibility(View.VISIBLE);
			topLine.setVisibility(View.VISIBLE);
			break;

		}
		// Returning false leaves the event unconsumed, so the row's click listener still fires.
		return false;
	}
}

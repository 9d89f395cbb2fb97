/*
 * A settings menu row: it inflates a layout holding a name label and an icon, attaches it at full
 * width and 50dp height, and offers setters that fill those two views.
 */
package com.bridera.launcher.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.support.util.DensityUtil;

public class MenuItemView extends LinearLayout {
	private Context context;
	private TextView nameView;
	private ImageView iconView;
	public MenuItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		// Inflating with no parent drops the XML root's layout params, so the row's size and
		// gravity are set explicitly below.
		LinearLayout container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.launcher_setting_menu_item_view,null);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dpToPx(context, 50.0f));
		p.gravity = Gravity.CENTER_VERTICAL;
		this.addView(container,p);
		nameView = (TextView) container.findViewById(R.id.menu_item_name);
		iconView = (ImageView) container.findViewById(R.id.menu_item_icon);
	}
	
	/**
	 * Both setters rely on initViews having found the views during construction.
	 */
	public void setMenuItemName(String name){
		nameView.setText(name);
	}
	
	public void setMenuItemIcon(Drawable draw){
		iconView.setImageDrawable(draw);
	}

}

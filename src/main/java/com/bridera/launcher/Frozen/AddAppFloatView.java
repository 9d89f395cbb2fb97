/*
 * Floating grid of apps shown through the WindowManager. Once inflated, it lists each installed
 * app whose package FrozenManager reports as frozen, followed by an Add tile. Tapping any tile
 * removes the whole view from the window, and the caller supplies the quit button's listener
 * through setButtonListener.
 */
package com.bridera.launcher.Frozen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridera.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class AddAppFloatView extends LinearLayout {


	private GridView appsGrid;
	private Button quitButton;
	private Context context;

	private FrozenManager frozenManager;


	private PackageManager packageManager;
	private AppGridAdapter adapter;
	private List<AppDisplayInfo> items = new ArrayList<AppDisplayInfo>();
	public AddAppFloatView(Context context) {
		this(context, null);
	}

	public AddAppFloatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddAppFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.context = context;

		frozenManager = FrozenManager.getInstance(context);

		packageManager = context.getPackageManager();

	}

	/**
	 * Views are looked up here rather than in the constructor because the children exist only
	 * after inflation. loadApps needs appsGrid, so it must run after the lookups.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();

		appsGrid = (GridView) findViewById(R.id.apps_list);

		quitButton = (Button) findViewById(R.id.quit);

		loadApps();
	}

	/**
	 * Packages that are empty or that PackageManager cannot resolve are skipped, and the Add tile
	 * always comes last. Example: names a, empty and b, with b not installed, give the tiles a and
	 * Add; a null or empty list gives just Add.
	 */
	private void loadApps() {

		
		List<String> packageNames = frozenManager.getFrozenPackageNames();
		AppDisplayInfo item = new AppDisplayInfo();
		if (packageNames == null || packageNames.size() == 0) {
			
			item.setIcon(getResources().getDrawable(R.drawable.plus));
			item.setTitle("Add");
			items.add(item);
			setupAdapter();

		} else {

			for (String pkg : packageNames) {
				if (TextUtils.isEmpty(pkg))
					continue;

				ApplicationInfo info = null;

				// getApplicationInfo throws for an uninstalled package; the exception is logged
				// and info stays null, so the entry is dropped.
				try {
					info = packageManager.getApplicationInfo(pkg, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (info != null) {

					AppDisplayInfo appItem = new AppDisplayInfo();
					appItem.setIcon(info.loadIcon(packageManager));
					appItem.setTitle(info.loadLabel(packageManager));
					items.add(appItem);

				}
			}
			item.setIcon(getResources().getDrawable(R.drawable.plus));
			item.setTitle("Add");
			items.add(item);
			setupAdapter();
		}
	}

	private void setupAdapter() {

		adapter = new AppGridAdapter(getContext(), items);
		appsGrid.setAdapter(adapter);
		appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (TextUtils.isEmpty(items.get(position).getSummary())) {

					Toast.makeText(context, "Hello", Toast.LENGTH_SHORT).show();
				}

				// Every tap, including one on the Add tile, removes this view, so the view must
				// have been added with WindowManager.addView; removeView throws for a view the
				// manager does not hold.
				WindowManager mWindowMgr = (WindowManager) getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				mWindowMgr.removeView(AddAppFloatView.this);
			}
		});

	}

	/**
	 * Must be called after inflation has finished, because quitButton is null until
	 * onFinishInflate.
	 */
	public void setButtonListener(OnClickListener listener) {
		quitButton.setOnClickListener(listener);
	}

	private class AppGridAdapter extends BaseAdapter {

		private List<AppDisplayInfo> entries;
		private LayoutInflater inflater;

		public AppGridAdapter(Context context, List<AppDisplayInfo> entries) {

			inflater = LayoutInflater.from(context);
			this.entries = entries;

		}

		/**
		 * Counts the outer items list, which is the same list passed in as entries, so the count
		 * and getView stay in step.
		 */
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.grid_item, null);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.app_name);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			AppDisplayInfo item = entries.get(position);

			item.getSummary();

			holder.icon.setImageDrawable(item.getIcon());
			holder.title.setText(item.getTitle());

			return convertView;
		}
	}

	private final class ViewHolder {
		public ImageView icon;
		public TextView title;
	}
}

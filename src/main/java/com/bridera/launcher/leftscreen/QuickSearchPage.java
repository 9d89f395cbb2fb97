/*
 * Matches the text typed into the search box against installed apps and contacts, and lists the
 * hits in an expandable list followed by two rows that send the text to a web search or a market
 * search. Attaching the page clears the box and starts a background load of contacts and apps into
 * the shared AppSearchManager. The volatile mHasLoaded flag tells each text change whether to
 * search at once or wait on a worker thread. Each search fills the inner SearchAdapter and posts
 * REFRESH_DATA with the app and contact hit counts, which decide which groups get expanded on the
 * main thread. Open and close animations drive mParentView's alpha and mSearchView's vertical
 * offset.
 */
package com.bridera.launcher.leftscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridera.launcher.R;
import com.bridera.launcher.allapps.AppListLoader;
import com.bridera.launcher.base.annotations.KeepClass;
import com.bridera.launcher.thread.BackgroundExecutor;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.model.IconCache;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.ui.anim.AnimatorFactory;
import com.bridera.launcher.util.MatchTracker;
import com.bridera.support.cloud.stats.StatsManager;
import com.bridera.support.process.SafePackageManager;

import java.util.ArrayList;
import java.util.List;

@KeepClass
public class QuickSearchPage extends RelativeLayout implements TextWatcher,
		TextView.OnEditorActionListener {

	private Context mContext;
	private Launcher mLauncher;
	private View mContentView;
	
	private RelativeLayout mSearchView;
	private ExpandableListView mExpanView;
	private ViewGroup mParentView;
	private View mCancleView, mClearView;
	AppsContactsSearchEditView mSearchEditView;

	AppSearchManager mSearchManager;
	private SearchAdapter myAdapter;
	
	/**
	 * Written by the loading thread and read by the main thread and the waiting search thread, so
	 * it is volatile to make the write visible across threads.
	 */
	private volatile boolean mHasLoaded;
	private InputMethodManager mInputMethodManager;
	
	public static final int ANIM_TYPE_SCROLL = 1;
	public static final int ANIM_TYPE_FADE = 2;
	/**
	 * Remembered so that animteClose closes in the same style the page was opened with;
	 * showPercentAnim forces it to the scroll style.
	 */
	private int mOpenAnimType;
	
	private static final int REFRESH_DATA = 1;
	/**
	 * Fraction of the page currently shown, from 0 to 1; rollIn and rollOut start from it and then
	 * set it to 1 or 0.
	 */
	private float mCurPercent;
	
	/**
	 * Latest non-empty trimmed query; clearing the box does not reset it. A delayed search
	 * compares against it to drop stale queries, and highlightMatches reads it.
	 */
	private String mInputKey;
	
	/**
	 * Contact photos are decoded on the model's worker looper, off the main thread.
	 */
	private Handler mWorkerHandler = new Handler(LauncherModel.getWorkerLooper());
	/**
	 * Adapter refreshes and photo results are applied on the main looper, where the list views
	 * live.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				refreshList(msg.arg1, msg.arg2);
				break;
			}
		}
	};
	
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Any single tap that reaches the page closes it with the animated path.
			mLauncher.closeSearchPage(true);
			return super.onSingleTapUp(e);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Negative Y velocity is an upward fling; the fling is not consumed.
			if (velocityY < 0) {
				mLauncher.closeSearchPage(true);
			}
			return false;
		}
	};
	
	private GestureDetector mGesture;
	
	public QuickSearchPage(Context context) {
		super(context);
		mContext = context;
		// The context must be a Launcher, or this cast throws ClassCastException.
		mLauncher = (Launcher) context;
		mSearchManager = AppSearchManager.getInstance(context);
		mGesture = new GestureDetector(context, mGestureListener);
		initView();
	}

	private void initView() {
		// The layout is inflated with this page as its root, so its views become children of this
		// page.
		mContentView = mLauncher.getInflater().inflate(R.layout.shotcuts_service_view, this);
		mSearchView = (RelativeLayout) mContentView.findViewById(R.id.part1);
		mSearchEditView = (AppsContactsSearchEditView) mSearchView.findViewById(R.id.search_box_input);
		mSearchEditView.addTextChangedListener(this);
		mSearchEditView.setOnEditorActionListener(this);
		
		mClearView = mContentView.findViewById(R.id.clear);
		mClearView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchEditView.setText("");
			}
		});
		
		mCancleView = mContentView.findViewById(R.id.cancel);
		mCancleView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLauncher.closeSearchPage(false);
			}
		});
		
		mExpanView = (ExpandableListView)mContentView.findViewById(R.id.expand_view);
		myAdapter = new SearchAdapter();
		mExpanView.setAdapter(myAdapter);
		// The list stays hidden until the box holds a non-empty query.
		mExpanView.setVisibility(View.GONE);
		
		mExpanView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once the user starts dragging the list, the keyboard is hidden.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					clearFocusEdit();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// mParentView is captured only here; the percent and roll/fade animations use it, so they
		// can run only after the page is attached.
		mParentView = (ViewGroup)getParent();
		// Clearing the text fires afterTextChanged with an empty query, which hides the list.
		mSearchEditView.setText("");
		myAdapter.clearResults();
		// Marks data as stale, so queries typed before the reload finishes take the waiting path.
		mHasLoaded = false;
		loadDataAsyn();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGesture.onTouchEvent(event);
		super.onTouchEvent(event);
		// The page keeps every touch that reaches it, so the detector also sees the lift and fling.
		return true;
	}

	public void loadDataAsyn(){
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The flag is set only after both contacts and apps are stored.
				mSearchManager.setShortcuts(ContactLoader.loadContacts(mContext, false));
				mSearchManager.setApps(getAppList());
				mHasLoaded = true;
			}
		}, "T-Search-data");
	}
	
	private List<AppInfo> getAppList() {
		AppListLoader loader = new AppListLoader(mContext, null);
		return loader.getAllApps();
	}
	
	private void refreshList(int appNum, int contactNum){
		myAdapter.notifyDataSetChanged();
		mExpanView.setSelection(0);
		// Counts of zero mean that section's group is absent. For example, 3 apps and 0 contacts
		// map group 0 to apps, so only group 0 is expanded, and groups 1 and 2 are the search
		// rows, which have no children.
		if(appNum > 0 && contactNum > 0){
			mExpanView.expandGroup(0);
			mExpanView.expandGroup(1);
		}else if(appNum > 0 || contactNum > 0){
			mExpanView.expandGroup(0);
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action to the edit view's default handling.
		return false;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Trimming makes whitespace-only input count as empty.
		final String query = s.toString().trim();
		if (query.isEmpty()) {
			mExpanView.setVisibility(View.GONE);
		}else{
			mInputKey = query;
			mExpanView.setVisibility(View.VISIBLE);
			if(!mHasLoaded){
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// Wait up to about 10 seconds for the data to finish loading
						int retryNum = 0;
						// The post-increment allows at most ten one-second sleeps; an interrupt is
						// swallowed and the loop keeps going.
						while (!mHasLoaded && retryNum++ < 10) {
							try {
								Thread.sleep(1 * 1000);
							} catch (InterruptedException e) {
							}
						}
						// If data is still missing after the wait, this query is dropped and
						// nothing is shown until the text changes again.
						if (mHasLoaded) {
							// searchAndRefresh is posted to the main thread, where the adapter's
							// lists are read, and runs only if no later text has replaced query.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (query.equals(mInputKey)) {
										searchAndRefresh(query);
									}
								}
							});
						}
					}
				}, "T-Search-math");
			}else{
				// With data loaded, the search runs synchronously on the thread that delivered the
				// text change.
				searchAndRefresh(query);
			}
		}
	}

	public void searchAndRefresh(String query) {
		ArrayList<AppInfo> apps = mSearchManager
				.searchApps(query);
		ArrayList<RecentContactItem> contacts = mSearchManager
				.searchShortcuts(query);
		// The adapter keeps the returned lists as they are, then the refresh is queued as a
		// message so notifyDataSetChanged and expansion run on the main looper.
		myAdapter.setAppList(apps);
		myAdapter.setContactList(contacts);
		Message message = Message.obtain();
		message.arg1 = apps.size();
		message.arg2 = contacts.size();
		message.what = REFRESH_DATA;
		mHandler.sendMessage(message);
	}
	
	/**
	 * The input manager is fetched once and reused; SHOW_IMPLICIT asks for the keyboard as an
	 * implicit request.
	 */
	public void requestFocusEdit(){
		mSearchEditView.requestFocus();
		if(mInputMethodManager == null){
			mInputMethodManager = (InputMethodManager) mLauncher.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		mInputMethodManager.showSoftInput(mSearchEditView, InputMethodManager.SHOW_IMPLICIT);
	}
	
	public void clearFocusEdit(){
		if(mInputMethodManager == null){
			mInputMethodManager = (InputMethodManager) mLauncher.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Hiding uses the edit view's window token, so the page must be attached for it to act.
		mInputMethodManager.hideSoftInputFromWindow(mSearchEditView.getWindowToken(), 0);
	}
	
	/**
	 * Follows a drag. For example, percent 0.25 with a 200-pixel search bar gives alpha 0.25 and
	 * translationY -150, leaving the bar three-quarters hidden above its resting place.
	 */
	public void showPercentAnim(float percent){
		mCurPercent = percent;
		mParentView.setAlpha(percent);
		mSearchView.setTranslationY(-(1.0f - mCurPercent)
				* mSearchView.getHeight());
		mOpenAnimType = ANIM_TYPE_SCROLL;
	}
	
	public void animateOpen(int type) {
		mOpenAnimType = type;
		// Any type other than fade rolls in.
		if (ANIM_TYPE_FADE == type) {
			fadeIn();
		} else {
			rollIn();
		}
		requestFocusEdit();
	}

	public void animteClose(Runnable complete) {
		if (ANIM_TYPE_SCROLL == mOpenAnimType) {
			rollOut(complete);
		} else {
			fadeOut(complete);
		}
	}

	/**
	 * Animates from the current drag state to fully shown over 200 ms. mCurPercent is set to 1 as
	 * soon as the animation starts, not when it ends.
	 */
	private void rollIn() {
		AnimatorSet anim = AnimatorFactory.createAnimatorSet();
		anim.playTogether(
				AnimatorFactory.ofFloat(mParentView, "alpha", new float[] {
						mCurPercent, 1 }), AnimatorFactory.ofFloat(mSearchView,
						"TranslationY", new float[] {
								-(1.0f - mCurPercent) * mSearchView.getHeight(), 0 }));
		anim.setDuration(200);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				StatsManager.reportAction(398046);
			}
		});
		anim.start();
		mCurPercent = 1;
	}

	/**
	 * Fades to 0 and slides the bar up by its full height. complete runs at the animation's end
	 * and must not be null.
	 */
	private void rollOut(final Runnable complete) {
		AnimatorSet anim = AnimatorFactory.createAnimatorSet();
		anim.playTogether(AnimatorFactory.ofFloat(mParentView, "alpha",
				new float[] { mCurPercent, 0 }), AnimatorFactory.ofFloat(
				mSearchView,
				"TranslationY",new float[] {
						-(1.0f - mCurPercent) * mSearchView.getHeight(),-mSearchView.getHeight() }));
		anim.setDuration(200);
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				complete.run();
			}

		});
		anim.start();
		mCurPercent = 0;
	}

	private void fadeIn() {
		// Resets any offset left by a drag, because the fade moves only alpha, always starting
		// from 0.
		mSearchView.setTranslationY(0);
		AnimatorSet anim = AnimatorFactory.createAnimatorSet();
		anim.playTogether(AnimatorFactory.ofFloat(mParentView, "alpha",
				new float[] { 0, 1 }));
		anim.setDuration(200);
		anim.start();
	}

	/**
	 * Always fades from full opacity, whatever mCurPercent holds; complete runs when the fade
	 * ends.
	 */
	private void fadeOut(final Runnable complete) {
		AnimatorSet anim = AnimatorFactory.createAnimatorSet();
		anim.playTogether(AnimatorFactory.ofFloat(mParentView, "alpha",
				new float[] { 1, 0 }));
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				complete.run();
			}
		});
		anim.setDuration(200);
		anim.start();
	}
	
	/**
	 * Groups are sections in a fixed order: apps, contacts, web search, market search. Empty
	 * result sections are left out and the two search rows are always present.
	 */
	public class SearchAdapter extends BaseExpandableListAdapter {

		private List<AppInfo> appList = new ArrayList<AppInfo>();
		private List<RecentContactItem> contactList = new ArrayList<RecentContactItem>();

		public SearchAdapter() {
		}

		/**
		 * Stores the caller's list reference; clearResults later clears that same list in place.
		 */
		public void setAppList(List<AppInfo> apps) {
			appList = apps;
		}

		public void setContactList(List<RecentContactItem> contacts) {
			contactList = contacts;
		}

		public void clearResults() {
			appList.clear();
			contactList.clear();
			notifyDataSetChanged();
		}

		/**
		 * Maps a section index, not a visible position, to its title; any other index gives null.
		 */
		private String getSectionTitle(int position) {
			int resId = 0;
			switch (position) {
			case 0:
				resId = R.string.result_app;
				break;
			case 1:
				resId = R.string.result_people;
				break;
			case 2:
				resId = R.string.search_internet;
				break;
			case 3:
				resId = R.string.search_playstore;
				break;
			}
			if (resId > 0) {
				return mContext.getResources().getString(resId);
			}
			return null;
		}

		@Override
		public int getGroupCount() {
			// Two search rows are always present, plus one group for each non-empty result list:
			// both gives 4, neither gives 2, one gives 3.
			if(appList.size() > 0 && contactList.size() > 0){
				return 4;
			}else if(appList.size() <= 0 && contactList.size() <= 0){
				return 2;
			}else{
				return 3;
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int childCount = 0;
			// Only the app and contact sections have children; the search rows report 0.
			switch ((Integer)getGroup(groupPosition)) {
			case 0:
				childCount = appList.size();
				break;
			case 1:
				childCount = contactList.size();
				break;
			}
			return childCount;
		}
		
		// Maps a visible group position to its section: 0 apps, 1 contacts, 2 internet, 3 play store
		@Override
		public Object getGroup(int groupPosition) {
			// For example, with no apps and 2 contacts, position 0 maps to 1 (contacts), 1 to 2
			// (web) and 2 to 3 (market); with no results at all, 0 maps to 2 and 1 to 3.
			if(appList.size() > 0 && contactList.size() > 0){
				return groupPosition;
			}else if(appList.size() > 0){
				if(groupPosition == 0){
					return 0;
				}else{
					return groupPosition + 1;
				}
			}else if(contactList.size() > 0){
				if(groupPosition == 0){
					return 1;
				}else{
					return groupPosition + 1;
				}
			}
			return groupPosition + 2;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Search rows have no children, so null is returned for them.
			int section = (Integer) getGroup(groupPosition);
			if (0 == section) {
				return appList.get(childPosition);
			} else if (1 == section) {
				return contactList.get(childPosition);
			}
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, reported as stable through hasStableIds.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// convertView is ignored and a new view is inflated every time. Result headers get tag
			// 0, and each search row gets its title string id as its tag, which the click handler
			// reads.
			int realPosition = (Integer)getGroup( groupPosition );
			String sectionTitle = getSectionTitle(realPosition);
			if(contactList.size() > 0 && appList.size() > 0){
				// With both lists, positions 0 and 1 are result headers and 2 and 3 are the search
				// rows.
				if(groupPosition <= 1){
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.search_list_group_title, parent, false);
					((TextView) convertView.findViewById(R.id.group_title))
					.setText(sectionTitle);
					convertView.setTag(0);
				}else{
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.search_list_special_title, parent, false);
					if(groupPosition == 2){
						convertView.setTag(R.string.search_internet);
					}else{
						convertView.setTag(R.string.search_playstore);
					}
					((TextView) convertView.findViewById(R.id.group_title))
					.setText(sectionTitle);
				}
			}else if(contactList.size() > 0 || appList.size() > 0){
				// With one list, position 0 is its header and 1 and 2 are the search rows.
				if (groupPosition < 1) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.search_list_group_title, parent, false);
					((TextView) convertView.findViewById(R.id.group_title))
							.setText(sectionTitle);
					convertView.setTag(0);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.search_list_special_title, parent,
							false);
					if (groupPosition == 1) {
						convertView.setTag(R.string.search_internet);
					} else {
						convertView.setTag(R.string.search_playstore);
					}

					((TextView) convertView.findViewById(R.id.group_title))
							.setText(sectionTitle);
				}
			}else{
				// With no results, only the two search rows remain, at positions 0 and 1.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_list_special_title, parent,
						false);
				if (groupPosition == 0) {
					convertView.setTag(R.string.search_internet);
				} else {
					convertView.setTag(R.string.search_playstore);
				}
				
				((TextView) convertView.findViewById(R.id.group_title))
				.setText(sectionTitle);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The result headers carry tag 0 and do nothing when tapped.
					if(v.getTag() != null && (Integer) v.getTag() != 0){
						// The page closes before the intent is built and launched.
						mLauncher.closeSearchPage(false);
						int tag = (Integer)v.getTag();
						Intent intent = null;
						String erro = "";
						if(tag == R.string.search_internet){
							// The raw, untrimmed box text is URL-encoded into the query.
							Uri uri = Uri.parse("https://www.google.com/search?q="+Uri.encode(mSearchEditView.getText().toString()));
							intent = new Intent("android.intent.action.VIEW", uri);
							erro = mContext.getResources().getString(R.string.search_internet_erro);
							StatsManager.reportAction(398052);
						}else if(tag == R.string.search_playstore){
							intent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q="+Uri.encode(mSearchEditView.getText().toString())));
							erro = mContext.getResources().getString(R.string.search_playstore_erro);
							StatsManager.reportAction(398051);
						}
						if(intent != null){
							// The activity starts only when some activity resolves the intent;
							// otherwise a short toast shows the matching error text.
							List<ResolveInfo> list = SafePackageManager.queryActivities(mContext.getPackageManager(), intent, 0);
							if(list != null && list.size() > 0){
								mContext.startActivity(intent);
							}else{
								Toast.makeText(mContext, erro, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * For each non-space query character, lowercased, the first unmarked occurrence in
		 * lowercased matchString is found, and the same index in text is colored white. For
		 * example, query "aa" on "banana" colors indexes 1 and 3. Matches need not follow query
		 * order, and characters with no occurrence are skipped.
		 */
		public SpannableStringBuilder highlightMatches(String text, String matchString) {
			SpannableStringBuilder sb = new SpannableStringBuilder(text);
			MatchTracker tracker = new MatchTracker();
			if (mInputKey != null) {
				String filterStr = mInputKey.toLowerCase();
				String mathStr = matchString.toLowerCase();
				for (int i = 0; i < filterStr.length(); i++) {
					char c = filterStr.charAt(i);
					if (c == ' ') {
						continue;
					}
					int index = findMatchIndex(mathStr, c, 0, tracker);
					// The index comes from matchString but is applied to text, so it is
					// bounds-checked against text's length.
					if (index >= 0 && index < sb.length()) {
						tracker.markMatched(index);
						sb.setSpan(new ForegroundColorSpan(0xFFFFFFFF), index, index + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

			return sb;
		}
		
		// Finds the next occurrence of key that has not been matched yet
		private int findMatchIndex(String str, char key, int startIndex,
				MatchTracker tracker) {
			// Recurses once for each already-marked occurrence it skips, moving past it.
			int index = str.indexOf(key, startIndex);
			if (index >= 0 && tracker.isMatched(index)) {
				return findMatchIndex(str, key, index + 1, tracker);
			}
			return index;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Rows are recycled; the holder is built only when a new view is inflated.
			if ( convertView == null ){
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.shotcuts_service_view_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
				viewHolder.iconCover = (ImageView)convertView.findViewById(R.id.icon_cover);
				viewHolder.title = (TextView)convertView.findViewById(R.id.desc1);
				viewHolder.subtitle = (TextView)convertView.findViewById(R.id.desc2);
				convertView.setTag(viewHolder);
			}
			final ViewHolder holder = (ViewHolder)convertView.getTag();
			int realgroup = (Integer)getGroup(groupPosition);
			if(realgroup == 0){
				if(childPosition >= 0 && childPosition < appList.size()){
					final AppInfo app = appList.get(childPosition);
					// The cached icon is shown first; the requestIcon callback may replace it
					// later.
					holder.icon.setImageBitmap((app.icon));
					holder.title.setText(highlightMatches(app.title.toString(), app.label));
					holder.tag = app.componentName;
					// Frozen apps show the cover image over their icon.
					if(app.frozen){
						holder.iconCover.setVisibility(View.VISIBLE);
					}else{
						holder.iconCover.setVisibility(View.GONE);
					}
					
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Launcher.startActivityOutOfLauncher(v, app, null);
							clearFocusEdit();
							StatsManager.reportAction(398049);
						}
					});
					
					LauncherCore.getInstance().getIconCache().requestIcon(new IconCache.IconCallback() {
						@Override
						public void onIconLoaded(ItemInfo info) {
							AppInfo app = (AppInfo) info;
							// holder.tag holds the app currently bound to this row, so a recycled
							// row never receives a late icon for a different app.
							if (app.componentName.equals(holder.tag)) {
								holder.icon.setImageBitmap(app.icon);
							}
						}
					}, app);
				}
			}else if(realgroup == 1){
				if(childPosition >= 0 && childPosition < contactList.size()){
					final RecentContactItem item = contactList.get(childPosition);
					// A default avatar is shown until the worker thread decodes the contact's
					// photo.
					holder.icon.setImageDrawable(QuickSearchPage.this.getContext().getResources().getDrawable(R.drawable.img_avatar_02));
					holder.title.setText(highlightMatches(item.lookupKey, item.label));
					holder.tag = item.contactId;
					holder.iconCover.setVisibility(View.GONE);
					mWorkerHandler.post(new Runnable() {
						@Override
						public void run() {
							
							final Bitmap bmp = ContactLoader.loadContactPhoto(mContext, item.photoUri);
							if(bmp != null){
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// The contactId check stops a late photo from landing on a
										// row that has since been rebound to another contact.
										if (item.contactId.equals(holder.tag)) {
											holder.icon.setImageBitmap(bmp);
										}
									}
								});
							}
						}
					});
					
					convertView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent("android.intent.action.VIEW");
							// Opens the contact by appending its id to the contacts content URI.
							intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(item.contactId)));
							mContext.startActivity(intent);
							StatsManager.reportAction(398050);
						}
					});
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Headers and search rows behave differently from result rows, so not every item is
			// reported as enabled.
			return false;
		}

		@Override
		public boolean isEmpty() {
			// Never empty, since the two search rows are always present.
			return false;
		}
		
		@Override
		public void onGroupExpanded(int groupPosition) {
			
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			
		}
	}
	
	class ViewHolder{
		ImageView icon;
		ImageView iconCover;
		TextView title;
		TextView subtitle;
		/**
		 * Component name or contact id of the item currently bound to the row, checked by the
		 * async icon and photo callbacks.
		 */
		Object tag;
	}
	
}

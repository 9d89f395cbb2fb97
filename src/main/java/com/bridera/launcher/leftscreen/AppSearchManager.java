/*
 * Holds the launcher's app list and shortcut list, filters them against a typed query and sorts
 * the hits with ContactComparator. Matching splits each name into lowercase words, and it spells
 * Chinese and other non-ASCII characters as pinyin unless the query itself contains such
 * characters. Every query word must be a substring of some name word. A match also rewrites the
 * item's label as those name words joined by "#". The setters and both searches are synchronized
 * on the single instance, so a setter cannot swap a list while a search is iterating it.
 */
package com.bridera.launcher.leftscreen;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.pinyin.ContactNameHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class AppSearchManager {

	/**
	 * Splits on runs of whitespace, including Unicode space characters; the '|' inside the
	 * character class also splits on a literal pipe.
	 */
	private static final Pattern spacePattern = Pattern
			.compile("[\\s|\\p{javaSpaceChar}]+");
	protected ContactNameHelper pinyinHelper;
	protected final Handler handler;
	protected List<AppInfo> apps = new ArrayList<AppInfo>();
	private static AppSearchManager instance = null;
	private Context context;
	private List<RecentContactItem> shortcuts = new ArrayList<RecentContactItem>();

	private AppSearchManager(Context context) {
		this.context = context;
		pinyinHelper = new ContactNameHelper(context);
		handler = new Handler();
	}

	/**
	 * Not synchronized; the context from the first call is kept for the instance's whole life, and
	 * later contexts are ignored.
	 */
	public static AppSearchManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppSearchManager(context);
		}
		return instance;
	}

	public synchronized void setApps(List<AppInfo> apps) {
		this.apps = apps;
	}

	public synchronized void setShortcuts(List<RecentContactItem> shortcuts) {
		this.shortcuts = shortcuts;
	}

	/**
	 * Each hit's label is overwritten by matchAndHighlight as a side effect, and sorting is
	 * skipped when nothing matched.
	 */
	public synchronized ArrayList<AppInfo> searchApps(String word) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		for (AppInfo app : apps) {
			if (matchAndHighlight(app, null, word)) {
				list.add(app);
			}
		}
		if (list.size() > 0) {
			ContactComparator comparator = new ContactComparator(context);
			comparator.setFilter(word);
			Collections.sort(list, comparator);
		}
		return list;
	}

	public synchronized ArrayList<RecentContactItem> searchShortcuts(String word) {
		ArrayList<RecentContactItem> list = new ArrayList<RecentContactItem>();
		for (RecentContactItem item : shortcuts) {
			if (matchAndHighlight(null, item, word)) {
				list.add(item);
			}
		}
		if (list.size() > 0) {
			ContactComparator comparator = new ContactComparator(context);
			comparator.setFilter(word);
			Collections.sort(list, comparator);
		}
		return list;
	}

	/**
	 * App wins if both app and item are passed; without a title or lookupKey the result is false.
	 * Example: name "Google Maps", query "map go" gives query words [map, go] and name words
	 * [google, maps], both found, so label becomes "google#maps".
	 */
	protected boolean matchAndHighlight(AppInfo app, RecentContactItem item,
			String word) {
		String name = null;
		if (app != null && app.title != null) {
			name = app.title.toString();
		} else if (item != null && item.lookupKey != null) {
			name = item.lookupKey.toString();
		}
		boolean match = false;
		if (name != null) {
			match = true;
			String temp = word.toLowerCase();
			String query = word.toLowerCase();
			// Any character outside a-z, 0-9 and space (for example a Chinese character) means the
			// raw lowercased name is compared; otherwise the name is rewritten so pinyin can be
			// typed.
			boolean containSpecialLetters = hasNonAlnum(temp);
			final String[] queryWords = spacePattern.split(query);
			String[] words = null;
			final StringBuilder matches = new StringBuilder();
			if (containSpecialLetters) {
				words = spacePattern.split(name.toLowerCase());
			} else {
				StringBuilder sb = new StringBuilder();
				// Pinyin is appended with no separator, so two adjacent Chinese characters become
				// one word and a query can match across them.
				for (char c : name.toLowerCase().toCharArray()) {
					if (c == ' ' || ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
						sb.append(c);
					} else {
						String py = pinyinHelper.getPinyin(String
								.valueOf(c));
						sb.append(py.toLowerCase());
					}
				}
				words = spacePattern.split(sb);
			}
			// All query words must be found, though several query words may match the same name
			// word.
			for (int i = 0; i < queryWords.length; i++) {
				boolean found = false;
				for (int j = 0; j < words.length; j++) {
					if (words[j].contains(queryWords[i])) {
						found = true;
						break;
					}
				}
				if (!found) {
					match = false;
					break;
				}
			}
			if (match) {
				for (int i = 0; i < words.length; i++) {
					if (matches.length() != 0) {
						matches.append("#");
					}
					matches.append(words[i]);
				}
				if (matches.length() > 0) {
					if (app != null) {
						app.label = matches.toString();
					} else if (item != null) {
						item.label = matches.toString();
					}
				}
			}
		}
		return match;
	}

	/**
	 * True when the string has any character other than space, a-z or 0-9, including tabs; a null
	 * or empty string gives false.
	 */
	private boolean hasNonAlnum(String temp) {
		boolean specialLetter = false;
		if (!TextUtils.isEmpty(temp)) {
			for (char c : temp.toLowerCase().toCharArray()) {
				if (c != ' ' && !(c >= 'a' && c <= 'z')
						&& !(c >= '0' && c <= '9')) {
					specialLetter = true;
					break;
				}
			}
		}
		return specialLetter;
	}

}

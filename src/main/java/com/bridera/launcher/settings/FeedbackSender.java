/*
 * Opens the user's mail app on a mail draft to a fixed feedback address. The subject is the
 * localized feedback title followed by the phone model, the app version name and code, and the
 * feedback type's name. sendFeedback does all the work, and type2string only turns the enum into
 * the tag that ends the subject. When no activity can take the mail intent, a short toast is shown
 * instead.
 */
package com.bridera.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.util.BitmapCompressor;

public class FeedbackSender {
	public enum FeedbackType{
		Setting,
		SetDefault,
		TwoDays,
		FrozenTwice,
		ThreePageSurvey;
	}

	private Context context;

	public FeedbackSender() {
		context = LauncherApplication.getContext();
	}

	public void sendFeedback(FeedbackType type) {
		Resources res = context.getResources();
		String subject = res.getString(R.string.feedback);
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
		String typeString = type2string(type);
		// type2string returns null only when no case matched, so an enum constant without a case
		// still gives an empty tag here.
		if (typeString == null) {
			typeString = "";
		}
		// [0] is the version name, [1] the version code
		String[] version = BitmapCompressor.getVersionInfo();
		String versionName = version[0];
		String versionCode = version[1];
		String phoneModel = Build.MODEL;
		// For example, model X1, version 2.0, build 15 and TwoDays append "(Phone : X1 ; ... Ver :
		// 2.0  Build : 15  @TwoDays)" directly after the title, with no separator.
		String about = String
				.format("(Phone : %1$s ; Laser Launcher. Ver : %2$s  Build : %3$s  @%4$s)",
						phoneModel, versionName, versionCode, typeString);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject + about);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		try {
			// Starting an activity from a context that is not an Activity requires the new-task
			// flag.
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);
		} catch (Exception e) {
			Toast.makeText(context, res.getString(R.string.no_mail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each case returns the constant's own name, for example "FrozenTwice". A null type makes the
	 * switch throw before any case runs.
	 */
	private String type2string(FeedbackType type) {
		String str = null;
		switch (type) {
		case Setting:
			str = FeedbackType.Setting.toString();
			break;
		case SetDefault:
			str = FeedbackType.SetDefault.toString();
			break;
		case TwoDays:
			str = FeedbackType.TwoDays.toString();
			break;
		case FrozenTwice:
			str = FeedbackType.FrozenTwice.toString();
			break;
		case ThreePageSurvey:
			str = FeedbackType.ThreePageSurvey.toString();
			break;
		}
		return str;
	}

}

/*
 * Swipes across a three-page desktop so the survey dialog appears on reaching the third screen. It
 * answers the survey three ways and checks, for each answer, which views show, whether the dialog
 * closes or starts a mail intent, and which survey stats were reported. Once shown, the survey
 * stays away until showAgain clears its KEY_THREE_SCREEN_SURVEY_SHOWN mark in LauncherCommonPrefs.
 * assertReported compares, in order, the survey stat names among the events gathered since the
 * last clear.
 */
package com.bridera.launcher.ui.component;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.Workspace;
import com.bridera.launcher.settings.HomeRun;
import com.bridera.support.cloud.stats.StatEntry;
import com.bridera.support.locator.PrefsRegistry;
import com.tencent.beacon.f.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyDialogTest {

    @Test
    public void thirdScreenBringsTheSurveyOnceAndEachAnswerIsReported() {
        // One app on each of screens 1 to 3 gives the desktop the pages that the swipes move
        // through.
        for (int screen = 1; screen <= 3; screen++) {
            Intent app = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.app" + screen, "Main"));
            HomeRun.addToDesktop(app, "App " + screen, 0, screen, 0, 0);
        }
        Launcher launcher = HomeRun.startLauncher();
        a.clearEvents();

        // The left screen is page 0 and the desktop opens on page 1: one swipe on shows page 2, the third.
        assertNull(ShadowDialog.getLatestDialog());
        // Direction -1 moves the finger from three quarters of the width to one quarter, bringing
        // up the next screen.
        swipe(launcher, -1);
        SurveyDialog survey = (SurveyDialog) ShadowDialog.getLatestDialog();
        assertTrue(survey.isShowing());
        survey.findViewById(R.id.like_it).performClick();
        // After "like it" the finish tip shows and the mail suggestion stays invisible.
        assertEquals(View.VISIBLE, survey.findViewById(R.id.survey_finish_tip).getVisibility());
        assertEquals(View.INVISIBLE, survey.findViewById(R.id.survey_suggestion_mail).getVisibility());
        // One second of idling lets the dialog's delayed close run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(survey.isShowing());
        // Each round's list starts with 398091, followed by ids that differ with the answers
        // given.
        assertReported(398091, 398092);

        // Once only.
        swipe(launcher, 1);
        swipe(launcher, -1);
        assertSame(survey, ShadowDialog.getLatestDialog());

        survey = showAgain(launcher);
        survey.findViewById(R.id.no_sense).performClick();
        // Two seconds after "no sense" the dialog is still open, waiting on the mail suggestion
        // instead of closing itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(survey.isShowing());
        survey.findViewById(R.id.survey_suggestion_mail).performClick();
        assertFalse(survey.isShowing());
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail subject carries the survey's tag at its end, as "@ThreePageSurvey)".
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("@ThreePageSurvey)"));
        assertReported(398091, 398094, 398097);

        survey = showAgain(launcher);
        survey.findViewById(R.id.add_screen).performClick();
        // "add screen" alone does not close the survey; the cancel icon does.
        survey.findViewById(R.id.cancel_icon).performClick();
        assertFalse(survey.isShowing());
        assertReported(398091, 398093, 398096);
    }

    /** Another launch of the survey: its once-only mark cleared, back to the second screen and on. */
    private static SurveyDialog showAgain(Launcher launcher) {
        // Clearing this flag lets the survey show again on the next arrival at the third screen.
        PrefsRegistry.getInstance(LauncherCommonPrefs.class).putBoolean("KEY_THREE_SCREEN_SURVEY_SHOWN", false);
        a.clearEvents();
        swipe(launcher, 1);
        swipe(launcher, -1);
        return (SurveyDialog) ShadowDialog.getLatestDialog();
    }

    /** A horizontal swipe across the desktop: direction -1 to the next screen, 1 back. */
    private static void swipe(Launcher launcher, int direction) {
        Workspace workspace = launcher.getWorkspace();
        // from and to sit a quarter width either side of the centre, mirrored by direction. With
        // width 1000, direction -1 goes from 750 to 250, and direction 1 goes from 250 to 750.
        float from = workspace.getWidth() / 2f - direction * workspace.getWidth() / 4f;
        float to = workspace.getWidth() / 2f + direction * workspace.getWidth() / 4f;
        float y = workspace.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Events spaced 20 ms apart give the gesture a duration, unlike a burst with one
        // timestamp.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, to, y, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        // Idling runs the page change and anything it posts, such as the survey's showing, before
        // the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** The survey's stats (398091 to 398097) reported since the last clear are these. */
    private static void assertReported(int... ids) {
        List<String> survey = new ArrayList<>();
        // The seven survey ids become names, and only events bearing one of those names are kept,
        // in the order they came.
        for (int id = 398091; id <= 398097; id++) {
            survey.add(StatEntry.idToName(id));
        }
        List<String> names = new ArrayList<>();
        for (a.Event event : a.getEvents()) {
            if (survey.contains(event.name)) {
                names.add(event.name);
            }
        }
        // The count is checked first, with the collected names as the failure message, so a
        // mismatch shows what was really reported.
        assertEquals(names.toString(), ids.length, names.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(StatEntry.idToName(ids[i]), names.get(i));
        }
    }
}

// The start command (README): starts the backend stand-in from stubs/ on a free local port, then launches App and
// SplashActivity under Robolectric, lets the main looper run, follows each activity the app starts, acts as a user
// would (pages through the onboarding; with --email/--password logs in, or with --register yes registers and opens the
// activation link from the stand-in's mail as the phone would; accepts the terms dialog, confirms a message; opens each
// bottom tab) and prints each screen and shown dialog.
package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import de.renvevia.acardo.app.SplashActivity;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.app.MainActivity;

import static org.robolectric.Shadows.shadowOf;

public class Start {

	public static void main(String[] args) {
		for (int i = 0; i + 1 < args.length; i += 2) {
			System.setProperty("start." + args[i].replaceFirst("^--", ""), args[i + 1]);
		}
		// Both properties are set before JUnit runs Run, so they are already in place when the
		// runner and the app start.
		System.setProperty("renvevia.ntpHost", "127.0.0.1");
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.out.println("backend stand-in at " + BackendTestRunner.SERVER.baseUrl());
		// Failures are collected in the Result rather than thrown, so their traces are printed and
		// the server is still stopped before the exit.
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		BackendTestRunner.SERVER.stop();
		// The exit code is 0 only when the test passed, else 1. System.exit also ends any threads
		// still running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(BackendTestRunner.class)
	public static class Run {
		/**
		 * Names of one-time actions already taken. Set.add returns false for a name already
		 * present, so each action guarded by it happens at most once per run.
		 */
		private final Set<String> done = new LinkedHashSet<>();
		/**
		 * The description printed last, so an unchanged screen is not printed twice.
		 */
		private String lastScreen = "";
		private String pending = "";
		/**
		 * Counts how many rounds in a row the description held in pending has been seen unchanged.
		 */
		private int stableRounds;

		@Test
		public void run() throws InterruptedException {
			// setup() takes the splash activity through create, start and resume and makes it
			// visible.
			ActivityController<?> controller = Robolectric.buildActivity(SplashActivity.class).setup();
			System.out.println(lastScreen = describe((Activity) controller.get()));
			long idleSince = System.currentTimeMillis();
			// The run stops after start.seconds seconds (60 by default), or earlier after 8 s
			// without a new activity or an action.
			long end = idleSince + Long.getLong("start.seconds", 60) * 1000;
			while (System.currentTimeMillis() < end && System.currentTimeMillis() - idleSince < 8000) {
				// Moves the main looper's clock on by 100 ms, running the messages due within it.
				// The sleep gives background threads real time to work, such as calls to the
				// server.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(30);
				// Takes the oldest intent started since the last call. Intents without a component
				// are skipped.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					controller = follow(controller, next);
					System.out.println(lastScreen = describe((Activity) controller.get()));
					idleSince = System.currentTimeMillis();
					continue;
				}
				Activity activity = (Activity) controller.get();
				String screen = describe(activity);
				// A screen counts as settled once the same description is seen on 5 more rounds,
				// about 5 × 130 ms. stableRounds then grows past 5 and never equals 5 again, so
				// act runs once per settled description until the description changes.
				if (!screen.equals(pending)) {
					pending = screen;
					stableRounds = 0;
				} else if (++stableRounds == 5) {
					if (!screen.equals(lastScreen)) {
						System.out.println(lastScreen = screen);
					}
					idleSince = System.currentTimeMillis();
					act(activity);
				}
			}
		}

		/**
		 * The old activity is paused and stopped. It is destroyed only if it finished itself;
		 * otherwise it stays stopped, as it would in the back stack.
		 */
		private ActivityController<?> follow(ActivityController<?> previous, Intent intent) {
			Activity old = (Activity) previous.get();
			previous.pause().stop();
			if (old.isFinishing()) {
				previous.destroy();
			}
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// The intent is passed on, so the new activity's getIntent() sees its action, data
				// and extras.
				return Robolectric.buildActivity(type, intent).setup();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}

		/** What a user does on a screen: pages through the onboarding, registers or logs in, accepts the terms, confirms a message, opens each bottom tab once. */
		private void act(Activity activity) {
			List<View> roots = roots(activity);
			View next = find(roots, "btnNext");
			View email = find(roots, "edit_text_email");
			// The activation link the server holds for the email, or null when there is no email
			// or no link yet.
			String link = email() == null ? null : BackendTestRunner.SERVER.lastActivationLink(email());
			// The order of the branches sets the priority: terms, then a dialog's positive button,
			// activation, registration, the way to registration, login, then the onboarding's next
			// button. At most one branch runs per call.
			if (find(roots, "submitBtn") != null && done.add("terms")) {
				((CheckBox) find(roots, "checkbox1")).setChecked(true);
				((CheckBox) find(roots, "checkBox2")).setChecked(true);
				find(roots, "submitBtn").performClick();
			} else if (roots.size() > 1 && roots.get(roots.size() - 1).findViewById(android.R.id.button1) != null) {
				roots.get(roots.size() - 1).findViewById(android.R.id.button1).performClick();
				return;
			} else if (link != null && done.contains("register") && done.add("activation")) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(activity, MainActivity.class));
			} else if (find(roots, "button_register") != null && done.add("register")) {
				((EditText) find(roots, "edit_text_first_name")).setText("Erika");
				((EditText) find(roots, "edit_text_last_name")).setText("Neumann");
				((EditText) email).setText(email());
				((EditText) find(roots, "edit_text_password")).setText(System.getProperty("start.password", "Neu12345"));
				((EditText) find(roots, "text_view_birthday_picker")).setText(DateFormat.getDateInstance().format(new Date(0)));
				((CheckBox) find(roots, "checkbox_accept_agb")).setChecked(true);
				find(roots, "button_register").performClick();
			} else if (email != null && System.getProperty("start.register") != null && done.add("to registration")) {
				find(roots, "button_registration").performClick();
			} else if (email != null && System.getProperty("start.email") != null && done.add("login")) {
				((EditText) email).setText(email());
				((EditText) find(roots, "edit_text_password")).setText(System.getProperty("start.password", ""));
				find(roots, "button_login").performClick();
			} else if (email == null && next != null && next.isShown()) {
				next.performClick();
			}
			// After the screen's own action, one bottom tab not yet opened is selected per call,
			// in the order given; once all three are in done, nothing more happens here.
			BottomNavigationView tabs = activity.findViewById(id("bottom_navigation"));
			if (tabs != null) {
				for (String tab : new String[]{"action_brochure", "action_profile", "action_start"}) {
					if (done.add(tab)) {
						tabs.setSelectedItemId(id(tab));
						return;
					}
				}
			}
		}

		private static String email() {
			// Returns --email if given. Otherwise, with --register, it returns a fixed address.
			// Otherwise it returns null, which turns off the login, registration and activation
			// branches.
			return System.getProperty("start.email", System.getProperty("start.register") == null ? null : "erika.neumann@example.org");
		}

		private static int id(String name) {
			// Looks up the id by name in the app's package; getIdentifier gives 0 for an unknown
			// name.
			return RuntimeEnvironment.getApplication().getResources()
					.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
		}

		private static View find(List<View> roots, String name) {
			// Searches the roots from the last (topmost) one down, so a view in a dialog wins over
			// a view with the same id on the activity.
			for (int i = roots.size() - 1; i >= 0; i--) {
				View view = roots.get(i).findViewById(id(name));
				if (view != null) {
					return view;
				}
			}
			return null;
		}

		/** The activity's window and the windows of the dialogs shown on it, top last. */
		private static List<View> roots(Activity activity) {
			List<View> roots = new ArrayList<>();
			roots.add(activity.getWindow().getDecorView());
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				Context context = dialog.getContext();
				// A dialog's context can wrap the activity (for example in a theme wrapper). Base
				// contexts are followed until the activity or a context that is not a wrapper is
				// reached, so only dialogs of this activity that are still showing are kept.
				while (context instanceof ContextWrapper && context != activity) {
					context = ((ContextWrapper) context).getBaseContext();
				}
				if (dialog.isShowing() && context == activity) {
					roots.add(dialog.getWindow().getDecorView());
				}
			}
			return roots;
		}

		private static List<Fragment> fragments(FragmentActivity activity) {
			List<Fragment> all = new ArrayList<>();
			collect(activity.getSupportFragmentManager().getFragments(), all);
			return all;
		}

		/**
		 * Depth-first walk: each fragment that is added and not hidden comes before its own child
		 * fragments.
		 */
		private static void collect(List<Fragment> fragments, List<Fragment> all) {
			for (Fragment fragment : fragments) {
				if (fragment.isAdded() && !fragment.isHidden()) {
					all.add(fragment);
					collect(fragment.getChildFragmentManager().getFragments(), all);
				}
			}
		}

		private static String describe(Activity activity) {
			StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
			if (activity instanceof FragmentActivity) {
				for (Fragment fragment : fragments((FragmentActivity) activity)) {
					out.append(" > ").append(fragment.getClass().getSimpleName());
				}
			}
			List<String> texts = new ArrayList<>();
			List<View> roots = roots(activity);
			// Only the topmost root is read, so while a dialog is shown the text shows the
			// dialog's texts, not the screen behind it.
			texts(roots.get(roots.size() - 1), texts);
			return out.append("\n   ").append(String.join(" | ", texts)).toString();
		}

		/** The left edge of a pager's current page (full-width pages), whether or not its scroll has been drawn yet. */
		private static int pageLeft(ViewPager pager) {
			// Example: padding 0, width 1080, page margin 0 and current item 2 give 2160; the
			// child whose left edge is at 2160 is the current page.
			return pager.getPaddingLeft() + pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
		}

		private static void texts(View view, List<String> texts) {
			// Views that are not shown are skipped, and so are pager children other than the
			// current page, since a pager keeps its neighbouring pages laid out.
			if (!view.isShown() || view.getParent() instanceof ViewPager && view.getLeft() != pageLeft((ViewPager) view.getParent())) {
				return;
			}
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				// An empty EditText gives its hint in brackets, e.g. "[Password]"; other text
				// views give their text. Blank values are dropped and runs of whitespace are
				// squeezed to one space.
				CharSequence value = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : "[" + text.getHint() + "]";
				if (value != null && value.toString().trim().length() > 0) {
					texts.add(value.toString().trim().replaceAll("\\s+", " "));
				}
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					texts(group.getChildAt(i), texts);
				}
			}
		}
	}
}

/*
 * Robolectric tests for the custom widgets, each on a fresh activity with views laid out at fixed
 * sizes. Touch-driven widgets get synthetic MotionEvents, and selection widgets get real clicks.
 * Drawing widgets are rendered into bitmaps in native graphics mode so that single pixels can be
 * checked against the expected geometry. Shared helpers force an exact measure and layout, build
 * events, and draw a view after laying it out.
 */
package de.elvivio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.renvevia.acardo.BackendTestRunner;

@RunWith(BackendTestRunner.class)
public class WidgetsTest {

	private static AppCompatActivity activity() {
		return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	/**
	 * Measures with EXACTLY specs so the view takes exactly width by height, then places it at the
	 * origin.
	 */
	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	private static MotionEvent event(int action, float x, float y) {
		// Down time, event time and meta state are all zero; only the action and the coordinates
		// vary between calls.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void passwordFieldRevealsAndHidesOnIconTap() {
		AppCompatActivity activity = activity();
		PasswordField field = new PasswordField(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(field);
		layout(field, 500, 100);
		field.setText("Geheim123");
		// The field starts hidden as a text password, with the reveal icon in the right compound
		// drawable slot, index 2.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
		assertSame(field.getRevealIcon(), field.getCompoundDrawables()[2]);

		// A tap at x = 10, far to the left of the icon, must not reveal the password.
		assertFalse(field.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 50)) && field.isPasswordVisible());
		// x = 495 lies near the right edge of the 500 px field, where the icon sits, so this tap
		// toggles visibility.
		field.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 495, 50));
		assertTrue(field.isPasswordVisible());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType());
		assertSame(field.getHideIcon(), field.getCompoundDrawables()[2]);
		field.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 495, 50));
		assertFalse(field.isPasswordVisible());
	}

	@Test
	public void checkableGroupKeepsOneChildChecked() {
		AppCompatActivity activity = activity();
		CheckableGroup group = new CheckableGroup(activity);
		LinearLayout nested = new LinearLayout(activity);
		CheckableTextView a = new CheckableTextView(activity), b = new CheckableTextView(activity), c = new CheckableTextView(activity);
		// b sits inside a nested layout, yet the group still manages it along with its direct
		// children.
		nested.addView(b);
		group.addView(a);
		group.addView(nested);
		group.addView(c);
		activity.setContentView(group);
		List<Integer> reported = new ArrayList<>();
		group.setOnCheckedChangeListener((g, index) -> reported.add(index));

		b.performClick();
		c.performClick();
		assertFalse(b.isChecked());
		assertTrue(c.isChecked());
		assertSame(c, group.getCheckedChild());
		group.clearCheck();
		assertFalse(c.isChecked());
		// Indexes count the checkable children in tree order (a = 0, b = 1, c = 2), and clearCheck
		// reports -1.
		assertEquals(List.of(1, 2, -1), reported);
	}

	@Test
	public void masonryViewFillsTwoColumnsAndReportsClicks() {
		AppCompatActivity activity = activity();
		MasonryView masonry = new MasonryView(activity);
		LinearLayout columns = new LinearLayout(activity);
		LinearLayout left = new LinearLayout(activity), right = new LinearLayout(activity);
		left.setId(R.id.left_column);
		right.setId(R.id.right_column);
		columns.addView(left);
		columns.addView(right);
		masonry.addView(columns);
		activity.setContentView(masonry);
		// Items alternate between the columns: Kaffee and Saft go left and Tee goes right, which
		// gives two children and one.
		masonry.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"Kaffee", "Tee", "Saft"}));
		assertEquals(2, left.getChildCount());
		assertEquals(1, right.getChildCount());
		// Each item is wrapped in a ViewGroup whose first child is the adapter's TextView.
		assertEquals("Tee", ((TextView) ((ViewGroup) right.getChildAt(0)).getChildAt(0)).getText().toString());
		int[] clicked = {-1};
		masonry.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
		((ViewGroup) left.getChildAt(1)).findViewById(R.id.selector).performClick();
		// The second item on the left is Saft, at adapter position 2, and a click on its selector
		// reports that position.
		assertEquals(2, clicked[0]);
	}

	@Test
	public void touchInterceptorsAndSwipeSwitchFollowTheGesture() {
		AppCompatActivity activity = activity();
		HorizontalTouchInterceptor horizontal = new HorizontalTouchInterceptor(activity);
		// Moves are measured from the down point: 2 px sideways, or 10 across with 100 down, is
		// not intercepted, while 100 across with 10 down is.
		assertFalse(horizontal.shouldIntercept(event(MotionEvent.ACTION_DOWN, 100, 100)));
		assertFalse(horizontal.shouldIntercept(event(MotionEvent.ACTION_MOVE, 102, 100)));
		assertFalse(horizontal.shouldIntercept(event(MotionEvent.ACTION_MOVE, 110, 200)));
		assertTrue(horizontal.shouldIntercept(event(MotionEvent.ACTION_MOVE, 200, 110)));

		HorizontalScrollView scroller = new HorizontalScrollView(activity);
		View wide = new View(activity);
		wide.setMinimumWidth(3000);
		scroller.addView(wide, new FrameLayout.LayoutParams(3000, 100));
		activity.setContentView(scroller);
		layout(scroller, 500, 100);
		// The scroller's 3000 px content is wider than its 500 px width, so it can scroll
		// sideways; the interceptor takes the horizontal move but not the vertical one.
		AutoTouchInterceptor auto = new AutoTouchInterceptor(activity, scroller);
		auto.shouldIntercept(event(MotionEvent.ACTION_DOWN, 100, 100));
		assertTrue(auto.shouldIntercept(event(MotionEvent.ACTION_MOVE, 200, 110)));
		assertFalse(auto.shouldIntercept(event(MotionEvent.ACTION_MOVE, 110, 200)));

		SwipeAwareViewPager pager = new SwipeAwareViewPager(activity);
		// With swiping disabled, the pager does not consume even a down event.
		pager.enableSwipe(false);
		assertFalse(pager.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10)));

		// Constructed with false, this toast never reaches the toast queue.
		new ConditionalToast(activity, false).show();
		assertNull(ShadowToast.getLatestToast());
		ConditionalToast toast = new ConditionalToast(activity, true);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(new TextView(activity));
		toast.show();
		assertSame(toast, ShadowToast.getLatestToast());
	}

	@Test
	public void aspectRatioTextureViewLetterboxesContent() {
		AppCompatActivity activity = activity();
		FrameLayout box = new FrameLayout(activity);
		AspectRatioTextureView texture = new AspectRatioTextureView(activity);
		box.addView(texture, new FrameLayout.LayoutParams(1000, 1000));
		activity.setContentView(box);
		// FIT_CENTER with ratio 2 in a 1000 by 1000 box gives content of 1000 by 500, centred by a
		// top margin of (1000 - 500) / 2 = 250 and no left margin.
		texture.setScaleType(AspectRatioTextureView.ScaleType.FIT_CENTER);
		texture.setContentAspectRatio(2f);
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 1000, 1000);
		// Pending main-thread work runs before the margins are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) texture.getLayoutParams();
		assertEquals(250, lp.topMargin);
		assertEquals(0, lp.leftMargin);
	}

	private static Bitmap draw(View view, int width, int height) {
		layout(view, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void passwordSpinnerFillsBothFieldsFromThePickedUser() {
		AppCompatActivity activity = activity();
		LinearLayout form = new LinearLayout(activity);
		EditText name = new EditText(activity), password = new EditText(activity);
		name.setId(R.id.first_name_edit);
		password.setId(R.id.last_name_edit);
		// The attribute set points nameField and passwordField at the two EditTexts by id, and
		// takes the descriptions, names and passwords from three system string arrays.
		PasswordSpinner spinner = new PasswordSpinner(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.nameField, "@id/first_name_edit").addAttribute(R.attr.passwordField, "@id/last_name_edit")
				.addAttribute(R.attr.userDescriptions, "@android:array/emailAddressTypes").addAttribute(R.attr.userNames, "@android:array/imProtocols")
				.addAttribute(R.attr.passwords, "@android:array/organizationTypes").build());
		form.addView(name);
		form.addView(password);
		form.addView(spinner);
		activity.setContentView(form);
		String[] descriptions = activity.getResources().getStringArray(android.R.array.emailAddressTypes);
		String[] names = activity.getResources().getStringArray(android.R.array.imProtocols);
		String[] passwords = activity.getResources().getStringArray(android.R.array.organizationTypes);
		// The name field already holds names[2], so the popup marks item 2 as checked.
		name.setText(names[2]);

		spinner.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(descriptions.length, popup.getMenu().size());
		assertEquals(descriptions[1], popup.getMenu().getItem(1).getTitle().toString());
		assertTrue(popup.getMenu().getItem(2).isChecked());
		// Picking item 1 copies names[1] and passwords[1] into the two fields.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
		assertEquals(names[1], name.getText().toString());
		assertEquals(passwords[1], password.getText().toString());
		// An item whose index is past the end of the passwords array still fills in its name but
		// clears the password. This relies on the other two arrays being longer than the passwords
		// array.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(passwords.length));
		assertEquals(names[passwords.length], name.getText().toString());
		assertEquals("", password.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void centeredProgressBarGrowsFromTheMiddleAndSweepsWhileIndeterminate() {
		// Blue progress colour, starting in indeterminate mode.
		CenteredProgressBar bar = new CenteredProgressBar(activity(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.progressColor, "#FF0000FF").addAttribute(R.attr.indeterminate, "true").build());
		layout(bar, 200, 20);
		// Advances the sweep animation by 96 ms, so the drawn frame is expected to be blue at x =
		// 40 and x = 190, with a gap at x = 130.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(96));
		Bitmap sweep = draw(bar, 200, 20);
		assertEquals(Color.BLUE, sweep.getPixel(40, 10));
		assertEquals(Color.TRANSPARENT, sweep.getPixel(130, 10));
		assertEquals(Color.BLUE, sweep.getPixel(190, 10));

		bar.setAnimating(false);
		// Half progress grows from the middle: 0.5 of 200 px covers x = 50 to 150, so x = 100 is
		// blue while x = 40 and x = 160 stay empty.
		bar.setProgress(0.5f);
		Bitmap half = draw(bar, 200, 20);
		assertEquals(Color.BLUE, half.getPixel(100, 10));
		assertEquals(Color.TRANSPARENT, half.getPixel(40, 10));
		assertEquals(Color.TRANSPARENT, half.getPixel(160, 10));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ringIndicatorDrawsProgressClockwiseFromTopAroundFilledCircleWithText() {
		RingIndicator ring = new RingIndicator(activity());
		ring.setRingColors(Color.LTGRAY, Color.RED);
		ring.setInnerBackgroundColor(Color.BLUE);
		ring.setInnerTextColor(Color.WHITE);
		// 25 % clockwise from the top fills the top-right quarter, so (238, 62) is red while both
		// lower quarters stay light grey.
		ring.setProgress(25);
		layout(ring, 300, 300);
		ring.setTextLine(0, "25 %", "100 %");
		Bitmap bitmap = draw(ring, 300, 300);
		assertEquals(Color.RED, bitmap.getPixel(238, 62));
		assertEquals(Color.LTGRAY, bitmap.getPixel(62, 238));
		assertEquals(Color.LTGRAY, bitmap.getPixel(238, 238));
		// Inside the ring the inner circle is blue; outside it, at the corner, nothing is drawn.
		assertEquals(Color.BLUE, bitmap.getPixel(150, 75));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 5));
		int text = 0;
		// Counts white text pixels in the centre square; more than 50 shows that the text line was
		// drawn.
		for (int x = 80; x < 220; x++) for (int y = 80; y < 220; y++) if (bitmap.getPixel(x, y) == Color.WHITE) text++;
		assertTrue(text > 50);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dynamicTextViewTakesTheLargestSizeAtWhichItsFirstTextStillFits() {
		String widest = "Guthaben: 1.250,00 €";
		DynamicTextView text = new DynamicTextView(activity(), Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, widest).build());
		layout(text, 120, 40);
		// The chosen size is the largest at which the first text fits: at this size it measures
		// under 120 px, and one px larger it no longer does.
		float size = text.getTextSize();
		Paint paint = new Paint(text.getPaint());
		assertTrue(paint.measureText(widest) < 120);
		paint.setTextSize(size + 1);
		assertTrue(paint.measureText(widest) >= 120);
		text.setText("5 €");
		layout(text, 120, 40);
		// Shorter text set later leaves the size unchanged, since the size was fixed by the first
		// text.
		assertEquals(size, text.getTextSize(), 0.01f);
	}
}

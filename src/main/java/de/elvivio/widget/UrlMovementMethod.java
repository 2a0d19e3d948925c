/*
 * When the finger lifts, maps the touch point to a character offset in the text. If a URL span
 * covers that offset, its URL goes to the callback and the event is consumed. Every other event,
 * and any lift that misses a link, goes on to the standard link handling.
 */
package de.elvivio.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that hands a tapped link's URL to a callback instead of opening it.
 */
public class UrlMovementMethod extends LinkMovementMethod {

	public interface OnUrlClickedCallback {
		void onUrlClicked(String url);
	}

	private final OnUrlClickedCallback callback;

	public UrlMovementMethod(OnUrlClickedCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Subtracting the total padding and adding the scroll turns view coordinates into
			// layout coordinates. For example, a tap at x=50 with 16px left padding and no scroll
			// lands at x=34 in the layout.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
			if (spans.length > 0) {
				// When several URL spans cover the offset, only the first returned is reported.
				callback.onUrlClicked(spans[0].getURL());
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}

// Stand-in for androidx.viewbinding.ViewBinding: a generated layout binding that hands out its root view.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
	@NonNull
	View getRoot();
}

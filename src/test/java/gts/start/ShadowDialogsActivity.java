package gts.start;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Activity.removeDialog as the OS does it: Robolectric's ShadowActivity only forgets the managed
 * dialog, leaving it shown; the framework also dismisses it (the shop removes its "loading"
 * dialog 1 this way).
 */
@Implements(Activity.class)
public class ShadowDialogsActivity extends ShadowActivity {

	@Implementation
	@Override
	protected void removeDialog(int id) {
		// The dialog is looked up before super, because super forgets the id and the dialog could
		// no longer be found.
		Dialog dialog = getDialogById(id);
		if (dialog != null) dialog.dismiss();
		super.removeDialog(id);
	}
}

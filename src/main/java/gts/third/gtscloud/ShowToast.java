/*
 * Shows the given text as a short Android Toast in the supplied context.
 */
package gts.third.gtscloud;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {
	public static void show(Context context, String content)
	{
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
}

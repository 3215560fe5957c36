package peldelin.AddOn.Video;

import android.content.Context;
import android.widget.MediaController;

/**
 * The play/pause bar shown over a VideoManager.
 */
public class MediaControl extends MediaController {

	/**
	 * Only the context constructor exists; without an AttributeSet constructor this view cannot be
	 * inflated from XML.
	 */
	public MediaControl(Context context) {
		super(context);
	}
}

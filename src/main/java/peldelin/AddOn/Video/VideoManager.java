package peldelin.AddOn.Video;

import android.content.Context;
import android.widget.VideoView;

/**
 * The view GTActivity plays the game's videos in.
 */
public class VideoManager extends VideoView {

	public VideoManager(Context context) {
		super(context);
	}

	/**
	 * Passes straight to VideoView.setMediaController, but accepts only a MediaControl.
	 */
	public void setMediaControl(MediaControl mediaControl) {
		setMediaController(mediaControl);
	}
}

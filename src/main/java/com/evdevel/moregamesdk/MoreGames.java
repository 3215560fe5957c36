/*
 * Shows a dialog of other games built from remote JSON, opens a chosen game's link, logs usage
 * events and offers app updates. init makes one shared instance, and its constructor starts three
 * threads: one stores the raw game JSON, one logs an init event, and one fetches update info and
 * passes it to the callback and an update dialog. showMoreGame parses the stored JSON into
 * listGameData only when no list is loaded, so it depends on the first thread having finished.
 * closeMoreGame empties that list so the next call rebuilds it. A row tap sets url_index, which
 * both the enter-event thread and the delayed launch read.
 */
package com.evdevel.moregamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.evdevel.bean.AppInfo;
import com.evdevel.bean.GameItemBean;
import com.evdevel.util.GameUtils;
import com.evdevel.util.MyClickView;
import com.evdevel.util.ResUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MoreGames {

	/**
	 * The package name, version and device id are appended to this in getAppinfoRun.
	 */
	private final String app_info_url = "https://store.games.example/app/sdk/ver2.php?pack=";
	private final String json_data_url = "https://store.games.example/app/sdk/api.php";
	/**
	 * Each logged event appends the device id, an event type, a text value and the package name as
	 * query values.
	 */
	private final String tongji_url = "http://store.games.example/app/log/";

	/**
	 * Entries for the dialog now open; null means no list is loaded, and showMoreGame returns
	 * early while it is non-null.
	 */
	List<GameItemBean> listGameData;
	/**
	 * Multiplier for row text sizes, set in showMoreGame from the shorter screen side against
	 * baseWidth.
	 */
	float fontSizeScale = 1.0f;
	float baseWidth = 640;

	Activity mContext = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Filled by the getMoreInfo thread; while it is still empty showMoreGame shows a toast instead
	 * of the dialog.
	 */
	private String json_data = "";
	private String pack_name = "";
	/**
	 * Cached device id, filled lazily by getUdid.
	 */
	private String udid = "";

	/**
	 * Set by init; getInstance returns null until then.
	 */
	static MoreGames moreGames = null;

	Dialog myDialog = null;
	/**
	 * Row chosen by openGame; -1 means none, and openGameUrl and postCountInfoEnter then do
	 * nothing.
	 */
	int url_index = -1;
	/**
	 * Bound to the looper of the thread that builds this object; carries the update dialog and the
	 * delayed game launch back to that thread.
	 */
	Handler handler = new Handler();
	private ShowMoreGameCallBack callback;

	/**
	 * Runs 100 ms after openGame: opens the chosen game's URL in whatever app handles a VIEW
	 * intent. An empty URL skips the launch but the dialog still closes.
	 */
	Runnable openGameUrl = new Runnable() {
		@Override
		public void run() {
			if (url_index != -1 && listGameData != null) {
				String url = listGameData.get(url_index).getUrl();
				if (url.compareTo("") != 0) {
					try {
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse(url));
						// resolveActivity returns null when no installed app takes the link, so
						// the launch is skipped instead of throwing.
						if (intent.resolveActivity(mContext.getPackageManager()) != null)
							mContext.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse(url));
						if (intent.resolveActivity(mContext.getPackageManager()) != null)
							mContext.startActivity(intent);
					}
				}
				// Clears listGameData, so a later showMoreGame parses and shows the list again.
				closeMoreGame();
			}
		}
	};
	Runnable getMoreInfo = new Runnable() {

		@Override
		public void run() {
			// The reply is only stored here; parsing waits until showMoreGame.
			json_data = GameUtils.sendGet(json_data_url);
		}
	};

	Runnable postCountInfoInit = new Runnable() {
		@Override
		public void run() {
			String tempUrl = tongji_url;
			// Example: id abc and package com.x.y give ?addr=abc&type=sdk-init&text=&game=com.x.y
			// after the log base.
			tempUrl += "?addr=" + getUdid() + "&type=sdk-init&text=&game=" + getPackageName();
			GameUtils.sendGet(tempUrl);
		}
	};
	Runnable getAppinfoRun = new Runnable() {

		@Override
		public void run() {
			String tempUrl = app_info_url;
			// Example: package com.x.y, version 1.2 and id abc give ?pack=com.x.y&ver=1.2&did=abc.
			tempUrl += getPackageName() + "&ver=" + getVersionName() + "&did=" + getUdid();
			String resu = GameUtils.sendGet(tempUrl);
			// An empty reply or a missing callback skips both the callback and the update dialog.
			if (callback != null && !resu.equalsIgnoreCase("")) {
				AppInfo info = JSON.parseObject(resu, AppInfo.class);
				// Feature 1 asks the callback to show the more-games entry; any other value hides
				// it. This call runs on the worker thread, not through the handler.
				if (info.getFeature() == 1)
					callback.isShowMore(true);
				else
					callback.isShowMore(false);
				// The dialog appears only for a non-empty link containing http. It is posted to
				// the handler so it is built on that thread rather than this worker.
				if (!info.getFileurl().equals("") && info.getFileurl().contains("http")) {
					handler.post(new Runnable() {
						public void run() {
							AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
							dialog.setTitle("New version available!");
							dialog.setMessage("There is a new version for your app, please update it!");
							dialog.setPositiveButton("Update now", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent("android.intent.action.VIEW");
									intent.setData(Uri.parse(info.getFileurl()));
									if (intent.resolveActivity(mContext.getPackageManager()) != null)
										mContext.startActivity(intent);

								}
							});
							// Force 0 adds a dismiss button; any other value leaves only the
							// update button and makes the dialog non-cancelable, so Back cannot
							// close it.
							if (info.getForce() == 0) {
								dialog.setNegativeButton("Update later", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
							} else {
								dialog.setCancelable(false);
							}
							dialog.show();
						}
					});
				}
			}
		}
	};
	Runnable postCountInfoClick = new Runnable() {

		@Override
		public void run() {
			String tempUrl = tongji_url;
			tempUrl += "?addr=" + getUdid() + "&type=sdk-feature-click&text=&game=" + getPackageName();
			GameUtils.sendGet(tempUrl);
		}
	};
	Runnable postCountInfoEnter = new Runnable() {
		@Override
		public void run() {
			if (url_index != -1 && listGameData != null) {
				String tempUrl = tongji_url;
				// Sends the chosen game's id as the text value of the enter event.
				tempUrl += "?addr=" + getUdid() + "&type=sdk-feature-enter&text=" + listGameData.get(url_index).getId()
						+ "&game=" + getPackageName();
				GameUtils.sendGet(tempUrl);
			}
		}
	};

	public MoreGames() {
	}

	/**
	 * Reached only through init. Images use placeholder, empty and error drawables looked up by
	 * name, are cached in memory only and get corners rounded by 20. The three startup threads run
	 * with no order between them.
	 */
	private MoreGames(Activity activity, ShowMoreGameCallBack call) {
		this.mContext = activity;
		options = new DisplayImageOptions.Builder()
				.showStubImage(ResUtils.getResIdentifier(mContext, "drawable", "ic_stub"))
				.showImageForEmptyUri(ResUtils.getResIdentifier(mContext, "drawable", "ic_empty"))
				.showImageOnFail(ResUtils.getResIdentifier(mContext, "drawable", "error")).cacheInMemory(true)
				.cacheOnDisc(false).displayer(new RoundedBitmapDisplayer(20)).build();
		callback = call;

		new Thread(getMoreInfo).start();
		new Thread(postCountInfoInit).start();
		new Thread(getAppinfoRun).start();
	}

	/**
	 * These overrides only delegate to Object, so equality and hash stay identity-based.
	 */
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	public int hashCode() {
		return super.hashCode();
	}

	public String toString() {
		return super.toString();
	}

	/**
	 * Returns null before the first init.
	 */
	public static MoreGames getInstance() {
		return moreGames;
	}

	/**
	 * Both lifecycle hooks forward to JPush only once init has set an Activity; before that they
	 * do nothing.
	 */
	public void onResume() {
		if (mContext != null)
			JPushInterface.onResume(mContext);
	}

	public void onPause() {
		if (mContext != null)
			JPushInterface.onPause(mContext);
	}

	/**
	 * Lays a full-size centred RelativeLayout holding a button image over the given Activity's
	 * content. The listener is set through a static setter and opens the dialog when isPuted is
	 * true. The dialog itself uses the Activity stored by init, not this argument.
	 */
	public void getview(Activity mcontext) {
		MyClickView mview = new MyClickView(mcontext);
		mview.setImageResource(ResUtils.getResIdentifier(mcontext, "drawable", "moregamemax"));
		MyClickView.setPutlisenner(new MyClickView.PutUp() {

			@Override
			public void setisPut(Boolean isPuted) {
				if (isPuted) {
					showMoreGame();
				}
			}
		});
		RelativeLayout layout = new RelativeLayout(mcontext);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layout.setGravity(Gravity.CENTER);
		params2.gravity = Gravity.CENTER;
		layout.addView(mview, params);
		mcontext.addContentView(layout, params2);
	}

	/**
	 * Only the first call builds the instance and starts the startup threads. Later calls just
	 * swap in the new Activity and callback, so earlier fetched JSON and update results are kept.
	 */
	public static void init(Activity context, ShowMoreGameCallBack call) {
		if (moreGames == null) {
			moreGames = new MoreGames(context, call);
		} else {
			moreGames.mContext = context;
			moreGames.callback = call;
		}
	}

	public void showMoreGame() {
		if (moreGames == null) {
			Toast.makeText(mContext, "MoreGames 没有初始化!！", Toast.LENGTH_SHORT).show();
			return;
		}
		// A non-null list means a dialog is already showing, since closeMoreGame nulls it, so
		// repeated taps do not stack dialogs.
		if (listGameData != null) {
			return;
		}
		// Still empty while the getMoreInfo request is in flight; the toast says the game data has
		// not been obtained.
		if (json_data.compareTo("") == 0) {
			Toast.makeText(mContext, "并未获取more game数据！", Toast.LENGTH_SHORT).show();
			return;
		}
		listGameData = JSON.parseArray(json_data, GameItemBean.class);
		if (listGameData == null) {
			return;
		}
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Using the shorter side gives the same scale in both orientations. Example: 1080x1920
		// gives 1080, the 1000-to-1499 band, so 1080 / 640 * 0.7 ≈ 1.18. A width of 720 gives 720
		// / 640 * 0.9 = 1.0125.
		width = Math.min(width, height);
		if (width >= 1500) {
			fontSizeScale = width / baseWidth * 0.5f;
		} else if (width >= 1000) {
			fontSizeScale = width / baseWidth * 0.7f;
		} else if (width <= 1000) {
			fontSizeScale = width / baseWidth * 0.9f;
		}

		myDialog = new Dialog(mContext);

		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(ResUtils.getResIdentifier(mContext, "layout", "more_listview"));

		RelativeLayout.LayoutParams moreRltIdLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The margin is 5% of the shorter side, or 32% in landscape, and the panel is the full
		// display width less two margins. Example: landscape 1920x1080 gives margin 345 and panel
		// 1230; portrait 1080x1920 gives margin 54 and panel 972.
		int rlg_margin = (int) (width * 0.05f);
		if (GameUtils.isScreenLandscape(mContext)) {
			rlg_margin = (int) (width * 0.32f);
		}
		moreRltIdLP.width = wm.getDefaultDisplay().getWidth() - rlg_margin * 2;
		RelativeLayout moreRltId = (RelativeLayout) myDialog.findViewById(ResUtils.getResIdentifier(mContext, "id",
				"more_rlt_id"));
		moreRltId.setLayoutParams(moreRltIdLP);

		WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
		// Gives the dialog window the same width as the panel.
		lp.width = moreRltIdLP.width;
		myDialog.getWindow().setAttributes(lp);

		// Back cancels and goes through closeMoreGame; touches outside the dialog are ignored.
		myDialog.setCancelable(true);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				closeMoreGame();
			}
		});
		myDialog.show();
		ImageView close = (ImageView) myDialog.findViewById(ResUtils.getResIdentifier(mContext, "id", "closeMore"));
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMoreGame();
			}
		});

		AbsListView listView;
		// ItemAdapter reads listGameData directly. A tap highlights the row and passes its
		// position to openGame.
		listView = (ListView) myDialog.findViewById(ResUtils.getResIdentifier(mContext, "id", "list_more"));
		((ListView) listView).setAdapter(new ItemAdapter());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.setSelected(true);
				view.setBackgroundColor(Color.parseColor("#AAFFFFFF"));
				openGame(position);
			}
		});
		// Image loading pauses during flings but not during ordinary scrolling.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

		// Logs that the dialog was opened.
		new Thread(postCountInfoClick).start();
	}

	/**
	 * Dismisses the dialog and forgets which icons have faded in, so they animate again next time.
	 * It then drops the list so showMoreGame rebuilds it.
	 */
	public void closeMoreGame() {
		if (myDialog != null) {
			myDialog.dismiss();
		}
		AnimateFirstDisplayListener.displayedImages.clear();
		listGameData.clear();
		listGameData = null;
	}

	public void clearDiscCache() {
		imageLoader.clearDiscCache();
	}

	private class ItemAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ImageLoaderConfiguration configuration;

		public ItemAdapter() {
		}

		@Override
		public int getCount() {
			// Zero rows while no list is loaded.
			return listGameData != null ? listGameData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the game entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// A view is inflated and its children cached in a ViewHolder tag only when there is no
			// recycled view; a recycled view gets its holder back from the tag.
			if (convertView == null) {
				view = mContext.getLayoutInflater().inflate(
						ResUtils.getResIdentifier(mContext, "layout", "more_list_item"), parent, false);
				holder = new ViewHolder();
				holder.titleText = (TextView) view
						.findViewById(ResUtils.getResIdentifier(mContext, "id", "title_str"));
				holder.contentText = (TextView) view.findViewById(ResUtils.getResIdentifier(mContext, "id", "type_str"));
				holder.image = (ImageView) view.findViewById(ResUtils.getResIdentifier(mContext, "id", "image"));
				holder.rateBar = (RatingBar) view.findViewById(ResUtils
						.getResIdentifier(mContext, "id", "star_rate"));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.titleText.setText(listGameData.get(position).getTitle());
			// The base sizes 18 and 12 are scaled; for example, a scale of 1.18 gives about 21.3
			// and 14.2.
			holder.titleText.setTextSize(18 * fontSizeScale);
			holder.contentText.setText(listGameData.get(position).getContent());
			holder.contentText.setTextSize(12 * fontSizeScale);

			// Runs for every row with a default configuration built from mContext.
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.displayImage(listGameData.get(position).getIcon(), holder.image,
					options, animateFirstListener);
			holder.rateBar.setRating(Float.valueOf(listGameData.get(position).getStar()));
			return view;
		}

		private class ViewHolder {
			public RatingBar rateBar;
			public TextView titleText;
			public TextView contentText;
			public ImageView image;
		}
	}

	/**
	 * Fades an icon in over 500 ms the first time its URI finishes loading. The URI list is static
	 * and synchronized, shared by all adapters and loader threads, and emptied by closeMoreGame.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Logs the enter event at once on its own thread; the link opens 100 ms later on the handler,
	 * which then closes the dialog.
	 */
	private void openGame(int position) {
		url_index = position;
		new Thread(postCountInfoEnter).start();
		handler.postDelayed(openGameUrl, 100);
	}

	private ViewGroup getRootView(Activity context) {
		return (ViewGroup) context.findViewById(android.R.id.content);
	}

	/**
	 * Uses pack_name when it is set; otherwise it asks the package manager for this app's own
	 * entry. If the lookup fails it returns a fixed fallback name, and the result is not stored.
	 */
	public String getPackageName() {
		String pack_name_r = "";
		if (pack_name.compareTo("") == 0) {
			PackageInfo info;
			try {
				info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				pack_name_r = info.packageName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				pack_name_r = "wufa.huoqu.com";
			}
		} else {
			pack_name_r = pack_name;
		}
		return pack_name_r;
	}

	/**
	 * Looked up on every call, falling back to 1.0 when the package is not found.
	 */
	public String getVersionName() {
		String version = "";
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "1.0";
		}
		return version;
	}

	/**
	 * Caches the first id found: the Android ID from secure settings, otherwise a value from
	 * GameUtils.getMyUUID.
	 */
	public String getUdid() {
		if (udid.compareTo("") != 0) {
			return udid;
		}
		if (udid == "" || udid == null) {
			udid = Settings.Secure.getString(mContext.getContentResolver(), "android_id");
		}
		if (udid == "" || udid == null) {
			udid = GameUtils.getMyUUID();
		}
		return udid;
	}

	/**
	 * Called from the update-check thread with true when the reply's feature is 1.
	 */
	public interface ShowMoreGameCallBack {
		public void isShowMore(boolean show);
	}

}

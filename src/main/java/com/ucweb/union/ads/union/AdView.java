/*
 * An ad view holding one centred ImageView whose clicks go to a listener field built on this view.
 * The constructor stores the requested size and then adds the image. loadAd keeps the request's
 * option and passes a j built on this view to an object obtained for class b. Detaching from the
 * window calls stopLoading, whose body is empty here.
 */
package com.ucweb.union.ads.union;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ucweb.union.ads.AdListener;
import com.ucweb.union.ads.AdRequest;
import com.ucweb.union.ads.AdSize;
import com.ucweb.union.ads.UnionAd;

/**
 * A view showing advertisements.
 *
 */
public class AdView extends FrameLayout implements UnionAd
{
	protected AdListener listener;
	protected com.ucweb.union.base.collection.a option;
	/**
	 * Any value here is replaced by the constructor argument.
	 */
	public AdSize adSize = AdSize.b;
	public ImageView imageView;
	com.ucweb.union.ads.union.internal.a loader;
	public AdView(Context context, AdSize adSize)
	{
		super(context);
		this.adSize = adSize;
		initView();
	}
	/**
	 * Runs a background task for the given view on the SDK executor.
	 * @param view the ad view.
	 */
	static void runBackgroundTask(AdView view)
	{
		// Passes a k built on the view to execute on the executor returned here.
		com.ucweb.union.base.thread.a.a().execute(new k(view));
	}
	/**
	 * create a loader for the given option.
	 * @param opt opt.
	 * @return loader.
	 */
	public com.ucweb.union.ads.union.service.ad.l.a createLoader(com.ucweb.union.base.collection.a opt)
	{
		return new com.ucweb.union.ads.union.service.ad.c(opt);
	}
	/**
	 * init ad view.
	 */
	public void initView(){
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.Gravity.CENTER);
		imageView =new ImageView(getContext());
		// onClickListener is a field initializer, and Java runs those before the constructor body,
		// so it is already assigned when the constructor calls initView.
		imageView.setOnClickListener(onClickListener);
		addView(imageView,lp);
	}
	@Override
	public void loadAd(AdRequest adRequest)
	{
		option = adRequest.getOption();
		// Key 101 is read with a null default, so entry can be null.
		String entry = option.a(101, null);
		new StringBuilder("start load ad...(").append(entry).append(")");
			
		com.ucweb.union.base.pattern.a.a(com.ucweb.union.ads.union.service.b.class).a(new j(this));
	}
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Every detach ends with stopLoading.
		stopLoading();
	}
	@Override
	public void stopLoading()
	{
		
	}
	@Override
	public void setAdListener(AdListener listener)
	{
		// The caller's listener is stored wrapped in a d, not as passed.
		this.listener = new com.ucweb.union.ads.union.internal.d(listener);
	}
	public View.OnClickListener onClickListener = new i(this);
}

/*
 * Lets Weex load images through Picasso, showing a loading placeholder until the image arrives.
 * The quality and strategy arguments are not used.
 */
package com.torrarel.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.torrarel.R;
import com.squareup.picasso.Picasso;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public class ImageAdapter implements IWXImgLoaderAdapter{
	
	private Context context;
	public ImageAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public void setImage(String url, final ImageView view,
			WXImageQuality quality, WXImageStrategy strategy) 
	{
		// A null url returns without touching the view, so it keeps whatever it showed before.
		if(url!=null){

			// Local paths are loaded as file URIs
			if(!url.startsWith("http")){
				url="file://"+url;
			}
			Picasso.with(context).load(url).placeholder(R.mipmap.loading).into(view);
		}

	}

}

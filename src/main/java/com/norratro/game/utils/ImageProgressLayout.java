/*
 * Centres one image view that draws an AnimationDrawable; setAnimationInAsset fills the frames
 * from an XML list and images in assets, and setVisibility starts the animation when the view is
 * shown and stops it otherwise.
 */
package com.norratro.game.utils;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norratro.utils.noProguardInterface;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * A loading view that plays a frame animation from assets while it is visible. The asset
 * NAME.xml lists the frames as {@code <item drawable="frame.png" duration="100"/>} elements, and
 * the frame images are in assets too.
 */
public class ImageProgressLayout extends RelativeLayout implements noProguardInterface {
	/**
	 * Shared by every call to setAnimationInAsset, so a second call appends its frames after the
	 * first ones instead of replacing them.
	 */
	private final AnimationDrawable animation = new AnimationDrawable();

	public ImageProgressLayout(Activity context) {
		super(context);
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(animation);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(imageView, params);
	}

	/**
	 * Reads the frames of the animation NAME.xml in assets.
	 */
	public void setAnimationInAsset(String name) {
		AssetManager assets = getResources().getAssets();
		try {
			InputStream in = assets.open(name + ".xml");
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Every start tag named item adds one frame, in document order; other tags and
				// text are skipped.
				while (parser.next() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("item")) {
						InputStream image = assets.open(parser.getAttributeValue(null, "drawable"));
						animation.addFrame(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(image)),
								Integer.parseInt(parser.getAttributeValue(null, "duration")));
						image.close();
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing asset, a missing attribute or a duration that is not a number ends up
			// here, and the frames added before it stay.
			GameLog.log("setAnimationInAsset error", e);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// INVISIBLE and GONE both stop the animation.
		if (visibility == VISIBLE) {
			animation.start();
		} else {
			animation.stop();
		}
	}
}

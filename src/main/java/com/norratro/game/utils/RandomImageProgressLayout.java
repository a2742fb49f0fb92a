/*
 * Holds several progress animation layouts as hidden children and shows one at a time, moving to
 * the next each time the layout is made visible again. setAnimationInAsset must run first: it
 * reads layout names from an XML resource and inflates one child per name. setVisibility then
 * rotates through them.
 */
package com.norratro.game.utils;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.RelativeLayout;

import com.norratro.utils.noProguardInterface;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 複数のプログレスアニメーションを順番に切り替えて表示するViewGroup
 *
 */
public class RandomImageProgressLayout extends RelativeLayout  implements noProguardInterface{
	private int mCount = 0;
	private View mSelectProgress = null;
	private ArrayList<View> mViewList = new ArrayList<View>();

	public RandomImageProgressLayout(Activity context) {
		super(context);
		mCount = 0;
	}

	/*
	 * XML内の name 要素のリソース名をStringの配列にして返します
	 */
	private ArrayList<String> getMultiResourceName(int resourceXml){
		ArrayList<String> resource_array = new ArrayList<String>();
		XmlResourceParser xrp = null;
		try {
			xrp = getResources().getXml(resourceXml);
			for (;;) {
				// 読み進め中の例外はログを出さずに終了する
				try {
					xrp.next();
					if (xrp.getEventType() == XmlPullParser.END_DOCUMENT) {
						break;
					}
				} catch (Exception e) {
					break;
				}
				// Only the text of each <name> element is collected, in document order.
				if (xrp.getEventType() == XmlPullParser.START_TAG) {
					String name = xrp.getName();
					if (name.equals("name")) {
						resource_array.add(xrp.nextText());
					}
				}
			}
		} catch (Exception e) {
			GameLog.log("isMultiType parseXml error:" , e);
		} finally {
			if(xrp != null) {
				try {
					xrp.close();
				} catch(Exception e) {
				}
			}
		}
		return resource_array;
	}

	/**
	 * アセット内のアニメーション作成
	 */
	public void setAnimationInAsset(int resourceXml) {
		ArrayList<String> resource_array = getMultiResourceName(resourceXml) ;
		for(String name: resource_array) {
			int layoutId = ResourceUtil.getLayoutId(getContext() , name);
			View v = ((Activity)getContext()).getLayoutInflater().inflate(layoutId , null);
			v.setVisibility(View.GONE);
			addView(v);
			mViewList.add(v);
		}
	}

	/**
	 * 順番に切り替えて表示 & 表示・非表示
	 */
	@Override
	public void setVisibility(int visibility) {
		try {
			if(mViewList.size() > 0) {
				// A new child is picked only when showing while the current one is not already
				// visible. With three children, show, hide, show, hide, show selects 0, 1 and 2,
				// and the next show wraps to 0; showing twice in a row keeps the same child.
				if(visibility == View.VISIBLE
						&& ( mSelectProgress == null || mSelectProgress.getVisibility() != View.VISIBLE)) {
					mSelectProgress = mViewList.get(mCount);
					mCount ++;
					if(mCount >= mViewList.size()) {
						mCount = 0;
					}
				}
				// Hiding hides only the selected child, which lets the next show advance.
				if(mSelectProgress != null) {
					mSelectProgress.setVisibility(visibility);
				}
			}
		} catch(Exception e) {
			GameLog.log("setVisibility error", e);
		}
		super.setVisibility(visibility);
	}
}

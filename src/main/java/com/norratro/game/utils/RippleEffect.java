/*
 * Plays a frame animation cut from one sprite-sheet image, configured by a JSON file in assets.
 * initAnimation reads the settings into the shared RippleData, and setAnimation passes them to
 * createAnimationDrawable, which decodes the sheet and slices it into frames. The settings, the
 * decoded bitmap and the sliced frames are static, so they are loaded once and reused by every
 * instance.
 */
package com.norratro.game.utils;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.norratro.utils.noProguardInterface;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON設定で指定された画像を切り分けたアニメーションを表示するViewGroup
 *
 */
public class RippleEffect extends RelativeLayout  implements noProguardInterface{

	public static boolean bitmap_read = false;
	public static Bitmap bitmap_data;

	private AnimationDrawable anime_drawable;
	private Activity mActivity;
	public static RippleData ripple_data = null;
	static BitmapDrawable[] drawable_array = null;
	boolean readComplete;

	public RippleEffect(Activity activity) {
		super(activity.getApplicationContext());
		this.mActivity = activity;

		// Shared by all instances; only the first constructor creates it.
		if(ripple_data == null)
		{
			ripple_data = new RippleData(this);
		}
	}

	// アセットフォルダより、パス指定でデータを取得する
	private byte[] getData(String path) {
		byte[] json_data = null;

		try {
			AssetManager am = getResources().getAssets();

			// assetsフォルダ内のファイル一覧をログ出力
			String[] assetFilesList = am.list("");
			for (String s : assetFilesList)
			{
				GameLog.log("file:" + s);
			}

			InputStream in = am.open(path);
			try {
				// The buffer is sized by available() and filled in one read; any failure is logged
				// and gives null.
				json_data = new byte[in.available()];
				new DataInputStream(in).readFully(json_data);
			} finally {
				in.close();
			}
		}catch(Exception ex) {
			GameLog.log("Ripple getData error");
		}

		return json_data;
	}

	/**
	 * AnimationDrawable を作成
	 * @param fname : 画像のファイル名
	 * @param png_x : 切り取る画像の横のサイズ
	 * @param png_y : 切り取る画像の縦のサイズ
	 * @param split_num : 切り取る画像の枚数
	 * @param interval : アニメーションの間隔
	 */
	public AnimationDrawable createAnimationDrawable(String fname, int png_x, int png_y, int split_num, int interval)
	{
		if(split_num < 1)
		{
			return null;
		}

		// The sheet is decoded once per process; later calls reuse bitmap_data and do not read
		// fname.
		if(!bitmap_read)
		{
			byte[] bitmap_data_byte = getData(fname);
			if(bitmap_data_byte != null)
			{
				//バイナリデータからビットマップデータに書き出し
				bitmap_data = BitmapFactory.decodeByteArray(bitmap_data_byte, 0, bitmap_data_byte.length);
				bitmap_read = true;
			}
			else
			{
				return null;
			}
		}

		//切り取ったデータを格納して、AnimationDrawableを作成する。

		//AnimationDrawableのインスタンスを作成
		AnimationDrawable animationDrawable = new AnimationDrawable();

		//繰り返すか繰り返さないかの処理を行い、その設定
		animationDrawable.setOneShot(false);

		int width = bitmap_data.getWidth();
		int height = bitmap_data.getHeight();
		Bitmap bitmap;
		int count = 0;

		//1フレームあたりに表示する時間を設定。切り取る数で分割し、それを間隔とみなす。
		int frame_interval = interval/split_num;

		//BitmapFactoryで画像を扱い、AnimationDrawbleに追加します。
		if(drawable_array == null )
		{
			// On the first slicing the cache gets one slot per expected frame; a sheet with more
			// tiles than that makes the write past the end throw, and the catch returns null.
			drawable_array = new BitmapDrawable[split_num];
		}
		else
		{
			//配列内は何も変化ないので、それ以降は毎回同じビットマップデータを利用すればいい。
			for( int i=0;i < split_num ;i++)
			{
				// Frames cut by an earlier call are reused. Each lasts interval / split_num ms,
				// rounded down: 1000 / 12 gives 83.
				animationDrawable.addFrame(drawable_array[i], frame_interval);
			}
			animationDrawable.setOneShot(true);
			return animationDrawable;
		}


		int x = 0; int y = 0;
		try
		{
			while(true)
			{
				// Tiles are cut left to right, then top to bottom. After each tile, a next tile
				// that would cross the right edge moves to a new row, and a row crossing the
				// bottom ends the loop. Example: a 512x256 sheet with 128x128 tiles gives 4 per
				// row; after the eighth tile y reaches 256, and 256 + 128 > 256 ends the loop with
				// count 7, so count + 1 matches split_num 8.
				bitmap = Bitmap.createBitmap(bitmap_data, x, y, png_x, png_y);
				if(bitmap != null)
				{
					drawable_array[count] = new BitmapDrawable(bitmap);
				}
				x+=png_x;

				//横が右端まで来たら次の段へ、次の段が下端を超えるなら終了。
				if(x + png_x > width)
				{
					x = 0;
					y += png_y;
					if(y + png_y > height)
					{
						GameLog.log("CreateAnimationDrawable Exit!!");
						break;
					}
				}

				count++;
			}
		}
		catch (Exception ex)
		{
			GameLog.log("createAnimationDrawable error:" + ex);
			// Clearing the cache makes the next call slice again.
			drawable_array = null;
			return null;
		}

		//最後のフレームでは count が加算されずにループを抜けるので、+1 して枚数と比較する
		if(count + 1 != split_num)//画像の切り取りフレームがsplit_numと違うときは失敗とか決め打ちにしておく
		{
			drawable_array = null;
			return null;
		}
		else
		{
			for( int i=0;i < split_num ;i++)
			{
				animationDrawable.addFrame(drawable_array[i], frame_interval);
			}
			animationDrawable.setOneShot(true);
		}
		return animationDrawable;
	}

	public AnimationDrawable getAnimationDrawable()
	{
		return anime_drawable;
	}

	/** 解像度ごとの描画サイズを調整
	*/
	public float getAnimationScale()
	{
		DisplayMetrics displayMetrics = null;
		try
		{
			displayMetrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		}
		catch(Exception e)
		{
			displayMetrics = null;
		}
		float scale = 1.0f;
		GameLog.log("getAnimationScale displayMetrics.heightPixels = " + displayMetrics.heightPixels);

		if(displayMetrics != null)
		{
			// Sizes are laid out for a screen 1280 pixels high: 1920 pixels gives 1.5 and 720
			// gives 0.5625; scale stays 1.0 when no metrics were read.
			float heightPixels = displayMetrics.heightPixels;
			GameLog.log("getAnimationScale heightPixels = " + heightPixels);

		    //1280のスケールで読ませるので、これをスケーる
		    scale = heightPixels / 1280.0f;
		}
		GameLog.log("getAnimationScale scale_rate= " + scale);

		return scale;
	}

	//JSON 形式の設定ファイルから、描画に使用する画像ファイル 名を設定します。
	public int initAnimation(String fname)
	{
		// Returns 0 when the settings were already loaded or were parsed now, and -1 on an
		// encoding or JSON error.
		//ファイルの読み込み。
		if(!ripple_data.loaded)
		{
			// The file is read only while ripple_data.loaded is false; once it is set, fname is
			// not read.
			byte[] json_data = getData(fname);
			try {
				readRippleSetting(new String(json_data, "utf-8"));
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return -1;
			}catch (JSONException e)
			{
				e.printStackTrace();
				return -1;
			}
		}

		return 0;
	}
	/**
	 * JSONを読み込んで、RippleDataクラスにデータを保存
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public int readRippleSetting(String json) throws JSONException {

		if (json == null || json.length() == 0)
		{
			return -1;
		}

		GameLog.log("json =" + json );

		JSONArray array = new JSONArray(json);

		// Only the first object of the array is used. A missing key throws JSONException before
		// loaded is set, so initAnimation reports -1 and a later call tries again.
		JSONObject rootObject = array.getJSONObject(0);
		GameLog.log("rootObject Get");

		ripple_data.fileName = rootObject.getString("filename");
		ripple_data.duration = rootObject.getInt("duration");
		ripple_data.frame = rootObject.getInt("frame");
		ripple_data.width = rootObject.getInt("width");
		ripple_data.height = rootObject.getInt("height");

		ripple_data.loaded = true;


		GameLog.log("readRippleSetting Complete");

		return 0;
	}

	public int setAnimation(String fname)
	{
		// The image name and frame geometry come from ripple_data, so initAnimation must have
		// loaded it first.
		anime_drawable = createAnimationDrawable(ripple_data.fileName, ripple_data.width, ripple_data.height, ripple_data.frame, ripple_data.duration);
		if(anime_drawable != null && anime_drawable.getNumberOfFrames() > 0)
		{
			return 0;
		}
		else
		{
			GameLog.log("setAnimation create png to animation error");

			return -1;
		}
	}
}

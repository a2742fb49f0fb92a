/*
 * Maps page URLs to background music. loadBgmSettings reads a JSON list of entries into a static
 * list, and playBgmForUrl picks the first entry that fits a URL and hands its resource id to
 * BgmManager. Each entry names a track in "bgm" and may list URL substrings in "item", and
 * playDefaultBgm plays the last entry. Nothing happens when BGM is disabled in GameConfig, and the
 * list exists only after loadBgmSettings has run.
 */
package com.norratro.game.media;

import android.content.Context;
import android.content.res.AssetManager;

import com.norratro.game.GameConfig;
import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.ResourceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BgmSettings {
	private static ArrayList<BgmEntry> entries;
	public static void playDefaultBgm(Context context) { 
		try {
			if (GameConfig.getInstance().isBgmEnabled()) {
				BgmEntry defaultBgm = entries.get(entries.size() - 1);
				int id = ResourceUtil.getResourceId(context, defaultBgm.bgmId);
				BgmManager.getInstance().playBgm(context, id);
			}
		} catch (Exception e) {
			GameLog.log("playDefaultBGM error", e);
		}
	}
	public static void playBgmForUrl(Context context, String url) {
		//URLから該当するBGMのIDを取得。
		try {
			String bgmId = "";
			if (!GameConfig.getInstance().isBgmEnabled()) {
				// nothing
			} else if (!url.contains(GameConfig.getInstance().getUrlFilterA())
					|| !url.contains(GameConfig.getInstance().getUrlFilterB())) {
				// nothing
			} else {
				// Entries are tried in file order. An entry with no items matches every URL and
				// ends the search; otherwise an entry matches if the URL contains any of its
				// items. Example: entries [{bgm:a, item:[shop]}, {bgm:b}] give a for a URL
				// containing "shop" and b for any other URL.
				for (BgmEntry entry : entries) {
					if (entry.items.size() == 0) {
						bgmId = entry.bgmId;
						break;
					} else {
						for (int i = 0; i < entry.items.size(); i++) {
							if (url.contains(entry.items.get(i))) {
								bgmId = entry.bgmId;
								break;
							}
						}
						if (bgmId.length() != 0) {
							break;
						}
					}
				}
				
				GameLog.log("url:" + url);
				GameLog.log("bgm id:" + bgmId);
				
				// An id containing "@" leaves the current music unchanged.
				if (!bgmId.contains("@")) {
					int id = ResourceUtil.getResourceId(context, bgmId);
					BgmManager.getInstance().playBgm(context, id);
				}
			}
		}
		catch (Exception e) {
			GameLog.log("bgm error", e);
		}
	}
	
	public static void loadBgmSettings(Context context) {
		try {
			if (!GameConfig.getInstance().isBgmEnabled()) {
				return;
			}
			// The list is replaced on every load; if parsing fails part way, the entries read
			// before the failure stay.
			entries = new ArrayList<BgmEntry>();

			String jsonString = ResourceUtil.readResourceString("raw",
					GameConfig.getInstance().getBgmFileName());
			
			// 指定のリソースIDからファイルが読み込めなければ
			if (jsonString == null || jsonString.length() == 0) {
				// Falls back to an asset with the same file name, joining its lines with no
				// separators.
				AssetManager mgr = context.getResources().getAssets();
				StringBuilder sb = new StringBuilder();
				BufferedReader br = null;
				try {
					try {
						InputStream is = mgr.open(GameConfig.getInstance()
								.getBgmFileName());
						br = new BufferedReader(new InputStreamReader(is));
						String str;
						while ((str = br.readLine()) != null) {
							sb.append(str);
						}
					} finally {
						if (br != null) {
							br.close();
						}
					}
				} catch (IOException e) {
					GameLog.log("initBgmSetting error", e);
				}
				jsonString = sb.toString();
			}
			
			JSONArray array = new JSONArray(jsonString);
			for (int index = 0; index < array.length(); index++) {
				JSONObject rootObject = array.getJSONObject(index);
				String bgmId = rootObject.getString("bgm");
				ArrayList<String> items = new ArrayList<String>();
				if (rootObject.has("item")) {
					JSONArray itemArray = rootObject.getJSONArray("item");
					for (int i = 0; i < itemArray.length(); i++) {
						items.add(itemArray.getString(i));
						GameLog.log("items:" + itemArray.getString(i));
					}
				}
				GameLog.log("bgm:" + bgmId + " items:" + items);
				entries.add(new BgmEntry(bgmId, items));
			}

		} catch (Exception e) {
			GameLog.log("initBgmSettings error", e);
		}
	}
}

/*
 * Static helpers that turn JSON objects into a video item, a score record or a nearby user. They
 * fail differently: the video and score parsers return null, while the user parser always returns
 * an object, filled only up to the first missing key.
 */
package com.rd.model;

import android.text.TextUtils;

import com.rd.dialog.ClassRegistry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * json解析类
 * 
 */

public class ParseJsonUtils {

	/**
	 * fid, playcount, title, description, classify and createtime are required, and any of them
	 * missing makes the method return null. Every Exception is caught, including
	 * NumberFormatException from non-numeric counts or durations. All other fields are optional.
	 */
	public static IVideoItemInfo ParseToVideoItem(JSONObject ja2) {
		IVideoItemInfo info;
		try {
			info = ClassRegistry.createVideoItem();
			info.setFid(String.valueOf(ja2.get("fid")));
			// vid takes the same value as fid.
			info.setVid(info.getFid());
			info.setViewCount(String.valueOf(ja2.get("playcount")));
			info.setAuthor(ja2.optString("uname"));
			info.setHead(ja2.optString("avatar"));
			// 缩略图
			String[] videoShots = new String[3];
			if (ja2.has("slt1"))
				videoShots[0] = String.valueOf(ja2.get("slt1"));
			if (ja2.has("slt2"))
				videoShots[1] = String.valueOf(ja2.get("slt2"));
			if (ja2.has("slt3"))
				videoShots[2] = String.valueOf(ja2.get("slt3"));
			info.setVideoShots(videoShots);
			info.setTitle(String.valueOf(ja2.get("title")));
			info.setDescription(String.valueOf(ja2.get("description")));
			// optInt yields 0 when product is absent. Product 1 or 2 overrides any videolabel
			// field; only other values fall back to it.
			int product = ja2.optInt("product");
			if (product == 1) {
				info.setVideolabel("快秀");
			} else if (product == 2) {
				info.setVideolabel("快秀视频");
			} else if (ja2.has("videolabel")) {
				info.setVideolabel(ja2.getString("videolabel"));
			}
			// vtime is in seconds and is stored in milliseconds: "12" becomes 12000, and an empty
			// string becomes 0.
			if (ja2.has("vtime"))
				info.setDuration(Integer
						.parseInt((TextUtils
								.isEmpty(String.valueOf(ja2.get("vtime"))) ? "0"
								: String.valueOf(ja2.get("vtime")))) * 1000);
			if (ja2.has("guid"))
				info.setGuid(ja2.getString("guid"));
			if (ja2.has("likecount"))
				info.setZan(Integer
						.parseInt((TextUtils
								.isEmpty(String.valueOf(ja2.get("likecount"))) ? "0"
								: String.valueOf(ja2.get("likecount")))));

			// A missing pingluncount gives 0 comments.
			info.setCmtCount(ja2.has("pingluncount") ? Integer
					.parseInt((TextUtils
							.isEmpty(String.valueOf(ja2.get("pingluncount"))) ? "0"
							: String.valueOf(ja2.get("pingluncount")))) : 0);

			info.setVideoTypeIds(ja2.getString("classify"));
			if (ja2.has("classifyname"))
				info.setVideoTypes(ja2.getString("classifyname"));
			else
				info.setVideoTypes("");
			info.setUpdateTime(ja2.getLong("createtime"));
			info.setLocation(ja2.optString("location"));
			info.setFormatcount(ja2.optString("formatcount"));
			info.setFormattime(ja2.optString("createtimef"));

			// 视频是否被收藏
			info.setFavorited(ja2.optInt("favorite") == 1);

			// 点赞
			if (ja2.has("like")) {
				info.setlike(ja2.optInt("like", 0));
				// The already-liked flag is true only when like equals 1.
				info.setisAlreadyZan(ja2.optInt("like", 0) == 1);

			}
			// 是否已关注
			if (ja2.has("idol")) {
				info.setidol(ja2.optInt("idol", 0));
			}
            // 分享url
            if(ja2.has("shareurl")){
            	info.setVideoShareUrl(ja2.optString("shareurl"));
            }
			return info;
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析积分
	 * 
	 * @param jsonObject1
	 * @return
	 */
	public static ScoreInfo parseScore(JSONObject jsonObject1) {
		// Any of the three keys missing returns null, so callers must check the result.
		ScoreInfo info = new ScoreInfo();
		try {
			info.setCreatetime(jsonObject1.getString("createtime"));
			info.setName(jsonObject1.getString("name"));
			info.setScore(jsonObject1.getString("score"));

		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}

		return info;
	}

	/**
	 * 解析附近的用户
	 * 
	 * 
	 */
	public static DistanceUser getDistanceIfno(JSONObject jsonObject) {
		// A missing key stops filling at that field, leaving later fields at their defaults; the
		// object is never null.
		DistanceUser red = new DistanceUser();
		try {
			red.setGuid(jsonObject.getString("guid"));
			red.setAvatar(jsonObject.getString("avatar"));
			red.setNickname(jsonObject.getString("nickname"));
			red.setSummary(jsonObject.getString("summary"));
			red.setSex(jsonObject.getInt("sex"));
			red.setDistance(jsonObject.getString("distance"));
			red.setIdol(jsonObject.getInt("idol"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return red;
	}

}

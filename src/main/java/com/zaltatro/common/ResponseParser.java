/*
 * Turns JSON response text describing songs, albums, playlists, rankings, VIP state and lyrics
 * into smaller JSONObjects with a fixed set of keys, often renamed. Every parser that reads status
 * copies status and error_code into a new envelope and adds a data entry only when status equals
 * 1. To build data it copies chosen fields, usually by walking an array and rebuilding each
 * element. A JSONException, including one thrown for a required key that is absent, is logged
 * through logError and turns the whole result into null. The methods are static and share no
 * state, so they can be called in any order.
 */
package com.zaltatro.common;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
	/**
	 * Returns the parsed object unchanged, with no field filtering, or null when the text is not a
	 * valid JSON object, so callers must check for null.
	 */
	public static JSONObject parseJson(String jsonStr) {
		JSONObject result = null;
		try {
			result = new JSONObject(jsonStr);
		} catch (JSONException e) {
			// The stack trace goes to standard error and logError adds a one-line entry to the
			// Android log, so each failure is reported in two places.
			e.printStackTrace();

			logError(e);
		}
		return result;
	}

	/**
	 * Writes only e.toString(), the exception class and message, at error level under a fixed tag;
	 * the stack trace is not part of this entry.
	 */
	private static void logError(Exception e) {
		Log.e("kgmusicsdk_model", e.toString());
	}

	/**
	 * Takes the same steps as parseJson: a parse failure is logged and yields null, otherwise the
	 * full object is returned as parsed.
	 */
	public static JSONObject parseRawJson(String jsonStr) {
		JSONObject result = null;
		try {
			result = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
		}
		return result;
	}

	/**
	 * 解析VIP信息接口返回结果，状态不为成功时返回null
	 */
	public static JSONObject parseVipInfo(String jsonStr) {
		// Unlike the other status parsers, a status other than 1 yields null rather than an
		// envelope, so a caller cannot read error_code when the request failed.
		JSONObject result = null;
		JSONObject data = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			// The cast needs status to have been parsed as an Integer; a value such as 1.0 or a
			// quoted string raises ClassCastException, which the JSONException handler below does
			// not catch.
			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				// Re-parsing data.toString() accepts data either as a nested object or as a string
				// holding object text; any other form throws JSONException and the result becomes
				// null.
				data = new JSONObject(jsonRes.get("data").toString());

				JSONObject vip = new JSONObject();
				// get throws for an absent key, so all three VIP fields must be present or the
				// whole result is null.
				vip.put("is_vip", data.get("is_vip"));
				vip.put("vip_begin_time", data.get("vip_begin_time"));
				vip.put("vip_end_time", data.get("vip_end_time"));

				result.put("data", vip);
			} else {
				// Discards the envelope built above.
				result = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获得fm频道列表
	 */
	public static JSONObject parseFmList(String jsonStr) {
		// Here data is a bare array rather than an object with total and info, unlike most list
		// parsers below.
		JSONObject result = null;
		JSONObject jsonRes = null;
		JSONArray data;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			// Status 1 is the only success value; for any other status the envelope is still
			// returned, holding just status and error_code.
			if (status == 1) {
				// Going through toString lets data be a JSON array or a string containing array
				// text.
				data = new JSONArray(jsonRes.get("data").toString());

				JSONObject obj;
				JSONArray arr = new JSONArray();

				// Each element must be an object with all ten keys; one missing key in any element
				// discards the whole result, not only that entry, while an empty array yields data
				// as an empty array.
				for (int i = 0; i < data.length(); i++) {
					obj = data.getJSONObject(i);

					JSONObject arrobj = new JSONObject();
					arrobj.put("description", obj.get("description"));
					arrobj.put("fmtype", obj.get("fmtype"));
					arrobj.put("classid", obj.get("classid"));
					arrobj.put("imgurl_size", obj.get("imgurl_size"));
					arrobj.put("banner", obj.get("banner"));
					arrobj.put("imgurl", obj.get("imgurl"));
					arrobj.put("fmid", obj.get("fmid"));
					arrobj.put("banner_size", obj.get("banner_size"));
					arrobj.put("classname", obj.get("classname"));
					arrobj.put("fmname", obj.get("fmname"));

					arr.put(arrobj);
				}

				result.put("data", arr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获得精选集列表
	 */
	public static JSONObject parseSpecialList(String jsonStr) {
		// Builds data as total plus info, where info holds six fields per item copied under their
		// source names.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = new JSONObject();
				// getJSONObject throws if data is absent or not an object, which makes the result
				// null.
				data.put("total", jsonRes.getJSONObject("data").get("total"));

				// info is re-parsed from its text form, so a string containing array text is
				// accepted as well as a nested array.
				info = new JSONArray(jsonRes.getJSONObject("data").get("info")
						.toString());

				JSONObject obj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < info.length(); i++) {
					obj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("specialid", obj.get("specialid"));
					arrObj.put("specialname", obj.get("specialname"));
					arrObj.put("intro", obj.get("intro"));
					arrObj.put("imgurl", obj.get("imgurl"));
					arrObj.put("collectcount", obj.get("collectcount"));
					arrObj.put("playcount", obj.get("playcount"));
					arr.put(arrObj);
				}

				data.put("info", arr);
				result.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获得音乐列表
	 */
	public static JSONObject parseFileList(String jsonStr) {
		// Same shape as parseSpecialList, but each item carries eight file fields, including
		// remark and album_id, and all of them are required.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = new JSONObject();
				data.put("total", jsonRes.getJSONObject("data").get("total"));

				info = new JSONArray(jsonRes.getJSONObject("data").get("info")
						.toString());

				JSONObject obj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < info.length(); i++) {
					obj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("filesize", obj.get("filesize"));
					arrObj.put("bitrate", obj.get("bitrate"));
					arrObj.put("filename", obj.get("filename"));
					arrObj.put("extname", obj.get("extname"));
					arrObj.put("hash", obj.get("hash"));
					arrObj.put("remark", obj.get("remark"));
					arrObj.put("duration", obj.get("duration"));
					arrObj.put("album_id", obj.get("album_id"));
					arr.put(arrObj);
				}

				data.put("info", arr);
				result.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 解析音乐搜索结果（分页）
	 */
	public static JSONObject parseSearchFileList(String jsonStr) {
		// Adds page and pagesize beside total and reads items from lists; item keys arrive
		// capitalised and are renamed, for example FileHash to hash and AlbumID to album_id,
		// giving the same item keys as parseFileList minus remark.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject dataObj = new JSONObject();
				dataObj.put("total", data.get("total"));
				dataObj.put("page", data.get("page"));
				dataObj.put("pagesize", data.get("pagesize"));

				// Any JSONException from here on, including a non-object element, nulls the result
				// even though status was 1.
				info = new JSONArray(data.get("lists").toString());

				JSONObject obj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < info.length(); i++) {
					obj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("filesize", obj.get("FileSize"));
					arrObj.put("bitrate", obj.get("Bitrate"));
					arrObj.put("filename", obj.get("FileName"));
					arrObj.put("extname", obj.get("ExtName"));
					arrObj.put("hash", obj.get("FileHash"));
					arrObj.put("duration", obj.get("Duration"));
					arrObj.put("album_id", obj.get("AlbumID"));
					arr.put(arrObj);
				}

				dataObj.put("info", arr);
				result.put("data", dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 解析专辑列表接口返回结果（分页）
	 */
	public static JSONObject parseAlbumList(String jsonStr) {
		// Paged like parseSearchFileList; item keys albumid, singerid and songcount become
		// album_id, singer_id and song_count, while the other six keys are copied unchanged.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject dataObj = new JSONObject();
				dataObj.put("total", data.get("total"));
				dataObj.put("page", data.get("page"));
				dataObj.put("pagesize", data.get("pagesize"));

				info = new JSONArray(data.get("lists").toString());

				JSONObject obj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < info.length(); i++) {
					obj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("album_id", obj.get("albumid"));
					arrObj.put("albumname", obj.get("albumname"));
					arrObj.put("img", obj.get("img"));
					arrObj.put("intro", obj.get("intro"));
					arrObj.put("publish_time", obj.get("publish_time"));
					arrObj.put("singer_id", obj.get("singerid"));
					arrObj.put("singer", obj.get("singer"));
					arrObj.put("language", obj.get("language"));
					arrObj.put("song_count", obj.get("songcount"));

					arr.put(arrObj);
				}

				dataObj.put("info", arr);
				result.put("data", dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 解析精选集列表接口返回结果（分页）
	 */
	public static JSONObject parseSpecialInfoList(String jsonStr) {
		// Paged like parseAlbumList; only specialid is renamed, to special_id, and the remaining
		// nine item fields keep their names.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject dataObj = new JSONObject();
				dataObj.put("total", data.get("total"));
				dataObj.put("page", data.get("page"));
				dataObj.put("pagesize", data.get("pagesize"));

				info = new JSONArray(data.get("lists").toString());

				JSONObject obj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < info.length(); i++) {
					obj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("special_id", obj.get("specialid"));
					arrObj.put("specialname", obj.get("specialname"));
					arrObj.put("img", obj.get("img"));
					arrObj.put("intro", obj.get("intro"));
					arrObj.put("publish_time", obj.get("publish_time"));
					arrObj.put("nickname", obj.get("nickname"));
					arrObj.put("song_count", obj.get("song_count"));
					arrObj.put("play_count", obj.get("play_count"));
					arrObj.put("collect_count", obj.get("collect_count"));
					arrObj.put("total_play_count", obj.get("total_play_count"));
					arr.put(arrObj);
				}

				dataObj.put("info", arr);
				result.put("data", dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 解析歌曲列表接口返回结果（分页）
	 */
	public static JSONObject parseSongFileList(String jsonStr) {
		// Same structure as parseSearchFileList, except the source item keys are BitRate and
		// TimeLength, and TimeLength is stored as duration.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject dataObj = new JSONObject();
				dataObj.put("total", data.get("total"));
				dataObj.put("page", data.get("page"));
				dataObj.put("pagesize", data.get("pagesize"));

				info = new JSONArray(data.get("lists").toString());

				JSONObject obj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < info.length(); i++) {
					obj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("filesize", obj.get("FileSize"));
					// The source key has a capital R here, unlike Bitrate read in
					// parseSearchFileList.
					arrObj.put("bitrate", obj.get("BitRate"));
					arrObj.put("filename", obj.get("FileName"));
					arrObj.put("extname", obj.get("ExtName"));
					arrObj.put("hash", obj.get("FileHash"));
					arrObj.put("duration", obj.get("TimeLength"));
					arrObj.put("album_id", obj.get("AlbumID"));
					arr.put(arrObj);
				}

				dataObj.put("info", arr);
				result.put("data", dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取收藏夹列表
	 */
	public static JSONObject parseCollectionList(String jsonStr) {
		// Items come from collections but are stored under info, so callers see the same
		// data.total and data.info layout as the other list parsers; no paging fields are copied.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray collections = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject dataObj = new JSONObject();
				dataObj.put("total", data.get("total"));

				// collections may be an array or a string holding array text, since it is
				// re-parsed from its text form.
				collections = new JSONArray(data.get("collections").toString());

				JSONObject obj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < collections.length(); i++) {
					obj = collections.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("collection_id", obj.get("collection_id"));
					arrObj.put("collection_name", obj.get("collection_name"));
					arrObj.put("count", obj.get("count"));
					arrObj.put("cover", obj.get("cover"));
					arrObj.put("type", obj.get("type"));
					arrObj.put("publish_date", obj.get("publish_date"));
					arr.put(arrObj);
				}

				dataObj.put("info", arr);
				result.put("data", dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取歌单内的歌曲列表，完整列表返回
	 */
	public static JSONObject parseListSongs(String jsonStr) {
		// Item keys are renamed from the compact source names: size to filesize, name to filename,
		// timelen to duration and collecttime to collect_time; the list metadata sits beside info
		// in data.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject obj = new JSONObject();
				obj.put("userid", data.get("userid"));
				obj.put("listid", data.get("listid"));
				obj.put("list_ver", data.get("list_ver"));
				obj.put("count", data.get("count"));
				obj.put("page", data.get("page"));
				obj.put("pagesize", data.get("pagesize"));

				// An empty info array still produces a valid result with an empty info list.
				info = new JSONArray(data.get("info").toString());

				JSONObject subobj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < info.length(); i++) {
					subobj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("fileid", subobj.get("fileid"));
					arrObj.put("filesize", subobj.get("size"));
					arrObj.put("bitrate", subobj.get("bitrate"));
					arrObj.put("filename", subobj.get("name"));
					arrObj.put("hash", subobj.get("hash"));
					arrObj.put("duration", subobj.get("timelen"));
					arrObj.put("album_id", subobj.get("album_id"));
					arrObj.put("sort", subobj.get("sort"));
					arrObj.put("collect_time", subobj.get("collecttime"));
					arr.put(arrObj);
				}

				obj.put("info", arr);
				result.put("data", obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取歌单内的歌曲列表，精简列表返回
	 */
	public static JSONObject parseListSongCodes(String jsonStr) {
		// Like parseListSongs but without paging fields; each item keeps code and carries no size,
		// bitrate, duration or collect time.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject obj = new JSONObject();
				obj.put("userid", data.get("userid"));
				obj.put("listid", data.get("listid"));
				obj.put("list_ver", data.get("list_ver"));
				obj.put("count", data.get("count"));

				info = new JSONArray(data.get("info").toString());

				JSONObject subobj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < info.length(); i++) {
					subobj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("fileid", subobj.get("fileid"));
					arrObj.put("filename", subobj.get("name"));
					arrObj.put("hash", subobj.get("hash"));
					arrObj.put("album_id", subobj.get("album_id"));
					arrObj.put("sort", subobj.get("sort"));
					arrObj.put("code", subobj.get("code"));
					arr.put(arrObj);
				}

				obj.put("info", arr);

				result.put("data", obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取歌单信息
	 */
	public static JSONObject parseListInfo(String jsonStr) {
		// Copies only the four list metadata fields; any other keys inside data are ignored, and
		// data holds no info array.
		JSONObject result = null;
		JSONObject data = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject infoObj = new JSONObject();
				infoObj.put("userid", data.get("userid"));
				infoObj.put("listid", data.get("listid"));
				infoObj.put("list_ver", data.get("list_ver"));
				infoObj.put("count", data.get("count"));

				result.put("data", infoObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取排行榜列表
	 */
	public static JSONObject parseRankList(String jsonStr) {

		// data holds total and timestamp plus info, with one object per ranking carrying seven
		// required fields.
		JSONObject result = null;
		JSONObject jsonRes = null;
		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				JSONObject data = jsonRes.getJSONObject("data");

				JSONObject listObj = new JSONObject();
				listObj.put("total", data.get("total"));
				listObj.put("timestamp", data.get("timestamp"));

				// info is re-parsed from its text, so it may also arrive as a string holding array
				// text.
				JSONArray info = new JSONArray(data.get("info").toString());
				JSONArray arr = new JSONArray();

				JSONObject preObj = null;
				for (int i = 0; i < info.length(); i++) {
					preObj = info.getJSONObject(i);

					JSONObject obj = new JSONObject();
					obj.put("rankid", preObj.get("rankid"));
					obj.put("ranktype", preObj.get("ranktype"));
					obj.put("intro", preObj.get("intro"));
					obj.put("update_frequency", preObj.get("update_frequency"));
					obj.put("imgurl", preObj.get("imgurl"));
					obj.put("bannerurl", preObj.get("bannerurl"));
					obj.put("rankname", preObj.get("rankname"));

					// songinfo wins when both arrays are present; when neither is, the entry
					// carries only the seven base fields. Either array is passed through as is,
					// and getJSONArray throws if the value is not an array, which nulls the whole
					// result.
					if (preObj.has("songinfo")) {
						obj.put("songinfo", preObj.getJSONArray("songinfo"));
					} else if (preObj.has("albuminfo")) {
						obj.put("albuminfo", preObj.getJSONArray("albuminfo"));
					}

					arr.put(obj);
				}

				listObj.put("info", arr);

				result.put("data", listObj);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}

		return result;
	}

	/**
	 * 获取音乐列表
	 */
	public static JSONObject parseFileInfoList(String jsonStr) {
		// Same mapping as parseFileList, except that remark is optional.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject dataObj = new JSONObject();
				dataObj.put("total", data.get("total"));

				info = new JSONArray(data.get("info").toString());

				JSONObject obj = null;
				JSONArray arr = new JSONArray();
				
				for (int i = 0; i < info.length(); i++) {
					obj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("filesize", obj.get("filesize"));
					arrObj.put("bitrate", obj.get("bitrate"));
					arrObj.put("filename", obj.get("filename"));
					arrObj.put("extname", obj.get("extname"));
					arrObj.put("hash", obj.get("hash"));
					// A missing remark becomes an empty string instead of failing the parse, and
					// getString turns a non-string value into its text, so 5 becomes "5".
					arrObj.put("remark", obj.has("remark") ? obj.getString("remark") : "");
					arrObj.put("duration", obj.get("duration"));
					arrObj.put("album_id", obj.get("album_id"));
					arr.put(arrObj);
				}

				dataObj.put("info", arr);
				result.put("data", dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取歌曲列表，缺失或为空的album_id按0处理
	 */
	public static JSONObject parseSongList(String jsonStr) {
		// total comes from song_list_size and items from song_list; file_size and time_length are
		// renamed, and remark and imgurl default to an empty string when album_audio_remark or
		// sizable_cover is absent.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject dataObj = new JSONObject();
				dataObj.put("total", data.get("song_list_size"));

				info = new JSONArray(data.get("song_list").toString());

				JSONObject obj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < info.length(); i++) {
					obj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("filesize", obj.get("file_size"));
					arrObj.put("bitrate", obj.get("bitrate"));
					arrObj.put("filename", obj.get("filename"));
					arrObj.put("extname", obj.get("extname"));
					arrObj.put("hash", obj.get("hash"));
					arrObj.put("remark", obj.has("album_audio_remark") ? obj.getString("album_audio_remark") : "");
					arrObj.put("duration", obj.get("time_length"));
					// album_id is turned into an int: an absent key or empty text gives 0, and a
					// numeric value is read through its text, so 12345 gives "12345" and then
					// 12345.
					String albumId = obj.has("album_id") ? obj.getString("album_id") : "0";
					if (albumId.length() == 0) {
					    albumId = "0";
					}
					// parseInt throws NumberFormatException for non-digit text or for a value
					// beyond int range, such as "abc" or "3000000000"; the multi-catch below turns
					// that into a null result, the same as a JSON error.
					arrObj.put("album_id", Integer.parseInt(albumId));
					arrObj.put("imgurl", obj.has("sizable_cover") ? obj.getString("sizable_cover") : "");
					arr.put(arrObj);
				}

				dataObj.put("info", arr);
				result.put("data", dataObj);
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取单个音乐的详细信息
	 */
	public static JSONObject parseSongDetail(String jsonStr) {
		// Copies ten fields from a single data object, renaming singername, choricsinger, songname
		// and filename to singer_name, choric_singer, song_name and file_name; every field is
		// required.
		JSONObject result = null;
		JSONObject data = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject dataObj = new JSONObject();
				dataObj.put("singerid", data.get("singerid"));
				dataObj.put("singer_name", data.get("singername"));
				dataObj.put("choric_singer", data.get("choricsinger"));
				dataObj.put("song_name", data.get("songname"));
				dataObj.put("intro", data.get("intro"));
				dataObj.put("imgurl", data.get("imgurl"));
				dataObj.put("file_name", data.get("filename"));
				dataObj.put("duration", data.get("duration"));
				dataObj.put("bitrate", data.get("bitrate"));
				dataObj.put("filesize", data.get("filesize"));

				result.put("data", dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取专辑详细信息，data为null时返回空字符串
	 */
	public static JSONObject parseAlbumDetail(String jsonStr) {
		JSONObject result = null;
		JSONObject data = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				// getString yields the text "null" both for a JSON null and for the string "null",
				// so either case stores an empty string as data, and callers must expect data to
				// be a String instead of an object.
				if ("null".equals(jsonRes.getString("data")))
					result.put("data", "");
				else {
					// From here data must be an object; any other non-null form throws
					// JSONException and nulls the result.
					data = jsonRes.getJSONObject("data");

					JSONObject dataObj = new JSONObject();
					// Some keys gain underscores, for example albumname to album_name and sextype
					// to sex_type, while albumid, singerid, intro, imgurl and publishtime keep
					// their names.
					dataObj.put("albumid", data.get("albumid"));
					dataObj.put("album_name", data.get("albumname"));
					dataObj.put("singerid", data.get("singerid"));
					dataObj.put("singer_name", data.get("singername"));
					dataObj.put("sex_type", data.get("sextype"));
					dataObj.put("intro", data.get("intro"));
					dataObj.put("imgurl", data.get("imgurl"));
					dataObj.put("publishtime", data.get("publishtime"));
					dataObj.put("song_count", data.get("songcount"));
					dataObj.put("collect_count", data.get("collectcount"));

					result.put("data", dataObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取音乐列表(不含备注和专辑ID)
	 */
	public static JSONObject parseFileListSimple(String jsonStr) {
		// Each item keeps six fields, and every one of them must be present.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = jsonRes.getJSONObject("data");

				JSONObject dataObj = new JSONObject();
				dataObj.put("total", data.get("total"));

				info = new JSONArray(data.get("info").toString());

				JSONObject obj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < info.length(); i++) {
					obj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("filesize", obj.get("filesize"));
					arrObj.put("bitrate", obj.get("bitrate"));
					arrObj.put("filename", obj.get("filename"));
					arrObj.put("extname", obj.get("extname"));
					arrObj.put("hash", obj.get("hash"));
					arrObj.put("duration", obj.get("duration"));
					arr.put(arrObj);
				}

				dataObj.put("info", arr);
				result.put("data", dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		
		return result;
	}

	/**
	 * 获取歌词，内容为Base64编码
	 */
	public static JSONObject parseLyric(String jsonStr) {
		// Does not read status or error_code: it returns an object holding lyric whenever
		// data.content exists, and null when data or content is missing.
		JSONObject dataObject = null;
		JSONObject lyricStr = null;

		try {
			dataObject = new JSONObject(jsonStr);

			String content = dataObject.getJSONObject("data").getString(
					"content");
			// The decoded bytes become text in the platform default charset, which is UTF-8 on
			// Android; malformed Base64 raises IllegalArgumentException, which is not caught here.
			content = new String(Base64.decode(content, Base64.DEFAULT));

			lyricStr = new JSONObject();
			lyricStr.put("lyric", content);

		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			lyricStr = null;
		}

		return lyricStr;
	}

	/**
	 * 获得精选集列表
	 */
	public static JSONObject parseSpecialListPlain(String jsonStr) {
		// Produces the same output as parseSpecialList for the same input: total plus six fields
		// per item, with none renamed.
		JSONObject result = null;
		JSONObject data = null;
		JSONArray info = null;
		JSONObject jsonRes = null;

		try {
			jsonRes = new JSONObject(jsonStr);

			result = new JSONObject();

			int status = (Integer) jsonRes.get("status");
			result.put("status", status);
			result.put("error_code", jsonRes.get("error_code"));

			if (status == 1) {
				data = new JSONObject();
				// data is fetched once here and again for info; both lookups throw if it is absent
				// or not an object.
				data.put("total", jsonRes.getJSONObject("data").get("total"));

				info = new JSONArray(jsonRes.getJSONObject("data").get("info")
						.toString());

				JSONObject obj = null;
				JSONArray arr = new JSONArray();
				for (int i = 0; i < info.length(); i++) {
					obj = info.getJSONObject(i);

					JSONObject arrObj = new JSONObject();
					arrObj.put("specialid", obj.get("specialid"));
					arrObj.put("specialname", obj.get("specialname"));
					arrObj.put("intro", obj.get("intro"));
					arrObj.put("imgurl", obj.get("imgurl"));
					arrObj.put("collectcount", obj.get("collectcount"));
					arrObj.put("playcount", obj.get("playcount"));
					arr.put(arrObj);
				}

				data.put("info", arr);
				result.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logError(e);
			result = null;
		}
		return result;
	}
}

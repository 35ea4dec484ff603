/*
 * Keeps the signed-in Weibo account and a set of one-time flags in three private SharedPreferences
 * files, behind one process-wide instance built from the first Context passed in. setUser saves
 * the uid, token and expiry, then getUserDetail queues two Volley GETs through NetworkHelper: one
 * stores the screen name and avatar, and the other calls a callback URL built from the token. The
 * init flags are booleans that start false and are only ever set to true here; removeGesture
 * clears six of them. Hour values are shifted between the device offset and the server's UTC+8
 * before updateAppPreference sends them.
 */
package com.yzq.ikan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	private final String SETTING_UID = "uid";
	private final String SETTING_TOKEN = "access_token";
	private final String SETTING_EXPIRE = "expire_time";
	private final String SETTING_USERNAME = "username";
	private final String SETTING_AVATAR = "avatar";

	private final String INIT_FILE = "init";
	private final String INIT_STATE = "state";
	private final String INIT_KEEPUP = "keepup";
	private final String INIT_HOME = "home";
	private final String INIT_UPCOMING = "upcoming";
	private final String INIT_SHOWMANAGEMENT = "showmanagement";
	private final String INIT_NEWS = "news";
	private final String INIT_SHOW = "show";
	private final String INIT_PLUS = "plus";
	private final String INIT_FOCUS = "focus";
	private final String INIT_REMARK = "remark";

	private final String LOAD_FILE = "load";
	private final String LOAD_TEXT = "text";
	private final String LOAD_TEXT_COLOR = "text_color";
	private final String LOAD_TEXT_SHOW = "text_show";
	private final String LOAD_SHOWPERDAY = "showperday";
	private final String LOAD_SHOWLASTDAY = "showlastday";

	/**
	 * Whole-hour offset of the server's zone, the fixed point for both hour conversions below.
	 */
	private final int TIMEZONE_DEFAULT = 8;

	/**
	 * Created once; any later Context argument is ignored, so mContext stays the first caller's
	 * Context for URLs, requests and Toasts.
	 */
	private static User mInstance;
	private Context mContext;
	private SharedPreferences settings, inits, loads;
	private String uid, accessToken, username, avatar;
	private long expireTime;

	/**
	 * Device offset in whole hours, used by the conversions and by getTimeZoneDefault.
	 */
	private int gmt;

	private User(Context context) {
		mContext = context;
		settings = mContext.getApplicationContext().getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);
		inits = mContext.getApplicationContext().getSharedPreferences(
				INIT_FILE, Context.MODE_PRIVATE);
		loads = mContext.getApplicationContext().getSharedPreferences(LOAD_FILE,
				Context.MODE_PRIVATE);
		// Absent keys read as null or 0, so a fresh install has no uid, no token and an expiry of
		// 0.
		uid = settings.getString(SETTING_UID, null);
		accessToken = settings.getString(SETTING_TOKEN, null);
		expireTime = settings.getLong(SETTING_EXPIRE, 0);

		username = settings.getString(SETTING_USERNAME, null);
		avatar = settings.getString(SETTING_AVATAR, null);

		gmt = TIMEZONE_DEFAULT;
		TimeZone timeZone = TimeZone.getDefault();
		// The raw offset leaves out daylight saving, and integer division truncates toward zero:
		// UTC+5:30 gives 5 and UTC-3:30 gives -3.
		gmt = timeZone.getRawOffset() / 3600000;
	}

	/**
	 * Synchronized so two threads racing on the first call still share one instance.
	 */
	public static synchronized User getInstance(Context context) {
		if (mInstance == null)
			mInstance = new User(context);
		return mInstance;
	}

	/**
	 * Passes a null shower, so the fetched name and avatar only reach the fields and the
	 * "Settings" file.
	 */
	public void setUser(Oauth2AccessToken token) {
		Editor editor = settings.edit();
		this.uid = token.getUid();
		this.accessToken = token.getToken();
		this.expireTime = token.getExpiresTime();
		editor.putString(SETTING_UID, uid);
		editor.putString(SETTING_TOKEN, accessToken);
		editor.putLong(SETTING_EXPIRE, expireTime);
		// commit writes synchronously, so the token is stored before getUserDetail builds its
		// callback URL from it.
		editor.commit();
		getUserDetail(null);
	}

	public void getUserDetail(final UserShower userShower) {
		String url = URLHelper.getInstance(mContext).getWeiboUserInfo();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							username = response.getString("screen_name");
							// If avatar_large is missing, username has already changed in memory
							// but nothing is saved and the shower is not called.
							avatar = response.getString("avatar_large");
							Editor editor = settings.edit();
							editor.putString(SETTING_USERNAME, username);
							editor.putString(SETTING_AVATAR,
									avatar);
							editor.commit();
							if (userShower != null)
								userShower.showUser(username, avatar);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});

		// Uses the current accessToken and expireTime; a success response is ignored and only
		// errors are printed.
		url = URLHelper.getInstance(mContext).getCallbackNew(
				accessToken, expireTime);
		StringRequest stringRequest = new StringRequest(Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		NetworkHelper.getInstance(mContext).add(jsonObjectRequest);
		NetworkHelper.getInstance(mContext).add(stringRequest);
	}

	public String getUid() {
		return uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpireTime() {
		return this.expireTime;
	}

	/**
	 * Removes every account key from the file but resets only uid in memory; accessToken,
	 * expireTime, username and avatar keep their values in this instance.
	 */
	public void Logout() {
		Editor editor = settings.edit();
		uid = null;
		editor.remove(SETTING_UID);
		editor.remove(SETTING_TOKEN);
		editor.remove(SETTING_EXPIRE);
		editor.remove(SETTING_AVATAR);
		editor.remove(SETTING_USERNAME);
		editor.commit();
	}

	/**
	 * Reads false until setInitState has run; like every flag here, it has no setter back to
	 * false.
	 */
	public boolean getInitState() {
		return inits.getBoolean(INIT_STATE, false);
	}

	public void setInitState() {
		Editor editor = inits.edit();
		editor.putBoolean(INIT_STATE, true);
		editor.commit();
	}

	public boolean getNewsState() {
		return inits.getBoolean(INIT_NEWS, false);
	}

	public void setNewsState() {
		Editor editor = inits.edit();
		editor.putBoolean(INIT_NEWS, true);
		editor.commit();
	}

	public boolean getShowState() {
		return inits.getBoolean(INIT_SHOW, false);
	}

	public void setShowState() {
		Editor editor = inits.edit();
		editor.putBoolean(INIT_SHOW, true);
		editor.commit();
	}

	public boolean getKeepupState() {
		return inits.getBoolean(INIT_KEEPUP, false);
	}

	public void setKeepupState() {
		Editor editor = inits.edit();
		editor.putBoolean(INIT_KEEPUP, true);
		editor.commit();
	}

	public boolean getUpcomingState() {
		return inits.getBoolean(INIT_UPCOMING, false);
	}

	public void setUpcomingState() {
		Editor editor = inits.edit();
		editor.putBoolean(INIT_UPCOMING, true);
		editor.commit();
	}

	public boolean getShowManagementState() {
		return inits.getBoolean(INIT_SHOWMANAGEMENT, false);
	}

	public void setShowManagementState() {
		Editor editor = inits.edit();
		editor.putBoolean(INIT_SHOWMANAGEMENT, true);
		editor.commit();
	}

	public boolean getHomeState() {
		return inits.getBoolean(INIT_HOME, false);
	}

	public void setHomeState() {
		Editor editor = inits.edit();
		editor.putBoolean(INIT_HOME, true);
		editor.commit();
	}

	public boolean getPlusState() {
		return inits.getBoolean(INIT_PLUS, false);
	}

	public void setPlusState() {
		Editor editor = inits.edit();
		editor.putBoolean(INIT_PLUS, true);
		editor.commit();
	}

	public boolean getFocusState() {
		return inits.getBoolean(INIT_FOCUS, false);
	}

	public void setFocusState() {
		Editor editor = inits.edit();
		editor.putBoolean(INIT_FOCUS, true);
		editor.commit();
	}

	public boolean getRemarkState() {
		return inits.getBoolean(INIT_REMARK, false);
	}

	public void setRemarkState() {
		Editor editor = inits.edit();
		editor.putBoolean(INIT_REMARK, true);
		editor.commit();
	}

	/**
	 * Clears show, news, showmanagement, upcoming, home and keepup so they read false again;
	 * state, plus, focus and remark keep their values.
	 */
	public void removeGesture() {
		Editor editor = inits.edit();
		editor.remove(INIT_SHOW);
		editor.remove(INIT_NEWS);
		editor.remove(INIT_SHOWMANAGEMENT);
		editor.remove(INIT_UPCOMING);
		editor.remove(INIT_HOME);
		editor.remove(INIT_KEEPUP);
		editor.commit();
	}

	public String getUsername() {
		return this.username;
	}

	public String getAvatar() {
		return this.avatar;
	}

	public void updateAppPreference(int show, int video, int news,
			int newsFilter, int report, int noDisturbStart,
			int noDisturbEnd) {
		// Hours are shifted only when the device's whole-hour offset differs from 8; newsFilter is
		// always sent unchanged, and values outside 0-23 pass through calculateServerTime as they
		// are.
		if (!getTimeZoneDefault()) {
			noDisturbStart = calculateServerTime(noDisturbStart);
			noDisturbEnd = calculateServerTime(noDisturbEnd);
			show = calculateServerTime(show);
			video = calculateServerTime(video);
			news = calculateServerTime(news);
			report = calculateServerTime(report);
		}
		String url = URLHelper.getInstance(mContext).getAppPreferenceUpdate(
				show, video, news, newsFilter, report,
				noDisturbStart, noDisturbEnd);

		StringRequest stringRequest = new StringRequest(Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Toast.makeText(mContext, "设置保存成功",
								Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Toast.makeText(mContext, "设置保存失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				});
		NetworkHelper.getInstance(mContext).add(stringRequest);
	}

	/* Converts a local hour (0-23) to the server's UTC+8 hour; other values pass through. */
	private int calculateServerTime(int time) {
		if (time > 23 || time < 0)
			return time;
		// At UTC+0, local hour 20 becomes 20 + 8 = 28, and 28 % 24 gives 4.
		time += TIMEZONE_DEFAULT - gmt;
		if (time > 23)
			time = time % 24;
		// At UTC+12, local hour 1 becomes 1 - 4 = -3, which wraps to 21.
		if (time < 0)
			time = time + 24;
		return time;
	}

	/* Converts a server UTC+8 hour (0-23) to the local hour; other values pass through. */
	public int calculateLocalTime(int time) {
		if (time > 23 || time < 0)
			return time;
		// At UTC-5, server hour 3 becomes 3 - 13 = -10, which wraps to 14; at UTC+12, hour 20
		// becomes 24, which wraps to 0.
		time += gmt - TIMEZONE_DEFAULT;
		if (time > 23)
			time = Math.abs(time % 24);
		if (time < 0)
			time = time + 24;
		return time;
	}

	/**
	 * True for any offset that truncates to 8, so UTC+8:30 also counts as the default.
	 */
	public boolean getTimeZoneDefault() {
		if (gmt == TIMEZONE_DEFAULT)
			return true;
		return false;
	}

	/**
	 * Called with the new name and avatar URL after a detail fetch succeeds.
	 */
	public interface UserShower {
		public void showUser(String username, String avatar);
	}
}

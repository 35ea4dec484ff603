/*
 * Declares the app's shared data store as lists of JSONObjects, most with a setter that takes a
 * raw JSONArray response. Some lists have only getters, and the remaining methods report a message
 * count and change the watch or follow state of a show.
 */
package com.yzq.ikan.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface DataManager {

    List<JSONObject> getHomeNewsData();

    void setHomeNewsData(JSONArray data);

    List<JSONObject> getCategoryData();

    void setCategoryData(JSONArray data);

    List<JSONObject> getFollowData();

    void setFollowData(JSONArray data);

    List<JSONObject> getUnwatchData();

    List<JSONObject> getHeaderNewsData();

    List<JSONObject> getUpcomingData();

    void setUpcomingData(JSONArray data);

    List<JSONObject> getMessageData();

    List<JSONObject> getMyBroadcastData();

    void setMyBroadcastData(JSONArray data);

    List<JSONObject> getAllShowData();

    void setAllShowData(JSONArray data);

    int getMessageNum();

    void changeWatchOnShow();

    void addFocusOnShow();

    void cancelFocusOnShow(String id);
}

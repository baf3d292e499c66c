/*
 * Holds a playlist's id and name plus two parallel lists: listTrackIds, which toJson saves, and
 * listTrackObjects, the loaded tracks. Adding can update both lists or only the object list, and
 * removing updates both. Lookups by id scan only the object list. listTrackIds may be null until
 * it is set or until the first add with isAddId, and toJson then writes an empty tracks array.
 */
package com.norraro.musicplayer.object;

import com.norraro.musicplayer.soundclound.object.TrackObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A playlist keeps the ids of its tracks, which are saved, and the track objects found for them.
 */
public class PlaylistObject {
    private long id;
    private String name;
    private ArrayList<Long> listTrackIds;
    /**
     * Starts empty, unlike listTrackIds, so the lookups by id never meet a null list.
     */
    private ArrayList<TrackObject> listTrackObjects = new ArrayList<TrackObject>();

    public PlaylistObject(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Long> getListTrackIds() {
        return listTrackIds;
    }

    public void setListTrackIds(ArrayList<Long> listTrackIds) {
        this.listTrackIds = listTrackIds;
    }

    public ArrayList<TrackObject> getListTrackObjects() {
        return listTrackObjects;
    }

    /**
     * With isAddId the track id is recorded too; tracks restored from saved ids pass false.
     */
    public void addTrackObject(TrackObject mTrackObject, boolean isAddId) {
        listTrackObjects.add(mTrackObject);
        if (isAddId) {
            // Created on first need, because a playlist built by the constructor alone has no id
            // list.
            if (listTrackIds == null) {
                listTrackIds = new ArrayList<Long>();
            }
            listTrackIds.add(mTrackObject.getId());
        }
    }

    public void removeTrackObject(TrackObject mTrackObject) {
        // Removal goes by id, so a different instance with the same id still removes the stored
        // track.
        listTrackObjects.remove(getTrackObject(mTrackObject.getId()));
        if (listTrackIds != null) {
            // Removes only the first equal id, so if an id was recorded twice its other copy
            // stays.
            listTrackIds.remove(Long.valueOf(mTrackObject.getId()));
        }
    }

    /**
     * True when a loaded track has this id. Ids that are saved but not loaded yet are not checked.
     */
    public boolean isSongAlreadyExited(long id) {
        return getTrackObject(id) != null;
    }

    public TrackObject getTrackObject(long id) {
        for (TrackObject mTrackObject : listTrackObjects) {
            if (mTrackObject.getId() == id) {
                return mTrackObject;
            }
        }
        return null;
    }

    /**
     * Writes {"id":..,"name":..,"tracks":[..]}, the shape parsingPlaylistObject reads back. For
     * example, ids 5 and 9 give "tracks":[5,9].
     */
    public JSONObject toJson() {
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("id", id);
            mJsonObject.put("name", name);
            JSONArray mJsArray = new JSONArray();
            if (listTrackIds != null) {
                for (Long mId : listTrackIds) {
                    mJsArray.put(mId.longValue());
                }
            }
            mJsonObject.put("tracks", mJsArray);
            return mJsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

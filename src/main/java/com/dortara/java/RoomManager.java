/*
 * Wraps the GME voice engine's context for the native game engine. init registers this object as
 * its delegate, and OnEvent forwards each event to roomEventCallback with the callback and data
 * handles stored last. join stores both handles; setResultCallback stores the callback and sets
 * the data handle to 0. The user id and server info kept by initVoice are reused by join and
 * rejoinRoom when they re-initialise the engine. url and sig keep the last room and key, which
 * getRoomId and getRoomKey return.
 */
package com.dortara.java;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.gme.TMG.ITMGContext;

// Voice rooms over the GME voice engine; room events and the microphone answer go to the engine
public class RoomManager implements ITMGContext.ITMGDelegate {
    private static RoomManager instance;
    private Activity activity;
    private String url;
    private String sig;
    private long resultCallback;
    private long resultData;
    private String serverInfo;
    private String userId;

    public static RoomManager getInstance() {
        if (instance == null)
            instance = new RoomManager();
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        ITMGContext.GetInstance(activity).SetTMGDelegate(this);
    }

    public void initVoice(String userId, String serverInfo) {
        this.serverInfo = serverInfo;
        this.userId = userId;
        ITMGContext.GetInstance(activity).Init(userId, serverInfo);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public void setResultCallback(long callback) {
        resultCallback = callback;
        resultData = 0L;
    }

    public String getRoomId() {
        return url;
    }

    public String getRoomKey() {
        return sig;
    }

    // Enters room url with the key sig
    public void connect(String url, String sig) {
        setUrl(url);
        setSig(sig);
        // The role argument is fixed at 1 here, where join passes its state argument; a null key
        // is sent as a null byte array.
        ITMGContext.GetInstance(activity).EnterRoom(url, 1, sig == null ? null : sig.getBytes());
    }

    public void rejoinRoom(String roomId, String roomKey) {
        ITMGContext gme = ITMGContext.GetInstance(activity);
        // Any current room is left before Init runs again, so connect enters from a fresh start.
        if (gme.IsRoomEntered())
            gme.ExitRoom();
        gme.Init(userId, serverInfo);
        connect(roomId, roomKey);
    }

    // Tells the engine whether the microphone may be used now
    public void refreshRoom() {
        boolean granted = activity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
        micPermissionCallback(resultCallback, resultData, granted);
    }

    // Joins the channel as the user; with joinCheck, a room already entered is kept unless forceJoin
    public void join(int forceJoin, int joinCheck, int state, String userId, String channelId, String key, long callback, long data) {
        resultCallback = callback;
        resultData = data;
        ITMGContext gme = ITMGContext.GetInstance(activity);
        // With the check on and no force, an entered room whose id equals the stored url is
        // reported at once as a successful enter, without calling EnterRoom. For example,
        // joinCheck=1 and forceJoin=0 on the same channel send ENTER_ROOM with AV_OK.
        if (joinCheck != 0 && forceJoin == 0 && gme.IsRoomEntered() && channelId.equals(url)) {
            roomEventCallback(resultCallback, resultData, ITMGContext.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, ITMGContext.AV_OK, channelId);
            return;
        }
        // The userId argument replaces the stored one, while serverInfo is the value kept by the
        // last initVoice.
        initVoice(userId, serverInfo);
        setUrl(channelId);
        setSig(key);
        gme.EnterRoom(channelId, state, key == null ? null : key.getBytes());
    }

    public void OnEvent(int type, int result, String roomId) {
        roomEventCallback(resultCallback, resultData, type, result, roomId);
    }

    public native void roomEventCallback(long callback, long data, int event, int result, String roomId);

    public native void micPermissionCallback(long callback, long data, boolean granted);
}

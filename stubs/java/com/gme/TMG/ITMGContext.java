// Stand-in for Tencent GME's voice engine (a device service that is not rebuilt): it keeps the
// engine's state and answers each call at once, with events to the delegate as the engine would.
package com.gme.TMG;

import android.content.Context;
import android.util.Log;

public class ITMGContext {
    public static final int ITMG_MAIN_EVENT_TYPE_ENTER_ROOM = 1;
    public static final int ITMG_MAIN_EVENT_TYPE_EXIT_ROOM = 2;
    public static final int AV_OK = 0;
    public static final int AV_ERR_NOT_INIT = 1101;

    public interface ITMGDelegate {
        void OnEvent(int type, int result, String roomId);
    }

    private static ITMGContext instance;
    private ITMGDelegate delegate;
    private String openId;
    private String roomId;
    private boolean paused;

    public static ITMGContext GetInstance(Context context) {
        if (instance == null)
            instance = new ITMGContext();
        return instance;
    }

    public void SetTMGDelegate(ITMGDelegate delegate) {
        this.delegate = delegate;
    }

    public int Init(String openId, String serverInfo) {
        this.openId = openId;
        Log.i("GME", "Init " + openId + " " + serverInfo);
        return AV_OK;
    }

    public boolean IsRoomEntered() {
        return roomId != null;
    }

    /**
     * authBuffer is ignored in this stub, while GME checks it on entering a room.
     */
    public int EnterRoom(String roomId, int roomType, byte[] authBuffer) {
        int result = openId == null ? AV_ERR_NOT_INIT : AV_OK;
        if (result == AV_OK)
            this.roomId = roomId;
        Log.i("GME", "EnterRoom " + roomId + " " + roomType + " " + result);
        if (delegate != null)
            delegate.OnEvent(ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, result, roomId);
        return result;
    }

    public int ExitRoom() {
        String left = roomId;
        roomId = null;
        Log.i("GME", "ExitRoom " + left);
        if (left != null && delegate != null)
            delegate.OnEvent(ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, AV_OK, left);
        return AV_OK;
    }

    public int Pause() {
        paused = true;
        Log.i("GME", "Pause");
        return AV_OK;
    }

    public int Resume() {
        paused = false;
        Log.i("GME", "Resume");
        return AV_OK;
    }

    public int Uninit() {
        openId = null;
        roomId = null;
        Log.i("GME", "Uninit");
        return AV_OK;
    }
}

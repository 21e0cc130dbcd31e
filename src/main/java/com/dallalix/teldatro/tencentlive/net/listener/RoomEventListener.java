/*
 * Callback surface for a live room session: membership changes, messages, camera and peer updates,
 * invite and mic-request handling, media state changes, lifecycle events from ready through error,
 * close and stop, and stream changes. isAllowed is the only method returning a value, so the
 * implementer's answer decides each mic request.
 */
package com.dallalix.teldatro.tencentlive.net.listener;

import com.dallalix.teldatro.tencentlive.model.StateAck;
import com.tencent.av.TIMAvManager;

import java.util.List;

public interface RoomEventListener {

    public void onMemberJoin(String identify);

    public void onMemberLeave(String identify);

    public void onMemberKicked(String identify);

    public void onMessage(String identify, String msg);

    public void onPeerUpdate(String identify, String msg);

    public void onCameraUpdate(String identify, String msg);

    public void onCameraOpen(String identify);

    public void onMemberUpdate(String identify, String msg);

    public void onPeerChanged(String identify, String presence);

    /**
     * 接到点播的确认请求
     */
    public void onInviteReceived(String identify);

    /**
     * 收到同意/拒绝点播的回复
     */
    public void onInviteRespond(String identify, String state);

    /**
     * 收到上麦请求
     *
     * @return 返回 true 同意，返回 false 拒绝
     */
    public boolean isAllowed(String identify, String text);

    /**
     * 收到成功连麦反馈
     */
    public void onRequestAccepted(String identify);

    /**
     * 某人的媒体状态发生改变
     */
    public void onStateChange(int event, boolean ret);

    /**
     * 某人的媒体状态发生改变需要确认反馈
     */
    public void onStateChangeAck(int req, boolean needAck, StateAck callback);

    /**
     * onError, onClose and onStop take no arguments, so a listener learns only that the event
     * happened.
     */
    public void onError();

    public void onClose();

    public void onStop();

    /**
     * 房间连接成功
     */
    public void onReady();

    /***
     * 成员列表发生变化
     */
    public void onMemberListChange(boolean full, List<String> modifiedMembers);

    /**
     * 麦权发生变化
     *
     * @param isTurnOn 开麦——true，关麦——false
     */
    public void onMicStateChange(boolean isTurnOn);

    /**
     * StreamRes comes from the Tencent AV SDK's TIMAvManager.
     */
    public void onStreamChanged(TIMAvManager.StreamRes streamRes);
}

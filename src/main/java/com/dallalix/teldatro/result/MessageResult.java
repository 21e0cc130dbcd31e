/*
 * Sorts messages into six lists by numeric type: 2 task, 4 problem, 7 alarm, 10 capture, 17
 * hand-over and 18 live. Callers add items, remove them by id, read one list by type, or get all
 * non-empty lists in a fixed order. Types outside these six are ignored by add and remove, and
 * lookup returns null for them. The setters keep the caller's list references, so later adds,
 * removes and clears change those same lists.
 */
package com.dallalix.teldatro.result;

import android.text.TextUtils;

import com.dallalix.teldatro.result.listobj.GetMessageListObj;
import com.teldatro.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装获取消息的对象
 */

public class MessageResult {


    //问题
    private List<GetMessageListObj> problemList;
    //任务
    private List<GetMessageListObj> taskList;
    //报警监测
    private List<GetMessageListObj> alarmList;
    //移交通知
    private List<GetMessageListObj> handOverList;
    //视频直播
    private List<GetMessageListObj> liveList;
    /**
     * Holds messages of type 10.
     */
    private List<GetMessageListObj> captureList;


    /**
     * Reused buffer that getMessageList clears and refills, so a list returned earlier changes on
     * the next call.
     */
    private List<List<GetMessageListObj>> messageList;

    public MessageResult() {
        problemList = new ArrayList<GetMessageListObj>();
        taskList = new ArrayList<GetMessageListObj>();
        alarmList = new ArrayList<GetMessageListObj>();
        handOverList = new ArrayList<GetMessageListObj>();
        liveList = new ArrayList<GetMessageListObj>();
        captureList = new ArrayList<GetMessageListObj>();
        messageList = new ArrayList<List<GetMessageListObj>>();
    }

    /**
     * Parameters come task first, then problem, which is not the field order. The references are
     * stored as given, and a null list would make a later add or clear throw NullPointerException.
     */
    public void setList(List<GetMessageListObj> taskList, List<GetMessageListObj> problemList, List<GetMessageListObj> alarmList, List<GetMessageListObj> handOverList, List<GetMessageListObj> liveList, List<GetMessageListObj> captureList) {
        this.taskList = taskList;
        this.problemList = problemList;
        this.alarmList = alarmList;
        this.handOverList = handOverList;
        this.liveList = liveList;
        this.captureList = captureList;
    }

    /**
     * Nothing checks for duplicates, so adding the same message twice stores it twice. Unknown
     * types are dropped silently.
     */
    public void addMessageItem(GetMessageListObj message) {
        switch (message.getMessageType()) {

            case 2:
                taskList.add(message);
                break;
            case 4:
                problemList.add(message);
                break;
            case 7:
                alarmList.add(message);
                break;
            case 10:
                captureList.add(message);
                break;
            case 17:
                handOverList.add(message);
                break;
            case 18:
                liveList.add(message);
                break;
        }
    }

    /**
     * Picks the list by the message's type, then removes the first entry whose id matches,
     * ignoring case.
     */
    public void removeItem(GetMessageListObj message) {
        switch (message.getMessageType()) {

            case 2:
                removeMessage(this.taskList, message);
                break;
            case 4:
                removeMessage(this.problemList, message);
                break;
            case 7:
                removeMessage(this.alarmList, message);
                break;
            case 10:
                removeMessage(this.captureList, message);
                break;
            case 17:
                removeMessage(this.handOverList, message);
                break;
            case 18:
                removeMessage(this.liveList, message);
                break;
        }
    }

    /**
     * Returns the live list, not a copy, so changes through it affect this object. For an unknown
     * type, e.g. 3, the result is null.
     */
    public List<GetMessageListObj> getMessageItem(int msgType) {
        switch (msgType) {

            case 2:
                return this.taskList;

            case 4:
                return problemList;

            case 7:
                return alarmList;

            case 10:
                return captureList;

            case 17:
                return handOverList;

            case 18:
                return liveList;

        }
        return null;
    }


    /**
     * Appends in a fixed order: problem, task, alarm, hand-over, live, capture. Empty lists are
     * skipped. messageList is rebuilt on each call.
     */
    public List<List<GetMessageListObj>> getMessageList() {
        // Example: if only the alarm and live lists hold items, the result has two entries, alarm
        // then live.
        messageList.clear();
        setMessageList(problemList);
        setMessageList(taskList);
        setMessageList(alarmList);
        setMessageList(handOverList);
        setMessageList(liveList);
        setMessageList(captureList);
        return messageList;
    }

    /**
     * Empties the lists in place, so lists handed in through the setters or read through the
     * getters are emptied too.
     */
    public void clearList() {
        this.taskList.clear();
        this.problemList.clear();
        this.alarmList.clear();
        this.handOverList.clear();
        this.liveList.clear();
        this.captureList.clear();
    }


    private void setMessageList(List<GetMessageListObj> list) {
        if (!CollectionUtils.isEmpty(list)) {
            this.messageList.add(list);
        }
    }

    private void removeMessage(List<GetMessageListObj> list, GetMessageListObj message) {
        if (!CollectionUtils.isEmpty(list)) {
            for (GetMessageListObj data : list) {
                // Entries with an empty id never match. The break right after the removal matters,
                // because going on with the for-each over an ArrayList after remove would throw
                // ConcurrentModificationException.
                if (!TextUtils.isEmpty(data.getId()) && data.getId().equalsIgnoreCase(message.getId())) {
                    list.remove(data);
                    break;
                }
            }
        }
    }

    public List<GetMessageListObj> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<GetMessageListObj> taskList) {
        this.taskList = taskList;
    }

    public List<GetMessageListObj> getProblemList() {
        return problemList;
    }

    public void setProblemList(List<GetMessageListObj> problemList) {
        this.problemList = problemList;
    }

    public List<GetMessageListObj> getAlarmList() {
        return alarmList;
    }

    public void setAlarmList(List<GetMessageListObj> alarmList) {
        this.alarmList = alarmList;
    }

    public List<GetMessageListObj> getHandOverList() {
        return handOverList;
    }

    public void setHandOverList(List<GetMessageListObj> handOverList) {
        this.handOverList = handOverList;
    }

    public List<GetMessageListObj> getLiveList() {
        return liveList;
    }

    public void setLiveList(List<GetMessageListObj> liveList) {
        this.liveList = liveList;
    }

    public List<GetMessageListObj> getCaptureList() {
        return captureList;
    }

    public void setCaptureList(List<GetMessageListObj> captureList) {
        this.captureList = captureList;
    }
}

/*
 * Holds the state of a task sequence, built from a JSONObject handed to BaseJson: the
 * comma-separated taskIds, the current task, who is waiting, and the task type and choices. The
 * type checks compare taskType with the constants, and the waiting checks compare userWaiting with
 * the user id from G. getStepInfoStr and isLastTaskOfStep locate currentTaskId inside taskIds, so
 * both need a non-null taskIds.
 */
package com.pellaro.aoao.json;

import com.pellaro.aoao.G;

import org.json.JSONObject;

public class JsonYrqlTask extends BaseJson {
    @SuppressWarnings("unused")
    private static final String TAG = "DM_getUserWaiting";

    /**
     * The four is...Type methods match taskType against these values, case-sensitively.
     */
    public static final String TYPE_IMAGE   = "IMAGE";
    public static final String TYPE_VOICE   = "VOICE";
    public static final String TYPE_CHOICE  = "CHOICE";
    public static final String TASK_PICTURE = "PICTURE";

    protected String currentTaskId; //当前任务
    protected int currentTaskStep;
    protected String taskIds;
    protected String userWaiting;   // 等待中的用户Id
    protected String taskType;
    protected String matchTime;
    protected String taskName;
    protected String taskText;
    protected String lockFlag;
    protected String choice1;       //多项选择
    protected String choice2;
    protected String choice3;
    protected String choice4;

    public JsonYrqlTask(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * G.getUserId() is the receiver of equals, so it must be non-null; a null userWaiting then
     * gives false.
     */
    public boolean isMeWaiting() {
        return G.getUserId().equals(getUserWaiting());
    }

    public boolean isWaitingMe() {
        // True when someone other than the current user waits: "0" counts as nobody, and a null
        // userWaiting passes both tests and returns true.
        return !"0".equals(getUserWaiting()) && !isMeWaiting();
    }

    /**
     * Returns -1 when lockFlag is "N"; otherwise it returns 7 minus the message count modulo 7.
     * For example, a count of 10 gives 10 % 7 = 3, so 4; a count of 14 gives 0; a count of 0 gives
     * 7. jsonUser is read only after the "N" check, so it may be null only in that case.
     */
    public int getLockCount(JsonUser jsonUser){
        int ret = -1;
        if ("N".equals(lockFlag))
            return ret;
        ret = jsonUser.getMsgCount();
        if (0 == ret)
            return 7;
        ret %= 7;
        if (ret == 0)
            return 0;
        else
            return 7 - ret;

    }

    public String getLockFlag(){
        return lockFlag;
    }

    public boolean isImageType() {
        return TYPE_IMAGE.equals(getTaskType());
    }

    public boolean isVoiceType() {
        return TYPE_VOICE.equals(getTaskType());
    }

    public boolean isChoiceType() {
        return TYPE_CHOICE.equals(getTaskType());
    }

    public boolean isPictureType() {
        return TASK_PICTURE.equals(getTaskType());
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    public int getCurrentTaskStep() {
        return currentTaskStep;
    }

    public String getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(String taskIds) {
        this.taskIds = taskIds;
    }

    public String getCurrentTaskId() {
        return currentTaskId;
    }

    public void setCurrentTaskId(String currentTaskId) {
        this.currentTaskId = currentTaskId;
    }

    public String getUserWaiting() {
        return userWaiting;
    }

    public void setUserWaiting(String userWaiting) {
        this.userWaiting = userWaiting;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskText() {
        return taskText;
    }

    public void setTaskText(String taskText) {
        this.taskText = taskText;
    }

    public String getChoice1() {
        return choice1;
    }

    public void setChoice1(String choice1) {
        this.choice1 = choice1;
    }

    public String getChoice2() {
        return choice2;
    }

    public void setChoice2(String choice2) {
        this.choice2 = choice2;
    }

    public String getChoice3() {
        return choice3;
    }

    public void setChoice3(String choice3) {
        this.choice3 = choice3;
    }

    public String getChoice4() {
        return choice4;
    }

    public void setChoice4(String choice4) {
        this.choice4 = choice4;
    }

    public String getStepInfoStr() {
        String ret = "";
        // Entries are compared exactly, so spaces around the commas prevent a match, and the first
        // matching position wins. For example, taskIds "5,8,9" with currentTaskId "8" gives
        // "(2/3)", and an id that is not in the list gives an empty string.
        String[] taskList = taskIds.split(",");
        for (int i = 0; i < taskList.length; i++) {
            String taskId = taskList[i];
            if (taskId.equals(this.currentTaskId)) {
                ret = "(" + (i + 1) + "/" + taskList.length + ")";
                break;
            }
        }
        return ret;
    }

    /**
     * For example, taskIds "4,13" with current "13" gives ",4,13", which ends in ",13", so the
     * result is true; current "4" gives false.
     */
    public boolean isLastTaskOfStep() {
        // The leading comma keeps an id that is only a suffix of the last id from matching.
        return ("," + this.taskIds).endsWith("," + this.currentTaskId);
    }
}

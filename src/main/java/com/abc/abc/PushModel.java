package com.abc.abc;

/**
 * The ids of one push message, sent back with the feedback for it.
 */
public class PushModel {
	private final String taskid;
	private final String messageid;

	public PushModel(String taskid, String messageid) {
		this.taskid = taskid;
		this.messageid = messageid;
	}

	public String getTaskid() {
		return taskid;
	}

	public String getMessageid() {
		return messageid;
	}
}

package com.obrovex.longgrass;

/**
 * One service category of the services grid: its name, icon resource id and subject id.
 */
public class ServiceItem {
	private String mName;
	private int mResId;
	private int mSubjectId;

	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * The result stays 0 until setResId is called, and 0 is never a valid resource id.
	 */
	public int getResId() {
		return mResId;
	}

	public void setResId(int resId) {
		this.mResId = resId;
	}

	public int getSubject_id() {
		return mSubjectId;
	}

	public void setSubject_id(int subjectId) {
		this.mSubjectId = subjectId;
	}
}

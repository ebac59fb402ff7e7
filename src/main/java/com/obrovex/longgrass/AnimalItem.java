package com.obrovex.longgrass;

/**
 * One entry of the animal list; the list adapter shows it through toString, the animal's name.
 */
public class AnimalItem {
	private String mName;
	private int mSubjectId;

	/**
	 * The setter names follow those of ServiceItem; the subject id is kept but not read here.
	 */
	public void setName(String name) {
		this.mName = name;
	}

	public void setSubject_id(int subjectId) {
		this.mSubjectId = subjectId;
	}

	/**
	 * This is the row text the list shows, and it is null until setName is called.
	 */
	@Override
	public String toString() {
		return mName;
	}
}

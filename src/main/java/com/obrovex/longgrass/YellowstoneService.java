package com.obrovex.longgrass;

/**
 * One park service place read from the services table. Position, subject id and name are kept as
 * for a sighting; toString is the text of the marker's popup.
 */
public class YellowstoneService extends Sighting {
	/**
	 * Both stay null until set, and string concatenation then shows them as "null" in the popup
	 * text. mName is inherited from Sighting.
	 */
	private String mCategoryDescription;
	private String mFacilityName;

	public void setCategory_description(String categoryDescription) {
		this.mCategoryDescription = categoryDescription;
	}

	public void setFacility_name(String facilityName) {
		this.mFacilityName = facilityName;
	}

	@Override
	public String toString() {
		// For example "Service:\nGeneral Store\nFacility: \nCanyon Village\nCategory: \nShopping".
		return "Service:\n" + mName + "\nFacility: \n" + mFacilityName + "\nCategory: \n" + mCategoryDescription;
	}
}

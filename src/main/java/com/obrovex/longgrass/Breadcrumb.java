/*
 * Builds the pipe-separated title for the app's breadcrumb bar from state on the shared WBAppModel
 * singleton. The current app mode picks the layout, and the animal or service name, looked up from
 * the model's type ids, fills the last segment.
 */
package com.obrovex.longgrass;

import android.content.Context;

import com.obrovex.longgrass.utilities.AppMode;

public class Breadcrumb {  
	private Context mContext;
	private String APP_TITLE;
	
	public Breadcrumb(Context pContext) {
		mContext = pContext;
		// Read once at construction; every breadcrumb starts with this text.
		APP_TITLE = mContext.getResources().getString(R.string.app_name_lite);	
	}
	
	public String getBreadCrumb() {
		String key;
		// this is the information to set up app breadcrumb bar
		AppMode appMode = WBAppModel.getInstance().getAppMode();
		String animalName = WBApp.getAnimalNameById(WBAppModel.getInstance().getAnimalType(), "");
		String serviceName = WBApp.getServiceNameById(WBAppModel.getInstance().getServiceType(), "");
		// TODO: use string resource instead of hardcode string
		switch (appMode) {
			case ANIMAL_TRENDS:
				// For example, an animal name of Lion gives the app title followed by | Trends |
				// Lion.
				key = APP_TITLE + " | Trends | " + animalName;
				break;
			case ANIMAL_INIT:
				key = APP_TITLE + " | Animals ";
				break;
			case FIND_ANIMAL:
				key = APP_TITLE + " | Animals | " + animalName;
				break;
			case ANIMAL_CLOSEST:
				key = APP_TITLE + " | Animals | " + animalName;
				break;
			case ANIMAL_MOST_RECENT:
				key = APP_TITLE + " | Animals | " + animalName;
				break;
			case ANIMAL_MOST_RECENT_BY_DATE:
				key = APP_TITLE + " | Animals | " + animalName;
				break;
			case REPORT_ANIMAL:
				key = APP_TITLE + " | Animals | Report";
				break;
			case ANIMAL_ALERTS:
				key = APP_TITLE + " | Alerts";
				break;
			case SERVICES:
				key = APP_TITLE + " | Services | " + serviceName;
				break;
			// Any mode without its own case yields the bare app title.
			default:
				key = APP_TITLE;
		}

		return key;
	}
}

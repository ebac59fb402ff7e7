/*
 * Shows a grid of service icons taken from WBApp.getServices. When an icon is clicked, its subject
 * id is stored in the model singleton, and the model is then asked for that service's name groups.
 * If there is more than one group, a sub-service dialog built by WBDialogs opens. Otherwise the
 * single group's name is stored and MainMapActivity starts. Lookup and database exceptions are
 * shown to the user with notifyUser.
 */
package com.obrovex.longgrass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obrovex.longgrass.exceptions.ServiceNotFoundException;
import com.obrovex.longgrass.exceptions.WBDatabaseException;
import com.obrovex.longgrass.utilities.WBDialogs;

import java.util.List;

public class Services extends Activity implements AdapterView.OnItemClickListener {
	List<ServiceItem> 	mServiceItemList;
	/**
	 * Id for the managed dialog that lists sub-services; onCreateDialog maps this id to WBDialogs.
	 */
	public final static int SUB_SERVICE_DIALOG_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.services_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_app_title_bar);

		GridView g = (GridView) findViewById(R.id.service_grid);
		
		mServiceItemList = WBApp.getServices();
		// The layout id is handed to ArrayAdapter, but getView never inflates it and draws plain
		// ImageViews instead.
		g.setAdapter(new ServicesAdapter(this, android.R.layout.simple_list_item_1));
		g.setOnItemClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent goToStartPageIntent = new Intent(this, StartPage.class);
		startActivity(goToStartPageIntent);	
	}

	public void onNothingSelected(AdapterView<?> parent) {		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes the same list the adapter uses, so grid cell N maps to
		// mServiceItemList item N. The type is stored before the query below, which reads from the
		// same model singleton.
		WBAppModel.getInstance().setServiceType(mServiceItemList.get(position).getSubject_id());
		
		try {		
			List<YellowstoneService> yssList = WBAppModel.getInstance().getServiceNameGroups();
			
			if(yssList.size() > 1) {
					// Managed dialogs are cached after they are first created; removing the dialog
					// first makes onCreateDialog build it again, so the list matches the service
					// type just chosen.
					removeDialog(SUB_SERVICE_DIALOG_ID);
					showDialog(SUB_SERVICE_DIALOG_ID);
			} else {
				// This branch covers a result with at most one group, so the first entry is used
				// directly.
				YellowstoneService y = yssList.get(0);
				WBAppModel.getInstance().setServiceName(y.getName());
				Intent i = new Intent(this,MainMapActivity.class);
				startActivity(i);
			}
			
		} catch(ServiceNotFoundException e){
			WBApp.notifyUser(this, "Service not found: " + e.getMessage());
		} catch(WBDatabaseException e) {
			WBApp.notifyUser(this, this.getText(R.string.std_unknown_problem)+ e.getMessage());
		}
	}
	
	protected Dialog onCreateDialog(int id) {		
		Dialog dialog;
		
		WBDialogs w = new WBDialogs();
		
		switch(id) {
			case SUB_SERVICE_DIALOG_ID:
				dialog = w.getServiceSubListDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	private class ServicesAdapter extends ArrayAdapter<ServiceItem> {
		ServicesAdapter(Context ctxt, int resource) {
			super(ctxt, resource, mServiceItemList);
			this.ctxt = ctxt;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Grid cells are recycled: a non-null convertView is reused and only its image is
			// replaced, and a new ImageView is created only when there is nothing to reuse.
			ImageView img = (ImageView) convertView;

			if (convertView == null) {
				convertView = new ImageView(ctxt);
				img = (ImageView) convertView;
			}

			int resID = mServiceItemList.get(position).getResId();
			img.setImageResource(resID);

			return (convertView);
		}

		Context ctxt;
	}
}

/*
 * Builds the app's dialogs from an Activity or Context and returns them unshown for the caller to
 * display. Choices made in them are written to the WBAppModel singleton: the animal type from both
 * animal lists, the service name, the enabled-animal flags and the alert range index. The report
 * list stores an animal type and then has the activity rebuild and show the confirm dialog, which
 * reads that type back when it is built and calls reportAnimal on Confirm. The service list stores
 * the chosen name and then starts MainMapActivity.
 */
package com.obrovex.longgrass.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrovex.longgrass.MainMapActivity;
import com.obrovex.longgrass.R;
import com.obrovex.longgrass.WBApp;
import com.obrovex.longgrass.WBAppModel;
import com.obrovex.longgrass.YellowstoneService;
import com.obrovex.longgrass.exceptions.ServiceNotFoundException;
import com.obrovex.longgrass.exceptions.WBDatabaseException;

import java.util.ArrayList;
import java.util.List;

public class WBDialogs {
	
	/**
	 * Labels for the alert range spinner; what gets stored is the selected position, 0 to 3, not
	 * the text.
	 */
	private static final String[] mAnimalAlertRange = { "Park Wide", "10 miles", "25 miles", "50 miles" }; 
	
    public Dialog getReportAnimalListDialog (final Activity mActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("Animal Selection");

		// Rows come from R.array.animal_names and onClick reads the same array by which, so a
		// row's position and its array index always refer to the same name.
		builder.setItems(R.array.animal_names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String[] animalNames = mActivity.getResources().getStringArray(R.array.animal_names);
				int subject_type_id =  WBApp.getAnimalIDByName(animalNames[which]);
				
				// An id of 0 means the name was not found; the user is told, but 0 is still stored
				// as the animal type and the confirm dialog still opens.
				if ( subject_type_id == 0 )
					WBApp.notifyUser(mActivity, "Unknown animal Identifier.");
				WBAppModel.getInstance().setAnimalType(subject_type_id);
				// The confirm dialog is removed before it is shown again so the activity
				// recreates it and it picks up the animal type just stored.
				mActivity.removeDialog(MainMapActivity.DIALOG_ANIMAL_CHOICE_CONFIRM);
				mActivity.showDialog(MainMapActivity.DIALOG_ANIMAL_CHOICE_CONFIRM);
			}
		});
		return builder.create();
    }

    /**
     * Unlike the report list, an id of 0 here leaves the stored animal type unchanged and only
     * shows the notice; the confirm dialog is never involved.
     */
    public Dialog getFindAnimalListDialog (final MainMapActivity mMapActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMapActivity);
		builder.setTitle("Animal Selection");

		builder.setItems(R.array.animal_names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String[] animalNames = mMapActivity.getResources().getStringArray(
						R.array.animal_names);
				int subject_type_id = WBApp.getAnimalIDByName(animalNames[which]);
				if (subject_type_id == 0)
					WBApp.notifyUser(mMapActivity, "Unknown animal Identifier.");
				else {
					WBAppModel.getInstance().setAnimalType(subject_type_id);
					// The find-navigation controls are shown and the title bar is updated only
					// after a valid type has been stored, because both read the chosen animal.
					mMapActivity.setFindAnimalNavigation(View.VISIBLE);
					mMapActivity.setTitleBarBreadcrumb();
					// The name is read back from the model with an empty default rather than
					// reused from animalNames, so the notice shows what was actually stored.
					String animalName = WBApp.getAnimalNameById(WBAppModel
							.getInstance().getAnimalType(), "");
					WBApp.notifyUser(mMapActivity, "Chosen Animal: " + animalName);
				}
			}
		});
		return builder.create();
    }

	/**
	 * dialog to confirm animal choice
	 */
	public Dialog getAnimalChoiceConfirmDialog (final MainMapActivity mActivity) {
		
		// These values are read when the dialog is built, not when it is shown, which is why the
		// report list removes the dialog before showing it again; a cached instance would keep
		// showing the previous animal.
		int subject_id = WBAppModel.getInstance().getAnimalType();
		int subject_image = WBApp.getAnimalImageID(subject_id);
		String animalName = WBApp.getAnimalNameById(subject_id, "Unknown");

		LayoutInflater factory = LayoutInflater.from(mActivity);
		// Inflated with no parent because setView below places the view inside the dialog.
		final View addView = factory.inflate(R.layout.confirm_animal_dialog, null);
		
		ImageView img = (ImageView)addView.findViewById(R.id.ImageView01);
		img.setImageResource(subject_image);
		
		String dynTitle = "You have selected: "+animalName;
		
		return new AlertDialog.Builder(mActivity)
		.setView(addView)
		.setTitle(dynTitle)
		.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirm hands off to the map activity, which acts on the animal type already
				// stored in the model.
				mActivity.reportAnimal();
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();
	}
	
   
	/** returns list of available services
	 */
	public Dialog getServiceSubListDialog (final Context ctx) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		List<YellowstoneService> yssList;
		// If either exception is thrown, the user is told why, the builder has no title or items
		// and an empty dialog is still returned.
		try {
			
			// The service groups are copied into an array in list order, so the which index in
			// onClick maps straight back to a name; an empty list gives a titled dialog with no
			// rows.
			yssList = WBAppModel.getInstance().getServiceNameGroups();
			final String[] serviceList = new String[yssList.size()];
			int idx = 0;
			for ( YellowstoneService y: yssList) {
				serviceList[idx++] = y.getName(); 
			}
			builder.setTitle("Service Selection");
			builder.setItems(serviceList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String serviceName = serviceList[which];
					WBAppModel.getInstance().setServiceName(serviceName);
					// we have a service name, we can now go to the main activity
					Intent i = new Intent(ctx, MainMapActivity.class);
					ctx.startActivity(i);
				}
			});
		}
		catch (ServiceNotFoundException e ) {
			WBApp.notifyUser(ctx, "Service not found: " + e.getMessage());
		} catch (WBDatabaseException e) {
			WBApp.notifyUser(ctx, ctx.getText(R.string.std_unknown_problem) + e.getMessage());
		}
		return builder.create();
	}

	/**
	 * get dialog to display list of animals that user can filter on in the lite version, when yellowstone service is queried
	 */
	public Dialog getAlertsDialog (final Context ctx) {
		
		// A plain Dialog with a custom layout is used because it holds both a multi-choice list
		// and a spinner.
		final Dialog alertDialog = new Dialog(ctx);
		alertDialog.setContentView(R.layout.alerts_dialog);
		
		final ListView lv = (ListView)alertDialog.findViewById(R.id.alert_animal_listview);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		String[] animalNames = ctx.getResources().getStringArray(R.array.animal_names);
		// Entry i of this list is the enabled flag for animal_names[i], so the list needs one
		// entry for each row; rows past the end of a shorter list start unchecked.
		final ArrayList<Boolean> mEnabledAnimals = WBAppModel.getInstance().getEnabledAnimals();
		
		ListAdapter listAdapter = new ArrayAdapter<String>(ctx, 
				android.R.layout.simple_list_item_multiple_choice,
				android.R.id.text1, animalNames);
		lv.setAdapter(listAdapter);
		
		int pos = 0;
		// setup the checkboxes for enabled animals
		for ( Boolean b : mEnabledAnimals ) {
			// Checked states are set after the adapter is attached so that they apply to rows that
			// already exist.
			lv.setItemChecked(pos++, b);
		}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener( ) {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The ListView has already toggled the row by the time this runs, so the checked
				// array holds its new state. That single flag is copied into the list and the
				// whole list is saved again. For example, tapping row 2 when it is unchecked sets
				// entry 2 to true.
				SparseBooleanArray sba = lv.getCheckedItemPositions();
				mEnabledAnimals.set(position, sba.get(position));
				// assumes that list does not change !
				WBAppModel.getInstance().setEnabledAnimals(mEnabledAnimals);
			}
		});

		// user can choose radius to search around user location
		Spinner rangeSpinner = (Spinner)alertDialog.findViewById(R.id.alert_animal_range_spinner);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_spinner_item, mAnimalAlertRange);


		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rangeSpinner.setAdapter(adapter);
		// restore existing setting
		rangeSpinner.setSelection(WBAppModel.getInstance().getAnimalAlertRangeIndex());
		// set spinner on selected
		rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A false return means the range could not be persisted; the user is told, but the
				// spinner keeps showing the new choice.
				if ( !WBAppModel.getInstance().setAnimalAlertRangeIndex(position) )
					WBApp.notifyUser(ctx, "Unable to store range in phone storage. ");
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		alertDialog.setTitle("Animal Alerts");
		return alertDialog;
	}

	// displays the disclaimer dialog
	public static Dialog getDisclaimerDialog (final Activity context) {
		// Static, unlike the other builders, so it can be used without a WBDialogs instance; its
		// only button just dismisses the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.disclaimer_title);
		builder.setMessage(R.string.disclaimer_content_wab);
		builder.setPositiveButton("I Understand",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				});
		final AlertDialog alertDialog = builder.create();
		return alertDialog;
	}

	
	  public Dialog getAboutDialog (final Activity context) {
		  LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // The layout is inflated from the about resource and passed to the builder as the
		    // dialog's custom view.
		    View layout = inflater.inflate(R.layout.wab_about_dialog,
		                                   (ViewGroup)context.findViewById(R.id.wab_about_layout));

		    TextView tv = (TextView)layout.findViewById(R.id.wab_about_title_text);
		    // Replaces the title text in the inflated layout with the lite about title.
		    tv.setText(R.string.wab_about_us_title_lite);

		    AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setTitle("About");
		    builder.setView(layout);
			builder.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
			builder.setIcon(R.drawable.icon);

			final AlertDialog alertDialog = builder.create();
			return alertDialog;
	  }
}

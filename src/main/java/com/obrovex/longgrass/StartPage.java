/*
 * Shows the start screen as a list whose rows pair the R.array.start_menu titles with the lite
 * description texts and three icons. A tap on the animal row sets the app mode and state, then
 * runs a LocationTask with this activity as its GPSResultInterface. onGPSFail shows the GPS
 * dialog, and onGPSPass opens the services screen or the map depending on the app mode. Both other
 * rows open the app's store page. The adapter fills mStartMenuItems, which onListItemClick also
 * reads, so the adapter must be attached before clicks can be resolved.
 */
package com.obrovex.longgrass;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovex.longgrass.utilities.AppMode;
import com.obrovex.longgrass.utilities.AppState;
import com.obrovex.longgrass.utilities.GPSDialog;
import com.obrovex.longgrass.utilities.HelpWebView;
import com.obrovex.longgrass.utilities.QuickGPSListener;
import com.obrovex.longgrass.utilities.WBDialogs;
import com.obrovex.longgrass.utilities.WBLocationListener;
import com.obrovex.oldfaithcountdown.OldFaithfulCountdown;

import java.util.ArrayList;

public class StartPage extends ListActivity implements GPSResultInterface {

    private static final String ANIMAL_MENU_OPTION = "Animals";
    private static final String GEYSERS_MENU_OPTION = "Old Faithful Countdown";
    private static final String SERVICES_MENU_OPTION = "Services";
    private String[] mAnimalItems;
    /**
     * Filled by the adapter constructor; row positions index it, so its order must match
     * mStartMenuText and the adapter's icon list.
     */
    private String[] mStartMenuItems;
    private String[] mStartMenuText;

    private QuickGPSListener mQuickGPSListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and the custom title layout is
        // only in place after setFeatureInt, so the title TextView can be found only once both
        // have run.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.wab_start_page_list_view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_app_title_bar);
        TextView tv = (TextView)findViewById(R.id.title_bar_text_view);
        tv.setText(R.string.app_name_lite);
        // Set before the adapter is attached because getView reads this array by position; the
        // lite array is a field initializer, so it already holds its three strings when onCreate
        // runs.
        mStartMenuText = mStartMenuTextLite;
        mQuickGPSListener = new QuickGPSListener(this);
        OldFaithfulCountdown.setReturnActivity(StartPage.class);
        mGPSDialog = new GPSDialog(this);
        mAnimalItems = getResources().getStringArray(R.array.start_menu);
        setListAdapter(new StartPageListAdapter(this));
        
        // The flag is cleared as soon as it is seen, then the disclaimer is requested through
        // showDialog, which builds it in onCreateDialog.
        if ( WBAppModel.getInstance().isNewInstall() ) {
        	WBAppModel.getInstance().unsetNewInstall();
        	showDialog(DISCLAIMER_DIALOG);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Titles are compared case-insensitively with the three option constants, and a title
        // matching none of them does nothing. For example, if "Animals" sits at position 0 of the
        // array, a tap on the first row starts the location check.
        String menu_option = mStartMenuItems[position]; // TODO CLEAN, THIS SHOULD NOT BE USED BY INDEX, USE STRING INSTEAD (LESS CONFUSING)
        if ( menu_option.equalsIgnoreCase(ANIMAL_MENU_OPTION) ) {
            // Mode and state are set before the task runs; onGPSPass branches on the mode, and
            // ANIMAL_INIT is not SERVICES, so a pass from here opens MainMapActivity.
            WBAppModel.getInstance().setAppMode(AppMode.ANIMAL_INIT);
            WBAppModel.getInstance().setCurrentState(AppState.ANIMALS);
            LocationTask locationTask = new LocationTask(this, this);
            locationTask.execute(this);
        } else if ( menu_option.equalsIgnoreCase(GEYSERS_MENU_OPTION) ) {
            goToMarket();
        } else if ( menu_option.equalsIgnoreCase(SERVICES_MENU_OPTION) ) {
            goToMarket();
        }
    }

    private void goToMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.obrovex.longgrass"));
        startActivity(intent);
    }

    @Override
    public void onGPSFail() {
        // Activity keeps managed dialogs after the first showDialog, so onCreateDialog builds this
        // one from mGPSDialog only once.
        showDialog(GPS_FAIL_DIALOG_ID);
    }

    @Override
    public void onGPSPass() {

        // Only SERVICES goes to the Services screen; every other mode opens the map.
        if (WBAppModel.getInstance().getAppMode() == AppMode.SERVICES) {
            Intent i = new Intent(getApplication(), Services.class);
            startActivity(i);
        } else {
            Intent i = new Intent(this, MainMapActivity.class);
            startActivity(i);
        }
    }

    /**
     * One row per start menu title; getCount follows the title array, so mStartMenuText and
     * mMenuBitmaps need at least as many entries for getView to find each position.
     */
    private class StartPageListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap mAnimalIcon;
		private Bitmap mServicesIcon;
		private Bitmap mGeysersIcon;
		private ArrayList<Bitmap> mMenuBitmaps = new ArrayList<Bitmap>();
		
		/**
		 * Decodes the three icons once per adapter and loads the titles that onListItemClick later
		 * indexes.
		 */
		public StartPageListAdapter(Context context) {
			// map menu icons to bitmaps here, another spot the menu is tightly coupled, not very clean
			mInflater = LayoutInflater.from(context);
			mAnimalIcon =  BitmapFactory.decodeResource(context.getResources(), R.drawable.animals_menu);
			mServicesIcon =  BitmapFactory.decodeResource(context.getResources(), R.drawable.services_menu);
			mGeysersIcon =  BitmapFactory.decodeResource(context.getResources(), R.drawable.geyser_menu);
			// icon order must match the order of the start menu items
			mMenuBitmaps.add(mAnimalIcon);
			mMenuBitmaps.add(mGeysersIcon);
			mMenuBitmaps.add(mServicesIcon);
			mStartMenuItems = getResources().getStringArray(R.array.start_menu);
		}
		
		@Override
		public int getCount() {
			return mStartMenuItems.length;
		}

		@Override
		public Object getItem(int position) {
			// Position serves as both item and id, so callers get the row index, never the title.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A new row is inflated only when no recycled view is offered; a recycled row carries
			// its ViewHolder in its tag, which saves repeating findViewById on each bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.wab_start_page_list_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.wab_start_page_option_text);
				holder.desc = (TextView) convertView.findViewById(R.id.wab_start_page_option_text_desc);
				holder.icon = (ImageView) convertView.findViewById(R.id.wab_start_page_option_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(mStartMenuItems[position]);
			holder.desc.setText(mStartMenuText[position]);
			holder.icon.setImageBitmap(mMenuBitmaps.get(position));

			return convertView;

		}
		
		class ViewHolder {
			TextView text;
			TextView desc;
			ImageView icon;
		}
		
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated start_main_nav menu appear.
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.start_main_nav, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Starts true and is reset only in the default branch, so the help item is reported as
    	// handled and any other item is left to the system.
    	boolean consumed = true;
    	switch (item.getItemId())
    	{
    	
	        case R.id.start_help_btn: {
	        	Intent i = new Intent(this, HelpWebView.class);
	        	startActivity(i);
	            break;
	        }
	        
	        default: {
	        	consumed = false;
	        }
    	
    	}
        return consumed;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Ids other than the GPS and disclaimer dialogs fall through to the base class.
        switch(id) {
            case GPS_FAIL_DIALOG_ID:
                dialog = mGPSDialog.getGPSDisabledAlert();
                break;

            case DISCLAIMER_DIALOG:
            	dialog =  WBDialogs.getDisclaimerDialog(this);
            	break;
            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

     @Override
    public WBLocationListener getLocationListener() {
        return mQuickGPSListener;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //  GPS DIALOG
    GPSDialog mGPSDialog;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; the two values must differ.
     */
    public static final int GPS_FAIL_DIALOG_ID = 55;
    
    //	DISCLAIMER
    static final int DISCLAIMER_DIALOG = 44;
    
    // MOVE THIS TO RES
    private String[] mStartMenuTextFull = { "find, report, trends, create alerts for animals you want to see",
											"get the next eruption time",
											"find a bathroom, trailhead or grocery store"};
    
    /**
     * Row descriptions matched by index to the start_menu titles.
     */
    private String[] mStartMenuTextLite = { "find, report, trends, create alerts for animals you want to see",
											"get the next eruption time (full version only)",
											"find a bathroom, trailhead or grocery store (full version only)"};
}

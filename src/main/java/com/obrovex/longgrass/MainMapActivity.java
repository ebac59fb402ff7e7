/*
 * Runs the main map screen: the find buttons and the options menu record a mode on the shared
 * WBAppModel singleton, then updateLocation clears the map's overlays and calls the renderer for
 * that mode. Each renderer asks the model for sightings, services or trends, wraps them in an
 * osmdroid icon overlay and frames the map around them. Dialogs are built on demand in
 * onCreateDialog by ID, and the private page mode picks between the find and report versions of
 * the animal list. A trends render installs a zoom listener that rebuilds its markers, and any
 * other render removes it. The map view, location overlay, nav drawer, reported sightings and
 * picked date are fields inherited from the base activity.
 */
package com.obrovex.longgrass;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovex.longgrass.exceptions.AnimalNotFoundException;
import com.obrovex.longgrass.exceptions.GPSNotFoundException;
import com.obrovex.longgrass.exceptions.ServiceNotFoundException;
import com.obrovex.longgrass.exceptions.WBDatabaseException;
import com.obrovex.longgrass.overlay.TrendOverlayItem;
import com.obrovex.longgrass.service.SyncThread;
import com.obrovex.longgrass.service.TrendsGrabber;
import com.obrovex.longgrass.utilities.AppMode;
import com.obrovex.longgrass.utilities.AppState;
import com.obrovex.longgrass.utilities.HelpWebView;
import com.obrovex.longgrass.utilities.WBDate;
import com.obrovex.longgrass.utilities.WBDialogs;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MainMapActivity extends MapActivityBase {
    private static final CharSequence APP_TITLE = "Where's A Bear";
    /**
     * Dialog IDs passed to showDialog and removeDialog and matched again in onCreateDialog, so
     * each value must stay distinct.
     */
    public static final int DIALOG_ANIMAL_LIST = 1;
    public static final int DIALOG_ANIMAL_CHOICE_CONFIRM = 2;
    public static final int DATE_DIALOG_ID = 3;
    public static final int PREFERENCES_DIALOG = 4;
    public static final int ALERTS_DIALOG_ID = 23;
    public static final int ABOUT_DIALOG_ID = 24;
    /**
     * Fixed zoom used when services are shown around the park centre rather than fitted to their
     * points.
     */
    private static final int PARK_LEVEL_ZOOM = 9;
    /**
     * Gathers the sighting overlays that the closest, most recent and by-date renderers add to the
     * map.
     */
    ArrayList<Overlay> mTempLayersList;
    GeoPoint mCurrentLocation;
    private Button mFindMostRecentBtn;
    private Button mFindByDateBtn;
    private Button mFindClosestBtn;
    private Button mFindAnimalTrendsBtn;
    private Button mClearLayersBtn;
    WBApp mApp;
    private TextView mTitleBarTextView;
    private WBDialogs mWBDialogs;
    /**
     * Decides which animal list dialog onCreateDialog builds: the find list or the report list.
     */
    private PageMode mPageMode;
    private boolean mBoolServicesEnabled;
    /**
     * Starts at 1 and is read only through getCurrentTrendZone.
     */
    private int mCurrentTrendZone = 1;
    private Breadcrumb mBreadcrumb;

    public MainMapActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWBDialogs = new WBDialogs();
        mTempLayersList = new ArrayList<Overlay>();
        mBreadcrumb = new Breadcrumb(this);
        mTitleBarTextView = (TextView) findViewById(R.id.title_bar_text_view);
        // The activity opens in find mode, so the animal list dialog defaults to the find version
        // until the report menu item is chosen.
        mPageMode = PageMode.FIND_ANIMAL;

        // launch handler
        mFindMostRecentBtn = (Button) findViewById(R.id.find_most_recent_btn);
        mFindByDateBtn = (Button) findViewById(R.id.find_most_recent_by_date_btn);
        mFindClosestBtn = (Button) findViewById(R.id.find_closest_btn);
        mFindAnimalTrendsBtn = (Button) findViewById(R.id.find_animal_trends_btn);

        // Each find button records its mode on the model before rendering, because updateLocation
        // reads the mode from the model rather than taking it as an argument; the nav drawer is
        // then closed.
        mFindMostRecentBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WBAppModel.getInstance().setAppMode(AppMode.ANIMAL_MOST_RECENT);
                updateLocation();
                mNavLayout.close();
            }
        });

        // No render happens here: the date dialog's listener stores the chosen day and calls
        // updateLocation once a date is set, so cancelling the picker leaves the map as it was.
        mFindByDateBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                WBAppModel.getInstance().setAppMode(AppMode.ANIMAL_MOST_RECENT_BY_DATE);
                showDialog(DATE_DIALOG_ID);
                mNavLayout.close();
            }
        });

        mFindClosestBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WBAppModel.getInstance().setAppMode(AppMode.ANIMAL_CLOSEST);
                updateLocation();
                mNavLayout.close();
            }
        });

        // The trends button only shows a notice; it sets no mode and draws nothing.
        mFindAnimalTrendsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WBApp.notifyUserLonger(MainMapActivity.this, getText(R.string.not_in_lite_version_msg));
            }
        });
        // With no mode set yet the start page is launched and the title is left unset; otherwise
        // the breadcrumb title is shown for the current mode.
        AppMode am = WBAppModel.getInstance().getAppMode();
        if (am == AppMode.MODE_NULL) {
            Intent startPage = new Intent(this, StartPage.class);
            startActivity(startPage);
        } else
            setTitleBarBreadcrumb();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        AppState appState = WBAppModel.getInstance().getCurrentState();

        // Menu items are inflated only in the ANIMALS state; other states get an empty menu,
        // although true is still returned.
        switch (appState) {
            case ANIMALS:
                MenuInflater menuInflater = getMenuInflater();
                menuInflater.inflate(R.menu.animal_main_nav, menu);
                break;
            default:
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.find_animals:
                mPageMode = PageMode.FIND_ANIMAL;
                WBAppModel.getInstance().setAppMode(AppMode.FIND_ANIMAL);
                // showDialog reuses a dialog it has already built, so removing it first makes
                // onCreateDialog run again and pick the list that matches the new page mode.
                removeDialog(DIALOG_ANIMAL_LIST);
                showDialog(DIALOG_ANIMAL_LIST);
                returnValue = true;
                break;
            // Report mode does not set the app mode here; reportAnimal sets REPORT_ANIMAL only
            // after a sighting has actually been stored.
            case R.id.report_animals:
                mPageMode = PageMode.REPORT_ANIMAL;
                if (mNavLayout.isShown()) {
                    setFindAnimalNavigation(View.INVISIBLE);
                }
                removeDialog(DIALOG_ANIMAL_LIST);
                showDialog(DIALOG_ANIMAL_LIST);
                returnValue = true;
                break;
            case R.id.preferences_btn:
                Intent wbPrefActivity = new Intent(this, WBPreferences.class);
                startActivity(wbPrefActivity);
                returnValue = true;
                break;
            case R.id.animal_alerts_btn:
                removeDialog(ALERTS_DIALOG_ID);
                showDialog(ALERTS_DIALOG_ID);
                returnValue = true;
                break;
            // The notice shows before the sync starts, and the SyncThread is handed the model and
            // this activity.
            case R.id.manual_sync_animals:
                WBApp.notifyUserLonger(this, getText(R.string.now_sync_message));
                SyncThread syncAgent = new SyncThread(WBAppModel.getInstance(), this);
                syncAgent.execute();
                returnValue = true;
                break;
            case R.id.help_btn:
                Intent helpIntent = new Intent(this, HelpWebView.class);
                startActivity(helpIntent);
                returnValue = true;
                break;
            case R.id.wab_about_btn:
                removeDialog(ABOUT_DIALOG_ID);
                showDialog(ABOUT_DIALOG_ID);
                returnValue = true;
                break;
        }
        // False for unmatched item IDs, so the framework can pass them on to other handlers.
        return returnValue;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.animals_context_menu, menu);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Each page mode breaks out of its own branch; PageMode has only two values, and
            // mPageMode is set in onCreate and on every menu choice, so one of the two branches
            // always matches.
            case DIALOG_ANIMAL_LIST:
                if (mPageMode == PageMode.REPORT_ANIMAL) {
                    dialog = mWBDialogs.getReportAnimalListDialog(this);
                    break;
                }
                if (mPageMode == PageMode.FIND_ANIMAL) {
                    dialog = mWBDialogs.getFindAnimalListDialog(this);
                    break;
                }
            case DIALOG_ANIMAL_CHOICE_CONFIRM:
                dialog = mWBDialogs.getAnimalChoiceConfirmDialog(this);
                break;
            case DATE_DIALOG_ID:
                // The picker opens on the inherited mYear, mMonth and mDay, and its result is
                // delivered to mDateSetListener.
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
            case ALERTS_DIALOG_ID:
                dialog = mWBDialogs.getAlertsDialog(this);
                break;
            case ABOUT_DIALOG_ID:
                dialog = mWBDialogs.getAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    public MapView getMapView() {
        return mOsmv;
    }

    /**
     * Every render begins from a cleared map that holds only the location overlay, so the layers
     * from an earlier mode never pile up. A mode with no case here leaves just that overlay.
     */
    public void updateLocation() {
        AppMode am = WBAppModel.getInstance().getAppMode();
        final MapController mapController = mOsmv.getController();
        resetLayers();
        switch (am) {
            case SERVICES:
                renderServices();
                break;
            case ANIMAL_CLOSEST:
                renderAnimalClosest();
                break;
            case ANIMAL_MOST_RECENT:
                renderAnimalRecent();
                break;
            case ANIMAL_MOST_RECENT_BY_DATE:
                renderAnimalRecentByDate();
                break;
            case ANIMAL_INIT:
                renderInitialAnimalSetup();
                break;
            case REPORT_ANIMAL:
                renderReportedAnimals();
                break;
            case ANIMAL_ALERTS:
                renderAnimalAlert();
                break;
            case ANIMAL_TRENDS:
                // An empty trend list adds no overlay, which also keeps getTrendsOverlay from
                // reading the first element of an empty list.
                List<Trend> mTrendList = WBAppModel.getInstance().getTrends();
                if (mTrendList.size() > 0) {
                    ItemizedOverlay<TrendOverlayItem> trendsOverlay = getTrendsOverlay(mTrendList);
                    mOsmv.getOverlays().add(trendsOverlay);
                }
                break;
            case MODE_NULL:
                renderInitialAnimalSetup();
        }

        // Only the trends overlay installs a zoom listener, so every other mode drops it to stop a
        // stale listener rebuilding markers that are no longer shown.
        if (am != AppMode.ANIMAL_TRENDS)
            mOsmv.setMapListener(null);

        // Forces a redraw with the new overlays, then the title breadcrumb is refreshed to match
        // the mode.
        mOsmv.invalidate();
        setTitleBarBreadcrumb();
    }

    /**
     * Reads the alert index from the launching intent's extras and draws that one sighting. A null
     * intent or bundle does nothing, a missing key shows a support message, and -1 shows a general
     * error.
     */
    private void renderAnimalAlert() {
        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                if (b.containsKey("com.obrovex.alert_index_key")) {
                    int alert_id = b.getInt("com.obrovex.alert_index_key");
                    // make sure it's a valid alert sighting.
                    if (alert_id != -1) {
                        Sighting s = WBAppModel.getInstance().getAlert(alert_id);
                        List<Sighting> sightingList = new ArrayList<Sighting>(1);
                        sightingList.add(s);
                        ItemizedOverlay<OverlayItem> animalAlertOverlay = getOSMOverlay(sightingList);
                        mOsmv.getOverlays().add(animalAlertOverlay);
                        setSightingZoomLevel(sightingList);
                    } else {
                        WBApp.notifyUser(MainMapActivity.this, "We are experiencing technical difficulties.");
                    }
                } else {
                    WBApp.notifyUser(MainMapActivity.this, "Alert cannot be rendered properly. Contact support");
                }
            }
        }
    }

    /**
     * Only alert and services modes are rendered again on resume; other modes keep the overlays
     * already on the map.
     */
    @Override
    public void onResume() {
        super.onResume();
        // rerenders the page when showing an alert or services
        AppMode am = WBAppModel.getInstance().getAppMode();
        if (am == AppMode.ANIMAL_ALERTS)
            updateLocation();
        else if (am == AppMode.SERVICES)
            updateLocation();
    }

    /**
     * The location overlay is added back after the clear so the user's position stays visible in
     * every mode.
     */
    private void resetLayers() {
        mOsmv.getOverlays().clear();
        mOsmv.getOverlays().add(mLocationOverlay);
    }

    public void setTitleBarBreadcrumb() {
        mTitleBarTextView.setText(mBreadcrumb.getBreadCrumb());
    }

    /**
     * Services are looked up by the category name held on the model and drawn around the park
     * centre at a fixed zoom instead of being fitted to their points. Lookup failures become a
     * user message, and the map is left with only the location overlay.
     */
    private void renderServices() {
        List<YellowstoneService> yssList = null;
        WBAppModel wbAppModel = WBAppModel.getInstance();
        try {
            yssList = wbAppModel
                    .getServiceByCategoryID(wbAppModel.getServiceName());

            ItemizedOverlay<OverlayItem> servicesOverlay = getOSMServiceOverlay(yssList);
            mOsmv.getOverlays().add(servicesOverlay);
            mOsmv.getController().setZoom(PARK_LEVEL_ZOOM);
            mOsmv.getController().animateTo(wbAppModel.getParkCenter(), MapController.AnimationType.MIDDLEPEAKSPEED);
            mOsmv.invalidate();
        } catch (ServiceNotFoundException e) {
            WBApp.notifyUser(this, "Service not found: " + e.getMessage());
        } catch (WBDatabaseException e) {
            WBApp.notifyUser(this, getText(R.string.std_unknown_problem) + e.getMessage());
        }
    }

    /**
     * Draws whatever reportAnimal last put into mReportedSightings; when the list is empty no
     * overlay is added.
     */
    private void renderReportedAnimals() {
        if (mReportedSightings.size() > 0) {
            ItemizedOverlay<OverlayItem> reportedAnimalsOverlay = getOSMOverlay(mReportedSightings);
            mOsmv.getOverlays().add(reportedAnimalsOverlay);
        }
    }

    /**
     * Popup opened when a map marker is tapped: it shows the item's title and snippet beside the
     * app icon and closes from its button.
     */
    private class OverlayPopup
            extends Dialog
            implements android.view.View.OnClickListener {
        public OverlayPopup(Context context, OverlayItem item) {
            super(context, R.style.CustomDialogTheme);
            setContentView(R.layout.custom_snippet_dialog);
            setTitle(item.getTitle());
            // Cancelable, so the back key also dismisses the popup, not just the close button.
            setCancelable(true);
            TextView text = (TextView) findViewById(R.id.text);
            text.setText(item.getSnippet());
            ImageView image = (ImageView) findViewById(R.id.image);
            image.setImageResource(R.drawable.icon);
            Button closeButton = (Button) findViewById(R.id.custom_snippet_dismiss_btn);
            closeButton.setOnClickListener(this);
        }

        public void onClick(View v) {
            dismiss();
        }
    }

    private void renderAnimalClosest() {
        try {
            // The model finds the single closest sighting, which needs a GPS fix; without one a
            // GPS warning is shown instead of a marker.
            Sighting sighting = WBAppModel.getInstance().findClosestAnimal();
            List<Sighting> sightingList = new ArrayList<Sighting>(1);
            sightingList.add(sighting);

            ItemizedOverlay<OverlayItem> animalsClosestOverlay = getOSMOverlay(sightingList);
            // The overlay goes into both the temporary list and the map.
            mTempLayersList.add(animalsClosestOverlay);
            mOsmv.getOverlays().add(animalsClosestOverlay);

            setSightingZoomLevel(sightingList);
        } catch (AnimalNotFoundException e) {
            WBApp.notifyUser(this, getText(R.string.std_animal_not_found));
        } catch (GPSNotFoundException e) {
            WBApp.notifyUser(this, getText(R.string.std_gps_warning));
        } catch (WBDatabaseException e) {
            WBApp.notifyUser(this, getText(R.string.std_unknown_problem) + e.getMessage());
        }
    }

    /**
     * Unlike the closest search, this one needs no GPS fix, so only a missing animal or a database
     * error is reported.
     */
    private void renderAnimalRecent() {
        List<Sighting> sightingList;

        try {
            sightingList = WBAppModel.getInstance().findMostRecentAnimal();
            ItemizedOverlay<OverlayItem> recentAnimalsOverlay = getOSMOverlay(sightingList);
            mTempLayersList.add(recentAnimalsOverlay);
            mOsmv.getOverlays().add(recentAnimalsOverlay);
            setSightingZoomLevel(sightingList);
        } catch (AnimalNotFoundException e) {
            WBApp.notifyUser(MainMapActivity.this, getText(R.string.std_animal_not_found));
        } catch (WBDatabaseException e) {
            WBApp.notifyUser(this, getText(R.string.std_unknown_problem) + e.getMessage());
        }


    }

    private void renderAnimalRecentByDate() {
        List<Sighting> sightingList;

        // The stored month is already 1-based from the date listener, so WBDate gets the month the
        // user picked.
        WBDate wbDate = new WBDate();
        wbDate.set_day(mDay);
        wbDate.set_month(mMonth);
        wbDate.set_year(mYear);

        try {
            sightingList = WBAppModel.getInstance().findMostRecentByDate(wbDate);
            ItemizedOverlay<OverlayItem> recentAnimalsDateOverlay = getOSMOverlay(sightingList);
            mTempLayersList.add(recentAnimalsDateOverlay);
            mOsmv.getOverlays().add(recentAnimalsDateOverlay);
            setSightingZoomLevel(sightingList);
        } catch (AnimalNotFoundException e) {
            WBApp.notifyUser(MainMapActivity.this, getText(R.string.std_animal_not_found_by_date));
        } catch (WBDatabaseException e) {
            WBApp.notifyUser(this, getText(R.string.std_unknown_problem) + e.getMessage());
        }

    }

    private void fetchTrends() {
        TrendsGrabber tg = new TrendsGrabber(this);
        tg.execute();
    }

    /**
     * The drawer is opened only when becoming visible; hiding it just changes its visibility.
     */
    public void setFindAnimalNavigation(int v) {
        if (v == View.VISIBLE)
            mNavLayout.open();

        mNavLayout.setVisibility(v);
    }

    private void renderInitialAnimalSetup() {
        WBApp.notifyUser(this, getText(R.string.animals_start_message));
    }

    /**
     * Stores a sighting for the current animal type at the device's location, then redraws the map
     * to show it. On a GPS or database failure the reported list and the mode stay as they were.
     */
    public void reportAnimal() {
        SightingReportManager sightingReportManagerObj = new SightingReportManager(this);
        try {
            int subject_id = WBAppModel.getInstance().getAnimalType();
            sightingReportManagerObj.report(subject_id); // throws gps not found err
            // The list is cleared so the report view shows only the newest sighting, not earlier
            // ones.
            mReportedSightings.clear();
            mReportedSightings.add(sightingReportManagerObj.getLastSighting());
            // The mode is set before updateLocation because the render dispatches on the model's
            // mode, which routes it to renderReportedAnimals.
            WBAppModel.getInstance().setAppMode(AppMode.REPORT_ANIMAL);
            updateLocation();
        } catch (GPSNotFoundException e) {
            WBApp.notifyUser(this, getText(R.string.std_gps_warning));
        } catch (WBDatabaseException wb) {
            WBApp.notifyUser(this, getText(R.string.std_unknown_problem) + wb.getMessage());
        }
    }

    /**
     * Builds a marker overlay for the given sightings, using each animal's
     * marker or the app icon when none is defined.
     *
     * @param sightingList
     * @return
     */
    private ItemizedOverlay<OverlayItem> getOSMOverlay(List<Sighting> sightingList) {
        // Loaded once and shared by every item that has no marker of its own.
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.icon);
        WBAppModel wbApp = WBAppModel.getInstance();
        // Every item's title comes from the model's current animal type, while its marker comes
        // from the sighting's own subject ID.
        int wbAnimalType = wbApp.getAnimalType();

        ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        for (Sighting s : sightingList) {
            GeoPoint gp = WBAppModel.getInstance().getGEOPointFromDegrees(s.getGps_lat(), s.getGps_long());
            // A marker ID of 0 means the subject has no marker of its own, so the default icon is
            // used.
            int resID = WBApp.getAnimalMarkerID(s.getSubject_id());
            Drawable drawable;
            if (resID != 0)
                drawable = getResources().getDrawable(resID);
            else
                drawable = defaultDrawable;

            OverlayItem oli = new OverlayItem(WBApp.getAnimalNameById(wbAnimalType, ""), s.toString(), gp);
            // Bounds are set to the drawable's intrinsic size so it draws at its natural size; a
            // shared default drawable just gets the same bounds again.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            oli.setMarker(drawable);
            // Centres the marker on the point instead of anchoring it by a corner.
            oli.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
            items.add(oli);
        }
        ItemizedIconOverlay<OverlayItem> osmOverlay =
                new ItemizedIconOverlay<OverlayItem>(items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

                    @Override
                    public boolean onItemLongPress(int index, OverlayItem item) {
                        // Long presses are not consumed, so the map can still handle them.
                        return false;
                    }

                    @Override
                    public boolean onItemSingleTapUp(int index, OverlayItem item) {
                        // A single tap on a sighting opens the popup, and returning true keeps the
                        // tap from reaching the map.
                        OverlayPopup dialog = new OverlayPopup(MainMapActivity.this, item);
                        dialog.show();
                        return true;
                    }

                }, mResourceProxy);
        return osmOverlay;
    }

    private ItemizedOverlay<OverlayItem>
    getOSMServiceOverlay(List<YellowstoneService> yellowstoneServiceList) {
        // The fallback marker is looked up by resource name at runtime rather than through a
        // generated R constant.
        int defResID = getResources().
                getIdentifier("oval_red", "drawable", getPackageName());
        Drawable defaultDrawable = getResources().getDrawable(defResID);
        ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        for (YellowstoneService yss : yellowstoneServiceList) {
            GeoPoint gp = WBAppModel.getInstance().getGEOPointFromDegrees(yss.getGps_lat(), yss.getGps_long());
            int resID = WBApp.getServiceOverlayMarkerID(yss.getSubject_id());
            Drawable drawable;
            if (resID != 0)
                drawable = getResources().getDrawable(resID);
            else
                drawable = defaultDrawable;

            // As with sightings, the title comes from the model's current service type and the
            // marker from each service's own subject ID.
            OverlayItem oli = new OverlayItem(
                    WBApp.getServiceNameById(WBAppModel.getInstance().getServiceType(), ""), yss.toString(), gp);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            oli.setMarker(drawable);
            oli.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
            items.add(oli);
        }

        ItemizedIconOverlay<OverlayItem> osmOverlay =
                new ItemizedIconOverlay<OverlayItem>(items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

                    @Override
                    public boolean onItemLongPress(int index, OverlayItem item) {
                        return false;
                    }

                    @Override
                    public boolean onItemSingleTapUp(int index, OverlayItem item) {
                        OverlayPopup dialog = new OverlayPopup(MainMapActivity.this, item);
                        dialog.show();
                        return true;
                    }

                }, mResourceProxy);
        return osmOverlay;
    }

    /**
     * Expects a non-empty list, since the animal name is read from the first trend; updateLocation
     * checks the size before calling. With the fallback name and a count of 12, an item's text is
     * "Trends:Animal", then "Concentration:" and "12" on new lines.
     */
    private ItemizedOverlay<TrendOverlayItem> getTrendsOverlay(List<Trend> pTrendList) {
        ArrayList<TrendOverlayItem> items = new ArrayList<TrendOverlayItem>();
        TrendOverlayItem toli;
        String displayInfo;
        // Every item is labelled with the first trend's subject type, so a mixed list would show
        // one name for all of them.
        String animalName = WBApp.getAnimalNameById(pTrendList.get(0).getSubject_type_id(), "Animal");

        for (Trend t : pTrendList) {
            displayInfo = "Trends:" + animalName;
            displayInfo += "\nConcentration: \n" + Integer.toString(t.getCount());
            toli = new TrendOverlayItem(animalName + " Trends", displayInfo, t, mOsmv);
            items.add(toli);
        }

        // The listener gets the same item list as the overlay, so a zoom rebuilds the markers that
        // are actually drawn.
        mOsmv.setMapListener(new TrendZoomListener(items));

        ItemizedIconOverlay<TrendOverlayItem> osmOverlay =
                new ItemizedIconOverlay<TrendOverlayItem>(items, new ItemizedIconOverlay.OnItemGestureListener<TrendOverlayItem>() {

                    // For trends the gestures are the other way round from the sighting overlays:
                    // a long press opens the popup and a single tap is passed on.
                    @Override
                    public boolean onItemLongPress(int index, TrendOverlayItem item) {
                        OverlayPopup dialog = new OverlayPopup(MainMapActivity.this, item);
                        dialog.show();
                        return true;
                    }

                    @Override
                    public boolean onItemSingleTapUp(int index, TrendOverlayItem item) {
                        return false;
                    }

                }, mResourceProxy);
        return osmOverlay;
    }

    /**
     * Exposes the trend zone, which starts at 1.
     */
    public int getCurrentTrendZone() {
        return mCurrentTrendZone;
    }

    /**
     * Stores the picked date in the inherited fields and redraws the map for it.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    // DatePicker months run from 0, so picking March gives 2, which is stored as
                    // 3.
                    mMonth = monthOfYear + 1;
                    mDay = dayOfMonth;
                    updateLocation();
                }
            };

    /**
     * Fits the map to a box around the given sightings plus the user's own position when a fix
     * exists. With two sightings and a fix, the box covers all three points.
     */
    private void setSightingZoomLevel(List<Sighting> mSightingList) {
        ArrayList<GeoPoint> mCoordList = new ArrayList<GeoPoint>();
        for (Sighting s : mSightingList)
            mCoordList.add(new GeoPoint(s.getGps_lat(), s.getGps_long()));

        // A missing fix only narrows the box; it does not stop the zoom.
        try {
            // grabs your location so that you can see your location and other items closest to you.
            mCoordList.add(WBAppModel.getInstance().getMyGeoPointLocation());
        } catch (GPSNotFoundException e) {
            // no location available; zoom to the sightings only
        }
        // Built from degree-based GeoPoints, while the overlays place their markers through the
        // model's getGEOPointFromDegrees.
        final BoundingBoxE6 mCurrentBB = BoundingBoxE6.fromGeoPoints(mCoordList);
        // zoomToSpan divides by the map's own span, which is empty until the map is laid out (an
        // alert opens the map from onResume), so the zoom waits for the layout.
        mOsmv.post(new Runnable() {
            public void run() {
                mOsmv.getController().zoomToSpan(mCurrentBB);
            }
        });
        // This pan runs at once, before the posted zoomToSpan, so the map centres on the box first
        // and then zooms.
        mOsmv.getController().animateTo(mCurrentBB.getCenter(), MapController.AnimationType.MIDDLEPEAKSPEED);
    }

    private enum PageMode {
        FIND_ANIMAL,
        REPORT_ANIMAL
    }

    /**
     * Rebuilds every trend marker on each zoom so the markers match the new scale; scroll events
     * are ignored.
     */
    private class TrendZoomListener implements MapListener {
        List<TrendOverlayItem> mTrendItems;

        public TrendZoomListener(List<TrendOverlayItem> pItems) {
            mTrendItems = pItems;
        }

        @Override
        public boolean onScroll(ScrollEvent event) {
            return false;
        }

        @Override
        public boolean onZoom(ZoomEvent ze) {
            Log.d("WBApp", "Recompute Radius for all overlays... and generate drawables");
            // Each item rebuilds its marker for the map view that raised the event, and returning
            // true marks the zoom as handled.
            for (TrendOverlayItem toli : mTrendItems) {
                toli.regenerateMarker(ze.getSource());
            }
            return true;
        }

    }
}

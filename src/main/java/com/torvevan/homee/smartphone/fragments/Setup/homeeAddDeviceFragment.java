package com.torvevan.homee.smartphone.fragments.Setup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.addDevice.DeviceAdapter;
import com.torvevan.homee.smartphone.addDevice.DeviceChild;
import com.torvevan.homee.smartphone.addDevice.DeviceGroup;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeEanCodeScanFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.shopFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.DashboardManager;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctions;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctionsForNodes;
import com.torvevan.homee.smartphone.helperclasses.homeeSetupManager;
import com.torvevan.homee.smartphone.settings.AppSettingsDependentonFlavour;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Cube;
import com.torvevan.smartphone.library.elements.DeviceListElement;
import com.torvevan.smartphone.library.elements.ProductListElement;
import com.torvevan.smartphone.library.helperclasses.Functions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Screen to pick the type of device to add, with search and barcode scan.
 */
public class homeeAddDeviceFragment extends Fragment {

    /**
     * Holds the groups currently shown. setRecyclerView and the search listener replace this list,
     * so references to the old one go stale.
     */
    ArrayList<DeviceGroup> deviceGroups = new ArrayList<>();

    private View rootView;
    /**
     * Request code for the camera permission request, returned to the activity's permission
     * callback.
     */
    public static final int REQUEST_CAMERA_CODE = 125;

    //devicelist
    public SearchView searchView;
    /**
     * A new adapter is created on every change of the search text.
     */
    public DeviceAdapter adapter;
    RecyclerView recyclerView;

    //favorites
    LinearLayout favoriteLayout;

    //cubes
    ArrayList<Cube> cubes;

    //bottomsheet
    BottomSheetDialog mBottomSheetDialog;

    //cube_shop
    boolean hasShop = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the lookups in onActivityCreated and the helpers it calls.
        rootView = inflater.inflate(R.layout.homee_add_device, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // cubes must be loaded before setRecyclerView, because building the children reads
        // this.cubes for color and availability.
        super.onActivityCreated(savedInstanceState);

        //get fav.layout
        favoriteLayout = rootView.findViewById(R.id.add_device_favorite_layout);

        //cubes
        cubes = new ArrayList<>(APILocalData.getAPILocalDataReference(getContext()).getHomeeSettings().getCubes());
        // A cube of type 8 is put first, so devices that list type 8 count as available. Because
        // getDeviceColor lets the last matching cube win, any real cube of the user that also
        // matches overrides the color of this one.
        Cube cube = new Cube();
        cube.setType(HelperFunctionsForNodes.CUBE_TYPE_HTTP);
        cubes.add(0, cube);


        //text
        welcomeText();

        //background
        backgroundColor();

        //search
        searchView();

        //devicelist
        setRecyclerView();

        //info
        unavailableInfo();

        //does the app have a shop?
        checkIfAppHasShop();

        //set up listener for the barcode scanner layout
        RelativeLayout rl = rootView.findViewById(R.id.barcode_scanner_image_layout);
        // A tap starts the scanner directly when camera permission is already granted, and
        // otherwise asks for it.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               requestPermission();
            }
        });
    }

    private void requestPermission() {

        // Any exception is only printed, and the tap then has no effect.
        try {

            //request the camera permission for the barcode scanner
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startScannerActivity();
            } else {
                // The result of this request goes to the hosting activity's
                // onRequestPermissionsResult with code 125, not to this fragment.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_CODE);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void startScannerActivity() {

        //call the scan activity
        Intent intent = new Intent(getActivity(), homeeEanCodeScanFragmentActivity.class);
        // The scan result goes to the hosting activity's onActivityResult with request code 1.
        getActivity().startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);

    }

    public void permissionError(String title, String message) {

        final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getContext());
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setInverseBackgroundForced(true);
        final android.app.AlertDialog alert = alertDialog.create();

        alert.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.SETUP_SCREEN_ENTERUID_ERROR_CAMERAPERMISSION_BUTTON_SETTINGS), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //intent to app settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                // Opens the details page of this app's package. After that the hosting activity is
                // finished, so coming back from settings does not return to this screen.
                startActivity(intent);

                //close the activity
                Objects.requireNonNull(getActivity()).finish();
            }
        });

        alert.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, getString(R.string.SETUP_SCREEN_ENTERUID_ERROR_CAMERAPERMISSION_BUTTON_CLOSE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The close button only dismisses the dialog and keeps the screen open.
                alert.cancel();
            }
        });

        alert.show();
    }


    /**
     * set the technical header text
     */
    private void welcomeText() {

        //create text views from the layout
        TextView headerTextView = rootView.findViewById(R.id.homee_setup_porcess_header_text);
        TextView descriptionTextView = rootView.findViewById(R.id.homee_setup_porcess_description_text);

        //set header text
        headerTextView.setText(getString(R.string.DEVICES_SCREEN_ADDDEVICESELECT_TITLE));

        //set the description text
        descriptionTextView.setText(getString(R.string.DEVICES_SCREEN_ADDDEVICESELECT_SUBTITLE));
    }

    /**
     * setup the grey background
     */
    private void backgroundColor() {

        //set background color
        int color = Color.parseColor("#ECECED");

        //get linearlayout
        LinearLayout linearLayout = rootView.findViewById(R.id.connect_to_wifi_list_layout);

        //get rounded drawable
        Drawable drawable = getResources().getDrawable(R.drawable.homee_id_screen_background);

        //set background color
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        //add new background
        linearLayout.setBackground(drawable);

    }

    private void searchView() {

        //get searchview
        searchView = rootView.findViewById(R.id.search_view);

        //lists to filter
        ArrayList<DeviceChild> deviceChildren = new ArrayList<>();

        //filter
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Hides the keyboard once the search field loses focus.
                    InputMethodManager imm = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {


                // An empty query shows the favorites again and rebuilds every group from scratch,
                // which undoes all earlier filtering.
                if (s.length() == 0) {
                    favoriteLayout.setVisibility(View.VISIBLE);


                    deviceGroups.clear();
                    deviceGroups = createDeviceGroups();
                    // The old adapter is detached before a new one is set over the replaced list.
                    recyclerView.setAdapter(null);
                    adapter = new DeviceAdapter(deviceGroups, getContext(), getActivity());
                    recyclerView.setAdapter(adapter);

                } else if (s.length() > 0) {
                    favoriteLayout.setVisibility(View.GONE);

                    //copy in a new list
                    ArrayList<DeviceGroup> deviceGroupsnew = new ArrayList<DeviceGroup>();
                    // Filtering starts from the full list on every keystroke, so a shorter query
                    // finds again what a longer one had left out.
                    deviceGroupsnew.addAll(createDeviceGroups());
                    deviceGroups.clear();

                    for (DeviceGroup d : deviceGroupsnew) {
                        for (DeviceChild child : d.getItems()) {
                            String name = child.getDeviceName().toLowerCase();
                            ArrayList<Integer> codeList = child.getEanCodes();
                            ArrayList<String> intList = new ArrayList<>();
                            for (Integer ean : codeList) {
                                intList.add(String.valueOf(ean.intValue()));
                            }

                            // The device name and the query are both lowercased, so name matching
                            // ignores case.
                            if (name.contains(s.toLowerCase())) {

                                DeviceChild deviceChild = new DeviceChild(child.getDeviceName(), child.getColor(), child.isAvailable(), child.getCubeTypes(), child.getProcessShortKey(),
                                        child.getProcessLongKey(), child.getLearnModeParameters(), child.getUserInteractionParameters(), child.getPreProcessKeys(),
                                        child.getProcessKeys(), child.getPostProcessKeys(), child.getNodeProtocol(), child.getLearnInParameters(), child.getEanCodes());

                                deviceChildren.add(deviceChild);
                                continue;
                            }

                            for (String ean : intList) {
                                // EAN codes are compared as the decimal text of an int, so leading
                                // zeros are not part of them. For example, 4001234 matches the
                                // query "0012" through contains.
                                if (ean.contains(s) || ean.equalsIgnoreCase(s)) {

                                    DeviceChild deviceChild = new DeviceChild(child.getDeviceName(), child.getColor(), child.isAvailable(), child.getCubeTypes(), child.getProcessShortKey(),
                                            child.getProcessLongKey(), child.getLearnModeParameters(), child.getUserInteractionParameters(), child.getPreProcessKeys(),
                                            child.getProcessKeys(), child.getPostProcessKeys(), child.getNodeProtocol(), child.getLearnInParameters(), child.getEanCodes());

                                    deviceChildren.add(deviceChild);
                                    break;
                                }
                            }
                        }

                        // deviceChildren collects the matches of one group and is cleared after
                        // they are copied, so it is empty again when the next group starts.
                        if (deviceChildren.size() > 0) {
                            String techName = d.getTitle();
                            ArrayList<DeviceChild> deviceChilds = new ArrayList<>();
                            deviceChilds.addAll(deviceChildren);
                            int iconID = d.getIconResId();
                            DeviceGroup deviceGroup = new DeviceGroup(techName, deviceChilds, iconID);
                            deviceGroups.add(deviceGroup);
                            deviceChildren.clear();
                        }
                    }


                    recyclerView.setAdapter(null);
                    adapter = new DeviceAdapter(deviceGroups, getContext(), getActivity());
                    recyclerView.setAdapter(adapter);

                    int len = adapter.getGroups().size();
                    // Every group left after filtering is expanded, so its matching children are
                    // visible without tapping.
                    for (int i = len - 1; i >= 0; i--) {

                        expandGroup(i);
                    }

                }

                return false;
            }
        });
    }

    public void expandGroup(int i) {
        // toggleGroup would collapse a group that is already open, so open groups are left alone.
        if (adapter.isGroupExpanded(i)) {
            return;
        }
        // This method is where the group is expanded/collapsed
        adapter.toggleGroup(i);
    }

    /**
     * Change animations are switched off so rows updated in place do not cross-fade. The full
     * group list is built once here and rebuilt by the search listener.
     */
    private void setRecyclerView() {

        // creates recyclerview
        recyclerView = rootView.findViewById(R.id.recyclerView);

        // creates a list manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        //getting the defaultitemanimator from the recyclerview
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

        //checking if the datatype is correct
        if (animator instanceof DefaultItemAnimator) {

            //casting to the DefaultItemAnimator and setting supportsChangeAnimations
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // gets groups list
        deviceGroups = createDeviceGroups();

        // sets adapter
        adapter = new DeviceAdapter(deviceGroups, getContext(), getActivity());

        // sets list manager
        recyclerView.setLayoutManager(layoutManager);

        // sets adapter
        recyclerView.setAdapter(adapter);


    }

    private ArrayList<DeviceGroup> createDeviceGroups() {
        //get the product type list
        ArrayList<ProductListElement> techNameAll = homeeSetupManager.createDeviceList(getContext());

        //getting the actual names from strings, so we can sort the items in alphabetical order
        for (ProductListElement element : techNameAll) {
            // The type key is used as a string resource name. The text is looked up for every
            // type, including the two that get placeholder names below.
            int id = DashboardManager.getResId(element.getTypeKey(), R.string.class);
            String actualName = getString(id);
            // The names set here are used only for sorting; the shown group title is looked up
            // again from the type key in createDeviceGroup. The check uses contains, so any key
            // holding "VARIOUS" or "OTHER" is moved, not just exact matches.
            if (element.getTypeKey().contains("VARIOUS")) {
                //showup at the bottom of the list
                element.setName("ÜÜ");
            } else if (element.getTypeKey().contains("OTHER")) {
                //showup at the bottom of the list
                element.setName("ÜÜÜ");
            } else {
                element.setName(actualName);
            }
        }

        ArrayList<DeviceGroup> deviceGroups = new ArrayList<>();
        Collections.sort(techNameAll, new Comparator<ProductListElement>() {
            @Override
            public int compare(ProductListElement productTypeA, ProductListElement productTypeB) {
                // String.compareTo compares UTF-16 units, so the order is case-sensitive, e.g.
                // "Zone" sorts before "alarm". 'Ü' is U+00DC, above every ASCII letter, so "ÜÜ"
                // and "ÜÜÜ" sort after names starting with A-Z or a-z. "ÜÜ" comes before "ÜÜÜ"
                // because it is a prefix of it.
                return productTypeA.getName().compareTo(productTypeB.getName());
            }
        });


        for (ProductListElement productType : techNameAll) {
            if (productType != null) {
                //create a group for the column headers
                DeviceGroup deviceGroup;

                //add new group object to list
                deviceGroup = createDeviceGroup(productType);

                //add this group to all groups list
                deviceGroups.add(deviceGroup);
            }

        }
        return deviceGroups;
    }


    /**
     * The icon is a drawable named "monochromeicon_" plus the decoded type icon, and the title
     * comes from the type key.
     */
    private DeviceGroup createDeviceGroup(ProductListElement productType) {

        //get icon resource id and set to object
        int iconID = DashboardManager.getResId("monochromeicon_" + Functions.decodeUTF(productType.getTypeIcon()), R.drawable.class);

        //key for the column header
        int id = DashboardManager.getResId(productType.getTypeKey(), R.string.class);
        String title = getString(id);

        //get a arraylist of deviceobjects to fill out the group with items
        ArrayList<DeviceChild> deviceChildren = createDeviceChildren(productType);

        //create a new deviceGroup object
        DeviceGroup deviceGroup = new DeviceGroup(title, deviceChildren, iconID);

        //return group
        return deviceGroup;
    }


    private ArrayList<DeviceChild> createDeviceChildren(ProductListElement productType) {

        //create a new deviceChildArrayList
        ArrayList<DeviceChild> deviceChildrenToReturn = new ArrayList<>();

        //fill out a new deviceChildArrayList with the given deviceObjectArrayList
        for (DeviceListElement deviceObject : productType.getDevices()) {

            //get the key of the children node and do the lookup for the appropriate id
            int id = DashboardManager.getResId(deviceObject.getNameKey(), R.string.class);
            // The child title is the string resource named by the device's name key.
            String childTitle = getString(id);

            //get the color of the device
            int color = getDeviceColor(deviceObject);

            //check if the user has a cube for this device
            boolean available = isDeviceAvailable(deviceObject);

            //get the cubetypes from this device
            ArrayList<Integer> cubeTypes = deviceObject.getCubeTypes();

            //get some other process relevant values
            String shortProcessKey = deviceObject.getProcessShortKey();
            String longProcessKey = deviceObject.getProcessLongKey();
            JSONObject learnModeParameters = deviceObject.getLearnModeParameters();
            JSONObject userInteractionParameters = deviceObject.getUserInteractionParameters();
            ArrayList<String> learnInKeys = deviceObject.getPreProcessKeys();
            ArrayList<String> processKeys = deviceObject.getProcessKeys();
            ArrayList<String> postProcessKeys = deviceObject.getPostProcessKeys();
            int nodeProtocol = deviceObject.getNodeProtocol();
            // Holds the text form of learnModeParameters, and stays null when the device has none.
            String learnInParameters = null;
            // export must not be null, because toUpperCase is called on it below. "PUBLIC" devices
            // are listed even without a matching cube, and are greyed through the available flag.
            String export = deviceObject.getExport();
            ArrayList<Integer> eanCode= deviceObject.getEanCode();

            if (learnModeParameters != null) {
                learnInParameters = deviceObject.getLearnModeParameters().toString();
            }


            //create a new child
            DeviceChild deviceChild;


            //public devices are always listed, all others only if they are available
            if (export.toUpperCase().equalsIgnoreCase("PUBLIC")) {

                //create a new device
                deviceChild = new DeviceChild(childTitle, color, available, cubeTypes, shortProcessKey, longProcessKey, learnModeParameters, userInteractionParameters, learnInKeys, processKeys, postProcessKeys, nodeProtocol, learnInParameters, eanCode);

                //add the child to the list
                deviceChildrenToReturn.add(deviceChild);

            } else {
                //otherwise only add the child if it is available
                if (available){
                    //create a new device
                    deviceChild = new DeviceChild(childTitle, color, available, cubeTypes, shortProcessKey, longProcessKey, learnModeParameters, userInteractionParameters, learnInKeys, processKeys, postProcessKeys, nodeProtocol, learnInParameters, eanCode);

                    //add the child to the list
                    deviceChildrenToReturn.add(deviceChild);
                }

            }

        }
        // Non-public devices without a matching cube are dropped. A product type can therefore
        // return an empty list, and createDeviceGroups still adds its group.
        return deviceChildrenToReturn;
    }

    /**
     * return color of device,
     * if the user has more than one matching cube, the last one wins
     *
     * @param device object with data
     * @return color of the device
     */
    private int getDeviceColor(DeviceListElement device) {
        // 0 doubles as "no matching cube". A matched cube whose color resolves to 0 also falls
        // through to the flavour-based lookup below.
        int color = 0;
        ArrayList<Integer> listOfCubeTypes = device.getCubeTypes();
        // The device's cube-type list is sorted in place, so the fallback at the end takes the
        // lowest type number. For example, [151, 8] becomes [8, 151] and uses 8.
        Collections.sort(listOfCubeTypes);

        for (Cube cube : this.cubes) {
            if (listOfCubeTypes.contains(cube.getType())) {
                color = HelperFunctions.getCubeColor(cube, getContext());
            }
        }

        //no matching cube of the user, take the color from the cube type depending on the app flavour
        if (color == 0) {
            // The first branch whose flavour number matches and whose type is in the list wins. A
            // matching flavour whose type is missing from the list falls through to the last
            // branch.
            if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 2 && listOfCubeTypes.contains(150)) {

                color = HelperFunctions.getCubeColorFromType(150, getContext());


            } else if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 5 && listOfCubeTypes.contains(152)) {

                color = HelperFunctions.getCubeColorFromType(152, getContext());

            } else if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 3 && listOfCubeTypes.contains(151)) {

                color = HelperFunctions.getCubeColorFromType(151, getContext());

            } else if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 7 && listOfCubeTypes.contains(151)) {

                color = HelperFunctions.getCubeColorFromType(151, getContext());

            } else if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 9 && listOfCubeTypes.contains(151)) {

                color = HelperFunctions.getCubeColorFromType(151, getContext());

            }  else if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 13 && listOfCubeTypes.contains(154)) {

                color = HelperFunctions.getCubeColorFromType(154, getContext());

            } else {

                // The device must list at least one cube type here; an empty list makes get(0)
                // throw IndexOutOfBoundsException.
                color = HelperFunctions.getCubeColorFromType(listOfCubeTypes.get(0), getContext());

            }


        }

        //return found color
        return color;
    }

    /**
     * check if a device is available in a homee and return true or false
     *
     * @param device object with data
     * @return available or not
     */
    private boolean isDeviceAvailable(DeviceListElement device) {
        boolean available = false;
        ArrayList<Integer> listOfCubeTypes = device.getCubeTypes();
        // One match is enough, so the loop stops at the first cube whose type the device lists.
        for (Cube cube : this.cubes) {
            if (listOfCubeTypes.contains(cube.getType())) {
                available = true;
                break;
            }
        }
        return available;
    }

    private void unavailableInfo() {
        //set up listener for the info
        RelativeLayout rl = rootView.findViewById(R.id.add_device_info);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoLayout();
            }
        });

    }

    public void showInfoLayout() {

        // Below API 23 no sheet is built, and tapping the info area does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            //setup a bottomsheet with the info about unavailable devices
            mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.SheetDialog);
            @SuppressLint("InflateParams")
            View sheetView = getActivity().getLayoutInflater().inflate(R.layout.connect_to_homee_wifi_bottomsheet, null);
            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();

            //set the texts and all other things
            String header = getString(R.string.DEVICES_SCREEN_ADDDEVICESELECT_SHEET_GREYDEVICES_TITLE);
            String description = getString(R.string.DEVICES_SCREEN_ADDDEVICESELECT_SHEET_GREYDEVICES_TEXT);
            setTexts(sheetView, mBottomSheetDialog, null, header, description);

        }

    }


    /**
     * sets all texts, design, listeners depending on the given type of the bottomsheet
     *
     * @param view             , the view which is indeed all layout id's
     * @param mBottomSheetDialg , the bottomsheetdialog which should be closed on successful actions
     */
    private void setTexts(View view, BottomSheetDialog mBottomSheetDialg, PopupWindow popupWindow, String header, final String description) {
        final LinearLayout linearLayout = view.findViewById(R.id.bottomsheet_layout);
        ImageView cancel = view.findViewById(R.id.bottomsheet_icon);
        TextView headerTextView = view.findViewById(R.id.bottomsheet_title);
        TextView descriptionTextView = view.findViewById(R.id.bottomsheet_description);
        final LinearLayout linearLayoutButton = view.findViewById(R.id.homee_setup_main_button_layout);

        //only on bottomsheets
        if (mBottomSheetDialg != null) {
            // Tapping outside the sheet closes it.
            mBottomSheetDialg.setCanceledOnTouchOutside(true);

            // Texts, icon and shop button are set only when all four views exist in the inflated
            // layout.
            if (headerTextView != null && descriptionTextView != null && cancel != null && linearLayout != null) {
                //set the texts
                headerTextView.setText(header);
                headerTextView.setTypeface(Typeface.DEFAULT_BOLD);
                descriptionTextView.setText(description);

                //set icon color
                int iconColor = getResources().getColor(R.color.black);
                Drawable drawableCancel = getResources().getDrawable(R.drawable.cancel);
                drawableCancel.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                cancel.setBackground(drawableCancel);

                //set listeners for the cancel icon
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomSheetDialog.cancel();
                    }
                });


                //app with shop
                if (hasShop) {
                    //set up the shop button
                    //get rounded drawable
                    Drawable drawableButton = getResources().getDrawable(R.drawable.homee_setup_main_button_shape_border);
                    //set background color
                    drawableButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                    linearLayoutButton.setBackground(drawableButton);
                    int colorButton = getResources().getColor(R.color.white);
                    TextView buttonTextView = view.findViewById(R.id.homee_setup_main_button_text);
                    buttonTextView.setTextColor(colorButton);
                    buttonTextView.setText(getString(R.string.DEVICES_SCREEN_ADDDEVICESELECT_SHEET_GREYDEVICES_BUTTON_SHOP));

                    //button
                    linearLayoutButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sheet is closed before the shop opens, so it is not showing on
                            // return.
                            mBottomSheetDialog.cancel();
                            Intent intent = new Intent(getActivity(), shopFragmentActivity.class);
                            startActivity(intent);
                        }
                    });


                } else {
                    //no shop, hide the button
                    linearLayoutButton.setVisibility(View.GONE);
                }


            }

            //only on popup windows
        } else if (popupWindow != null) {
            // This branch runs only when no bottom sheet is given. It tints the cancel icon's
            // existing background instead of loading a new drawable.
            headerTextView.setText(header);
            descriptionTextView.setText(description);

            //set icon color
            int iconColor = getResources().getColor(R.color.black);
            Drawable drawableCancel = cancel.getBackground();
            drawableCancel.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            cancel.setBackground(drawableCancel);
        }

    }

    /**
     * The outcome is kept in hasShop, which setTexts reads when the info sheet is built. It is set
     * during onActivityCreated, before any tap can open the sheet.
     */
    private boolean checkIfAppHasShop() {

        if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 1
                || AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 3
                || AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 7
                || AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 9
                || AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 8
                || AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 12
                || AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 13
                || AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 10) {
            hasShop = true;
        }

        return false;
    }


}

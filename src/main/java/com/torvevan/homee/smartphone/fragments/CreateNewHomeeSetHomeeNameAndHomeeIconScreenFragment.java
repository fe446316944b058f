/*
 * Lets the user name a new homee and pick one of 25 profile icons, then saves both for the
 * logged-in user and leaves the screen. onCreateView wires the views: tapping the icon row toggles
 * a popup grid built by showHomeeIconsPopUpWindow. Each grid cell listener from setIconImage
 * updates the small icon and the header figure, and records the choice in the shared fields
 * lastClickedView and lastClickedImage. setBackgroundToNotSelectedBackground keeps one grid cell
 * drawn as selected by resetting the previous one. The commit button appears only while the name
 * field has text and calls saveHomeeNameAndIcon, which sends the update and then either shows a
 * success dialog in client mode or opens the Wi-Fi setup screen.
 */
package com.torvevan.homee.smartphone.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.SetUpWifiNetworkScreen;
import com.torvevan.homee.smartphone.customizedviews.FloatingActionButton;
import com.torvevan.homee.smartphone.fragmentactivity.MainFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctions;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.elements.User;

/**
 * Reads two optional arguments: clientMode (boolean) and activity_name (string). When no arguments
 * were set, they default to false and null.
 */
public class CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragment extends Fragment
{
    /**
     * Root of the inflated layout, kept so the focus listener can find the scroll view each time
     * the name field gains focus.
     */
    View rootView;
    TextView homeeNameEditTextDescriptionText;

    /**
     * Its text is the name passed to updateUser, and its length decides whether the commit button
     * is visible.
     */
    EditText homeeNameEditText;

    /**
     * homeeIcon shows the small icon and homeeHeaderIcon the large header figure; every grid
     * listener switches both to the drawables of the tapped row and column.
     */
    ImageView homeeIcon, homeeHeaderIcon;
    ImageView homeeIconArrowDownIcon;
    LinearLayout homeeIconUnderline, homeeNameEditTextUnderline;

    /**
     * True while the icon row is in its open state, with the arrow up and a green underline. Only
     * the iconLayout toggle and the popup's ready button set it back to false.
     */
    boolean isIconPupupWindowVisible = false;

    /**
     * Recreated on each opening in showHomeeIconsPopUpWindow, so it refers to the most recent
     * popup, or is null before the first one.
     */
    PopupWindow homeeIconsPopUpWindow;

    RelativeLayout iconLayout;

    FloatingActionButton commitButton;

    /**
     * Content of the most recent popup. setIconImage and the selection restore look up grid cells
     * in this view, so it must be inflated before either of them runs.
     */
    View popupLayout;

    /**
     * Status bar height in pixels from getStatusBarHeight, used as the vertical offset when the
     * popup is shown; 0 if the system dimension is not found.
     */
    private int statusbarHight;

    /**
     * Grid cell currently drawn as selected. It is null until the first popup opens. Between
     * popups it still points at a cell of the previous layout and is then used only for its id.
     */
    private View lastClickedView;
    /**
     * Drawable name of the chosen icon. A tap on, for example, cell 3_2 sets it to
     * profileselectionicon_3_2_selected; saveHomeeNameAndIcon strips it down to the icon name sent
     * with the update.
     */
    private String lastClickedImage = "profileselectionicon_1_1";

    /**
     * Set from the clientMode argument; after saving, it chooses between the success dialog and
     * the Wi-Fi setup screen.
     */
    boolean isClientMode = false;

    /**
     * Held as a field so the positive button's listener can cancel the dialog it belongs to.
     */
    AlertDialog alertDialog;

    /**
     * Inflates the layout, looks up each view once and wires the listeners. The popup code and the
     * grid listeners use the views found here, so they depend on this method having run.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_create_new_homee_set_homee_name_and_homee_icon_screen,
                container, false);

        // Without arguments isClientMode stays false, so saving leads to the Wi-Fi setup screen.
        if(getArguments() != null) isClientMode = getArguments().getBoolean("clientMode");

        homeeIconUnderline = rootView.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_homee_icon_underline);
        homeeNameEditTextUnderline = rootView.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_homee_name_edittext_underline);
        homeeIconArrowDownIcon = rootView.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_homee_arrow_down_icon);
        homeeNameEditTextDescriptionText = rootView.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_homee_name_description_edittext);
        homeeIcon = rootView.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_homee_icon);
        homeeHeaderIcon = rootView.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_homee_header_icon);
        iconLayout = rootView.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_homee_icon_layout);
        commitButton = rootView.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_action_button);

        homeeNameEditText = rootView.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_homee_name_edittext);


        // Toggles the popup on the state flag rather than on the window itself. If the flag is
        // still true but the popup is no longer showing, a tap only resets the arrow and the
        // underline, and a second tap opens the popup again.
        iconLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (isIconPupupWindowVisible)
                {
                    homeeIconArrowDownIcon.setBackgroundResource(R.drawable.icon_arrow_down);

                    homeeIconUnderline.setBackgroundColor(getResources().getColor(R.color.list_view_underline_color));

                    isIconPupupWindowVisible = false;

                    // The null and isShowing checks let the closing branch run harmlessly when no
                    // popup was ever created or the window has already gone away.
                    if(homeeIconsPopUpWindow != null && homeeIconsPopUpWindow.isShowing())
                    {
                        homeeIconsPopUpWindow.dismiss();
                    }
                } else
                {
                    homeeIconArrowDownIcon.setBackgroundResource(R.drawable.icon_arrow_up);

                    homeeIconUnderline.setBackgroundColor(getResources().getColor(R.color.green));

                    isIconPupupWindowVisible = true;

                    showHomeeIconsPopUpWindow();
                }
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                saveHomeeNameAndIcon();
            }
        });

        // Starts hidden so an empty name cannot be committed; afterTextChanged shows it once text
        // exists. INVISIBLE keeps the button's space in the layout, so showing it does not shift
        // other views.
        commitButton.setVisibility(View.INVISIBLE);

        homeeNameEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Hides the button again when the last character is deleted: typing "A" shows it,
                // erasing it hides it.
                if(homeeNameEditText.getText().length() == 0)
                {
                    commitButton.setVisibility(View.INVISIBLE);
                }else
                {
                    // The visibility check avoids setting VISIBLE again on every keystroke once
                    // the button is already shown.
                    if(commitButton.getVisibility() == View.INVISIBLE)
                    {
                        commitButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Green underline while the name field has focus and the list underline colour otherwise,
        // matching the open and closed look of the icon row.
        homeeNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    //scrolling stuff
                    homeeNameEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.green));

                    final ScrollView scrollview = rootView.findViewById(R.id.activity_create_new_homee_set_homee_name_and_icon_scrollview);

                    // Scrolls the scroll view to its bottom 500 ms after focus arrives; because
                    // the runnable is posted on the scroll view, it runs on the UI thread.
                    scrollview.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 500);
                } else
                {
                    homeeNameEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.list_view_underline_color));
                }
            }
        });

        // Measured once here and reused as the offset for every popup the user opens.
        statusbarHight = getStatusBarHeight();

        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds and shows a fresh icon popup. It hides the keyboard, inflates a new grid, wires the
     * ready button and shows the window. It then restores the remembered selection in the new grid
     * and attaches the grid listeners. The iconLayout toggle calls it after switching to the open
     * state.
     */
    @SuppressLint("InflateParams")
    private void showHomeeIconsPopUpWindow()
    {
        // Does nothing while a popup is already showing, so repeated calls cannot stack windows;
        // otherwise the old window object is replaced by a new one.
        if(homeeIconsPopUpWindow == null || (homeeIconsPopUpWindow != null && !homeeIconsPopUpWindow.isShowing()))
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(homeeNameEditText.getWindowToken(), 0);

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the popup window supplies none, so the layout
            // root's own layout parameters are not applied.
            popupLayout = layoutInflater.inflate(R.layout.popup_create_new_homee_set_homee_name_and_homee_icon_screen_icons_layout, null);
            // The ready button closes the popup and returns the icon row to its closed look, the
            // same steps as the closing branch of the iconLayout toggle. It reads the field, which
            // at click time refers to the window created in this call.
            popupLayout.findViewById(R.id.activity_create_new_homee_set_homee_name_and_homee_icon_screen_ready_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    homeeIconsPopUpWindow.dismiss();

                    homeeIconArrowDownIcon.setBackgroundResource(R.drawable.icon_arrow_down);

                    homeeIconUnderline.setBackgroundColor(getResources().getColor(R.color.list_view_underline_color));

                    isIconPupupWindowVisible = false;
                }
            });

            // Both branches size the window to the measured width of the name description text,
            // which is 0 if that view has not been laid out yet, and let the height wrap the grid.
            // The last showAsDropDown in each branch offsets by the horizontal margin, cast to
            // int, and by the status bar height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                homeeIconsPopUpWindow = new PopupWindow(
                        popupLayout, homeeNameEditTextDescriptionText.getMeasuredWidth(), ListPopupWindow.WRAP_CONTENT);

                homeeIconsPopUpWindow.showAsDropDown(iconLayout);

                // A focusable popup window takes key input, so the back key dismisses it; touches
                // outside are not set to dismiss it.
                homeeIconsPopUpWindow.setFocusable(true);
                homeeIconsPopUpWindow.setOutsideTouchable(false);

                homeeIconsPopUpWindow.showAsDropDown(popupLayout, (int) getResources().getDimension(R.dimen.activity_horizontal_margin), statusbarHight);
            } else
            {
                homeeIconsPopUpWindow = new PopupWindow(popupLayout, homeeNameEditTextDescriptionText.getMeasuredWidth(), ListPopupWindow.WRAP_CONTENT);
                homeeIconsPopUpWindow.setContentView(popupLayout);

                homeeIconsPopUpWindow.setFocusable(true);
                homeeIconsPopUpWindow.setOutsideTouchable(false);

                homeeIconsPopUpWindow.showAsDropDown(popupLayout, (int) getResources().getDimension(R.dimen.activity_horizontal_margin), statusbarHight);

            }

            // The first popup makes its 1_1 view the remembered selection. Later popups mark the
            // view with the remembered id in their own new layout.
            if (lastClickedView == null)
            {
                // Cell 1_1 matches the default value of lastClickedImage, so the first popup marks
                // the icon that would be saved if the user taps nothing.
                lastClickedView = popupLayout.findViewById(R.id.profileselectionicon_1_1);
                lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_1_1_selected);
            } else
            {
                // Example: if the remembered cell has the id profileselectionicon_3_2, this builds
                // profileselectionicon_3_2_selected and resolves it by name to a drawable in the
                // app package. The view is looked up again by the same id because the old
                // reference belongs to the previous, discarded layout.
                String selected = getResources().getResourceEntryName(lastClickedView.getId()) + "_selected";
                lastClickedView = popupLayout.findViewById(lastClickedView.getId());
                lastClickedView.setBackgroundResource(getResources().getIdentifier(selected, "drawable", getActivity().getPackageName()));
            }

            // Wires all 25 grid icons, rows and columns 1 to 5. This must run after popupLayout is
            // inflated, because setIconImage looks up every grid view in popupLayout.
            setIconImage(popupLayout);
        }
    }

    /**
     * Looks up the platform dimension status_bar_height by name in the android package.
     * getIdentifier returns 0 when no such resource exists; the method then returns 0 and the
     * popup gets no vertical offset.
     */
    private int getStatusBarHeight()
    {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            // getDimensionPixelSize turns the dimension into a whole number of pixels for the
            // current display.
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Saves the chosen name and icon for the logged-in user and then leaves this screen. It is
     * reached through the commit button, which is shown only while the name field holds text, so
     * the name sent is not empty.
     */
    private void saveHomeeNameAndIcon()
    {

        User user = HelperFunctions.getCurrentLogedUser(getActivity().getApplicationContext());

        // With no logged-in user the update is skipped, but the navigation below still runs.
        if(user != null)
        {
            // Turns the drawable name into the icon name. profileselectionicon_4_2_selected
            // becomes profileicon_4_2_selected after the first replace and profileicon_4_2 after
            // the second. The untouched default profileselectionicon_1_1 becomes profileicon_1_1,
            // because it has no suffix to remove.
            String icon = lastClickedImage.replace("selection", "");
            // In the update, only the icon, the name and the user's id, access, role and type are
            // filled in; the other string arguments are passed as empty strings. The simulation
            // flag comes from the app settings.
            icon = icon.replace("_selected", "");

            (APICoreCommunication.getAPIReference(getActivity().getApplicationContext())).updateUser(
                    user.getUserID(), "", "",
                    "", "", icon, homeeNameEditText.getText().toString(),
                    "", "", user.getAccess(), "", user.getRole(),
                    user.getType(), AppSettings.getSettingsRef().getIsSimulationMode(),
                    getActivity().getApplicationContext());
        }

        // In client mode the process is released from any network it was bound to before the
        // dialog appears. Android 6.0 and later use bindProcessToNetwork(null), 5.x uses
        // setProcessDefaultNetwork(null), and nothing happens below 5.0, where neither call
        // exists.
        if(isClientMode)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                ConnectivityManager cm = (ConnectivityManager) CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragment.this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.bindProcessToNetwork(null);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }

            // The dialog's button, not this method, moves on to the main screen.
            showSuccessAlertDialog();

        }else
        {
            // Outside client mode, opens the Wi-Fi setup screen and passes it this fragment's
            // simple class name and the caller's activity_name argument, or null when there are no
            // arguments. It then finishes the hosting activity, which removes this screen from the
            // back stack.
            Intent intent = new Intent(getActivity().getApplicationContext(), SetUpWifiNetworkScreen.class);
            intent.putExtra("fragment_name", CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragment.class.getSimpleName());
            intent.putExtra("fragment_activity_name", getArguments() != null ? getArguments().getString("activity_name") : null);
            startActivity(intent);
            getActivity().finish();
        }
    }

    //user icon stuff
    public void setIconImage(View root)
    {
        (popupLayout.findViewById(R.id.profileselectionicon_1_1)).setOnClickListener(new View.OnClickListener()
        {
            // These listeners attach only to the cells of the current popupLayout. Each new popup
            // brings fresh views, so showHomeeIconsPopUpWindow must call setIconImage again every
            // time.
            @Override
            public void onClick(View view)
            {
                // Each grid listener follows this pattern: mark the tapped view, unmark the
                // previous one and remember the tapped one, record its selected drawable name, then
                // switch both the small icon and the header figure to the same row and column.
                view.setBackgroundResource(R.drawable.profileselectionicon_1_1_selected);
                // Runs after the tapped cell is marked. If the same cell is tapped twice the ids
                // match, nothing is reset and the cell stays selected.
                setBackgroundToNotSelectedBackground(view);
                // saveHomeeNameAndIcon later converts this string, so it must name the same row
                // and column as the drawables set in this listener.
                lastClickedImage = "profileselectionicon_1_1_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_1_1);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_1_1);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_2_1)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_2_1_selected);
                setBackgroundToNotSelectedBackground(view);
                // Example: tapping 2_1 while 1_1 is selected marks 2_1, redraws 1_1 unselected
                // through the switch case for 1_1, and stores profileselectionicon_2_1_selected.
                lastClickedImage = "profileselectionicon_2_1_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_2_1);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_2_1);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_3_1)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_3_1_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_3_1_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_3_1);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_3_1);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_4_1)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_4_1_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_4_1_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_4_1);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_4_1);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_5_1)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_5_1_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_5_1_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_5_1);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_5_1);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_1_2)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_1_2_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_1_2_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_1_2);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_1_2);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_2_2)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_2_2_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_2_2_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_2_2);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_2_2);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_3_2)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_3_2_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_3_2_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_3_2);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_3_2);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_4_2)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_4_2_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_4_2_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_4_2);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_4_2);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_5_2)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_5_2_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_5_2_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_5_2);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_5_2);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_1_3)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_1_3_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_1_3_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_1_3);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_1_3);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_2_3)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_2_3_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_2_3_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_2_3);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_2_3);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_3_3)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_3_3_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_3_3_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_3_3);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_3_3);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_4_3)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_4_3_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_4_3_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_4_3);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_4_3);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_5_3)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_5_3_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_5_3_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_5_3);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_5_3);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_1_4)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_1_4_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_1_4_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_1_4);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_1_4);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_2_4)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_2_4_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_2_4_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_2_4);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_2_4);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_3_4)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_3_4_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_3_4_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_3_4);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_3_4);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_4_4)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_4_4_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_4_4_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_4_4);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_4_4);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_5_4)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_5_4_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_5_4_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_5_4);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_5_4);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_1_5)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_1_5_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_1_5_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_1_5);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_1_5);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_2_5)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_2_5_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_2_5_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_2_5);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_2_5);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_3_5)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_3_5_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_3_5_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_3_5);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_3_5);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_4_5)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setBackgroundResource(R.drawable.profileselectionicon_4_5_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_4_5_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_4_5);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_4_5);
            }
        });

        (popupLayout.findViewById(R.id.profileselectionicon_5_5)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Last of the 25 cells. The grid covers each combination from 1_1 to 5_5, and each
                // cell has a matching case in setBackgroundToNotSelectedBackground.
                view.setBackgroundResource(R.drawable.profileselectionicon_5_5_selected);
                setBackgroundToNotSelectedBackground(view);
                lastClickedImage = "profileselectionicon_5_5_selected";
                homeeIcon.setBackgroundResource(R.drawable.smallprofileicon_5_5);
                homeeHeaderIcon.setBackgroundResource(R.drawable.setup_homeeman_5_5);
            }
        });

        // Called with the remembered view itself, so the selection marked in this popup stays.
        setBackgroundToNotSelectedBackground(lastClickedView);
    }

    /**
     * Used only in client mode, to confirm the setup; its single button opens the main screen.
     * getContext is read when the dialog is built and again when the button is pressed, and it
     * returns null if the fragment has been detached by then.
     */
    public void showSuccessAlertDialog()
    {
        String alert_title = getString(R.string.SETUP_SUCCESS_TITLE);
        String alert_msg = getString(R.string.SETUP_SUCCESS_HEADER);

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(alert_title);
        alert.setMessage(alert_msg);

        alert.setInverseBackgroundForced(true);

        alertDialog = alert.create();

        // The positive button is added to the created dialog. Its listener starts
        // MainFragmentActivity, finishes the hosting activity and then cancels this dialog through
        // the alertDialog field.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.SETUP_SUCCESS_SUBMIT), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Intent intent =  new Intent(getContext(), MainFragmentActivity.class);
                startActivity(intent);
                getActivity().finish();
                alertDialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Puts the unselected drawable back on the remembered view unless it has the same id as the
     * given view, then remembers the given view. Ids that are not listed in the switch leave the
     * background unchanged.
     */
    private void setBackgroundToNotSelectedBackground(View selectedView)
    {
        // Requires lastClickedView to be non-null. This holds because showHomeeIconsPopUpWindow
        // sets it before any grid listener can fire. Matching ids mean a repeat tap on the same
        // cell or the restore call at the end of setIconImage, and in both cases nothing is
        // redrawn.
        if (lastClickedView.getId() != selectedView.getId())
        {
            // Maps each of the 25 ids to its unselected drawable; for example, when the remembered
            // cell is 3_4 and 1_2 is tapped, case 3_4 gives that cell profileselectionicon_3_4.
            switch (lastClickedView.getId())
            {
                case R.id.profileselectionicon_1_1:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_1_1);
                    break;
                }
                case R.id.profileselectionicon_1_2:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_1_2);
                    break;
                }
                case R.id.profileselectionicon_1_3:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_1_3);
                    break;
                }
                case R.id.profileselectionicon_1_4:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_1_4);
                    break;
                }
                case R.id.profileselectionicon_1_5:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_1_5);
                    break;
                }
                case R.id.profileselectionicon_2_1:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_2_1);
                    break;
                }
                case R.id.profileselectionicon_2_2:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_2_2);
                    break;
                }
                case R.id.profileselectionicon_2_3:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_2_3);
                    break;
                }
                case R.id.profileselectionicon_2_4:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_2_4);
                    break;
                }
                case R.id.profileselectionicon_2_5:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_2_5);
                    break;
                }
                case R.id.profileselectionicon_3_1:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_3_1);
                    break;
                }
                case R.id.profileselectionicon_3_2:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_3_2);
                    break;
                }
                case R.id.profileselectionicon_3_3:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_3_3);
                    break;
                }
                case R.id.profileselectionicon_3_4:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_3_4);
                    break;
                }
                case R.id.profileselectionicon_3_5:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_3_5);
                    break;
                }

                case R.id.profileselectionicon_4_1:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_4_1);
                    break;
                }
                case R.id.profileselectionicon_4_2:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_4_2);
                    break;
                }
                case R.id.profileselectionicon_4_3:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_4_3);
                    break;
                }
                case R.id.profileselectionicon_4_4:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_4_4);
                    break;
                }
                case R.id.profileselectionicon_4_5:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_4_5);
                    break;
                }

                case R.id.profileselectionicon_5_1:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_5_1);
                    break;
                }
                case R.id.profileselectionicon_5_2:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_5_2);
                    break;
                }
                case R.id.profileselectionicon_5_3:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_5_3);
                    break;
                }
                case R.id.profileselectionicon_5_4:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_5_4);
                    break;
                }
                case R.id.profileselectionicon_5_5:
                {
                    lastClickedView.setBackgroundResource(R.drawable.profileselectionicon_5_5);
                    break;
                }
            }
        }
        // Runs whether or not a redraw happened, so the tapped view becomes the one that the next
        // tap resets.
        lastClickedView = selectedView;
    }
}

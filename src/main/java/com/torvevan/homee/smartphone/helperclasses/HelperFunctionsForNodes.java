package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.torvevan.homee.smartphone.R;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Group;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.helperclasses.Functions;

/** Texts, icons and colours of nodes. */
public class HelperFunctionsForNodes {

    public static final int CUBE_TYPE_HTTP = 8;

    /** The decoded names of the groups that hold the node, joined with ", ". */
    public static String getGroupsInThatThisNodeExists(int nodeID, Context context) {
        StringBuilder text = new StringBuilder();
        for (Group group : APILocalData.getAPILocalDataReference(context).getGroups()) {
            if (group.getNodeIDs().contains(nodeID)) {
                text.append(text.length() > 0 ? ", " : "").append(Functions.decodeUTF(group.getName()));
            }
        }
        return text.toString();
    }

    public static void setNodeIconMonochrome(ImageView imageView, Node node, Context context) {
        imageView.setImageResource(R.drawable.node_icon_monochrome);
    }

    /** A resolved colour (not a resource id) for the node's cube type. */
    public static int getNodeCubeTypeDependentColor(int cubeType, Context context) {
        return ContextCompat.getColor(context, cubeType == CUBE_TYPE_HTTP ? R.color.node_cubetype_http_color : R.color.node_cubetype_default_color);
    }
}

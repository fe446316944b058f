/*
 * Tests the row list the homeegram screens are built from and the attribute and owner checks of
 * HomeegramManager. getHomeegramRecyclerViewContent turns one homeegram into typed rows, and
 * types() reduces the rows to their main type codes so a whole list is compared in one assertion.
 * The homeegram comes from a PlanTestHub session, stopped in finally before the null case, which
 * needs no hub. The manager checks use detached Attribute and User objects only.
 */
package com.torvevan.homee.smartphone.helperclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torvevan.homee.smartphone.activities.HomeegramInfoScreen;
import com.torvevan.homee.smartphone.elements.TriggerConditonActionVirtualElement;
import com.torvevan.homee.smartphone.fragments.Plans.PlanTestHub;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.Homeegram;
import com.torvevan.smartphone.library.elements.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HelperFunctionsForHomeegramScreensTest {

    /**
     * Collects each row's main type code, keeping row order.
     */
    private static int[] types(ArrayList<TriggerConditonActionVirtualElement> rows) {
        int[] types = new int[rows.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = rows.get(i).getTriggerConditionActionMainType();
        }
        return types;
    }

    @Test
    public void homeegramFromTheHubGivesItsRows() throws Exception {
        PlanTestHub t = new PlanTestHub();
        try {
            Homeegram hg = APILocalData.getAPILocalDataReference(t.app).getHomeegrams().get(0);
            ArrayList<TriggerConditonActionVirtualElement> rows =
                    HelperFunctionsForHomeegramScreens.getHomeegramRecyclerViewContent(hg, HomeegramInfoScreen.class.getSimpleName(), t.app);
            // The info screen yields 24 rows in this fixed order of type codes, ending with -302.
            assertEquals(java.util.Arrays.toString(new int[]{-201, -104, -135, -202, -131, -203, -107, -108, -132,
                    -505, -506, -507, -514, -508, -500, -501, -502, -503, -504, -509, -510, -512, -513, -302}), java.util.Arrays.toString(types(rows)));
            // Rows keep their sources: row 4 a trigger condition on object 2, row 6 an action on
            // attribute 10, and row 8 the very same first action plan object of the homeegram,
            // together with homeegram ID 1.
            assertEquals(2, rows.get(4).getHomeegramTriggerCondition().getObjectID());
            assertEquals(10, rows.get(6).getHomeegramActionAttribute().getAttributeID());
            assertSame(hg.getHomeegramActionPlans().get(0), rows.get(8).getHomeegramActionPlan());
            assertEquals(1, rows.get(8).getHomeegramID());

            // The edit screen's name yields 10 rows, again ending with -302.
            rows = HelperFunctionsForHomeegramScreens.getHomeegramRecyclerViewContent(hg, "HomeegramEditScreen", t.app);
            assertEquals(10, rows.size());
            assertEquals(-302, rows.get(9).getTriggerConditionActionMainType());
        } finally {
            t.stop();
        }
        // Without homeegram or context the list still holds one row, of type -302.
        ArrayList<TriggerConditonActionVirtualElement> none = HelperFunctionsForHomeegramScreens.getHomeegramRecyclerViewContent(null, "HomeegramInfoScreen", null);
        assertEquals(1, none.size());
        assertEquals(-302, none.get(0).getTriggerConditionActionMainType());
    }

    @Test
    public void homeegramManagerClassifiesAttributesAndOwners() {
        Attribute attribute = new Attribute();
        attribute.setAttributeType(18);
        attribute.setUnit("N%2FA");
        // Type 18 counts as constant with unit "N%2FA" but as none of the four groups with another
        // unit, so the unit takes part in the check.
        assertTrue(HomeegramManager.checkIfConstantAttribute(attribute));
        attribute.setUnit("%C2%B0C");
        assertFalse(HomeegramManager.checkIfConstantAttribute(attribute) || HomeegramManager.checkIfMeassureAttribute(attribute)
                || HomeegramManager.checkIfRisingAttribute(attribute) || HomeegramManager.checkIfSetAttribute(attribute));
        attribute.setAttributeType(113);
        // Type 113 is both constant and set, type 5 is a measure and type 4 is rising.
        assertTrue(HomeegramManager.checkIfConstantAttribute(attribute) && HomeegramManager.checkIfSetAttribute(attribute));
        attribute.setAttributeType(5);
        assertTrue(HomeegramManager.checkIfMeassureAttribute(attribute));
        attribute.setAttributeType(4);
        assertTrue(HomeegramManager.checkIfRisingAttribute(attribute));

        // A null owner is no installer; user "installer" counts as one with role 1 in both
        // managers but not with role 2, and username "NEW40" counts as a new40 installer even with
        // role 2.
        assertFalse(HomeegramManager.checkIfOwnerIsInstaller(null));
        User installer = new User();
        installer.setUsername("installer");
        installer.setRole(1);
        assertTrue(HomeegramManager.checkIfOwnerIsInstaller(installer));
        assertTrue(PlanManager.checkIfOwnerIsInstaller(installer));
        installer.setRole(2);
        assertFalse(HomeegramManager.checkIfOwnerIsInstaller(installer));
        installer.setUsername("NEW40");
        assertTrue(HomeegramManager.checkIfOwnerIsNew40Installer(installer));
    }
}

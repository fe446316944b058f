/*
 * Plain JUnit tests, run without Robolectric, that fix the behaviour of the element model classes.
 * They cover the flavour code taken from a package name, which deep copies get their own lists and
 * objects, and the sort orders of schedules, plans and plan variables. Each test builds its
 * objects with no-argument constructors and setters.
 */
package com.torvevan.smartphone.library.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.torvevan.homee.smartphone.settings.AppSettingsDependentonFlavour;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules of the element classes and of the flavour mapping. */
public class ElementRulesTest {

    @Test
    public void flavourCodeFromPackageName() {
        assertEquals(7, AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb"));
        // Matching ignores case, as the upper-case package name still gives 1.
        assertEquals(1, AppSettingsDependentonFlavour.getCADeviceApp("COM.TORVEVAN.HOMEE.SMARTPHONE"));
        // first substring match wins, in the written order
        assertEquals(2, AppSettingsDependentonFlavour.getCADeviceApp("x.afriso.nvb"));
        // A package name with no known part gives 0.
        assertEquals(0, AppSettingsDependentonFlavour.getCADeviceApp("x"));
    }

    @Test
    public void deepCopiesCopyOrShareAsDocumented() {
        User user = new User();
        Device device = new Device();
        user.getDevices().add(device);
        // The copied user gets a new device list holding a new Device, not the original's.
        User userCopy = user.getDeepValueCopy();
        assertNotSame(user.getDevices(), userCopy.getDevices());
        assertNotSame(device, userCopy.getDevices().get(0));

        Plan plan = new Plan();
        Plan planCopy = plan.getDeepCopyValue();
        planCopy.getNodeIDs().add(1);
        planCopy.getPlanSchedules().add(new PlanSchedule());
        planCopy.getPlanEvents().add(new PlanEvent());
        planCopy.getPlanVariables().add(new PlanVariable());
        planCopy.getPlanParameter().add(new PlanParameter());
        // Concatenating the original's five lists checks in one assert that none of them took an
        // item added to the copy.
        assertEquals("[][][][][]", "" + plan.getNodeIDs() + plan.getPlanSchedules() + plan.getPlanEvents() + plan.getPlanVariables() + plan.getPlanParameter());

        Attribute attribute = new Attribute();
        attribute.getOptions().add("a");
        Attribute attributeCopy = attribute.getDeepValueCopy();
        assertNotSame(attribute.getOptions(), attributeCopy.getOptions());
        // Options are copied by value: a separate list with equal contents.
        assertEquals(attribute.getOptions(), attributeCopy.getOptions());
        assertNotSame(attribute.getObservedAttributeIDs(), attributeCopy.getObservedAttributeIDs());

        PromptElement prompt = new PromptElement();
        prompt.getDeepCopyValue().getOptions().add(new PromptOption());
        // Adding to the copy's options leaves the original prompt's options empty.
        assertTrue(prompt.getOptions().isEmpty());
    }

    @Test
    public void schedulesSortByTimeString() {
        PlanSchedule late = new PlanSchedule();
        late.setTimeString("22:00");
        PlanSchedule early = new PlanSchedule();
        early.setTimeString("06:00");
        PlanSchedule unpadded = new PlanSchedule();
        unpadded.setTimeString("9:30");
        List<PlanSchedule> list = new ArrayList<>(Arrays.asList(late, unpadded, early));
        Collections.sort(list);
        // The times are compared as strings: "9:30" sorts after "22:00" because '9' comes after
        // '2', so the unpadded time ends up last.
        assertEquals(Arrays.asList(early, late, unpadded), list);
    }

    @Test
    public void planComparatorsOrderAsWritten() {
        Plan second = new Plan();
        second.setOrder(2);
        Plan first = new Plan();
        first.setOrder(1);
        List<Plan> plans = new ArrayList<>(Arrays.asList(second, first));
        // OrderComparator puts order 1 before order 2.
        plans.sort(new Plan.OrderComparator());
        assertEquals(Arrays.asList(first, second), plans);

        PlanVariable typeTwo = variable(2, 1);
        PlanVariable typeOneId5 = variable(1, 5);
        PlanVariable typeOneId3 = variable(1, 3);
        List<PlanVariable> variables = new ArrayList<>(Arrays.asList(typeTwo, typeOneId5, typeOneId3));
        variables.sort(new Plan.TypeComparator());
        // TypeComparator sorts by type, then by id within a type: (1,3), (1,5), (2,1). Equal type
        // and id compare as 0.
        assertEquals(Arrays.asList(typeOneId3, typeOneId5, typeTwo), variables);
        assertTrue(new Plan.TypeComparator().compare(variable(1, 1), variable(1, 1)) == 0);
    }

    private static PlanVariable variable(int type, int id) {
        PlanVariable variable = new PlanVariable();
        variable.setType(type);
        variable.setId(id);
        return variable;
    }
}

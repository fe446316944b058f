/*
 * Sorts an attribute into categories by its numeric attribute type, with each check comparing
 * against its own fixed list of codes. It also recognises two particular owner accounts by
 * username. The four attribute checks are independent: a type in none of the lists gets false from
 * all of them. Type 113 is listed in both the constant and the set check, so both return true for
 * it. Only checkIfConstantAttribute also looks at the unit, and only for type 18. Nothing is
 * stored, so the methods can be called in any order.
 */
package com.torvevan.homee.smartphone.helperclasses;

import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.User;
import com.torvevan.smartphone.library.helperclasses.Functions;

/**
 * Holds only static methods and no fields.
 */
public class HomeegramManager {

    /**
     * True if the type equals one of the listed codes, and any single match decides. The codes in
     * the rising, constant and set checks are absent here. For example, type 4 gives false here
     * but true from checkIfRisingAttribute.
     */
    public static boolean checkIfMeassureAttribute(Attribute selectedAttribute){
        // The codes are not sorted (…273, 244, 245, 248, 247, 98, 96…), so scan the whole chain
        // before adding or removing one. Also check the other three methods so a code does not
        // land in two categories by accident.
        if(selectedAttribute.getAttributeType() == 3 ||
                selectedAttribute.getAttributeType() == 5 ||
                selectedAttribute.getAttributeType() == 7 ||
                selectedAttribute.getAttributeType() == 11 ||
                selectedAttribute.getAttributeType() == 20 ||
                selectedAttribute.getAttributeType() == 21 ||
                selectedAttribute.getAttributeType() == 22 ||
                selectedAttribute.getAttributeType() == 89 ||
                selectedAttribute.getAttributeType() == 93 ||
                selectedAttribute.getAttributeType() == 94 ||
                selectedAttribute.getAttributeType() == 146 ||
                selectedAttribute.getAttributeType() == 168 ||
                selectedAttribute.getAttributeType() == 193 ||
                selectedAttribute.getAttributeType() == 194 ||
                selectedAttribute.getAttributeType() == 195 ||
                selectedAttribute.getAttributeType() == 211 ||
                selectedAttribute.getAttributeType() == 230 ||
                selectedAttribute.getAttributeType() == 235 ||
                selectedAttribute.getAttributeType() == 239 ||
                selectedAttribute.getAttributeType() == 240 ||
                selectedAttribute.getAttributeType() == 262 ||
                selectedAttribute.getAttributeType() == 263 ||
                selectedAttribute.getAttributeType() == 264 ||
                selectedAttribute.getAttributeType() == 265 ||
                selectedAttribute.getAttributeType() == 266 ||
                selectedAttribute.getAttributeType() == 267 ||
                selectedAttribute.getAttributeType() == 268 ||
                selectedAttribute.getAttributeType() == 269 ||
                selectedAttribute.getAttributeType() == 273 ||
                selectedAttribute.getAttributeType() == 244 ||
                selectedAttribute.getAttributeType() == 245 ||
                selectedAttribute.getAttributeType() == 248 ||
                selectedAttribute.getAttributeType() == 247 ||
                selectedAttribute.getAttributeType() == 98 ||
                selectedAttribute.getAttributeType() == 96 ||
                selectedAttribute.getAttributeType() == 95 ||
                selectedAttribute.getAttributeType() == 97 ||
                selectedAttribute.getAttributeType() == 31 ||
                selectedAttribute.getAttributeType() == 51 ||
                selectedAttribute.getAttributeType() == 8 ||
                selectedAttribute.getAttributeType() == 301 ||
                selectedAttribute.getAttributeType() == 302)
            return true;
        else
            return false;
    }
    /**
     * True only for nine codes: 4, 169, 206 and the run 274 to 279. None of them appears in
     * another check's list.
     */
    public static boolean checkIfRisingAttribute(Attribute selectedAttribute){
        if(selectedAttribute.getAttributeType() == 4 ||
                selectedAttribute.getAttributeType() == 169 ||
                selectedAttribute.getAttributeType() == 206 ||
                selectedAttribute.getAttributeType() == 274 ||
                selectedAttribute.getAttributeType() == 275 ||
                selectedAttribute.getAttributeType() == 276 ||
                selectedAttribute.getAttributeType() == 277 ||
                selectedAttribute.getAttributeType() == 278 ||
                selectedAttribute.getAttributeType() == 279
                )
            return true;
        else
            return false;
    }
    /**
     * Two paths lead to true: type 18 with no real unit, or any listed code. Example: type 18
     * whose decoded unit is "N/A" returns true, because the unit test ignores case. Type 18 with
     * any other unit falls through to the list, which lacks 18, and returns false.
     */
    public static boolean checkIfConstantAttribute(Attribute selectedAttribute){
        // The unit is decoded for every attribute before the type is checked, so getUnit and
        // decodeUTF run even when the type is not 18.
        String attributeUnit = Functions.decodeUTF(selectedAttribute.getUnit());

        // type 18 without a unit counts as constant
        if(selectedAttribute.getAttributeType() == 18 &&
                (attributeUnit.equalsIgnoreCase("") || attributeUnit.equalsIgnoreCase("n/a")))
            return true;

        // Type 113 is here and also in checkIfSetAttribute, so an attribute of that type counts as
        // both constant and set.
        if(selectedAttribute.getAttributeType() == 1 ||
                selectedAttribute.getAttributeType() == 10 ||
                selectedAttribute.getAttributeType() == 12 ||
                selectedAttribute.getAttributeType() == 13 ||
                selectedAttribute.getAttributeType() == 14 ||
                selectedAttribute.getAttributeType() == 16 ||
                selectedAttribute.getAttributeType() == 17 ||
                selectedAttribute.getAttributeType() == 19 ||
                selectedAttribute.getAttributeType() == 25 ||
                selectedAttribute.getAttributeType() == 30 ||
                selectedAttribute.getAttributeType() == 40 ||
                selectedAttribute.getAttributeType() == 52 ||
                selectedAttribute.getAttributeType() == 68 ||
                selectedAttribute.getAttributeType() == 69 ||
                selectedAttribute.getAttributeType() == 70 ||
                selectedAttribute.getAttributeType() == 76 ||
                selectedAttribute.getAttributeType() == 77 ||
                selectedAttribute.getAttributeType() == 78 ||
                selectedAttribute.getAttributeType() == 79 ||
                selectedAttribute.getAttributeType() == 80 ||
                selectedAttribute.getAttributeType() == 101 ||
                selectedAttribute.getAttributeType() == 113 ||
                selectedAttribute.getAttributeType() == 127 ||
                selectedAttribute.getAttributeType() == 130 ||
                selectedAttribute.getAttributeType() == 132 ||
                selectedAttribute.getAttributeType() == 135 ||
                selectedAttribute.getAttributeType() == 138 ||
                selectedAttribute.getAttributeType() == 139 ||
                selectedAttribute.getAttributeType() == 140 ||
                selectedAttribute.getAttributeType() == 141 ||
                selectedAttribute.getAttributeType() == 143 ||
                selectedAttribute.getAttributeType() == 177 ||
                selectedAttribute.getAttributeType() == 179 ||
                selectedAttribute.getAttributeType() == 181 ||
                selectedAttribute.getAttributeType() == 182 ||
                selectedAttribute.getAttributeType() == 191 ||
                selectedAttribute.getAttributeType() == 192 ||
                selectedAttribute.getAttributeType() == 205 ||
                selectedAttribute.getAttributeType() == 223 ||
                selectedAttribute.getAttributeType() == 224 ||
                selectedAttribute.getAttributeType() == 225 ||
                selectedAttribute.getAttributeType() == 228 ||
                selectedAttribute.getAttributeType() == 232 ||
                selectedAttribute.getAttributeType() == 236 ||
                selectedAttribute.getAttributeType() == 243 ||
                selectedAttribute.getAttributeType() == 249 ||
                selectedAttribute.getAttributeType() == 250 ||
                selectedAttribute.getAttributeType() == 251 ||
                selectedAttribute.getAttributeType() == 252 ||
                selectedAttribute.getAttributeType() == 253 ||
                selectedAttribute.getAttributeType() == 258 ||
                selectedAttribute.getAttributeType() == 73 ||
                selectedAttribute.getAttributeType() == 74 ||
                selectedAttribute.getAttributeType() == 256 ||
                selectedAttribute.getAttributeType() == 300 ||
                selectedAttribute.getAttributeType() == 171 ||
                selectedAttribute.getAttributeType() == 310 ||
                selectedAttribute.getAttributeType() == 326 ||
                selectedAttribute.getAttributeType() == 246 ||
                selectedAttribute.getAttributeType() == 330 ||
                selectedAttribute.getAttributeType() == 337)
            return true;
        else
            return false;
    }
    /**
     * True for ten codes. Of these, 113 is also in checkIfConstantAttribute, and the other nine
     * belong to no other check.
     */
    public static boolean checkIfSetAttribute(Attribute selectedAttribute){
        if(selectedAttribute.getAttributeType() == 2 ||
                selectedAttribute.getAttributeType() == 6 ||
                selectedAttribute.getAttributeType() == 15 ||
                selectedAttribute.getAttributeType() == 23 ||
                selectedAttribute.getAttributeType() == 42 ||
                selectedAttribute.getAttributeType() == 125 ||
                selectedAttribute.getAttributeType() == 126 ||
                selectedAttribute.getAttributeType() == 99 ||
                selectedAttribute.getAttributeType() == 32 ||
                selectedAttribute.getAttributeType() == 113
            )
            return true;
        else
            return false;
    }

    /**
     * Matches the username "new40" regardless of case and does not look at the role. A null owner
     * gives false through the short-circuit before any getter is called.
     */
    public static boolean checkIfOwnerIsNew40Installer(User owner){
        return owner != null && owner.getUsername().equalsIgnoreCase("new40");
    }

    /**
     * Requires both role 1 and the username "Installer", compared regardless of case. An account
     * named "installer" with any other role gives false. A null owner gives false before any
     * getter is called.
     */
    public static boolean checkIfOwnerIsInstaller(User owner){
        return owner != null && owner.getRole() == 1 && owner.getUsername().equalsIgnoreCase("Installer");
    }
}

/*
 * Builds the gender choices for a spinner from string resources, in the device's language: an
 * empty entry first, then male and female. It also maps a gender string back to its position in
 * that same list.
 */
package com.drasato.epoints.model.server_models;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.epoints.ae.fivestar.R;

import java.util.ArrayList;

public class Gender {
    public static ArrayAdapter<String> getGenderAdapter(Context applicationContext) {

        ArrayList<String> gender = new ArrayList<String>();
        // The blank entry at index 0 stands for no selection and is also the result the lookup
        // gives when nothing matches.
        gender.add("");
        gender.add(applicationContext.getResources().getString(R.string.register_gender_male));
        gender.add(applicationContext.getResources().getString(R.string.register_gender_female));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(applicationContext, R.layout.spinner_item, gender); //selected item will look like a spinner set from XML
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }


    /**
     * The same three entries are rebuilt in the same order as in getGenderAdapter, so the returned
     * index matches an adapter position. Matching ignores case: the female string gives 2, and an
     * unknown or null name gives 0.
     */
    public static int getIndexOfGenderByName(Context applicationContext, String genderName) {
        ArrayList<String> gender = new ArrayList<String>();
        gender.add("");
        gender.add(applicationContext.getResources().getString(R.string.register_gender_male));
        gender.add(applicationContext.getResources().getString(R.string.register_gender_female));
        for (int i = 0; i < gender.size(); i++) {
            if (gender.get(i).equalsIgnoreCase(genderName)) {
                return i;
            }
        }
        return 0;
    }
}

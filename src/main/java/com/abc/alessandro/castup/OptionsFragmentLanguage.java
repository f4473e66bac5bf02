/*
 * Shows the language preference from the XML resource and applies a new choice at once: it sets
 * the locale, then restarts OptionsActivity through CLEAR_TOP so the screen is rebuilt in that
 * language.
 */
package com.abc.alessandro.castup;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class OptionsFragmentLanguage extends PreferenceFragment {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_language);

        // findPreference returns null when the XML has no "language" key, so that key must exist;
        // returning true lets the new value be saved for MainActivity to read on resume.
        Preference languagePref = findPreference("language");
        languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                LocaleManager.setNewLocale(getActivity(), o.toString());
                Intent intent = new Intent(getActivity().getApplicationContext(), OptionsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
        });
    }
}

/*
 * Shows a list of countries given by the caller and returns the one the user taps. The caller must
 * put a parcelable CountryInfo list under COUNTRIES_INFO. The result intent carries the chosen
 * CountryInfo under COUNTRY_INFO with RESULT_OK, and the activity then finishes.
 */
package com.cyderex.audience.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyderex.audience.android.R;
import com.cyderex.audience.widget.CountryAdapter;

import cz.dorvezo.gui.Activity;
import cz.dorvezo.libsoftphone.data.CountryInfo;

import java.util.List;

public class CountriesActivity extends Activity
{
    public final static String TAG = "CountriesActivity";
    public static final String COUNTRY_INFO = "country_info";
    public static final String COUNTRIES_INFO = "countries_info";

    private List<CountryInfo> mCountryInfos;
    private CountryAdapter mCountryAdapter;
    private ListView mCountryListView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.countries_screen);

        mCountryListView = (ListView) findViewById(R.id.country_list);
        // getExtras() returns null when the intent has no extras, and this line would then throw,
        // so callers must always send the list.
        mCountryInfos = getIntent().getExtras().getParcelableArrayList(COUNTRIES_INFO);
        mCountryAdapter = new CountryAdapter(this, mCountryInfos, getLayoutInflater());
        mCountryListView.setAdapter(mCountryAdapter);
        mCountryListView.setOnItemClickListener(new CountriesItemClickListener());
    }

    class CountriesItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            Bundle bundle = new Bundle();
            // position indexes mCountryInfos directly, so the adapter must list items in the same
            // order. For example, tapping row 2 returns mCountryInfos.get(2).
            bundle.putParcelable(COUNTRY_INFO, mCountryInfos.get(position));
            Intent resIntent = new Intent();
            resIntent.putExtras(bundle);
            // When this activity runs inside a parent activity, the result is set on the parent,
            // because the parent's result is the one the caller receives.
            if (getParent() == null)
            {
                setResult(RESULT_OK, resIntent);
            }
            else
            {
                getParent().setResult(RESULT_OK, resIntent);
            }
            // finish() sends the result that was just set.
            finish();
        }
    }

    @Override
    public String getTrackingTag()
    {
        return TAG;
    }
}

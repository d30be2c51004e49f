/*
 * Shows a searchable bottom sheet of countries, each row with a flag image, name and phone prefix,
 * and reports the tapped country. The full list and the search-filtered list shown by the adapter
 * are kept separately; each text change rebuilds the filtered list by case-insensitive substring
 * match on the country name and refreshes the adapter. Tapping a row posts the Country object on
 * the default EventBus under COUNTRY_CHANGED and dismisses. Both lists are saved as Parcelable
 * lists and restored when the view is recreated.
 */
package com.cyvilio.petowner.fragment.sheets;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Country;
import com.cyvilio.petowner.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CountryPickerFragment extends SmoothBottomSheet {

    /**
     * Countries currently shown; the adapter reads it on every call, and the search watcher
     * refills it in place.
     */
    private ArrayList<Country> searchedArrayListOfCountries;
    /**
     * Full list that every search filters from; nothing changes its contents once it is set.
     */
    private ArrayList<Country> arrayListOfCountries;

    public CountryPickerFragment() {
    }

    /**
     * addAll into two new lists gives each its own backing storage, so clearing the shown list
     * leaves the full list intact.
     */
    public CountryPickerFragment(List<Country> countryList) {
        searchedArrayListOfCountries = new ArrayList<Country>();
        searchedArrayListOfCountries.addAll(countryList);
        arrayListOfCountries = new ArrayList<Country>();
        arrayListOfCountries.addAll(countryList);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Country must be Parcelable for this call, and these keys must match the ones read back
        // in onCreateView.
        outState.putParcelableArrayList("searchedArrayList", searchedArrayListOfCountries);
        outState.putParcelableArrayList("arrayListOfCountries", arrayListOfCountries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_country_info_sheet, container, false);

        // Saved lists replace the constructor's on recreation, since Android rebuilds a fragment
        // through the no-argument constructor, which sets neither list.
        if (savedInstanceState != null) {
            searchedArrayListOfCountries = savedInstanceState.getParcelableArrayList("searchedArrayList");
            arrayListOfCountries = savedInstanceState.getParcelableArrayList("arrayListOfCountries");
        }

        TextView closeButton = v.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> {ActivityUtils.hideKeyboard(getActivity()); dismiss();});

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        CountriesAdapter countriesAdapter = new CountriesAdapter();

        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(countriesAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            recyclerView.setClipToOutline(true);
        }

        EditText searchEditText = v.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<Country> filteredArrayListOfCountries = new ArrayList<>();

                // Null or empty text shows every country. Otherwise the text is lowercased and
                // trimmed, so " Ger" becomes "ger" and matches "Germany"; text of only spaces
                // trims to an empty pattern, which every name contains.
                if (s == null || s.length() == 0) {
                    filteredArrayListOfCountries.addAll(arrayListOfCountries);
                } else {
                    String filterPattern = s.toString().toLowerCase().trim();

                    for (Country country : arrayListOfCountries) {
                        // Only the name is compared; the phone prefix is not searched.
                        if (country.getName().toLowerCase().contains(filterPattern)) {
                            filteredArrayListOfCountries.add(country);
                        }
                    }
                }

                // Refilled in place; notifyDataSetChanged makes the adapter rebind all rows from
                // the new contents.
                searchedArrayListOfCountries.clear();
                searchedArrayListOfCountries.addAll(filteredArrayListOfCountries);
                countriesAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return v;
    }

    public class CountriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_country, parent, false);
            return new RegularViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder regularViewHolder = (RegularViewHolder) holder;

            final Country country = searchedArrayListOfCountries.get(position);

            // A leading plus is added to the stored prefix, so a prefix of 44 shows as +44.
            String phonePrefixText = "+" + country.getPhoneNumberPrefix();

            // Glide ties the load to this fragment's lifecycle and, with DiskCacheStrategy.ALL,
            // keeps both the downloaded and the resized flag images on disk, so scrolling back
            // reuses them.
            Glide.with(CountryPickerFragment.this).load(country.getFlagImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(regularViewHolder.flagImage);
            regularViewHolder.countryName.setText(country.getName());
            regularViewHolder.phonePrefix.setText(phonePrefixText);

            regularViewHolder.itemView.setOnClickListener(view -> {
                // Posts the whole Country captured at bind time, so the receiver gets its name,
                // prefix and flag URL together.
                EventBus.getDefault().post(new BroadcastData("COUNTRY_CHANGED", country));
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return searchedArrayListOfCountries.size();

        }


        private class RegularViewHolder extends RecyclerView.ViewHolder {


            private ImageView flagImage;
            private TextView countryName;
            private TextView phonePrefix;

            RegularViewHolder(View itemView) {
                super(itemView);
                flagImage = itemView.findViewById(R.id.countryFlagImage);
                countryName = itemView.findViewById(R.id.countryName);
                phonePrefix = itemView.findViewById(R.id.phoneNumberPrefix);
            }
        }
    }
}

/*
 * Shows a searchable bottom sheet of breed names and reports the one the user taps. Two lists back
 * it: the full set, and the subset matching the search text, which the adapter displays. Each text
 * change rebuilds the subset from the full set by case-insensitive substring match and refreshes
 * the adapter. Tapping a row posts the breed name on the default EventBus under BREED_PICKED and
 * dismisses. Both lists are saved with the instance state and restored when the view is recreated.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BreedPickerFragment extends SmoothBottomSheet {

    /**
     * Rows currently shown; the adapter reads its size and items, and the search watcher clears
     * and refills it in place.
     */
    private ArrayList<String> searchedArrayListOfBreeds;
    /**
     * Full breed list that every search filters from; nothing changes its contents once it is set.
     */
    private ArrayList<String> arrayListOfBreeds;


    public BreedPickerFragment() {
    }

    /**
     * Copies each element into two separate lists, so clearing the shown list during a search
     * leaves the full list intact.
     */
    public BreedPickerFragment(List<String> breedsList) {

        searchedArrayListOfBreeds = new ArrayList<String>();
        arrayListOfBreeds = new ArrayList<String>();
        for (int i = 0; i < breedsList.size(); i++) {
            searchedArrayListOfBreeds.add(breedsList.get(i));
            arrayListOfBreeds.add(breedsList.get(i));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("searchedArrayListOfBreeds", searchedArrayListOfBreeds);
        outState.putStringArrayList("arrayListOfBreeds", arrayListOfBreeds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_breeds_list_sheet, container, false);

        // On recreation the saved lists replace whatever the constructor set, since Android
        // rebuilds a fragment through the no-argument constructor, which sets neither list.
        if (savedInstanceState != null) {
            arrayListOfBreeds = savedInstanceState.getStringArrayList("arrayListOfBreeds");
            searchedArrayListOfBreeds = savedInstanceState.getStringArrayList("searchedArrayListOfBreeds");
        }

        TextView closeButton = v.findViewById(R.id.closeButton);
        // Hides the soft keyboard, which the search field may have opened, before closing.
        closeButton.setOnClickListener(view -> {ActivityUtils.hideKeyboard(getActivity()); dismiss();});

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        BreedsAdapter breedsAdapter = new BreedsAdapter();

        RecyclerView recyclerView = v.findViewById(R.id.breedsRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(breedsAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            recyclerView.setClipToOutline(true);
        }

        final EditText searchEditText = v.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                ArrayList<String> filteredArrayListOfBreeds = new ArrayList<>();

                // Null or empty text shows every breed. Otherwise the text is lowercased and
                // trimmed, so typing "  LAB" gives "lab", which matches "Labrador" but not
                // "Beagle"; text of only spaces trims to an empty pattern, which every name
                // contains, so all breeds show.
                if (charSequence != null && charSequence.length() != 0) {

                    String filterPattern = charSequence.toString().toLowerCase().trim();

                    for (String breed : arrayListOfBreeds) {
                        if (breed.toLowerCase().contains(filterPattern)) {
                            filteredArrayListOfBreeds.add(breed);
                        }
                    }

                } else {
                    filteredArrayListOfBreeds.addAll(arrayListOfBreeds);
                }

                // Refilled in place; the adapter reads this field on each call, and
                // notifyDataSetChanged makes it redraw every row from the new contents.
                searchedArrayListOfBreeds.clear();
                searchedArrayListOfBreeds.addAll(filteredArrayListOfBreeds);
                breedsAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        return v;
    }

    public class BreedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_breed, parent, false);
            return new RegularViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder regularViewHolder = (RegularViewHolder) holder;

            // Position indexes the filtered list, so after a search row 0 is the first match, not
            // the first breed.
            final String breedName = searchedArrayListOfBreeds.get(position);

            regularViewHolder.breedName.setText(breedName);
            regularViewHolder.itemView.setOnClickListener(view -> {
                // Posts the breed name captured at bind time, then closes the sheet.
                EventBus.getDefault().post(new BroadcastData("BREED_PICKED", breedName));
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return searchedArrayListOfBreeds.size();

        }


        private class RegularViewHolder extends RecyclerView.ViewHolder {


            private TextView breedName;

            RegularViewHolder(View itemView) {
                super(itemView);
                breedName = itemView.findViewById(R.id.breedText);
            }
        }
    }
}

/*
 * Searchable bottom-sheet picker for a list of strings, with a caller-supplied title and an
 * optional dataType tag. The full list and a filtered copy are kept side by side. Typing in the
 * search box rebuilds the filtered copy by case-insensitive substring match and refreshes the
 * adapter, which always shows the filtered copy. Tapping an item posts a STRING_PICKED event
 * carrying a Pair of the item and dataType on the default EventBus and dismisses the sheet. Both
 * lists, the title and the tag are saved in onSaveInstanceState and read back in onCreateView so
 * the sheet survives recreation.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.tools.Pair;
import com.cyvilio.petowner.util.ActivityUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SearchListPickerFragment extends BottomSheetDialogFragment {

    /**
     * The list the adapter displays; filtering replaces its contents in place so the adapter keeps
     * the same reference.
     */
    private ArrayList<String> searchedArrayList;
    /**
     * The unfiltered source list that every search runs against; it is not changed after
     * construction or restore.
     */
    private ArrayList<String> arrayList;
    private String titleString;

    private String dataType;

    /**
     * The framework recreates fragments through this empty constructor, which leaves the fields
     * null until onCreateView restores them from the saved bundle.
     */
    public SearchListPickerFragment() {
    }

    public SearchListPickerFragment(ArrayList<String> listOfItems, String title, String dataType) {
        // Two separate copies are made, so filtering searchedArrayList never shrinks arrayList or
        // the caller's list.
        searchedArrayList = new ArrayList<>(listOfItems);
        arrayList = new ArrayList<>(listOfItems);
        titleString = title;
        if (dataType != null) {
            this.dataType = dataType;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("searchedArrayList", searchedArrayList);
        outState.putStringArrayList("arrayList", arrayList);
        outState.putString("titleString", titleString);
        if (dataType != null) {
            outState.putString("dataType", dataType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_list_picker_sheet, container, false);

        if (savedInstanceState != null) {
            searchedArrayList = savedInstanceState.getStringArrayList("searchedArrayList");
            arrayList = savedInstanceState.getStringArrayList("arrayList");
            titleString = savedInstanceState.getString("titleString");
            // dataType is written to the bundle only when it is non-null, so a missing key leaves
            // the field null and the picked Pair then carries null.
            if (savedInstanceState.get("dataType") != null) {
                dataType = savedInstanceState.getString("dataType");
            }
        }

        TextView title = view.findViewById(R.id.title);
        title.setText(titleString);

        TextView cancelButton = view.findViewById(R.id.closeButton);
        cancelButton.setOnClickListener(v -> {
            // Hides any soft keyboard the search field opened before closing the sheet.
            ActivityUtils.hideKeyboard(getActivity());
            dismiss();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        ListAdapter listAdapter = new ListAdapter();

        RecyclerView listOfItems = view.findViewById(R.id.recyclerView);
        listOfItems.setHasFixedSize(true);
        listOfItems.setNestedScrollingEnabled(true);

        listOfItems.setLayoutManager(layoutManager);
        listOfItems.setAdapter(listAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listOfItems.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            listOfItems.setClipToOutline(true);
        }

        EditText searchEditText = view.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ArrayList<String> filteredList = new ArrayList<>();

                // Empty text restores the full list.
                if (s == null || s.length() == 0) {
                    filteredList.addAll(arrayList);
                } else {
                    // The pattern is lowercased and trimmed, so "  Lab " becomes "lab" and matches
                    // "Labrador"; text made only of spaces trims to empty and so matches every
                    // item.
                    String filterPattern = s.toString().toLowerCase().trim();

                    for (String item : arrayList) {
                        if (item.toLowerCase().contains(filterPattern)) {
                            filteredList.add(item);
                        }
                    }

                }
                searchedArrayList.clear();
                searchedArrayList.addAll(filteredList);
                // Every row is rebound because any number of rows may appear or disappear after a
                // filter.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        return view;
    }

    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ListAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            RegularViewHolder vh;

            view = inflater.inflate(R.layout.item_left_text, parent, false);
            vh = new RegularViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            RegularViewHolder viewHolder = (RegularViewHolder) holder;

            // The position indexes the filtered list, so the picked value is the string shown in
            // the row, not the entry at that index in the full list.
            String data = searchedArrayList.get(position);

            viewHolder.text.setText(data);

            viewHolder.itemView.setOnClickListener(view -> {
                EventBus.getDefault().post(new BroadcastData("STRING_PICKED", new Pair(data, dataType)));
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return searchedArrayList.size();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {

            private TextView text;

            RegularViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.text);
            }
        }

    }

}

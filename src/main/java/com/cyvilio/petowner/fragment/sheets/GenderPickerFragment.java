/*
 * Bottom sheet listing the localized gender names from a string array resource in a vertical
 * RecyclerView. onCreate loads the array, onCreateView builds the list and the close button, and
 * the inner adapter reads the loaded array directly through the outer fragment. Tapping a row
 * posts a GENDER_PICKED event with the row's position over the default EventBus and dismisses the
 * sheet.
 */
package com.cyvilio.petowner.fragment.sheets;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;

import org.greenrobot.eventbus.EventBus;

public class GenderPickerFragment extends SmoothBottomSheet {

    private TextView cancelButton;

    private RecyclerView listOfGenders;

    /**
     * Loaded in onCreate, which the framework runs before onCreateView, so the array is already
     * set when the adapter first asks for its item count.
     */
    private String[] listOfGendersString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listOfGendersString = getResources().getStringArray(R.array.gender_localized);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_gender_picker_sheet, container, false);

        cancelButton = view.findViewById(R.id.closeButton);
        cancelButton.setOnClickListener(v -> dismiss());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        GendersAdapter gendersAdapter = new GendersAdapter();

        listOfGenders = view.findViewById(R.id.gendersRecyclerView);
        // A fixed size fits here because the item count comes from a resource array that is set
        // only once, in onCreate.
        listOfGenders.setHasFixedSize(true);
        listOfGenders.setNestedScrollingEnabled(true);

        listOfGenders.setLayoutManager(layoutManager);
        listOfGenders.setAdapter(gendersAdapter);

        // Outline clipping needs API 21, so older devices show the list without clipping it to its
        // background shape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listOfGenders.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            listOfGenders.setClipToOutline(true);
        }

        return view;
    }

    public class GendersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public GendersAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            RegularViewHolder vh;

            view = inflater.inflate(R.layout.item_select_gender, parent, false);
            vh = new RegularViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            RegularViewHolder viewHolder = (RegularViewHolder) holder;
            // Row order equals array order, so the adapter position is also the index into
            // gender_localized.
            viewHolder.genderText.setText(listOfGendersString[position]);

            viewHolder.itemView.setOnClickListener(view -> {
                // The index is sent rather than the text, so the receiver must map it back against
                // the same gender_localized order; position 0 means the first entry.
                EventBus.getDefault().post(new BroadcastData("GENDER_PICKED", position));
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return listOfGendersString.length;
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {

            private TextView genderText;

            RegularViewHolder(View itemView) {
                super(itemView);
                genderText = itemView.findViewById(R.id.genderText);
            }
        }

    }

}

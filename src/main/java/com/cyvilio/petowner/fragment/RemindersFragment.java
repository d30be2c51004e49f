/*
 * Lists the selected pet's reminders in a RecyclerView, loading them from DataManager on first
 * display and again on pull-to-refresh. The adapter reads the `reminders` field, which updateAll
 * re-points at the pet's reminder list before each rebind, while isLoadingData keeps the
 * empty-list text hidden during the first fetch. Swiping a row left asks for confirmation and
 * removes that reminder through DataManager; a right swipe, or cancelling the dialog, just puts
 * the row back. Each row's edit button opens ReminderActivity with the row's position.
 */
package com.cyvilio.petowner.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.ReminderActivity;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.Reminder;
import com.cyvilio.petowner.enums.ReminderFrequency;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.Utilities;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;

public class RemindersFragment extends Fragment {

    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Pet pet;

    /**
     * Starts empty and is replaced, not filled, by updateTheListOfReminders; the adapter counts
     * and binds rows from whichever list this field holds at the time.
     */
    private ArrayList<Reminder> reminders = new ArrayList<>();
    private RemindersAdapter remindersAdapter = new RemindersAdapter();
    private RecyclerView remindersRecyclerView;
    /**
     * True only while the first fetch in getReminders runs; updateAll leaves the empty-list text
     * alone meanwhile, so it does not show before the data arrives.
     */
    private boolean isLoadingData = false;
    private ProgressBar recyclerViewProgress;

    // SWIPE TO DELETE
    private ItemTouchHelper.SimpleCallback simpleHorizontalSwipeCallback = new ItemTouchHelper.SimpleCallback(0, (ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)) {

        // Drag flags are 0, so no move gesture starts; returning false refuses any move anyway.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // ItemTouchHelper has already slid the row off screen, so every path that keeps the
            // reminder calls notifyDataSetChanged to rebind the row back into place.
            if (direction == ItemTouchHelper.LEFT) { // REMOVE
                ActivityUtils.showYesNoDialog(getContext(), LocaleManager.getString(R.string.remove_alert), LocaleManager.getString(R.string.reminders_delete_reminder_confirmation_body), LocaleManager.getString(R.string.cancel), LocaleManager.getString(R.string.remove), (dialogInterface, i) -> {
                    remindersAdapter.notifyDataSetChanged();
                }, (dialogInterface, i) -> {
                    // REMOVE
                    view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    // The position is read from the swiped holder when Remove is tapped.
                    removeReminder(viewHolder.getAdapterPosition());
                });
            } else if (direction == ItemTouchHelper.RIGHT) {
                remindersAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Paints a red background with the localized Remove label behind a row dragged left;
            // super then moves the row itself by dX over that background.
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive).addSwipeLeftBackgroundColor(ContextCompat.getColor(getContext(), R.color.alerts_red)).addSwipeLeftLabel(LocaleManager.getString(R.string.remove)).setSwipeLeftLabelColor(ContextCompat.getColor(getContext(), R.color.white)).create().decorate();

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };
    // END SWIPE TO DELETE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_alerts_events_reminders, container, false);

        // Read once per view creation; every load, removal and rebind in this fragment acts on
        // this pet object.
        pet = DataManager.getInstance().getSelectedPet();

        TextView noDataText = view.findViewById(R.id.noDataText);
        noDataText.setText(LocaleManager.getString(R.string.reminders_empty_text));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerViewProgress = view.findViewById(R.id.recyclerViewProgress);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        remindersRecyclerView = view.findViewById(R.id.recyclerView);
        remindersRecyclerView.setLayoutManager(layoutManager);
        remindersRecyclerView.setAdapter(remindersAdapter);

        // SWIPE
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleHorizontalSwipeCallback);
        itemTouchHelper.attachToRecyclerView(remindersRecyclerView);

        // getting data
        getReminders();

        // swipe to refresh
        swipeRefreshLayout.setOnRefreshListener(() -> new Handler().post(this::reloadData));

        // check if we don't have a permission
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_CALENDAR}, ActivityUtils.CALENDAR_PERMISSION_REQUEST);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds from the pet's current reminder list each time the fragment resumes, so changes
        // made to that list while it was in the background show on return; nothing is refetched
        // here.
        updateAll(true);
    }

    /**
     * If the pet is not marked fully fetched and its list is empty, the progress bar shows and
     * DataManager is asked to load; a non-empty list, or a fully fetched pet, is shown at once
     * with no call.
     */
    private void getReminders() {
        if (!pet.isAllRemindersDataFetched) {
            if (!pet.getPetReminders().isEmpty())
                updateAll(true);
            else {
                recyclerViewProgress.setVisibility(View.VISIBLE);
                isLoadingData = true;

                // The callback rebinds even on error, so whatever the list holds is shown; the
                // toast is skipped once the fragment is detached, when getContext returns null.
                DataManager.getInstance().getPetReminders(pet, errorMessage -> {
                    isLoadingData = false;
                    recyclerViewProgress.setVisibility(View.GONE);
                    updateAll(true);
                    if (errorMessage != null && isAdded())
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                });
            }
        } else
            updateAll(true);
    }

    /**
     * Pull-to-refresh always calls DataManager, whatever the fetched flag says. Rows are rebound
     * only on success, so on failure the old rows stay, and the refresh spinner is stopped in both
     * cases.
     */
    private void reloadData() {
        DataManager.getInstance().getPetReminders(pet, errorMessage -> {
            if (errorMessage == null) updateAll(true);
            else if (isAdded())
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

            swipeRefreshLayout.setRefreshing(false);
        });
    }


    // REMINDERS ACTIONS
    private void removeReminder(int position) {
        // Looked up in pet.getPetReminders(), the same list updateAll last handed to the adapter,
        // so the position names the swiped reminder.
        final Reminder reminder = pet.getPetReminders().get(position);
        DataManager.getInstance().removeReminderForPet(pet, reminder, errorMessage -> {
            if (errorMessage == null) {
                // Passing false skips the full rebind, so notifyItemRemoved below can animate just
                // the removed row.
                updateAll(false);
                remindersAdapter.notifyItemRemoved(position);
            } else if (isAdded())
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

            // Hides the progress bar shown by the swipe dialog, on success and on failure alike.
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        });
    }

    /**
     * shouldUpdate false lets the caller send a narrower notification itself, as removeReminder
     * does.
     */
    private void updateTheListOfReminders(boolean shouldUpdate) {
        reminders = pet.getPetReminders();
        if (shouldUpdate)
            remindersAdapter.notifyDataSetChanged();
    }

    private void updateNoDataText() {
        if (reminders.size() > 0) view.findViewById(R.id.noDataText).setVisibility(View.GONE);
        else view.findViewById(R.id.noDataText).setVisibility(View.VISIBLE);
    }

    /**
     * Shared refresh step: the list is swapped and rebound first, then the empty text is updated
     * unless the first load is still running.
     */
    private void updateAll(boolean shouldUpdateAdapter) {
        updateTheListOfReminders(shouldUpdateAdapter);

        if (!isLoadingData)
            updateNoDataText();
    }

    // REMINDERS ADAPTER
    public class RemindersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reminder, parent, false);
            return new RegularViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            RegularViewHolder viewHolder = (RegularViewHolder) holder;

            // Bound from the list updateAll last assigned, so a row is only as current as the
            // latest updateAll call.
            final Reminder reminder = reminders.get(position);

            viewHolder.title.setText(reminder.getDisplayName());
            viewHolder.editButton.setOnClickListener(view -> {
                Intent reminderIntent = new Intent(getContext(), ReminderActivity.class);
                // Uses the holder's position at click time rather than the bound position, so the
                // index stays correct if rows shifted after binding.
                reminderIntent.putExtra("PET_REMINDER_INDEX", viewHolder.getAdapterPosition());
                startActivity(reminderIntent);
            });

            // Visibility is set in both branches because a recycled holder keeps the previous
            // row's state; one-off reminders hide the frequency label.
            if (reminder.getReminderFrequency() == ReminderFrequency.Once) {
                viewHolder.frequency.setVisibility(View.GONE);
            } else {
                viewHolder.frequency.setVisibility(View.VISIBLE);
                viewHolder.frequency.setText(reminder.getReminderFrequency().getDisplayName());
            }

            // Zero gets the fixed "exactly" string; any other count, such as 30, is formatted by
            // Utilities.
            if (reminder.getRemindMinutesBefore() == 0) {
                viewHolder.remindMeTime.setText(LocaleManager.getString(R.string.reminder_remind_me_exactly_text));
            } else {
                String remindTimeText = Utilities.getReminderAlertTimeDisplayName(reminder.getRemindMinutesBefore());
                viewHolder.remindMeTime.setText(remindTimeText);
            }

            // getTime is treated as a timestamp and shown in the locale's display date format.
            String formattedDateString = DateUtils.getFormattedStringFromTimestamp(reminder.getTime(), LocaleManager.getLocalizedDisplayDateFormat());
            viewHolder.time.setText(formattedDateString);
        }

        @Override
        public int getItemCount() {
            // The count follows the current list field, so the list must be swapped through
            // updateAll before any notify call.
            return reminders.size();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            private TextView title, frequency, time, remindMeTime;
            private View editButton;

            RegularViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                frequency = itemView.findViewById(R.id.frequencyText);
                time = itemView.findViewById(R.id.reminderTimeText);
                remindMeTime = itemView.findViewById(R.id.remindMeTime);
                editButton = itemView.findViewById(R.id.editButton);
            }
        }
    }
}

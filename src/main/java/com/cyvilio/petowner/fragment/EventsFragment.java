/*
 * Shows the selected pet's events in a scrolling list, in one of two modes chosen by a fragment
 * argument: the events tab, which loads events from DataManager in pages, or a dashboard view,
 * which shows the events held in the pet's dashboard data. Loads, reloads, removals and archives
 * refresh the screen through updateAll or updateTheListOfEvents, which point the petEvents field
 * at the pet's current list and notify the adapter. The adapter reads petEvents directly and asks
 * for the next page when the last row binds. Swiping a row left or right opens a confirmation
 * dialog that then removes or archives the event through DataManager.
 */
package com.cyvilio.petowner.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.EventActivity;
import com.cyvilio.petowner.dataModels.models.EventDataTypeValidator;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.PetEvent;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.tools.OnBottomReachedListener;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.Utilities;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;

public class EventsFragment extends Fragment {

    private Pet pet;
    private View view;
    private RecyclerView petEventsRecyclerView;
    /**
     * Reassigned to the pet's own list by updateTheListOfEvents; it starts empty so the adapter
     * reports zero rows before the first update.
     */
    private ArrayList<PetEvent> petEvents = new ArrayList<>();
    private EventsAdapter eventsAdapter = new EventsAdapter();
    private boolean isFromDashboard = false; // is In Events tab or in Dashboard events view
    private ProgressBar recyclerViewProgress;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page size, read from resources in onCreateView and passed as the count to every getPetEvents
     * call.
     */
    private int requestCount;
    /**
     * True while an initial or paging request is running; it stops the bottom-reached listener
     * from starting a second page and keeps updateAll from showing the empty text in the middle of
     * a load.
     */
    private boolean isLoadingData = false;

    /**
     * Used when the system recreates the fragment; with no arguments at all, onCreateView falls
     * back to events-tab mode.
     */
    public EventsFragment() {
    }

    /**
     * true selects the dashboard mode, where events come from the pet's dashboard data. The mode
     * goes in the arguments, which the system keeps when it recreates the fragment.
     */
    public EventsFragment(boolean isFromDashboard) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("IS_FROM_DASHBOARD", isFromDashboard);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_alerts_events_reminders, container, false);
        // Missing arguments read as false, which means events-tab mode.
        isFromDashboard = getArguments() != null && getArguments().getBoolean("IS_FROM_DASHBOARD");
        // The pet is captured once here; every later load, removal and list update works on this
        // object.
        pet = DataManager.getInstance().getSelectedPet();
        ((TextView)view.findViewById(R.id.noDataText)).setText(LocaleManager.getString(R.string.events_empty_text));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewProgress = view.findViewById(R.id.recyclerViewProgress);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        petEventsRecyclerView = view.findViewById(R.id.recyclerView);
        petEventsRecyclerView.setLayoutManager(layoutManager);
        petEventsRecyclerView.setAdapter(eventsAdapter);
        // Swipe actions are attached in both modes, so dashboard rows can also be removed or
        // archived.
        new ItemTouchHelper(simpleHorizontalSwipeCallback).attachToRecyclerView(petEventsRecyclerView);
        requestCount = getResources().getInteger(R.integer.request_count_for_paging);
          /* Check is in Dashboard view or in Events Tab view */
        if (isFromDashboard) {
            // In dashboard mode the pull gesture loads nothing and just hides the spinner at once.
            swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.setRefreshing(false));
        } else {
            getLatestEvents();
            eventsAdapter.setOnBottomReachedListener(position -> {
                if (!isLoadingData)
                    loadMoreEvents();
            });
            // Posting defers reloadData to a later turn of the current thread's message queue
            // instead of running it inside the refresh callback.
            swipeRefreshLayout.setOnRefreshListener(() -> new Handler().post(EventsFragment.this::reloadData));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is re-read and the adapter notified on every resume, so rows match the pet's
        // current list after returning from another screen; in dashboard mode an empty list closes
        // the host activity here.
        updateAll(true);
    }

    /*Used to load initial values*/
    private void getLatestEvents() {
        // A request is made only when the pet has not fetched all its events and holds none yet;
        // otherwise the cached list is shown straight away.
        if (!pet.isAllEventsDataFetched) {
            if (pet.getPetEvents().isEmpty()) {
                recyclerViewProgress.setVisibility(View.VISIBLE);
                isLoadingData = true;
                // The first page starts from the current time. updateAll runs whether or not the
                // call failed, so after a failed first load the empty text is shown along with the
                // toast.
                DataManager.getInstance().getPetEvents(pet, DateUtils.now(), requestCount, false, error -> {
                    isLoadingData = false;
                    recyclerViewProgress.setVisibility(View.GONE);
                    updateAll(true);
                    if (error != null && isAdded()) {
                        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                updateAll(true);
            }
        } else {
            updateAll(true);
        }
    }

      /*Used to reload values from now on*/

    private void reloadData() {
        // Starts again from the current time, passing true where the initial and paging loads pass
        // false. On failure the list is left as it was and only a toast shows; the spinner stops
        // in both cases.
        DataManager.getInstance().getPetEvents(pet, DateUtils.now(), requestCount, true, error -> {
            if (error == null) {
                updateAll(true);
            } else if (isAdded()) {
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }
            swipeRefreshLayout.setRefreshing(false);
        });
    }

      /* Used to load values using paging */
    private void loadMoreEvents() {
        // Once the pet reports all events fetched, reaching the bottom of the list makes no
        // request.
        if (!pet.isAllEventsDataFetched) {
            isLoadingData = true;
            view.findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
            // Pages from the timestamp of the last row shown. The list is non-empty here because
            // the only caller is the bottom-reached listener, which fires when the last row binds:
            // with 20 rows, binding position 19 asks for the next requestCount events from row
            // 19's timestamp.
            DataManager.getInstance().getPetEvents(pet, petEvents.get(petEvents.size() - 1).getEventTimestamp(), requestCount, false, error -> {
                isLoadingData = false;
                view.findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                if (error == null) {
                    // Unlike the other loads this skips updateAll, so neither the empty text nor
                    // the dashboard close check is re-evaluated after a page.
                    updateTheListOfEvents(true);
                } else if (isAdded()) {
                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The event is read before the asynchronous call, so the callback works with the row position
     * taken when the swipe ended.
     */
    private void removeEvent(int position) {
        PetEvent petEvent = petEvents.get(position);
        DataManager.getInstance().removePetEvent(pet, petEvent, errorMessage -> {
            handleArchiveOrRemove(errorMessage, position);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        });
    }

    private void archiveEvent(int position) {
        PetEvent petEvent = petEvents.get(position);
        DataManager.getInstance().archivePetEvent(pet, petEvent, errorMessage -> {
            handleArchiveOrRemove(errorMessage, position);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        });
    }

    /**
     * petEvents is pointed at the list the pet holds rather than a new one, so the adapter sees
     * whatever that list holds at bind time.
     */
    private void updateTheListOfEvents(boolean notifyAdapter) {
        if (isFromDashboard) {
            petEvents = pet.getDashboardData().getEvents();
        } else {
            petEvents = pet.getPetEvents();
        }
        if (notifyAdapter)
            eventsAdapter.notifyDataSetChanged();
    }

    private void handleArchiveOrRemove(String errorMessage, int position) {
        if (errorMessage == null) {
            // The smart list refresh gets an empty callback, so its outcome is not waited on and
            // the row removal below runs at once.
            DataManager.getInstance().updateEventSmartListForPet(pet, updateResult -> {

            });
            // The list is refreshed without a full notify so that notifyItemRemoved can animate
            // just the removed row. The position is the one read when the swipe ended.
            updateAll(false);
            eventsAdapter.notifyItemRemoved(position);
        } else if (isAdded()) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
        // The progress bar shown by the swipe dialog is hidden here on both success and failure.
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    private void updateNoDataText() {
        if (petEvents.size() > 0) {
            view.findViewById(R.id.noDataText).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.noDataText).setVisibility(View.VISIBLE);
        }
    }

    private void updateAll(boolean notifyAdapter) {
        updateTheListOfEvents(notifyAdapter);
        // In dashboard mode an empty list leaves nothing to show, so the host activity is closed;
        // isAdded keeps a callback that arrives after detaching from touching a missing activity.
        if (isFromDashboard && petEvents.isEmpty()) {
            if (isAdded()) getActivity().finish();
        } else if (!isLoadingData) {
            updateNoDataText();
        }
    }

    /*Item Touch Helper used to perform left and right swipe actions */
    private ItemTouchHelper.SimpleCallback simpleHorizontalSwipeCallback =
            new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                // Drag flags are 0 and this returns false, so rows cannot be reordered; only
                // horizontal swipes act.
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // A left swipe removes the event, a right swipe archives it. Both ask for
                    // confirmation first. The adapter position is read when the swipe ends: a page
                    // or a refresh that comes while the dialog is open rebinds the rows and leaves
                    // the holder without its position.
                    int position = viewHolder.getAdapterPosition();
                    switch (direction) {
                        case ItemTouchHelper.LEFT:
                            // The cancel action notifies the whole adapter so the swiped row is
                            // rebound and drawn back in place instead of staying swiped off.
                            ActivityUtils.showYesNoDialog(getContext(),
                                    getResources().getString(R.string.remove_pet_event),
                                    getResources().getString(R.string.remove_pet_event_confirmation_message),
                                    getResources().getString(R.string.cancel),
                                    getResources().getString(R.string.remove), (dialog, which) -> eventsAdapter.notifyDataSetChanged(), (dialog, which) -> {
                                        // The progress bar stays visible until the DataManager
                                        // callback answers.
                                        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                                        removeEvent(position);
                                    });
                            break;
                        case ItemTouchHelper.RIGHT:
                                ActivityUtils.showYesNoDialog(getContext(),
                                    getResources().getString(R.string.archive_pet_event),
                                    getResources().getString(R.string.archive_pet_event_confirmation_message),
                                    getResources().getString(R.string.cancel),
                                    getResources().getString(R.string.archive), (dialog, which) -> eventsAdapter.notifyDataSetChanged(), (dialog, which) -> {
                                    view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                                    archiveEvent(position);
                                });
                            break;
                    }
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                    // Draws a coloured background and label behind the row for the direction of
                    // travel: red with the remove label when moving left, light gray with the
                    // archive label when moving right, both labels in white.
                    new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                            .addSwipeLeftBackgroundColor(ContextCompat.getColor(getContext(), R.color.alerts_red))
                            .addSwipeRightBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray))
                            .addSwipeRightLabel(getResources().getString(R.string.archive))
                            .addSwipeLeftLabel(getResources().getString(R.string.remove))
                            .setSwipeRightLabelColor(ContextCompat.getColor(getContext(), R.color.white))
                            .setSwipeLeftLabelColor(ContextCompat.getColor(getContext(), R.color.white))
                            .create()
                            .decorate();

                    // Called after the decoration so the row itself is drawn shifted by dX over
                    // that background.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            };



    public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Set only in events-tab mode; onBindViewHolder checks the mode before calling it, so it
         * is not called while unset.
         */
        OnBottomReachedListener onBottomReachedListener;

        public EventsAdapter() {

        }

        public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
            this.onBottomReachedListener = onBottomReachedListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pet_event, parent, false);
            return new RegularViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final RegularViewHolder viewHolder = (RegularViewHolder) holder;
            PetEvent petEvent = petEvents.get(viewHolder.getAdapterPosition());

            viewHolder.img.setImageDrawable(Utilities.getIconForEvent(petEvent));
            // Binding the last row is what triggers paging; the listener ignores it while a load
            // is running, so rebinding the same row does not stack requests.
            if (position == petEvents.size() - 1 && !isFromDashboard)
                onBottomReachedListener.onBottomReached(position);

            /* Edit button */
            viewHolder.editButton.setOnClickListener(v -> {
                // Outpatient accounts get no response to the edit tap. The intent carries only the
                // row index and the mode, not the event itself, so EventActivity has to find the
                // event by that index.
                if (DataManager.getInstance().getUser().getAccountType() != User.UserAccountType.outpatient) {
                    Intent intent = new Intent(getContext(), EventActivity.class);
                    intent.putExtra("PET_EVENT_INDEX", viewHolder.getAdapterPosition());
                    intent.putExtra("IS_FROM_DASHBOARD", isFromDashboard);
                    startActivity(intent);
                }
            });
            viewHolder.title.setText(petEvent.getCategory().getDisplayName());
            viewHolder.subTitle.setText(petEvent.getDisplayName());
            String notes = petEvent.getNotes();
            // Listeners are set or cleared on every bind because holders are recycled; without the
            // else branch a row without notes could keep the dialog listener of an earlier event.
            if (!notes.isEmpty()) {
                String notesText = String.format("%s: %s", getResources().getString(R.string.notes), notes);
                viewHolder.notesTextLine.setVisibility(View.VISIBLE);
                viewHolder.notesTextLine.setText(notesText);
                /* Display Event info(notes) in dialog on button press */
                viewHolder.displayEventNoteButton.setOnClickListener(listenerToShowAlert(petEvent));
                viewHolder.date.setOnClickListener(listenerToShowAlert(petEvent));
            } else {
                viewHolder.displayEventNoteButton.setOnClickListener(null);
                viewHolder.date.setOnClickListener(null);
                viewHolder.notesTextLine.setVisibility(View.GONE);
            }
            /* value */
            String selectedValueDisplayName = petEvent.getSelectedValueDisplayName();
            if (selectedValueDisplayName != null && !selectedValueDisplayName.isEmpty()) {
                // The unit is appended after a trailing space: label "Value", value "12" and unit
                // "kg" give "Value: 12 kg"; with no unit the trailing space remains.
                String valueText = String.format("%s: %s ", getResources().getString(R.string.value), selectedValueDisplayName);
                EventDataTypeValidator dataTypeValidator = petEvent.getValidator();
                if (dataTypeValidator != null && dataTypeValidator.getUnit() != null) {
                    valueText += dataTypeValidator.getUnit();
                }
                viewHolder.valueTextLine.setVisibility(View.VISIBLE);
                viewHolder.valueTextLine.setText(valueText);
            } else {
                viewHolder.valueTextLine.setVisibility(View.GONE);
            }
            // The date uses the display format of the current locale from LocaleManager.
            String eventDate = DateUtils.getFormattedStringFromTimestamp(petEvent.getEventTimestamp(), LocaleManager.getLocalizedDisplayDateFormat());
            viewHolder.date.setText(eventDate);
        }

        private View.OnClickListener listenerToShowAlert(PetEvent petEvent) {
            // The title joins category, event name and the notes label: "Health", "Checkup" and
            // "Notes" give "Health - Checkup Notes"; the message is the notes text.
            return v -> {
                String title;
                String message;
                title = String.format("%s - %s %s",
                        petEvent.getCategory().getDisplayName(),
                        petEvent.getDisplayName(),
                        LocaleManager.getString(R.string.notes));
                message = petEvent.getNotes();
                ActivityUtils.showSimpleOKDialog(getContext(), title, message, (dialog, which) -> dialog.dismiss());
            };
        }

        @Override
        public int getItemCount() {
            // The count follows the petEvents field, so reassigning it changes the row count at
            // the next layout.
            return petEvents.size();
        }

        /**
         * Looks up the row's child views once per inflated row so each bind only sets their
         * content.
         */
        private class RegularViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView subTitle;
            private TextView valueTextLine;
            private TextView notesTextLine;
            private TextView date;
            private View editButton;
            private View displayEventNoteButton;
            private ImageView img;

            RegularViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.petEventTitle);
                subTitle = itemView.findViewById(R.id.petEventSubTitle);

                valueTextLine = itemView.findViewById(R.id.valueTextLine);
                notesTextLine = itemView.findViewById(R.id.notesTextLine);

                date = itemView.findViewById(R.id.date);
                editButton = itemView.findViewById(R.id.editButton);
                displayEventNoteButton = itemView.findViewById(R.id.eventInfoButton);
                img = itemView.findViewById(R.id.icon);
            }
        }
    }
}

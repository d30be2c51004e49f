/*
 * Shows the app's supported language names as a checkable list over a tappable background, with
 * the current locale's row checked. Tapping a row posts a LANGUAGE_PICKED BroadcastData carrying
 * that row's index, then closes. Applying the choice is left to whoever receives the event.
 * Tapping the background also closes the screen, and finish is overridden so every close fades
 * out.
 */
package com.cyvilio.petowner.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.ActivityUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LanguagePickerActivity extends AppCompatActivity {

    private RecyclerView languagesRecyclerView;
    /**
     * Runs at construction, before onCreate. It is compared with adapter positions, so
     * LocaleManager's index must follow the same order as the available_languages array.
     */
    private int selectedLanguageIndex = LocaleManager.getIndexOfCurrentLocale();
    private LanguagesAdapter languagesAdapter;
    private List<String> supportedLanguagesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.isFinishing()) {
            setContentView(R.layout.activity_language_picker);
            ActivityUtils.makeActivityStatusBarTransparent(this);
            init();
            setOnClickListeners();
        }
    }

    @Override
    public void finish() {
        // Setting the fade after super.finish replaces the default exit animation for every path
        // that closes this screen.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void init() {
        // A fixed-size list backed by the string array. Its order defines the indexes posted to
        // listeners.
        this.supportedLanguagesList = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.available_languages));

        LinearLayoutManager layoutViewManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.languagesAdapter = new LanguagesAdapter();

        this.languagesRecyclerView = findViewById(R.id.languagesRecyclerView);
        this.languagesRecyclerView.setHasFixedSize(false);
        this.languagesRecyclerView.setNestedScrollingEnabled(false);
        this.languagesRecyclerView.setHasFixedSize(true);
        this.languagesRecyclerView.setLayoutManager(layoutViewManager);
        this.languagesRecyclerView.setAdapter(languagesAdapter);
        // Outline clipping needs API 21, so older devices show the list without the rounded
        // background clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            languagesRecyclerView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            languagesRecyclerView.setClipToOutline(true);
        }
    }

    private void setOnClickListeners() {
        // The background surrounds the list, so tapping outside the list dismisses the picker
        // without posting any choice.
        findViewById(R.id.backgroundView).setOnClickListener(v -> LanguagePickerActivity.this.finish());
    }

    public class LanguagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public LanguagesAdapter() {
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            CheckedTextView languageTextView;

            RegularViewHolder(View view) {
                super(view);
                this.languageTextView = view.findViewById(R.id.checkedTextView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new RegularViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_language, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RegularViewHolder regularViewHolder = (RegularViewHolder) viewHolder;
            String language = LanguagePickerActivity.this.supportedLanguagesList.get(position);
            regularViewHolder.languageTextView.setText(language);
            // Only the row matching the current locale's index is marked checked.
            if (position == LanguagePickerActivity.this.selectedLanguageIndex) {
                regularViewHolder.languageTextView.setChecked(true);
            }

            regularViewHolder.itemView.setOnClickListener(v -> {
                // The index is posted before the screen closes, so subscribers receive the choice
                // while this activity is still finishing.
                EventBus.getDefault().post(new BroadcastData("LANGUAGE_PICKED", Integer.valueOf(position)));
                LanguagePickerActivity.this.finish();
            });
        }

        @Override
        public int getItemCount() {
            // One row per entry in the available_languages array.
            return LanguagePickerActivity.this.supportedLanguagesList.size();
        }
    }
}

/*
 * Acts as the app-wide singleton that holds the logged-in session (user, token, selected pet and
 * remote-config flags) and turns each user action into a Volley request queued on NetworkManager.
 * Cached model objects are updated only when the response arrives. Every operation reports through
 * a Completion callback: null means success, and a non-null string means failure; typed callbacks
 * receive null on error. Login is the entry point: it stores the token and User, settles the
 * locale, loads breeds, events, vet and collars, and then fetches remote config. Refresh methods
 * that run several requests in parallel merge them with an AtomicReference countdown, so the
 * completion fires once: after the last success or on the first error. Most pet-scoped calls read
 * user or selectedPet directly and therefore assume a login has already populated them.
 */
package com.cyvilio.petowner.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.calendar.CalendarManager;
import com.cyvilio.petowner.dataModels.models.Alert;
import com.cyvilio.petowner.dataModels.models.Collar;
import com.cyvilio.petowner.dataModels.models.Goal;
import com.cyvilio.petowner.dataModels.models.Insight;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.PetEvent;
import com.cyvilio.petowner.dataModels.models.Reminder;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.dataModels.models.Vet;
import com.cyvilio.petowner.dataModels.models.alert.AlertParentType;
import com.cyvilio.petowner.dataModels.models.alert.AlertThreshold;
import com.cyvilio.petowner.enums.AlertEventInsightActivityStatus;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.VolleyResponseListener;
import com.cyvilio.petowner.network.request.ActivateCollarRequest;
import com.cyvilio.petowner.network.request.AddVetRequest;
import com.cyvilio.petowner.network.request.ArchiveInsightRequest;
import com.cyvilio.petowner.network.request.AssignCollarRequest;
import com.cyvilio.petowner.network.request.ChangeLocaleRequest;
import com.cyvilio.petowner.network.request.ChangePasswordRequest;
import com.cyvilio.petowner.network.request.CountriesInfoRequest;
import com.cyvilio.petowner.network.request.CreatePetEventRequest;
import com.cyvilio.petowner.network.request.CreatePetReminderRequest;
import com.cyvilio.petowner.network.request.EditVetRequest;
import com.cyvilio.petowner.network.request.ForgotPasswordRequest;
import com.cyvilio.petowner.network.request.GetAlertThresholdsRequest;
import com.cyvilio.petowner.network.request.GetAllLocaleSettingsRequest;
import com.cyvilio.petowner.network.request.GetCollarsRequest;
import com.cyvilio.petowner.network.request.GetPetAlertsRequest;
import com.cyvilio.petowner.network.request.GetPetEventsRequest;
import com.cyvilio.petowner.network.request.GetPetEventsSmartsListRequest;
import com.cyvilio.petowner.network.request.GetPetGoalsRequest;
import com.cyvilio.petowner.network.request.GetPetInfoRequest;
import com.cyvilio.petowner.network.request.GetPetInsightsRequest;
import com.cyvilio.petowner.network.request.GetPetRemindersRequest;
import com.cyvilio.petowner.network.request.GetPetReportRequest;
import com.cyvilio.petowner.network.request.GetPetsListRequest;
import com.cyvilio.petowner.network.request.GetSingleInsightRequest;
import com.cyvilio.petowner.network.request.GetVetsRequest;
import com.cyvilio.petowner.network.request.HelpfulInsightRequest;
import com.cyvilio.petowner.network.request.LoginRequest;
import com.cyvilio.petowner.network.request.LogoutRequest;
import com.cyvilio.petowner.network.request.RegisterNotificationRequest;
import com.cyvilio.petowner.network.request.RemoveInsightRequest;
import com.cyvilio.petowner.network.request.RemovePetGoalRequest;
import com.cyvilio.petowner.network.request.RemovePetImageRequest;
import com.cyvilio.petowner.network.request.RemovePetReminderRequest;
import com.cyvilio.petowner.network.request.RemovePetRequest;
import com.cyvilio.petowner.network.request.ResetAlertThresholdsRequest;
import com.cyvilio.petowner.network.request.SignUpRequest;
import com.cyvilio.petowner.network.request.SupportRequest;
import com.cyvilio.petowner.network.request.UnAssignCollarRequest;
import com.cyvilio.petowner.network.request.UpdateAlertStatusRequest;
import com.cyvilio.petowner.network.request.UpdateAlertThresholdsRequest;
import com.cyvilio.petowner.network.request.UpdateCollarRequest;
import com.cyvilio.petowner.network.request.UpdateEventsStatusRequest;
import com.cyvilio.petowner.network.request.UpdateGoalForPetRequest;
import com.cyvilio.petowner.network.request.UpdateInsightNotificationsRequest;
import com.cyvilio.petowner.network.request.UpdatePetEventRequest;
import com.cyvilio.petowner.network.request.UpdatePetRequest;
import com.cyvilio.petowner.network.request.UpdateReminderRequest;
import com.cyvilio.petowner.network.request.UpdateWeeklyNotificationsRequest;
import com.cyvilio.petowner.network.request.UploadPhotoRequest;
import com.cyvilio.petowner.tools.Completion;
import com.cyvilio.petowner.tools.exceptions.UserNoAccessException;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;
import com.cyvilio.petowner.util.FirebaseCrashlyticsUtils;
import com.cyvilio.petowner.util.IntercomManager;
import com.cyvilio.petowner.util.UserDefaults;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    /**
     * Created eagerly when the class loads. Because the constructor is private, getInstance is the
     * only way in, so every screen shares this one session state.
     */
    private static final DataManager sharedInstance = new DataManager();
    /**
     * Logged-in user. Every login replaces it with a freshly parsed object, and clearUserData sets
     * it to null. Pets, collars and the vet hang off it, so every method that reads user.getPets()
     * or user.getCollars() needs a completed login.
     */
    private User user;
    /**
     * Session token read from the login response's "token" field; clearUserData resets it to null.
     */
    private String token;
    private Vet vet;
    /**
     * Pet that pet-scoped calls act on when no pet is passed: thresholds, collars, alert removal
     * and notification flags. It is set to the oldest pet after a list fetch, to a newly created
     * pet, or to the first remaining pet after a removal.
     */
    private Pet selectedPet;
    /**
     * Remote-config flags are kept as boxed Booleans, so they stay null until initRemoteConfig
     * succeeds; callers that unbox them earlier must handle null.
     */
    private Boolean showVersion;
    private Boolean showInsightNewBadge;
    /**
     * Written only when the version comparison in initRemoteConfig completes. If any step of that
     * comparison throws, the field keeps its previous value, which is null before the first
     * success.
     */
    private Boolean needsForceUpdate;

    private DataManager() {
    }

    public static DataManager getInstance() {
        return sharedInstance;
    }

    public User getUser() {
        return this.user;
    }

    public Vet getVet() {
        return vet;
    }

    public String getToken() {
        return this.token;
    }

    public Boolean getShowVersion() {
        return showVersion;
    }

    public Boolean getShowInsightNewBadge() {
        return showInsightNewBadge;
    }

    public Boolean getNeedsForceUpdate() {
        return needsForceUpdate;
    }

    public void setShowVersion(Boolean showVersion) {
        this.showVersion = showVersion;
    }

    /**
     * Takes a primitive, so once this setter has run the stored Boolean can no longer be null.
     */
    public void setShowInsightNewBadge(boolean showInsightNewBadge) {
        this.showInsightNewBadge = showInsightNewBadge;
    }

    public void setNeedsForceUpdate(boolean needsForceUpdate) {
        this.needsForceUpdate = needsForceUpdate;
    }

    /**
     * Method for initialising required remote config after login
     * @param completion - Listener which listens if successful or not
     */
    public void initRemoteConfig(Completion<String> completion) {

        // A minimum fetch interval of 0 makes every fetchAndActivate go to the server instead of
        // reusing cached values, so each login reads the latest flags.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configBuilder = new FirebaseRemoteConfigSettings.Builder();
        configBuilder.setMinimumFetchIntervalInSeconds(0);
        FirebaseRemoteConfigSettings configSettings = configBuilder.build();

        remoteConfig.setConfigSettingsAsync(configSettings);

        // The listener runs once the fetch finishes. On failure, all three flags keep their
        // earlier values and only the completion below is called.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {

            if (task.isSuccessful()) {

                // Both keys are read from the values just activated; a key missing from the config
                // gives Firebase's default of false.
                boolean show = FirebaseRemoteConfig.getInstance().getBoolean("show_version_number_prod");
                boolean showInsightsBadge = FirebaseRemoteConfig.getInstance().getBoolean("show_new_badge_for_latest_insight_prod");
                try {

                    // The minimum version arrives as a JSON string with integer "major" and
                    // "minor" fields. It is compared with the installed app's versionName.
                    String minVersionData = FirebaseRemoteConfig.getInstance().getString("min_required_android_app_version_prod");
                    JSONObject minVersionJson = new JSONObject(minVersionData);

                    String appVersionString = PPApplication.getContext().getPackageManager().getPackageInfo(PPApplication.getContext().getPackageName(), 0).versionName;
                    // versionName is split on dots and only the first two parts are used; for
                    // example, "2.5.1" gives major 2 and minor 5. A name with fewer than two
                    // parts, or with non-numeric parts, throws and lands in the catch below.
                    String[] appVersionComponents = appVersionString.split("\\.");
                    int appMajor = Integer.parseInt(appVersionComponents[0]);
                    int appMinor = Integer.parseInt(appVersionComponents[1]);

                    int minMajor = minVersionJson.getInt("major");
                    int minMinor = minVersionJson.getInt("minor");

                    // Worked case: app 2.5 against a minimum of major 2, minor 6 skips this
                    // branch, matches on major, and 5 < 6 forces an update. App 3.0 against the
                    // same minimum reaches the else branch and clears the flag.
                    if (appMajor < minMajor) {

                        setNeedsForceUpdate(true);
                    } else if (appMajor == minMajor && appMinor < minMinor) {

                        setNeedsForceUpdate(true);
                    } else {

                        setNeedsForceUpdate(false);
                    }
                } catch (Exception e) {

                    // Any failure here (bad JSON, package lookup or number parsing) skips only the
                    // force-update decision. The two display flags below are still applied.
                    e.printStackTrace();
                }

                setShowVersion(show);
                setShowInsightNewBadge(showInsightsBadge);
            }

            // Called with null whether or not the fetch succeeded, so a remote-config failure
            // never holds back the login flow.
            completion.completed(null);
        });
    }

    /**
     * Procedure for login
     *
     * @param context - context of the current activity
     * @param username - String username
     * @param password - String password
     * @param shouldSetLocale - boolean value whether locale should be set or not
     * @param completion - Listener which listens if successful or not
     */
    public void login(Context context, final String username, final String password, boolean shouldSetLocale, final Completion<String> completion) {
        final LoginRequest request = new LoginRequest(username, password);

        // Credentials are saved before the response is parsed. The login's own completion is
        // reached only through initRemoteConfig, whose lambda ignores the result of the post-login
        // loading, so on this path the caller always receives null, even if breeds, events, vet or
        // collars failed to load.
        request.setListener(response -> {
            try {
                addUserLoginCredentials(username, password);
                handleLoginResponse(context, response, shouldSetLocale, (result) -> this.initRemoteConfig(completion));
            } catch (JSONException | UserNoAccessException e) {
                e.printStackTrace();
                // A parse error or a no-access account leaves no partial session: user, token,
                // selectedPet and the saved credentials are all reset before the matching error
                // string is reported.
                clearUserData();

                if(e instanceof UserNoAccessException){
                    completion.completed(PPApplication.getContext().getResources().getString(R.string.login_error_business_account));
                } else {
                    completion.completed(PPApplication.getContext().getResources().getString(R.string.failed_to_login));
                }
            }
        });
        request.setErrorListener(error -> {
            // Only client-side rejections clear the session. A status below 500 (for example 401)
            // clears it; a 503, or no response at all where networkResponse is null, keeps it.
            handleLoginErrorResponse(error);
            completion.completed(RequestBase.getErrorMessage(error));
        });
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    /**
     Procedure for getting all available locales for app
     @param completion - Listener which listens if successful or not
     */
    public void getAllLocaleSettings(final Completion<String> completion){
        final GetAllLocaleSettingsRequest request = new GetAllLocaleSettingsRequest();

        request.setListener(response -> {
            // The parsed settings are handed to LocaleManager; the completion carries no data,
            // only null or the error reason.
            LocaleManager.parseSettingsJSON(response);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    /**
     Procedure for changing locale of the app
     @param context - context of the current activity
     @param index - int value of the selected locale
     @param completion - Listener which listens if successful or not
     */
    public void changeLocale(Context context, final int index, final Completion<String> completion){

        final ChangeLocaleRequest request = new ChangeLocaleRequest(index);
        request.setListener(response -> {
            // The app's locale is switched only after the server accepts the new index. On error
            // the local locale is left unchanged.
            LocaleManager.setLocale(context, index);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    /**
     Procedure for changing user`s password
     @param context - context of the current activity
     @param password - String user`s password
     @param completion - Listener which listens if successful or not
     */
    public void changePassword(Context context, String password, final Completion<String> completion){
        ChangePasswordRequest request = new ChangePasswordRequest(password);

        request.setListener(response -> {
            // HTTP success alone is not enough. The body must also carry success=true; otherwise a
            // generic failure string is reported.
            if (response.optBoolean("success")){
                // The re-login below passes shouldSetLocale as false, so the app's current locale
                // is pushed to the server instead of the server's being adopted. The caller's
                // completion is handed on, so it fires only when the whole login chain ends.
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.accountPasswordChanged);

                // automatically login again after password change
                login(context, user.getEmail(), password, false, completion);
            }
            else{
                completion.completed(PPApplication.getContext().getResources().getString(R.string.failed_to_change_password));
            }
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    /**
     Procedure for getting all pets information and data
     @param completion - Listener which listens if successful or not
     */
    public void getAllPetsInfoAndData(final Completion<String> completion){
        // Countdown for the three parallel jobs below. Each success decrements it, and the success
        // that finds it at 1 reports null. The first error swaps in 0 and reports; later callbacks
        // then see 0 and stay silent. Example with success, error, success: 3 becomes 2, the error
        // reports and sets 0, and the last success sees 0, sets -1 and calls nothing.
        final AtomicReference<Integer> processes = new AtomicReference<>(3);

        getAllPetsInfo(response -> {
            if (response == null){
                if (processes.get() == 1){
                    completion.completed(null);
                }
                else{
                    processes.set(processes.get() - 1);
                }
            }
            else if (processes.getAndSet(0) != 0){
                completion.completed(response);
            }
        });

        // Runs in parallel with the per-pet info fetch above. Its outcome is whatever
        // MetricsDataManager reports for the dashboard refresh.
        getAllPetsData(true, response -> {
            if (response == null){
                if (processes.get() == 1){
                    completion.completed(null);
                }
                else{
                    processes.set(processes.get() - 1);
                }
            }
            else if (processes.getAndSet(0) != 0){
                completion.completed(response);
            }
        });

        // Loads thresholds only for the selected pet. It returns null at once when they are
        // already cached or no pet is selected, and that counts as a success here.
        getAlertThresholds(response -> {
            if (response == null){
                if (processes.get() == 1){
                    completion.completed(null);
                }
                else{
                    processes.set(processes.get() - 1);
                }
            }
            else if (processes.getAndSet(0) != 0){
                completion.completed(response);
            }
        });
    }

    /**
     Procedure for logout
     @param completion - Listener which listens if successful or not
     */
    public void logout(final Completion<String> completion){
        LogoutRequest request = new LogoutRequest();
        request.setListener(response -> {
            // Success requires the body's success flag; otherwise the literal "fail" is reported
            // and the session is kept.
            if (response.optBoolean("success")){

                String deviceId = UserDefaults.getInstance().getString(PPApplication.getContext(), "device_id");
                // Push registration for the stored device id is switched off before local data is
                // wiped. The order matters: updatePushNotification sends nothing once
                // clearUserData has set selectedPet to null.
                updatePushNotification(PPApplication.getContext(), deviceId, false, (result) -> {
                    // The push update's result is ignored, so the session is cleared and null
                    // reported even if deregistration failed.
                    clearUserData();
                    completion.completed(null);
                });
            }
            else{
                completion.completed("fail");
            }
        });

        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void signUp(final User user, final Completion<String> completion){
        SignUpRequest request = new SignUpRequest(user);
        request.setListener(response -> {
            // Analytics record both outcomes. The failure text comes from
            // RequestBase.getErrorMessage, as in login, rather than getErrorReason.
            FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.userRegistered);
            completion.completed(null);
        });
        request.setErrorListener(error -> {
            FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.registrationFailed);
            completion.completed(RequestBase.getErrorMessage(error));
        });
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void updatePet(Pet pet, final Completion<String> completion){
        UpdatePetRequest request = new UpdatePetRequest(pet);
        request.setListener(response -> {
            // A pet that already has an id is an edit: its state is refetched, and the caller's
            // completion fires only after that fetch. Without an id this is a creation, and the
            // response body itself describes the new pet.
            if (pet.getPetID() != null){
                getPetInfo(pet.getPetID(), completion);
            }
            else{
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.newPetCreated);
                // The new pet is appended to the user's list and becomes selectedPet, without
                // posting PET_SELECTED.
                handleAddPetResponse(response);
                completion.completed(null);
            }
        });
        request.setErrorListener(error -> {
            // Only creation failures are logged to analytics; an edit failure just reports the
            // reason.
            if (pet.getPetID() == null){
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.petCreationFailed);
            }
            completion.completed(RequestBase.getErrorReason(error));
        });
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void forgotPassword(String email, final Completion<String> completion){
        ForgotPasswordRequest request = new ForgotPasswordRequest(email);
        request.setListener(response -> completion.completed(null));
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void saveVet(Vet vet, final Completion<String> completion){
        JsonObjectRequestBase request;
        // vetId decides between editing and adding. Both paths succeed into getVet, which reloads
        // the list and stores its first entry on the user, so the caller's completion follows that
        // reload.
        if (vet.getVetId() != null){
            request = new EditVetRequest(vet);
        }
        else{
            request = new AddVetRequest(vet);
        }
        request.setListener(response -> getVet(completion));
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void getCountriesInfo(final Completion<JSONArray> completion){
        CountriesInfoRequest request = new CountriesInfoRequest();
        // Typed completion: it receives the raw JSONArray on success and null on any error, so
        // failures carry no reason.
        request.setListener(completion::completed);
        request.setErrorListener(error -> completion.completed(null));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void getPets(final Completion<String> completion){
        GetPetsListRequest request = new GetPetsListRequest();
        request.setListener(response -> {
            // Replaces the whole pet list and selects the oldest pet, which also posts
            // PET_SELECTED.
            handleGetPetsListResponse(response);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorMessage(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void getAllPetsInfo(final Completion<String> completion){
        // One counter slot per pet. For example, three pets start at 3, and the third successful
        // getPetInfo finds 1 and reports null.
        final AtomicReference<Integer> processes = new AtomicReference<>(getPetsList().size());

        // With no pets the loop below makes no calls, so completion is called only here.
        if (getPetsList().isEmpty()){
            completion.completed(null);
        }
        for (final Pet pet: getPetsList()){
            // Requests start in list order but may finish in any order; each response updates its
            // own Pet in place.
            getPetInfo(pet.getPetID(), response -> {
                if (response == null){
                    if (processes.get() == 1){
                        completion.completed(null);
                    }
                    else{
                        processes.set(processes.get() - 1);
                    }
                }
                else if (processes.getAndSet(0) != 0){
                    completion.completed(response);
                }
            });
        }
    }

    public void getPetInfo(final int petId, final Completion<String> completion){
        GetPetInfoRequest request = new GetPetInfoRequest(petId);
        request.setListener(response -> {
            // The response is applied to the pet with the matching id in the current list. If no
            // pet matches, the data is dropped, but the completion still gets null.
            handleGetPetInfoResponse(petId, response);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void getGoalsForPet(final Pet pet, final Completion<String> completion){
        GetPetGoalsRequest request = new GetPetGoalsRequest(pet.getPetID());
        request.setListener(response -> {
            handleGoalsDataForPet(pet, response);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void updateGoalForPet(final Pet pet, Goal goal, int value, final Completion<String> completion){
        UpdateGoalForPetRequest request = new UpdateGoalForPetRequest(pet, goal, value);
        request.setListener(response -> {
            FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.goalSaved);
            // After the goal is saved, goals are reloaded and the dashboard is recomputed. The
            // reload's result is ignored, so the caller hears only the dashboard's outcome.
            getGoalsForPet(pet, error -> MetricsDataManager.getInstance().updateDashboardDataForPet(pet, completion));
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));

        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void deleteGoalForPet(final Pet pet, Goal goal, final Completion<String> completion){
        RemovePetGoalRequest request = new RemovePetGoalRequest(pet, goal);
        // On success, goals are reloaded and the caller's completion reflects that reload.
        request.setListener(response -> getGoalsForPet(pet, completion));
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void removePet(final Pet pet, final Completion<String> completion){
        RemovePetRequest request = new RemovePetRequest(pet.getPetID());
        request.setListener(response -> {
            // List.remove uses equals, so the passed Pet, or one equal to it, is taken out of the
            // user's list; the first remaining pet then becomes selected.
            user.getPets().remove(pet);
            if (user.getPets().size() > 0){
                selectedPet = user.getPets().get(0);
            }
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void getAllPetsData(boolean fullUpdate, final Completion<String> completion){
        // Smart lists are refreshed for every pet without waiting; only the dashboard update
        // reports to the completion.
        updateEventsSmartList();
        MetricsDataManager.getInstance().updateDashboardDataForAllPets(fullUpdate, completion);
    }

    public Pet getSelectedPet(){
        return selectedPet;
    }

    public void setSelectedPet(Pet pet){
        this.selectedPet = pet;
        // Every call is broadcast on the default EventBus, even when the same pet is set again.
        EventBus.getDefault().post(new BroadcastData("PET_SELECTED"));
    }

    public List<Pet> getPetsList(){
        // Reads through user, so it is usable only while a login is active; clearUserData sets
        // user to null.
        return user.getPets();
    }

    public void getPetAlerts(final Pet pet, long fromTime, final int limit, final boolean reset, final Completion<String> completion){
        GetPetAlertsRequest request = new GetPetAlertsRequest(pet, fromTime, limit);
        request.setListener(response -> {
            // reset true clears the cached alerts before the new batch from fromTime is processed.
            // With false, the existing data is not cleared first.
            if (reset){
                pet.resetAlertsData();
            }
            pet.processAlertsData(response);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void updateInsightHelpfulness(final Pet pet, final Insight insight, final boolean isHelpful, final Completion<String> completion){
        HelpfulInsightRequest request = new HelpfulInsightRequest(pet.getPetID(), insight, isHelpful);
        request.setListener(response -> {
            if (response.optBoolean("success")){
                // The flag is set on the passed insight and on every cached insight with the same
                // id, because the caller's object may be a different instance from those held in
                // pet.getInsights().
                insight.setWasHelpful(isHelpful);
                for (Insight cached: pet.getInsights()){
                    if (cached.getId() == insight.getId()){
                        cached.setWasHelpful(isHelpful);
                    }
                }
                // Dashboard data other than vitals is recomputed, and its result becomes the
                // caller's result.
                MetricsDataManager.getInstance().updateDashboardDataExceptVitals(pet, completion);
            }
            else{
                // A response without success=true reports its "message" field as the error text.
                completion.completed(response.optString("message"));
            }
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorMessage(error)));

        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void getSingleInsightById(int insightId, final Completion<Insight> completion){

        GetSingleInsightRequest request = new GetSingleInsightRequest(insightId);
        request.setListener(response -> {

            // A fresh Insight is filled from the response and handed back; a network error gives
            // null.
            Insight insight = new Insight();

            try {
                insight.parse(response);
                completion.completed(insight);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
        request.setErrorListener(error -> completion.completed(null));

        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void getPetInsights(final Pet pet, long fromTime, final int limit, final boolean reset, final Completion<String> completion){
        GetPetInsightsRequest request = new GetPetInsightsRequest(pet, fromTime, limit);
        request.setListener(response -> {
            // Same reset rule as getPetAlerts: true clears the cached insights before processing,
            // false keeps them.
            if (reset){
                pet.resetInsightsData();
            }
            pet.processInsightsData(response);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorMessage(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void getPetReport(int petId, long startDate, long endDate, final Completion<File> completion){
        GetPetReportRequest request = new GetPetReportRequest(petId, startDate, endDate);
        request.setListener(completion::completed);
        request.setErrorListener(error -> completion.completed(null));
    }

    public void updatePetAlertStatus(UpdateAlertStatusRequest request, final Completion<String> completion){
        // The caller builds the request, which carries the pet, the alert and the new status.
        // Success needs success=true in the body; otherwise its message is returned.
        // removePetAlert and archivePetAlert go through here.
        request.setListener(response -> {
            if (response.optBoolean("success")){
                completion.completed(null);
            }
            else{
                completion.completed(response.optString("message"));
            }
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void archiveInsight(final Pet pet, final Insight insight, final Completion<String> completion){
        ArchiveInsightRequest request = new ArchiveInsightRequest(pet.getPetID(), insight);
        request.setListener(response -> {
            if (response.optBoolean("success")){
                // The insight leaves the local cache only after the server confirms. The dashboard
                // is then recomputed, and its outcome is passed to the caller.
                pet.getInsights().remove(insight);
                MetricsDataManager.getInstance().updateDashboardDataExceptVitals(pet, completion);
            }
            else{
                completion.completed(response.optString("message"));
            }
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void removeInsight(final Pet pet, final Insight insight, final Completion<String> completion){
        RemoveInsightRequest request = new RemoveInsightRequest(pet.getPetID(), insight);
        request.setListener(response -> {
            if (response.optBoolean("success")){
                // Same flow as archiveInsight; only the request sent differs.
                pet.getInsights().remove(insight);
                MetricsDataManager.getInstance().updateDashboardDataExceptVitals(pet, completion);
            }
            else{
                completion.completed(response.optString("message"));
            }
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void createPetEvent(JSONObject dataObject, final Completion<String> completion){
        CreatePetEventRequest request = new CreatePetEventRequest(dataObject);
        request.setListener(response -> {
            FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.eventSaved);
            // Events for the selected pet are reloaded with a limit one above the current count,
            // so every event already loaded plus the new one fit in one page. For example, 20
            // cached events give a limit of 21. The reload always targets selectedPet.
            updateEventsData(
                getInstance().getSelectedPet(),
                getInstance().getSelectedPet().getPetEvents().size() + 1,
                completion
            );
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void updatePetEvent(PetEvent event, String notes, long dateTime, String addInfo, final Completion<String> completion){
        UpdatePetEventRequest request = new UpdatePetEventRequest(getInstance().getSelectedPet(), event, notes, dateTime, addInfo);
        request.setListener(response -> {
            FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.eventSaved);
            // An edit does not change the number of events, so the current size is used as the
            // limit.
            updateEventsData(
                getInstance().getSelectedPet(),
                getInstance().getSelectedPet().getPetEvents().size(),
                completion
            );
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void updateEventsSmartList(){
        for (final Pet pet: getPetsList()){
            // The empty lambda discards each pet's result. Subscribers learn of each update
            // through the SMART_LIST_UPDATED_FOR_PET broadcast instead.
            updateEventSmartListForPet(pet, response -> {});
        }
    }

    public void getPetEvents(final Pet pet, long fromTime, final int limit, final boolean reset, final Completion<String> completion){
        GetPetEventsRequest request = new GetPetEventsRequest(pet, fromTime, limit);
        request.setListener(response -> {
            // reset true replaces the cached events; false leaves them uncleared before
            // processEventsData runs.
            if (reset){
                pet.resetPetEventsData();
            }
            pet.processEventsData(response);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void updatePetEventStatus(UpdateEventsStatusRequest request, final Completion<String> completion){
        request.setListener(response -> {
            if (response.optBoolean("success")){
                completion.completed(null);
            }
            else{
                completion.completed(response.optString("message"));
            }
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void updateEventSmartListForPet(final Pet pet, final Completion<String> completion){
        GetPetEventsSmartsListRequest request = new GetPetEventsSmartsListRequest(pet.getPetID());
        request.setListener(response -> {
            pet.processSmartListData(response);
            // Posted after the pet has been updated, carrying the pet id so subscribers can tell
            // which pet changed.
            EventBus.getDefault().post(new BroadcastData("SMART_LIST_UPDATED_FOR_PET", pet.getPetID()));
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void createPetReminder(JSONObject dataObject, final Completion<String> completion){
        CreatePetReminderRequest request = new CreatePetReminderRequest(dataObject);
        request.setListener(response -> {
            FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.reminderSaved);
            // Reminders for selectedPet are reloaded together with the dashboard; see
            // updateRemindersData for how the two results merge.
            updateRemindersData(getInstance().getSelectedPet(), completion);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void updatePetReminder(Reminder reminder, final Completion<String> completion){
        UpdateReminderRequest request = new UpdateReminderRequest(reminder);
        request.setListener(response -> {
            FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.reminderSaved);
            // Same reload as creation; the edited reminder is not changed locally.
            updateRemindersData(getInstance().getSelectedPet(), completion);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void getPetReminders(final Pet pet, final Completion<String> completion){
        GetPetRemindersRequest request = new GetPetRemindersRequest(pet.getPetID());
        request.setListener(response -> {
            // Replaces the pet's reminders and hands the new list to CalendarManager.
            handleRemindersDataForPet(pet, response);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void removeReminderForPet(final Pet pet, Reminder reminder, final Completion<String> completion){
        RemovePetReminderRequest request = new RemovePetReminderRequest(pet, reminder);
        request.setListener(response -> {
            if (response.optBoolean("success")){
                // The reload targets selectedPet, not necessarily the pet passed in. A body
                // without success=true reports its message instead.
                updateRemindersData(getInstance().getSelectedPet(), completion);
            }
            else{
                completion.completed(response.optString("message"));
            }
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void removePetAlert(final int petId, final Alert alert, final Completion<String> completion){
        // Deletion is a status change to DELETED sent through updatePetAlertStatus, where a null
        // result means success.
        updatePetAlertStatus(new UpdateAlertStatusRequest(petId, alert, AlertEventInsightActivityStatus.DELETED), response -> {
            if (response == null){
                // The local removal and the dashboard refresh use selectedPet, while petId goes
                // only into the request.
                selectedPet.getAlerts().remove(alert);
                MetricsDataManager.getInstance().updateDashboardDataExceptVitals(selectedPet, completion);
            }
            else{
                completion.completed(response);
            }
        });
    }

    public void archivePetAlert(final int petId, final Alert alert, final Completion<String> completion){
        // Identical to removePetAlert except that the status sent is ARCHIVED.
        updatePetAlertStatus(new UpdateAlertStatusRequest(petId, alert, AlertEventInsightActivityStatus.ARCHIVED), response -> {
            if (response == null){
                selectedPet.getAlerts().remove(alert);
                MetricsDataManager.getInstance().updateDashboardDataExceptVitals(selectedPet, completion);
            }
            else{
                completion.completed(response);
            }
        });
    }

    public void removePetEvent(final Pet pet, final PetEvent event, final Completion<String> completion){
        updatePetEventStatus(new UpdateEventsStatusRequest(pet.getPetID(), event, AlertEventInsightActivityStatus.DELETED), response -> {
            if (response == null){
                // The event is not removed locally. Events are reloaded from now, with the current
                // count as limit and reset true, and then the dashboard for selectedPet is
                // refreshed; the reload's error is ignored.
                DataManager.getInstance().getPetEvents(pet, DateUtils.now(), pet.getPetEvents().size(), true, (eventsError) -> MetricsDataManager.getInstance().updateDashboardDataExceptVitals(selectedPet, completion));
            }
            else{
                completion.completed(response);
            }
        });
    }

    public void archivePetEvent(final Pet pet, final PetEvent event, final Completion<String> completion){
        // Same as removePetEvent, with the ARCHIVED status.
        updatePetEventStatus(new UpdateEventsStatusRequest(pet.getPetID(), event, AlertEventInsightActivityStatus.ARCHIVED), response -> {
            if (response == null){
                DataManager.getInstance().getPetEvents(pet, DateUtils.now(), pet.getPetEvents().size(), true, (eventsError) -> MetricsDataManager.getInstance().updateDashboardDataExceptVitals(selectedPet, completion));
            }
            else{
                completion.completed(response);
            }
        });
    }

    public void updateDataAfterLocaleChange(final Completion<String> completion){
        // Four refreshes per pet share one counter. For example, two pets give 8, and the eighth
        // success reports null; any failure reports once and silences the rest.
        final AtomicReference<Integer> processes = new AtomicReference<>(getPetsList().size() * 4);

        // With no pets there are no callbacks, so completion is called here instead.
        if (getPetsList().isEmpty()){
            completion.completed(null);
        }
        for (final Pet pet: getPetsList()){
            updateRemindersData(pet, response -> {
                if (response == null){
                    if (processes.get() == 1){
                        completion.completed(null);
                    }
                    else{
                        processes.set(processes.get() - 1);
                    }
                }
                else if (processes.getAndSet(0) != 0){
                    completion.completed(response);
                }
            });
            // Events, and the alerts and insights below, are reloaded with a fixed page size of 20
            // from the current time.
            updateEventsData(pet, 20, response -> {
                if (response == null){
                    if (processes.get() == 1){
                        completion.completed(null);
                    }
                    else{
                        processes.set(processes.get() - 1);
                    }
                }
                else if (processes.getAndSet(0) != 0){
                    completion.completed(response);
                }
            });
            updateAlertsData(pet, response -> {
                if (response == null){
                    if (processes.get() == 1){
                        completion.completed(null);
                    }
                    else{
                        processes.set(processes.get() - 1);
                    }
                }
                else if (processes.getAndSet(0) != 0){
                    completion.completed(response);
                }
            });
            updateInsightsData(pet, response -> {
                if (response == null){
                    if (processes.get() == 1){
                        completion.completed(null);
                    }
                    else{
                        processes.set(processes.get() -1);
                    }
                }
                else if (processes.getAndSet(0) != 0){
                    completion.completed(response);
                }
            });
        }
    }

    public void activateCollar(String uuid, String partnerId, final Completion<String> completion){
        ActivateCollarRequest request = new ActivateCollarRequest(uuid, partnerId);
        request.setListener(response -> {
            // On confirmed activation the collar list is reloaded, and the caller hears that
            // reload's outcome. Otherwise the literal "fail" is reported.
            if (response.optBoolean("success")){
                requestCollars(completion);
            }
            else{
                completion.completed("fail");
            }
        });

        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void uploadPetImage(final Pet pet, final String filePath, final Completion<String> completion){
        // This request takes its listener object in the constructor instead of through
        // setListener, and the success body is a String.
        UploadPhotoRequest request = new UploadPhotoRequest(pet.getPetID(), filePath, new VolleyResponseListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                completion.completed(RequestBase.getErrorReason(error));
            }

            @Override
            public void onResponse(String response) {
                // The picked file's local path is stored first; then the remote path is built from
                // the response body.
                pet.getPetPhoto().setLocalPath(filePath);
                handleImageUploadResponse(pet, response);
                completion.completed(null);
            }
        });
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void removePetImage(final Pet pet, final Completion<String> completion){
        RemovePetImageRequest request = new RemovePetImageRequest(pet.getPetID());
        request.setListener(response -> {
            // Local photo data is cleared only after the server confirms the removal.
            pet.getPetPhoto().clearPhotoData();
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void requestSupport(String subject, String message, String inquiryType, final Completion<String> completion){
        SupportRequest request = new SupportRequest(subject, message, inquiryType);
        request.setListener(response -> completion.completed(null));
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void requestCollars(final Completion<String> completion){
        GetCollarsRequest request = new GetCollarsRequest();
        request.setListener(response -> {
            // The cached collar list is cleared and rebuilt from the array in response order.
            // optJSONObject gives null for an entry that is not an object, and that null is passed
            // to Collar.parse unchanged.
            user.getCollars().clear();
            for (int index = 0; index < response.length(); index++){
                Collar collar = new Collar();
                collar.parse(response.optJSONObject(index));
                user.getCollars().add(collar);
            }
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void unAssignCollar(final Collar collar, final Completion<String> completion){
        // Needs selectedPet. The collar is detached from the selected pet, and on success its
        // local pet id is set to 0.
        UnAssignCollarRequest request = new UnAssignCollarRequest(selectedPet.getPetID(), collar.getUuid());
        request.setListener(response -> {
            collar.setPetId(0);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void assignCollar(String uuid, String partnerId, final Completion<String> completion){
        AssignCollarRequest request = new AssignCollarRequest(selectedPet.getPetID(), uuid, partnerId);
        // The collar list is reloaded instead of the collar being edited locally, so the new
        // assignment reflects the server's state.
        request.setListener(response -> requestCollars(completion));
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void updateCollar(final Collar collar, final Collar.OperationMode mode, final Completion<String> completion){
        UpdateCollarRequest request = new UpdateCollarRequest(collar.getUuid(), mode);
        request.setListener(response -> {
            // requiredMode changes locally only after the server accepts the new mode.
            collar.setRequiredMode(mode);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void getAlertThresholds(final Completion<String> completion){
        // Thresholds are loaded once per pet: a non-empty cached list or a missing selected pet
        // returns success without a request.
        if (selectedPet == null || selectedPet.getAlertThresholds().size() > 0){
            completion.completed(null);
            return;
        }
        GetAlertThresholdsRequest request = new GetAlertThresholdsRequest(selectedPet.getPetID());
        request.setListener(response -> {
            for (int index = 0; index < response.length(); index++){
                AlertThreshold alertThreshold = new AlertThreshold();
                alertThreshold.parse(response.optJSONObject(index));
                // Entries are appended. Because the early return above needs an empty list, a
                // later sequential call never adds the same thresholds twice.
                selectedPet.getAlertThresholds().add(alertThreshold);
            }
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void updateAlertThresholds(final List<AlertThreshold> alertThresholds, final Completion<String> completion){
        UpdateAlertThresholdsRequest request = new UpdateAlertThresholdsRequest(selectedPet.getPetID(), alertThresholds);
        request.setListener(response -> {
            // Local thresholds change only after the server accepts the whole batch.
            handleAlertThresholdUpdate(alertThresholds);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    private void handleAlertThresholdUpdate(List<AlertThreshold> alertThresholds){
        for (AlertThreshold alertThresholdChange: alertThresholds){
            // Each change is matched to the cached threshold by id, and its status and value are
            // copied over, with the value converted to a double.
            AlertThreshold threshold = selectedPet.getAlertThresholdById(alertThresholdChange.getThresholdid());
            threshold.setStatus(alertThresholdChange.getStatus());
            threshold.setValue(alertThresholdChange.getValue().doubleValue());
        }
    }

    public void resetAlertThresholds(AlertParentType parentType, final Completion<String> completion){
        ResetAlertThresholdsRequest request = new ResetAlertThresholdsRequest(selectedPet.getPetID(), parentType);
        request.setListener(response -> {

            // The response lists the reset thresholds. Each is matched by its "thresholdid" and
            // reparsed in place; ids not found in the cache are skipped.
            for (int index = 0; index < response.length(); index++){
                JSONObject jsonObject = response.optJSONObject(index);
                int alertThresholdId = jsonObject.optInt("thresholdid");

                AlertThreshold threshold = selectedPet.getAlertThresholdById(alertThresholdId);
                if (threshold != null){
                    threshold.parse(jsonObject);
                }
            }
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    /**
     Method updates push notification (if already set or if its new)
     @param context - context of the current state of the activity
     @param deviceID - device unique id
     @param isNotificationOn - should notification be turned on boolean value, if null then get value from disc
     @param completion - listener which listens if request is successful or not
     */
    // isNotificationOn = null -> need to get value from Disc
    public void updatePushNotification(Context context, String deviceID, Boolean isNotificationOn, final Completion<Boolean> completion) {

        // Without a selected pet nothing is sent and the completion gets false, even when
        // isNotificationOn is given explicitly.
        if (selectedPet == null) {
            completion.completed(false);
            return;
        }

        // An explicit value wins. null falls back to the stored per-pet flag, which defaults to
        // true.
        boolean shouldPush = isNotificationOn == null ? isNotificationsEnabled(context) : isNotificationOn;
        RegisterNotificationRequest request = new RegisterNotificationRequest(deviceID, shouldPush);

        // true means only that the request succeeded; the completion carries no error text.
        request.setListener(response -> {
            completion.completed(true);
        });

        request.setErrorListener(error -> {
            completion.completed(false);
        });

        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public boolean isNotificationsEnabled(Context context) {

        if (selectedPet == null) {
            return false;
        }

        // Stored per pet under the pet id plus a suffix; for example, pet 42 uses
        // "42_notifications_enabled". A key that was never written reads as true.
        String key = selectedPet.getPetID() + "_notifications_enabled";
        return UserDefaults.getInstance().getBoolean(context, key, true);
    }

    public void updateWeeklyNotifications(boolean shouldPush, final Completion<Boolean> completion) {

        UpdateWeeklyNotificationsRequest request = new UpdateWeeklyNotificationsRequest(shouldPush);

        request.setListener(response -> {
            // The user's flag changes only after the server accepts; the completion reports true
            // or false with no reason.
            user.setWeeklyNotificationOn(shouldPush);
            completion.completed(true);
        });

        request.setErrorListener(error -> {
            completion.completed(false);
        });

        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void updateInsightNotifications(boolean shouldPush, final Completion<Boolean> completion) {

        UpdateInsightNotificationsRequest request = new UpdateInsightNotificationsRequest(shouldPush);

        request.setListener(response -> {
            // Same pattern as updateWeeklyNotifications, for the insight flag.
            user.setInsightNotificationOn(shouldPush);
            completion.completed(true);
        });

        request.setErrorListener(error -> {
            completion.completed(false);
        });

        NetworkManager.getInstance().addToRequestQueue(request);
    }

    public void setNotificationsEnabled(Context context, boolean value) {

        // Writes only the local per-pet preference, under the key that isNotificationsEnabled
        // reads. Nothing is sent to the server, and selectedPet must be set.
        String key = selectedPet.getPetID() + "_notifications_enabled";
        UserDefaults.getInstance().putBoolean(context, key, value);
    }

    public Collar getCurrentCollar(){
        // Looks up the selected pet's collar among the user's cached collars, so it needs both
        // user and selectedPet.
        return user.getCollarByPetId(selectedPet.getPetID());
    }

    private void handleRemindersDataForPet(Pet pet, JSONArray data){
        // The reminders are reset and then processed, so they are fully replaced before being
        // handed to CalendarManager.
        pet.resetPetReminders();
        pet.processRemindersData(data);
        CalendarManager.getInstance().updateEventsAsync(pet.getPetReminders());
    }

    private void handleImageUploadResponse(Pet pet, String response){
        String remotePath = "https:" + response;
        pet.getPetPhoto().setRemotePath(remotePath);
    }

    /**
     * Shared by saveVet and the post-login loading; on success the user's vet reflects the
     * server's list.
     */
    private void getVet(final Completion<String> completion){
        GetVetsRequest request = new GetVetsRequest();
        request.setListener(response -> {
            handleVetResponse(response);
            completion.completed(null);
        });
        request.setErrorListener(error -> completion.completed(RequestBase.getErrorReason(error)));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    private void handleVetResponse(JSONArray response){
        try {
            // Only the first vet in the array is kept; an empty array clears the user's vet.
            if (response.length() > 0){
                updateLocalVet(response.getJSONObject(0));
            }
            else{
                user.setVet(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateLocalVet(JSONObject data){
        // A fresh Vet is built each time, replacing any previous one on the user.
        Vet vet = new Vet();
        vet.parse(data);
        user.setVet(vet);
    }

    private void handleLoginResponse(Context context, JSONObject response, boolean shouldSetLocale, final Completion<String> completion) throws JSONException, UserNoAccessException {
        // Token and user are set before the access check, so a rejected account briefly has a
        // session until login's catch clears it.
        token = response.optString("token");
        user = new User();
        user.parse(response);

        // Accounts of type noAccess are rejected with UserNoAccessException, which login turns
        // into the business-account message.
        if (user.getUserType() == User.UserType.noAccess){
            throw new UserNoAccessException();
        }

        user.updateAccountType();

        // Crash reporting and analytics pick up the new user only after the access check passes.
        FirebaseCrashlyticsUtils.updateUser();
        FirebaseAnalyticsUtils.getInstance().updateUser();

        FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.userLoggedIn);

        // true adopts the locale stored on the server account. false keeps the app's current
        // locale and pushes its index to the server instead; that push's result is ignored, so a
        // failed push still continues the login.
        if (shouldSetLocale){
            LocaleManager.setLocale(context, user.getLocaleCode());
            dataProcessingAfterLogin(completion);
        }
        else{
            changeLocale(context, LocaleManager.getIndexOfCurrentLocale(), (result) -> dataProcessingAfterLogin(completion));
        }
    }

    private void dataProcessingAfterLogin(final Completion<String> completion){

        // Intercom is logged in with the new user before any further loading starts.
        IntercomManager.login(DataManager.getInstance().getUser());

        // Locale settings load first and their result is ignored. Only then do the four
        // independent loads below start, counted down from 4 so the completion fires exactly once.
        DataManager.getInstance().getAllLocaleSettings(response -> {
            final AtomicReference<Integer> processes = new AtomicReference<>(4);

            // Each of the four callbacks uses the same rule: the success that finds the counter at
            // 1 reports null, and the first error reports and sets it to 0.
            StaticDataManager.getAllBreedsData(errorReason -> {
                if (errorReason == null){
                    if (processes.get() == 1) {
                        completion.completed(null);
                    }
                    else {
                        processes.set(processes.get() - 1);
                    }
                }
                else if (processes.getAndSet(0) != 0) {
                    completion.completed(errorReason);
                }
            });
            PetEventsManager.getInstance().initializeEvents(errorReason -> {
                if (errorReason == null){
                    if (processes.get() == 1) {
                        completion.completed(null);
                    }
                    else {
                        processes.set(processes.get() - 1);
                    }
                }
                else if (processes.getAndSet(0) != 0) {
                    completion.completed(errorReason);
                }
            });
            getVet(errorReason -> {
                if (errorReason == null){
                    if (processes.get() == 1) {
                        completion.completed(null);
                    }
                    else {
                        processes.set(processes.get() - 1);
                    }
                }
                else if (processes.getAndSet(0) != 0) {
                    completion.completed(errorReason);
                }
            });
            requestCollars(errorReason -> {
                if (errorReason == null){
                    if (processes.get() == 1) {
                        completion.completed(null);
                    }
                    else {
                        processes.set(processes.get() - 1);
                    }
                }
                else if (processes.getAndSet(0) != 0) {
                    completion.completed(errorReason);
                }
            });
        });
    }

    private void handleLoginErrorResponse(VolleyError error){
        // Worked case: a 401 clears the session; a 500 or 503 keeps it.
        if (error.networkResponse != null && error.networkResponse.statusCode < 500){
            clearUserData();
        }
    }

    private void handleAddPetResponse(JSONObject response){
        // The creation response is parsed as pet info, and the new pet is selected at once.
        Pet newPet = new Pet().parseInfo(response);
        user.getPets().add(newPet);
        selectedPet = newPet;
    }

    private void handleGetPetsListResponse(JSONArray response){
        user.getPets().clear();
        for (int index = 0; index < response.length(); index++){
            Pet pet = new Pet().parseInfo(response.optJSONObject(index));
            user.getPets().add(pet);
        }
        if (!user.getPets().isEmpty()){
            // Sorted by creation time ascending, so index 0, the pet selected, is the oldest.
            // Long.compare avoids the overflow that subtracting timestamps could cause. An empty
            // response leaves selectedPet as it was.
            Collections.sort(user.getPets(), (pet1, pet2) -> Long.compare(pet1.getCreated(), pet2.getCreated()));
            setSelectedPet(user.getPets().get(0));
        }
    }

    private void handleGetPetInfoResponse(int petId, JSONObject response){
        for (Pet pet: getPetsList()){
            if (pet.getPetID() == petId){
                pet.parseInfo(response);
                // The updated pet is broadcast as PET_INFO_UPDATED; break stops at the first id
                // match.
                EventBus.getDefault().post(new BroadcastData("PET_INFO_UPDATED", pet));
                break;
            }
        }
    }

    private void handleGoalsDataForPet(Pet pet, JSONArray data){
        // A null array leaves the goals untouched. Otherwise both goal ids are cleared first, so a
        // goal the server no longer returns ends with a null id; targets are not cleared.
        if (data != null){
            pet.getActivityGoal().setGoalId(null);
            pet.getCaloriesGoal().setGoalId(null);
            for (int index = 0; index < data.length(); index++){
                Goal goal = new Goal(data.optJSONObject(index));
                // Any goal that is not an activity goal is treated as the calories goal, and if
                // several of one kind arrive, the last one wins.
                if (goal.isActivityGoal()){
                    pet.getActivityGoal().setGoalId(goal.getGoalId());
                    pet.getActivityGoal().setTarget(goal.getTarget());
                }
                else{
                    pet.getCaloriesGoal().setGoalId(goal.getGoalId());
                    pet.getCaloriesGoal().setTarget(goal.getTarget());
                }
            }
        }
    }

    private void updateInsightsData(final Pet pet, final Completion<String> completion){
        // Two parallel refreshes, the dashboard without vitals and the first 20 insights from now
        // replacing the cache, merged by the same countdown as above.
        final AtomicReference<Integer> processes = new AtomicReference<>(2);

        MetricsDataManager.getInstance().updateDashboardDataExceptVitals(pet, response -> {
            if (response == null){
                if (processes.get() == 1){
                    completion.completed(null);
                }
                else{
                    processes.set(processes.get() - 1);
                }
            }
            else if (processes.getAndSet(0) != 0){
                completion.completed(response);
            }
        });
        getPetInsights(pet, DateUtils.now(), 20, true, response -> {
            if (response == null){
                if (processes.get() == 1){
                    completion.completed(null);
                }
                else{
                    processes.set(processes.get() - 1);
                }
            }
            else if (processes.getAndSet(0) != 0){
                completion.completed(response);
            }
        });
    }

    private void updateAlertsData(final Pet pet, final Completion<String> completion){
        // Same two-way merge as updateInsightsData, for the first 20 alerts.
        final AtomicReference<Integer> processes = new AtomicReference<>(2);

        MetricsDataManager.getInstance().updateDashboardDataExceptVitals(pet, response -> {
            if (response == null){
                if (processes.get() == 1){
                    completion.completed(null);
                }
                else{
                    processes.set(processes.get() - 1);
                }
            }
            else if (processes.getAndSet(0) != 0){
                completion.completed(response);
            }
        });
        getPetAlerts(pet, DateUtils.now(), 20, true, response -> {
            if (response == null){
                if (processes.get() == 1){
                    completion.completed(null);
                }
                else{
                    processes.set(processes.get() - 1);
                }
            }
            else if (processes.getAndSet(0) != 0){
                completion.completed(response);
            }
        });
    }

    private void updateEventsData(final Pet pet, int limit, final Completion<String> completion){
        // limit is the page size passed to getPetEvents; the cached events are replaced by that
        // page while the dashboard refresh runs alongside.
        final AtomicReference<Integer> processes = new AtomicReference<>(2);

        MetricsDataManager.getInstance().updateDashboardDataExceptVitals(pet, response -> {
            if (response == null){
                if (processes.get() == 1){
                    completion.completed(null);
                }
                else{
                    processes.set(processes.get() - 1);
                }
            }
            else if (processes.getAndSet(0) != 0){
                completion.completed(response);
            }
        });
        getPetEvents(pet, DateUtils.now(), limit, true, response -> {
            if (response == null){
                if (processes.get() == 1){
                    completion.completed(null);
                }
                else{
                    processes.set(processes.get() - 1);
                }
            }
            else if (processes.getAndSet(0) != 0){
                completion.completed(response);
            }
        });
    }

    private void updateRemindersData(final Pet pet, final Completion<String> completion){
        // Dashboard refresh and full reminder replacement run in parallel; the caller hears once,
        // after both succeed or at the first error.
        final AtomicReference<Integer> processes = new AtomicReference<>(2);

        MetricsDataManager.getInstance().updateDashboardDataExceptVitals(pet, response -> {
            if (response == null){
                if (processes.get() == 1){
                    completion.completed(null);
                }
                else{
                    processes.set(processes.get() - 1);
                }
            }
            else if (processes.getAndSet(0) != 0){
                completion.completed(response);
            }
        });
        getPetReminders(pet, response -> {
            if (response == null){
                if (processes.get() == 1){
                    completion.completed(null);
                }
                else{
                    processes.set(processes.get() - 1);
                }
            }
            else if (processes.getAndSet(0) != 0){
                completion.completed(response);
            }
        });
    }

    private void clearUserData(){

        // Resets every session field, then signs out of crash reporting and Intercom and erases
        // the saved credentials. The remote-config flags are not reset.
        user = null;
        token = null;
        vet = null;
        selectedPet = null;

        FirebaseCrashlyticsUtils.removeUser();
        IntercomManager.logout();
        clearUserLoginCredentials();
    }

    private void addUserLoginCredentials(String username, String password) {

        // Stored in the private "LOGIN" preferences file. apply updates memory at once and writes
        // to disk in the background without reporting errors.
        SharedPreferences.Editor editor = PPApplication.getContext().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit();
        editor.putString("USERNAME", username);
        editor.putString("PASSWORD", password);
        editor.apply();
    }

    private void clearUserLoginCredentials() {

        // clear removes every key in the "LOGIN" file, not only the two written by
        // addUserLoginCredentials.
        SharedPreferences.Editor editor = PPApplication.getContext().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }
}

/*
 * Pairs each tracked user action with a fixed event-name string, read through getDisplayName, so
 * the Java constant name and the reported name can differ freely.
 */
package com.cyvilio.petowner.enums;

public enum FBAnalyticsEvent {

    forgotPasswordClicked("FORGOT_PASSWORD_CLICKED"),
    sendForgotPassword("FORGOT_PASSWORD_SEND"),
    languageChanged("LANG_CHANGED"),

    signupFinished("SIGNUP_DONE"),
    /**
     * Unlike the upper-case names around it, the login and sign-up events use lower-case strings,
     * and the value is returned exactly as written, so changing the case changes the reported
     * name.
     */
    userLoggedIn("login"),
    loginFailed("LOGIN_FAILURE"),
    userRegistered("sign_up"),
    registrationFailed("SIGN_UP_FAILED"),

    menuDashboardSelected("MENU_DASHBOARD"),
    menuReportsSelected("MENU_REPORTS"),
    menuAlertsSelected("MENU_ALERTS"),
    menuInsightsSelected("MENU_INSIGHTS"),
    menuRemindersSelected("MENU_REMINDERS"),
    menuGoalsSelected("MENU_GOALS"),
    menuEventsSelected("MENU_EVENTS"),
    menuPetSettingsSelected("MENU_PET_SETTINGS"),
    menuAccountSettingsSelected("MENU_ACCOUNT_SETTINGS"),
    menuSupportSelected("MENU_SUPPORT"),
    menuAboutSelected("MENU_ABOUT"),
    menuLogoutSelected("MENU_LOGOUT"),

    /**
     * Most strings carry a screen prefix such as DASHBOARD_ or GALLERY_, but the constant names do
     * not always mirror it, e.g. galleryOpened maps to DASHBOARD_GALLERY_OPENED.
     */
    dashboardInsightSelected("DASHBOARD_INSIGHT_SELECTED"),
    galleryOpened("DASHBOARD_GALLERY_OPENED"),
    galleryImageAdded("GALLERY_IMAGE_ADDED"),
    galleryImageClicked("GALLERY_IMAGE_CLICKED"),
    galleryImageShareClicked("GALLERY_IMAGE_SHARE_CLICKED"),
    dashboardShareClicked("DASHBOARD_SHARE_CLICKED"),
    dashboardGraphSelected("DASHBOARD_GRAPH_SELECTED"),
    fabClicked("FAB_CLICKED"),
    chartDetailsGraphChanged("CHART_DETAILS_GRAPH_CHANGED"),

    reportRequested("REPORTS_REPORT_REQUESTED"),

    alertsNotificationsDisabled("ALERTS_NOTIFICATIONS_DISABLED"),
    alertsSettingsSaved("ALERTS_SETTINGS_SAVED"),

    reminderSaved("REMINDERS_SAVED"),

    goalSaved("GOAL_SAVED"),

    eventSaved("EVENTS_SAVED"),

    supportRequested("SUPPORT_REQUESTED"),
    supportKnowledgeBaseClicked("SUPPORT_KNOWLEDGE_BASE_CLICKED"),

    accountPasswordChanged("ACCOUNT_SETTINGS_PASSWORD_CHANGED"),

    newPetCreated("PET_CREATION_DONE"),
    petCreationFailed("PET_CREATION_FAILED"),

    insightNotificationOpened("INSIGHT_NOTIFICATION_OPENED");

    /**
     * Set once by the constructor and never reassigned, although not declared final.
     */
    private String displayName;

    private FBAnalyticsEvent(String displayName){
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

}

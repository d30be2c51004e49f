/*
 * Collects the backend endpoints as string constants, grouped in nested classes by feature. Most
 * are BASE_URL plus a path. Those holding %d, %s or %b placeholders are templates to fill with
 * String.format, with arguments in placeholder order. The license, knowledge base, force-update
 * and About addresses do not use BASE_URL, so the petowner.baseUrl property leaves them unchanged.
 */
package com.cyvilio.petowner.network;

/**
 * Custom urls for API
 */

public class Urls {

    /**
     * Private, so the class cannot be instantiated from outside.
     */
    private Urls() {
    }

    /**
     * The backend's address: the system property "petowner.baseUrl" when set (a local run points
     * it at its server), else the service's own host. Read once, when this class loads.
     */
    public static final String BASE_URL = System.getProperty("petowner.baseUrl", "https://api.collarvendor.example");
    public static final String USER_LICENSE_AGREEMENT_URL = "https://collarvendor.example/end-user-license-agreement";
    /**
     * Three %s slots filled in order, the last one becoming the isExpired query value; %s accepts
     * any type through toString.
     */
    public static final String FORCE_UPDATE = "https://api.collarvendor.example/client/settings/version/%s/%s?isExpired=%s";

    public static class Auth {

        private Auth() {
        }

        /**
         * Constants like these are concatenated when their nested class initializes, after
         * BASE_URL is fixed, so setting petowner.baseUrl later has no effect on them.
         */
        public static final String REGISTER = BASE_URL + "/provision/OWNER";
        public static final String LOGIN = BASE_URL + "/auth/login";
        public static final String LOGOUT = BASE_URL + "/auth/logout";
        public static final String FORGOT_PASSWORD = BASE_URL + "/auth/forgot-password";
        public static final String CHANGE_PASSWORD = BASE_URL + "/auth/change-password";
        public static final String CHANGE_LOCALE = BASE_URL + "/auth/change-locale";
    }

    public static class Countries {

        private Countries() {
        }

        public static final String COUNTRIES = BASE_URL + "/static/countries";
    }

    public static class Pets {

        private Pets() {
        }

        public static final String PET_GOALS = BASE_URL + "/goal";
        public static final String PETS_LIST = BASE_URL + "/my/pets";
        /**
         * The pet type is substituted as text; for example "dog" gives BASE_URL +
         * "/static/pet/breeds?petType=dog".
         */
        public static final String GET_BREEDS = BASE_URL + "/static/pet/breeds?petType=%s";
        public static final String GET_PET_DATA = BASE_URL + "/pet/data";
        /**
         * Example: format(REMOVE_PET, 12) gives BASE_URL + "/my/pets/12/status/5"; the trailing 5
         * is fixed path, not a slot.
         */
        public static final String REMOVE_PET = BASE_URL + "/my/pets/%d/status/5";
    }

    public static class Alerts {

        public static final String GET_ALERTS = BASE_URL + "/alerts/pet";
        /**
         * Derived from GET_ALERTS, so editing that path moves this one too.
         */
        public static final String UPDATE_ALERT_STATUS = GET_ALERTS + "/%d";
        public static final String GET_ALERT_THRESHOLDS = BASE_URL + "/alerts/thresholds/pets/%d";
        /**
         * Same string as GET_ALERT_THRESHOLDS, with one %d for the pet id.
         */
        public static final String UPDATE_ALERT_THRESHOLDS = GET_ALERT_THRESHOLDS;
        /**
         * Pet id via %d, then the type via %s; passing a String to the %d slot throws
         * IllegalFormatConversionException.
         */
        public static final String RESET_ALERT_THRESHOLDS = BASE_URL + "/alerts/thresholds/reset/pets/%d/type/%s";
    }

    public static class Vet {

        public static final String GET_VETS = BASE_URL + "/my/veterinarians";
        public static final String EDIT_VET = GET_VETS + "/%d";
        /**
         * Same path as GET_VETS and follows any change to it.
         */
        public static final String ADD_VET = GET_VETS;
        public static final String GET_VET = BASE_URL + "/partner/%s/vets";
    }

    public static class Events {

        public static final String GET_EVENTS = BASE_URL + "/events/pet";
        /**
         * Same path as GET_EVENTS and follows any change to it.
         */
        public static final String CREATE_EVENTS = GET_EVENTS;
        public static final String UPDATE_EVENTS_STATUS = GET_EVENTS + "/%d";
        /**
         * Two %d slots: the first follows /events/, the second follows /pet/.
         */
        public static final String UPDATE_EVENT = BASE_URL + "/events/%d/pet/%d";
        public static final String GET_EVENTS_SMART_LIST = BASE_URL + "/events/smart-list/pet/%d";
    }

    public static class Collar {

        public static final String ACTIVATE_COLLAR = BASE_URL + "/my/collar-activation";
        public static final String ASSIGN_COLLAR = BASE_URL + "/my/pets/%d/collars";
        /**
         * %d for the pet, then %s for the collar path segment.
         */
        public static final String UN_ASSIGN_COLLAR = BASE_URL + "/my/pets/%d/collars/%s";
        public static final String GET_COLLARS = BASE_URL + "/my/collars";
        public static final String UPDATE_COLLAR = BASE_URL + "/collars/%s";
    }

    public static class Static {

        public static final String EVENTS_META = BASE_URL + "/static/pet/events-meta";
    }

    public static class Reminder {

        public static final String GET_PET_REMINDERS = BASE_URL + "/reminders/pet/%d";
        public static final String CREATE_PET_REMINDER = BASE_URL + "/reminders/pet";
        public static final String UPDATE_PET_REMINDER = BASE_URL + "/reminders/pet/%d/%d";
        /**
         * Example: format(REMOVE_PET_REMINDER, 3, 7) gives BASE_URL + "/reminders/pet/3/?ids=7".
         */
        public static final String REMOVE_PET_REMINDER = BASE_URL + "/reminders/pet/%d/?ids=%d";
    }

    public static class Report {

        public static final String GET_REPORT = BASE_URL + "/my/pets/%d/reports/health";
    }

    public static class Photo {

        public static final String UPDATE_COVER_PHOTO = BASE_URL + "/images/pets/%d";
    }

    public static class Support {

        public static final String SUPPORT_TICKET = BASE_URL + "/support";
        public static final String KNOWLEDGE_BASE = "https://collarvendor.example/knowledge-base/";
    }

    public static class Notifications {

        public static final String REGISTER_NOTIFICATION = BASE_URL + "/notifications/android/register";
        /**
         * %b prints a Boolean as true or false, and null as false;
         * format(UPDATE_WEEKLY_NOTIFICATIONS, true) ends in /notifications/weekly/true.
         */
        public static final String UPDATE_WEEKLY_NOTIFICATIONS = BASE_URL + "/notifications/weekly/%b";
        public static final String UPDATE_INSIGHT_NOTIFICATIONS = BASE_URL + "/notifications/insights/%b";
    }

    public static class Locale {

        public static final String GET_LOCALE_SETTINGS = BASE_URL + "/settings/locale";
    }

    public static class Insights {

        public static final String GET_PET_INSIGHTS = BASE_URL + "/insights";
        public static final String GET_SINGLE_INSIGHT = BASE_URL + "/insight";
        /**
         * Built on GET_PET_INSIGHTS; the pet id goes into the petID query value.
         */
        public static final String PUT_INSIGHT_HELPFUL = GET_PET_INSIGHTS + "/helpful?petID=%d";
        public static final String PUT_ARCHIVE_INSIGHT = GET_PET_INSIGHTS + "/archive?petID=%d";
        /**
         * The slash comes before the query: format(DELETE_INSIGHT_STATUS, 4) gives BASE_URL +
         * "/insights/?petID=4".
         */
        public static final String DELETE_INSIGHT_STATUS = GET_PET_INSIGHTS + "/?petID=%d";
    }

    public static class About {

        public static final String CYVILIO_WEBSITE = "https://www.collarvendor.example";
        public static final String CYVILIO_SHOP = "https://shop.collarvendor.example";
        public static final String CYVILIO_BLOG = "https://blog.collarvendor.example";
        public static final String CYVILIO_EULA = "https://collarvendor.example/end-user-license-agreement";
        public static final String CYVILIO_FACEBOOK = "https://facebook.com/collarvendor";
        public static final String CYVILIO_TWITTER = "https://twitter.com/collarvendor";
        public static final String CYVILIO_INSTAGRAM = "https://instagram.com/collarvendor";
    }
}

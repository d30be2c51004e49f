/*
 * Groups fixed string literals: lowercase names, a few HTTP header names and some capitalised
 * values, with nested classes each holding the names for one area. Fields in an interface are
 * implicitly public static final, and nested classes in an interface are implicitly public and
 * static. Members are therefore read as NetworkConstants.Pet.BREED, or as BREED unqualified inside
 * any class that implements the interface. Several strings repeat under different constants, so a
 * literal value does not identify a single constant.
 */
package com.cyvilio.petowner.tools;

public interface NetworkConstants {
    /**
     * Changing a literal here changes it at every use; these are compile-time constants inlined
     * into callers, so code compiled separately keeps the old string until it is recompiled.
     */
    String USERNAME = "username";
    String EMAIL = "email";
    String FULL_NAME = "fullname";
    String IMAGE_URL = "imageurl";
    String NAME = "name";
    String PASSWORD = "password";

    String STREET = "street";
    String CITY = "city";
    String REGION = "region";
    String ZIPCODE = "zipcode";
    String COUNTRY = "country";

    String ADDRESS = "address";
    String PHONE_NUMBER = "phone";

    String CREATED = "created";
    String STATUS = "status";
    String ID = "id";
    String RULE = "rule";
    String LOCALE = "locale";
    /**
     * The constant name and its string differ: PET_PLUS_AUTHORITIES holds "authorities", while
     * User.AUTHORITIES holds the singular "authority".
     */
    String PET_PLUS_AUTHORITIES = "authorities";

    String TOKEN = "token";
    String ACCOUNT = "account";
    String MESSAGE = "message";
    String BPM = "bpm";
    String KCAL = "kcal";
    String RPM = "rpm";
    String BCS = "bcs";
    String SHADOW = "shadow";
    String TEMPERATURE = "temperature";
    String INSIGHT = "insight";

    /**
     * Header names keep their exact case and hyphens; Accept-Language is the standard HTTP header
     * name.
     */
    String X_AUTH = "X-Auth-Token";

    String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    /**
     * Unlike the two entries above, these header names are lowercase and use underscores.
     */
    String HEADER_TIME_ZONE = "timezone";
    String HEADER_PLATFORM_NAME = "platform_name";
    String HEADER_PLATFORM_VERSION = "platform_version";
    String HEADER_PLATFORM_APPLICATION = "platform_application";

    String UNIT = "unit";
    String MIN = "min";
    String MAX = "max";
    String FROM = "from";
    String SECONDS = "seconds";

    String MAJOR = "major";
    String MINOR = "minor";

    String SIZE = "size";

    /**
     * Insights reuses strings found elsewhere, so Insights.STATUS and the top-level STATUS hold
     * the same text; inside this class the unqualified name STATUS resolves to the nested one.
     */
    class Insights {
        public static final String BODY = "body";
        public static final String MORE_INFO = "moreInfo";
        public static final String TYPE = "type";
        public static final String CODE = "code";
        public static final String SUBJECT = "subject";
        public static final String PET_ID = "petId";
        public static final String STATUS = "status";
        public static final String UPDATED = "updated";
        public static final String METRIC = "metric";
        /**
         * camelCase here, unlike the top-level IMAGE_URL, which holds "imageurl".
         */
        public static final String IMAGE_URL = "imageUrl";
        public static final String TEMPLATE_ID = "templateId";
        public static final String LANGUAGE = "lang";
        public static final String ICON_URL = "iconUrl";
        public static final String MORE_INFO_URL = "moreInfoUrl";
        public static final String HELPFUL = "isHelpful";
        public static final String CREATED = "created";
    }

    class Support {
        public static final String TYPE = "inquiryType";
        public static final String SUBJECT = "subject";
        public static final String BODY = "body";
        /**
         * TECHNICAL and MEDICAL hold capitalised words, unlike the camelCase or lowercase strings
         * of the other Support entries.
         */
        public static final String TECHNICAL = "Technical";
        public static final String REPLY_TO = "replyTo";
        public static final String MEDICAL = "Medical";
    }

    class Country {
        public static final String PHONE_PREFIX = "phonePrefix";
        public static final String FLAG_IMAGE_URL="flagImageURL";
    }

    class Breeds {
        public static final String DOGS = "Dog";
        public static final String CATS = "Cat";
    }

    class Vet {
        public static final String CLINIC="clinic";
        public static final String FAX="fax";
        /**
         * The constant name does not match its string: TITLE holds "suffix".
         */
        public static final String TITLE="suffix";
        public static final  String PARTNER_ID = "partnerId";
    }

    class Reminder {
        public static final String ACCOUNT_ID = "accountId";
        public static final String PET_ID = "petId";
        /**
         * MINUTES_BEFORE holds "alert", a string not derived from the constant's name.
         */
        public static final String MINUTES_BEFORE = "alert";
        public static final String FREQUENCY = "frequency";
        public static final String TIME = "time";
        public static final String END_TIME = "endtime";
        public static final String CREATED = "created";
    }

    class Event {
        public static final String EVENT = "event";
        public static final String VALIDATIONS = "validations";
        /**
         * EVENT_CATEGORY and CATEGORY both hold "category", so either yields the same string.
         */
        public static final String EVENT_CATEGORY = "category";
        public static final String EVENT_DISPLAY = "eventDisplay";
        public static final String EVENT_NOTES = "notes";


        public static final String TYPE = "type";
        public static final String VALUE = "value";
        public static final String TIME = "time";
        public static final String PROPERTIES = "properties";
        public static final String CATEGORY = "category";
        public static final String DATASET = "dataset";
        public static final String DATASET_DISPLAY = "datasetDisplay";
        public static final String CATEGORY_DISPLAY = "categoryDisplay";
    }

    class Pet {

        public static final String BATTERY_LEVEL = "batterylevel";
        public static final String PET_TYPE = "pettype";
        public static final String COLLAR_UUID = "collarUUID";
        public static final String COLLAR_ID = "collarId";
        public static final String BREED = "breed";
        public static final String WEIGHT = "weight";
        public static final String SEX="sex";
        public static final String DATE_OF_BIRTH="dob";
        public static final String CREATED = "created";
        public static final String PET_ID="petId";
        public static final String ATTRIBUTES="attributes";

        /**
         * Goal and Attributes lack the static modifier, so they are inner classes of Pet; their
         * static final fields are still read without any instance, as Pet.Goal.TARGET.
         */
        public class Goal {
            public static final String CALORIES = "calories";
            public static final String ACTIVITY = "activity";
            public static final String TYPE = "type";
            public static final String TARGET = "target";
            public static final String COMPLETED = "completed";
        }

        /**
         * These strings are capitalised, and one contains a space and another a slash, so they
         * must be matched exactly; WEIGHT here is "Weight", differing in case from Pet.WEIGHT
         * "weight".
         */
        public class Attributes {
            public static final String VAL = "val";
            public static final String WEIGHT = "Weight";
            public static final String DIET = "Diet";
            public static final String MEDICATIONS = "Medications";
            public static final String MEDICAL_CONDITION = "Medical Condition";
            public static final String HEALTHY_NAME = "Healthy";
            /**
             * HEALTHY_NAME and HEALTHY_VALUE differ only in the case of their first letter.
             */
            public static final String HEALTHY_VALUE = "healthy";
            public static final String SICK_VALUE = "sick";
            public static final String MICROCHIP_ID = "Microchip/ID";


        }
    }

    class User {
        public static final String AUTHORITIES = "authority";


        /**
         * Each role constant holds the same text as its own name.
         */
        public class UserRoles {
            public static final String CYVILIO_ADMINISTRATOR = "CYVILIO_ADMINISTRATOR";
            public static final String BUSINESS_ADMINISTRATOR = "BUSINESS_ADMINISTRATOR";
            public static final String BUSINESS_CONSUMER = "BUSINESS_CONSUMER";
            public static final String BUSINESS_UNIT_ADMINISTRATOR = "BUSINESS_UNIT_ADMINISTRATOR";
            public static final String BUSINESS_UNIT_VETERINARIAN = "BUSINESS_UNIT_VETERINARIAN";
            public static final String BUSINESS_UNIT_PET_OWNER = "BUSINESS_UNIT_PET_OWNER";
            public static final String PET_OWNER = "PET_OWNER";

        }
    }

    /**
     * Platform.NAME holds "android", a different string from the top-level NAME "name".
     */
    class Platform {
        public static final String NAME = "android";
        public static final String APPLICATION = "pet_owner";
    }


}

/*
 * Defines a set of key values as public compile-time string constants, so all code that uses them
 * spells each key the same way. The class holds no state, its constructor is private and INSTANCE
 * is its only object. For most constants the value repeats the field name, but some differ in
 * case, carry a suffix the name lacks or use a shorter text, and only the value counts as the key.
 * Every value here is distinct, and it must stay that way: two constants with the same value would
 * address the same entry.
 */
package com.lp.diary.time.lock.data.constant;

/**
 *  Description :  数据类型key值
 */
public final class PrefsKey {

    /**
     * These two values are lowercase, unlike the upper-case keys below; key strings match exactly,
     * so auto_diary_location and AUTO_DIARY_LOCATION would be two different keys.
     */
    public static final String AUTO_DIARY_LOCATION = "auto_diary_location";
    public static final String AUTO_DIARY_LOCATION_PERMISSION_EXPIRED = "auto_diary_location_permission_expired";
    public static final String OPEN_LOCK = "OPEN_LOCK";
    public static final String OPEN_NUMERIC_LOCK = "OPEN_NUMERIC_LOCK";

    public static final String OPEN_PATTERN_LOCK = "OPEN_PATTERN_LOCK";

    public static final String OPEN_BIOMETRIC_LOCK = "OPEN_BIOMETRIC_LOCK";

    public static final String PRIMARY_LOCK_TYPE = "PRIMARY_LOCK_TYPE";

    public static final String NUMERIC_PASSWORD = "NUMERIC_PASSWORD";

    public static final String PATTERN_PASSWORD = "PATTERN_PASSWORD";
    public static final String UPDATE_CONTENT_SHOWN_RELEASE = "UPDATE_CONTENT_SHOWN_RELEASE";
    /**
     * NOTIFY_VIP_WILL_TIMEOUT_TIME and NOTIFY_VIP_TIMEOUT_TIME below are separate keys despite
     * their near-identical names, and using one in place of the other reads the other entry.
     */
    public static final String NOTIFY_VIP_WILL_TIMEOUT_TIME = "NOTIFY_VIP_WILL_TIMEOUT_TIME";
    public static final String BACKUP_REMINDER_NEVER_SHOW = "BACKUP_REMINDER_NEVER_SHOW";

    public static final String NOTIFY_VIP_TIMEOUT_TIME = "NOTIFY_VIP_TIMEOUT_TIME";

    public static final String HAD_RATE = "HAD_RATE";
    public static final String LAST_GLOBAL_ALL_BACKUP_TIME = "LAST_GLOBAL_ALL_BACKUP_TIME";
    public static final String AUTO_BACKUP_PROGRESS_TIPS = "AUTO_BACKUP_PROGRESS_TIPS";

    public static final String CLOUD_TO_SET_TIPS = "CLOUD_TO_SET_TIPS";
    /**
     * The numeric tail is part of both the field name and the key string, so dropping it from the
     * value would change the key.
     */
    public static final String TO_BIND_ACCOUNT_AND_SET_CLOUD_TIPS_25_814 = "TO_BIND_ACCOUNT_AND_SET_CLOUD_TIPS_25_814";

    public static final String BACKGROUND_RUN_GUIDE_SHOWN = "BACKGROUND_RUN_GUIDE_SHOWN";
    public static final String BACKGROUND_RUN_MANUAL_SYNC_SEEN = "BACKGROUND_RUN_MANUAL_SYNC_SEEN";

    public static final String FAST_EDIT_MODE = "FAST_EDIT_MODE";
    public static final String SHOW_TITLE_INPUT = "SHOW_TITLE_INPUT";
    public static final String BROWSE_MEDIA_FOLDERS = "BROWSE_MEDIA_FOLDERS";

    public static final String DATA_PDF_EXPORT_RESULT = "DATA_PDF_EXPORT_RESULT";

    public static final String WEATHER_MOOD_TAGBAR_TIME_RANGE = "WEATHER_MOOD_TAGBAR_TIME_RANGE";
    public static final String MOOD_TREND_TIME_RANGE = "MOOD_TREND_TIME_RANGE";

    /**
     * There are four keys here, one per backup target, and each has a matching
     * LAST_..._BACKUP_TIME key further down with the same target suffix, so adding a target means
     * extending both groups.
     */
    public static final String AUTO_BACK_UP_WEBDAV = "AUTO_BACK_UP_WEBDAV";
    public static final String AUTO_BACK_UP_BAIDUPAN = "AUTO_BACK_UP_BAIDUPAN";
    public static final String AUTO_BACK_UP_ALIPAN= "AUTO_BACK_UP_ALIPAN";
    public static final String AUTO_BACK_UP_GOOGLEDRIVE = "AUTO_BACK_UP_GOOGLEDRIVE";
    /**
     * The trailing _1 is part of the key text, as in HAD_CHECK_FILTER_UPDATE_1; a different suffix
     * would make a new key with nothing yet stored under it.
     */
    public static final String HAD_CHECK_WEBDAV_UPDATE_1 = "HAD_CHECK_WEBDAV_UPDATE_1";

    public static final String HAD_CHECK_FILTER_UPDATE_1 = "HAD_CHECK_FILTER_UPDATE_1";

    public static final String HAD_CLICK_SUMMARY_ENTER_BY_REVIEW_SCREEN = "HAD_CLICK_SUMMARY_ENTER_BY_REVIEW_SCREEN";

    public static final String LAST_APP_CACHE_CLEAN_DAY_ZERO_TIME = "LAST_APP_CACHE_CLEAN_DAY_ZERO_TIME";
    public static final String LAST_SYNC_ALL_START_TIME = "LAST_SYNC_ALL_START_TIME";

    public static final String LAST_MANUAL_IMPORT_TIME = "LAST_MANUAL_IMPORT_TIME";
    public static final String LAST_MANUAL_EXPORT_TIME = "LAST_MANUAL_EXPORT_TIME";

    public static final String LAST_WEBDAV_BACKUP_TIME = "LAST_WEBDAV_BACKUP_TIME";
    public static final String LAST_BAIDUPAN_BACKUP_TIME = "LAST_BAIDUPAN_BACKUP_TIME";
    public static final String LAST_ALIPAN_BACKUP_TIME = "LAST_ALIPAN_BACKUP_TIME";
    public static final String LAST_GOOGLEDRIVE_BACKUP_TIME = "LAST_GOOGLEDRIVE_BACKUP_TIME";

    public static final String RECOGNIZE_DATE = "RECOGNIZE_DATE";

    public static final String PHOTO_WALL_COLUMN_COUNT = "PHOTO_WALL_COLUMN_COUNT";

    public static final String USER_NOT_ALLOWED_NOTIFICATION_PERMISSION = "USER_NOT_ALLOWED_NOTIFICATION_PERMISSION";
    public static final String USER_CANCELLED_NOTIFICATION_PERMISSION_DIALOG = "USER_CANCELLED_NOTIFICATION_PERMISSION_DIALOG";

    public static final String TIMELINE_WITH_PIC = "TIMELINE_WITH_PIC";
    public static final String TIMELINE_SHOW_COMMENT_THREAD = "TIMELINE_SHOW_COMMENT_THREAD";
    public static final String TIMELINE_SHOW_ACTION_BAR = "TIMELINE_SHOW_ACTION_BAR";
    public static final String TIMELINE_AXIS_STYLE_ENABLED = "TIMELINE_AXIS_STYLE_ENABLED";

    public static final String TEXT_CAPTION = "TEXT_CAPTION";
    public static final String THEME = "THEME";
    public static final String LIGHT_THEME = "LIGHT_THEME";
    public static final String NIGHT_THEME = "NIGHT_THEME";

    public static final String USER_CHOOSE_QUESTION_AND_ANSWER = "USER_CHOOSE_QUESTION_AND_ANSWER";
    public static final String SECURITY_QUESTIONS = "SECURITY_QUESTIONS";

    public static final String SAVE_ANIMATION_MODE = "SAVE_ANIMATION_MODE";
    public static final String SAVE_ANIMATION_TEXT = "SAVE_ANIMATION_TEXT";

    public static final String CARD_FONT_SIZE_LEVEL = "CARD_FONT_SIZE_LEVEL";
    public static final String TIMELINE_LETTER_SPACE = "TIMELINE_LETTER_SPACE";
    public static final String TIMELINE_LINE_SPACE = "TIMELINE_LINE_SPACE";
    public static final String TIMELINE_MAX_LINES = "TIMELINE_MAX_LINES";
    public static final String TIMELINE_FILTER_BTN_STYLE = "TIMELINE_FILTER_BTN_STYLE";
    public static final String IMG_TEXT_STYLE = "IMG_TEXT_STYLE";

    public static final String IMG_COMPRESS_STYLE = "IMG_COMPRESS_STYLE";

    public static final String HOME_PAGE_CUSTOM_BG_ALPHA = "HOME_PAGE_CUSTOM_BG_ALPHA";
    public static final String HOME_PAGE_USE_CUSTOM_BG = "HOME_PAGE_USE_CUSTOM_BG";

    public static final String PDF_WITH_TIMESTAMP = "PDF_WITH_TIMESTAMP";

    public static final String PDF_PAGE_SIZE = "PDF_PAGE_SIZE";

    public static final String NEW_PDF_FILL_TYPE = "NEW_PDF_FILL_TYPE";
    /**
     * The _V2 suffix appears in both the name and the value, while the other PDF keys here carry
     * none.
     */
    public static final String PDF_CONTENT_SCALE_V2 = "PDF_CONTENT_SCALE_V2";
    public static final String PDF_PHYSICAL_SCALE = "PDF_PHYSICAL_SCALE";
    public static final String PDF_LAYOUT_VERSION = "PDF_LAYOUT_VERSION";

    public static final String LOCK_SAFE_TIME = "LOCK_SAFE_TIME";
    public static final String LAST_REQ_PRICE_TIME = "LAST_REQ_PRICE_TIME";
    public static final String USER_FIRST_LOGIN_TIME = "USER_FIRST_LOGIN_TIME";
    public static final String USER_FIRST_LOGIN_VERSION = "USER_FIRST_LOGIN_VERSION";
    /**
     * The value ends in _1 but the field name does not, so this constant reads and writes
     * NOT_VIP_TIME_RECORD_TIME_1, never the plain NOT_VIP_TIME_RECORD_TIME string.
     */
    public static final String NOT_VIP_TIME_RECORD_TIME = "NOT_VIP_TIME_RECORD_TIME_1";

    public static final String CALENDAR_MODE_TIPS = "CALENDAR_MODE_TIPS";

    public static final String IMG_ITEM_PREVIEW_RATIO_STYLE = "IMG_ITEM_PREVIEW_RATIO_STYLE";

    public static final String YEAR_SUMMARY_DATA_LESS_YEAR = "YEAR_SUMMARY_DATA_LESS_YEAR";
    public static final String YEAR_SUMMARY_DATA_YEAR = "YEAR_SUMMARY_DATA_YEAR";

    public static final String TIMELINE_ITEM_BG_ALPHA = "TIMELINE_ITEM_BG_ALPHA";
    public static final String CALENDAR_ITEM_SHOW_TYPE = "CALENDAR_ITEM_SHOW_TYPE";

    public static final String INDIVIDUAL_EXPORT_DATE_FOLDER = "INDIVIDUAL_EXPORT_DATE_FOLDER";
    public static final String INDIVIDUAL_EXPORT_FILE = "INDIVIDUAL_EXPORT_FILE";

    public static final String TEMPLATE_FIRST_OPEN_CHECK = "TEMPLATE_FIRST_OPEN_CHECK";

    public static final String EXPORT_WITH_ATTACHMENT = "EXPORT_WITH_ATTACHMENT";

    /**
     * The field name and the value differ: the key is FILTER_DIARY_TIPS, so any search of stored
     * keys must look for that text, not the field name.
     */
    public static final String TEMPLATE_AND_FILTER_DIARY_TIPS = "FILTER_DIARY_TIPS";

    public static final String TODAY_TEXT_COPY_NUM = "TODAY_TEXT_COPY_NUM";

    /**
     * Every string value from here on includes a V1 marker that its field name lacks, so these key
     * strings differ from the names.
     */
    public static final String NOTEBOOK_READING_PREFERENCES = "NOTEBOOK_READING_PREFERENCES_V1";
    /**
     * Unlike the others, this value ends in an underscore and its name marks it as a prefix rather
     * than a full key; any key built on it starts with this exact text.
     */
    public static final String NOTEBOOK_READING_ANCHOR_PREFIX = "NOTEBOOK_READING_ANCHOR_V1_";

    public static final String DIARY_DATE_STYLE = "DIARY_DATE_STYLE_V1";
    public static final String DIARY_PAGE_STYLE = "DIARY_PAGE_STYLE_V1";
    public static final String DIARY_PAGE_MOOD_AT_TOP = "DIARY_PAGE_MOOD_AT_TOP_V1";
    /**
     * The order and hidden keys come in pairs for the compact and the lines layouts, and each pair
     * shares one base name with ORDER or HIDDEN added.
     */
    public static final String DIARY_PAGE_COMPACT_ORDER = "DIARY_PAGE_COMPACT_ORDER_V1";
    public static final String DIARY_PAGE_COMPACT_HIDDEN = "DIARY_PAGE_COMPACT_HIDDEN_V1";

    public static final String DIARY_PAGE_LINES_ORDER = "DIARY_PAGE_LINES_ORDER_V1";
    public static final String DIARY_PAGE_LINES_HIDDEN = "DIARY_PAGE_LINES_HIDDEN_V1";

    /**
     * This is the only instance, because the private constructor below stops any other from being
     * created, and the class keeps no per-instance data.
     */
    public static final PrefsKey INSTANCE = new PrefsKey();

    private PrefsKey() {}

    /**
     * It is declared after INSTANCE but is a compile-time constant, so its position has no effect
     * on its value or on when it is available.
     */
    public static final String DIARY_EDITOR_HINT_GUIDE_SHOWN = "DIARY_EDITOR_HINT_GUIDE_SHOWN_V1";

}

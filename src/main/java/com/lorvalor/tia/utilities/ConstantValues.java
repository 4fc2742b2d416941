/*
 * Gathers the app's fixed values: a currency prefix, user-facing messages used in toasts, intent
 * extra keys, and a few numbers and colours. Everything except the API root is final. The intent
 * keys are plain strings, so two keys with the same text would share one extra.
 */
package com.lorvalor.tia.utilities;

/**
 * Texts, intent keys and settings shared by every screen and task.
 */
public class ConstantValues {

	/** Root of the API; every task appends its endpoint name. Not final, so a test can point it at its own server. */
	public static String BASE_URL = "http://127.0.0.1:8089/api/";

	public static final String APP_NAME = "TIA";
	/**
	 * This is parsed with Color.parseColor for the action bar background, as in PhotosActivity.
	 */
	public static final String ACTION_BAR_COLOR = "#4fc5cf";
	public static final int AGE_LIMIT = 18;
	public static final long AD_DURATION_LONG = 5000;
	/**
	 * This is the prefix put before amounts. Utilities.toCurrencyFormat(1250) gives "KES
	 * 1,250.00", and mpesaDialog writes it before the raw amount.
	 */
	public static final String SHILLINGS = "KES";
	public static final String NOT_AVAILABLE = "N/A";

	/**
	 * This is shown as a toast whenever NetworkTools reports no network, as in GiftsInflator and
	 * PhotosActivity.
	 */
	public static final String ERROR_INTERNET = "No Internet Connection";
	public static final String ERROR_RETRY = "An Error Occured, Please Retry";
	public static final String GENERAL_ERROR = "Something went wrong, Please try again";
	public static final String FILL_IN_ALL_FIELDS_ERROR = "Fill in all the Fields";
	public static final String PASSWORD_MISMATCH = "Passwords do not Match";
	public static final String LOCATION_ERROR = "Could not get your Location";
	public static final String SUCCESS_POSTING = "Request Sent";

	public static final String PHONE_NUMBER = "phone_number";
	public static final String NOTIFICATION_INTENT = "notification_intent";
	public static final String NOTIFICATION_TITLE = "notification_title";
	public static final String NOTIFICATION_MESSAGE = "notification_message";
	/**
	 * The marker keys, such as this one and SUPER_LIKE_INTENT, are also put as their own values,
	 * as UsersInflator and SuperLikeInflator do.
	 */
	public static final String MATCHES_INTENT = "matches_intent";
	public static final String GIFTS_INTENT = "gifts_intent";
	public static final String CREDITS_INTENT = "credits_intent";
	public static final String SUPER_LIKE_INTENT = "super_like_intent";
	public static final String SUPER_LIKE_INTENT_ID = "super_like_intent_id";
	public static final String REQUEST_STATUS = "request_status";
	public static final String SENDER_ID = "sender_id";
}

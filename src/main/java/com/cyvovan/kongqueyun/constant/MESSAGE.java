/*
 * Defines string keys for app-wide messages: an invalid token, a register callback, a score
 * refresh, a header crop upload and a new-message count.
 */
package com.cyvovan.kongqueyun.constant;

public class MESSAGE {
	public final static String TOKEN_INVALID = "token_invalid";
	public final static String CALLBACK_RECEIVER_ACTION = "ument_register_callback";
	public final static String REFRESH_SCORE = "refresh_score";
	public final static String UPLOAD_HEADER_CROP = "upload_user_header_crop";
	public final static String NEW_MESSAGE_CNT = "get_new_message_cnt";
}

/*
 * Wraps the saved card data as a BaseJson. The constructor parses the saved text, the setters and
 * addDelId change the fields in memory, and saveData writes the whole object back under its
 * attribute key.
 */
package com.pellaro.aoao.json;

import android.text.TextUtils;

import com.pellaro.aoao.AttrKeys;
import com.pellaro.aoao.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the phone keeps of the one-day-lover cards under "yrqlAttrData": my card as last sent and
 * the ids of the cards I reported (",12,34,").
 */
public class JsonYrqlData extends BaseJson {

	protected String myMsgUrl;
	protected String myMsgText;
	protected String delIds;

	public JsonYrqlData(String json) {
		super(parse(json));
	}

	/**
	 * Empty or malformed text gives null instead of throwing, so a missing or broken saved value
	 * reaches super as null rather than as an exception.
	 */
	private static JSONObject parse(String json) {
		try {
			return TextUtils.isEmpty(json) ? null : new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public boolean isYrqlStatusEmpty() {
		return TextUtils.isEmpty(myMsgUrl);
	}

	public boolean isMsgDel(String msgId) {
		// The commas around msgId keep "2" from matching inside ",12,".
		return delIds != null && delIds.contains("," + msgId + ",");
	}

	public void addDelId(String msgId) {
		// The first id also adds the leading comma: null then "12" gives ",12,", then "34" gives
		// ",12,34,".
		delIds = (delIds == null ? "," : delIds) + msgId + ",";
	}

	public void saveData(BaseActivity activity) {
		activity.setAttr(AttrKeys.YRQL_ATTR_DATA, getJson().toString());
	}

	public String getMyMsgUrl() {
		return myMsgUrl;
	}

	public void setMyMsgUrl(String myMsgUrl) {
		this.myMsgUrl = myMsgUrl;
	}

	public String getMyMsgText() {
		return myMsgText;
	}

	public void setMyMsgText(String myMsgText) {
		this.myMsgText = myMsgText;
	}
}

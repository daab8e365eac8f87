/*
 * Stand-in for Easemob 2.x's EMMessage (the Easemob SDK is not served; see EMChatManager). On the
 * relay a message is the JSON object
 *   {"id":ID, "type":"TXT"|"IMAGE"|"VOICE"|"CMD", "from":HXID, "to":HXID, "time":MILLIS,
 *    "attrs":{NAME:TEXT, ...}, ...}
 * with its body's fields beside: "text" (TXT), "action" (CMD), "url" and "name" (IMAGE, VOICE; the
 * file's bytes are on the server's image host) and "length" in seconds (VOICE). The phone's store
 * adds "direct", "status", "unread" and the file's "localUrl".
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMessage implements Parcelable {
	public enum Type {
		TXT, IMAGE, VOICE, CMD
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Status status = Status.CREATE;
	public Direct direct;
	Type type;
	MessageBody body;
	String msgId;
	String from;
	String to;
	long msgTime;
	JSONObject attributes = new JSONObject();
	/** 收到后未读 */
	boolean unread;

	private EMMessage() {
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.type = type;
		message.direct = Direct.SEND;
		message.msgId = UUID.randomUUID().toString();
		message.msgTime = System.currentTimeMillis();
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/** 设置接收人 */
	public void setReceipt(String to) {
		this.to = to;
	}

	/** A null value removes the attribute. */
	public void setAttribute(String name, String value) {
		try {
			attributes.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getStringAttribute(String name) throws EaseMobException {
		if (!attributes.has(name))
			throw new EaseMobException("attribute " + name + " not found");
		return attributes.optString(name);
	}

	/** 会话对方 */
	String getPeer() {
		return direct == Direct.SEND ? to : from;
	}

	JSONObject toJson(boolean local) {
		try {
			JSONObject json = new JSONObject().put("id", msgId).put("type", type.name()).put("from", from).put("to", to)
					.put("time", msgTime).put("attrs", attributes);
			body.toJson(json, local);
			if (local)
				json.put("direct", direct.name()).put("status", status.name()).put("unread", unread);
			return json;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @param local read from the phone's store (else received from the relay) */
	static EMMessage fromJson(JSONObject json, boolean local) throws JSONException {
		EMMessage message = new EMMessage();
		message.msgId = json.getString("id");
		message.type = Type.valueOf(json.getString("type"));
		message.from = json.optString("from", null);
		message.to = json.optString("to", null);
		message.msgTime = json.optLong("time", System.currentTimeMillis());
		JSONObject attributes = json.optJSONObject("attrs");
		if (attributes != null)
			message.attributes = attributes;
		message.body = MessageBody.fromJson(message.type, json);
		message.direct = local ? Direct.valueOf(json.getString("direct")) : Direct.RECEIVE;
		message.status = local ? Status.valueOf(json.getString("status")) : Status.SUCCESS;
		message.unread = local ? json.optBoolean("unread") : true;
		return message;
	}

	@Override
	public String toString() {
		return toJson(true).toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toString());
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel source) {
			try {
				return fromJson(new JSONObject(source.readString()), true);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}

// Stand-in for the Easemob chat SDK: one chat message with its attributes. toJSON/fromJSON give
// the message object the chat server sees (format in EMChatManager's header).
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {
    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public Status status = Status.CREATE;
    public Direct direct;
    public boolean isAcked;
    public boolean isDelivered;
    public int progress;

    private final Type type;
    private String msgId = UUID.randomUUID().toString();
    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private long msgTime = System.currentTimeMillis();
    private boolean unread;
    private boolean listened;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().user;
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.unread = true;
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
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

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("no attribute " + key);
        }
        return value.toString();
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public int getIntAttribute(String key) throws EaseMobException {
        Object value = attributes.get(key);
        try {
            if (value instanceof Integer || value instanceof String) {
                return Integer.parseInt(value.toString());
            }
        } catch (NumberFormatException e) {
        }
        throw new EaseMobException("no int attribute " + key);
    }

    public int getIntAttribute(String key, int defaultValue) {
        try {
            return getIntAttribute(key);
        } catch (EaseMobException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            JSONObject msg = new JSONObject();
            // Every type except VOICE goes out as "txt", fromJSON rebuilds it as TXT, and only a
            // TextMessageBody's text is carried. An IMAGE, FILE, VIDEO or LOCATION message
            // therefore comes back from the server, or from a Parcel, as a TXT message with a null
            // body. The Easemob SDK keeps each message type with its own body.
            msg.put("type", type == Type.VOICE ? "audio" : "txt");
            if (body instanceof TextMessageBody) {
                msg.put("msg", ((TextMessageBody) body).getMessage());
            }
            json.put("i", msgId).put("f", from).put("t", to).put("ct", chatType.name())
                    .put("ts", msgTime)
                    .put("p", new JSONObject().put("msg", msg).put("ext", new JSONObject(attributes)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static EMMessage fromJSON(JSONObject json) throws JSONException {
        JSONObject payload = json.getJSONObject("p");
        JSONObject msg = payload.getJSONObject("msg");
        EMMessage message = createReceiveMessage("audio".equals(msg.getString("type")) ? Type.VOICE : Type.TXT);
        if (msg.has("msg")) {
            message.body = new TextMessageBody(msg.getString("msg"));
        }
        message.msgId = json.getString("i");
        message.from = json.optString("f", null);
        message.to = json.optString("t", null);
        message.chatType = ChatType.valueOf(json.getString("ct"));
        message.msgTime = json.getLong("ts");
        message.status = Status.SUCCESS;
        JSONObject ext = payload.optJSONObject("ext");
        Iterator<String> keys = ext == null ? null : ext.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            Object value = ext.get(key);
            message.attributes.put(key, value instanceof Integer || value instanceof Boolean
                    ? value : value.toString());
        }
        return message;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parcel holds only the toJSON form plus the local flags, so it loses the same bodies
        // that toJSON drops, unlike the SDK's parcelled message.
        out.writeString(toJSON().toString());
        out.writeString(direct.name());
        out.writeString(status.name());
        out.writeBooleanArray(new boolean[] {unread, listened, isAcked, isDelivered});
        out.writeInt(progress);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            try {
                EMMessage message = fromJSON(new JSONObject(in.readString()));
                message.direct = Direct.valueOf(in.readString());
                message.status = Status.valueOf(in.readString());
                boolean[] flags = new boolean[4];
                in.readBooleanArray(flags);
                message.unread = flags[0];
                message.listened = flags[1];
                message.isAcked = flags[2];
                message.isDelivered = flags[3];
                message.progress = in.readInt();
                return message;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}

/*
 * Stand-in for the Easemob chat SDK's chat manager. Conversations and messages are kept in memory
 * per conversation id (the group id for group messages, the other user for one-to-one ones).
 * Login and receiving go to the chat part of the backend stand-in; URLs are built on
 * http://im.chat.example and pass through ServerUrl.rewrite. The app sends messages itself
 * (SendMsg.do), so the server queues them for the other members of the group.
 *
 * POST /chat/login  {"u":"<user>","p":"<password>"}
 *   -> {"c":1000,"s":"<session id>"}  or  {"c":<code>,"d":"<text>"}
 *   A later login of the same user ends the earlier session.
 * GET  /chat/poll?u=<user>&s=<session id>   (every 500 ms while logged in)
 *   -> {"c":1000,"m":[<message>...],"g":[<group event>...]}  ("m" and "g" may be left out)
 *   -> {"c":1000,"conflict":true}  when the session was ended by a login elsewhere; polling
 *      stops and ConnectionListener.onDisConnected("conflict") is called.
 *   Each message is returned once.
 * <message> (EMMessage.toJSON / fromJSON; the same shape as a GroupMsgList.do item):
 *   {"i":"<msg id>","f":"<from user>","t":"<to: group id or user>","ct":"GroupChat"|"Chat",
 *    "ts":<time ms>,"p":{"msg":{"type":"txt"|"audio","msg":"<text, absent for audio>"},
 *                        "ext":{<attributes: string, int or boolean values>}}}
 *   Admin notices come as "f":"admin","ct":"Chat","t":"<user>" with attribute "nt".
 * <group event>: {"gi":"<group id>","gn":"<group name>","e":"destroy"|"removed"}
 *
 * Each new message is stored in its conversation and announced on the main thread with an
 * ordered broadcast getNewMessageBroadcastAction() carrying extra "msgid" (once the app has
 * called EMChat.setAppInited()).
 */
package com.easemob.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.velvato.common.net.ServerUrl;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final String HOST = "http://im.chat.example";
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final EMChatOptions chatOptions = new EMChatOptions();
    volatile String user;
    private volatile Thread poller;
    private final LinkedList<String> unannounced = new LinkedList<String>();
    private boolean announcing;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public String getNewMessageBroadcastAction() {
        return EMChat.getInstance().context.getPackageName() + ".chat.NEW_MESSAGE";
    }

    public String getOfflineMessageBroadcastAction() {
        return EMChat.getInstance().context.getPackageName() + ".chat.OFFLINE_MESSAGE";
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public boolean isConnected() {
        return poller != null;
    }

    public synchronized EMConversation getConversation(String id) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /**
     * isGroup is ignored, so group and one-to-one conversations are made alike; the Easemob SDK
     * uses it to create a group conversation.
     */
    public EMConversation getConversation(String id, boolean isGroup) {
        return getConversation(id);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.find(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public void login(final String user, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String text;
                try {
                    HttpPost post = new HttpPost(ServerUrl.rewrite(HOST + "/chat/login"));
                    post.setEntity(new StringEntity(new JSONObject().put("u", user).put("p", password)
                            .toString(), "UTF-8"));
                    JSONObject answer = request(new DefaultHttpClient(), post);
                    code = answer.optInt("c");
                    text = answer.optString("d");
                    if (code == 1000) {
                        startPolling(user, answer.getString("s"));
                    }
                } catch (Exception e) {
                    text = e.toString();
                }
                final int result = code;
                final String message = text;
                // EMCallBack is called on the main thread in this stub, while the Easemob SDK
                // calls it from its own thread.
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (result != 1000) {
                            callback.onError(result, message);
                            return;
                        }
                        callback.onSuccess();
                        for (ConnectionListener listener : connectionListeners) {
                            listener.onConnected();
                        }
                    }
                });
            }
        }).start();
    }

    public synchronized void logout() {
        poller = null;
        user = null;
        conversations.clear();
    }

    private synchronized void startPolling(String user, String session) throws IOException {
        this.user = user;
        final String url = HOST + "/chat/poll?u=" + URLEncoder.encode(user, "UTF-8") + "&s="
                + URLEncoder.encode(session, "UTF-8");
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                while (poller == Thread.currentThread()) {
                    try {
                        final JSONObject answer = request(client, new HttpGet(ServerUrl.rewrite(url)));
                        if (poller != Thread.currentThread()) {
                            break;
                        }
                        if (answer.optBoolean("conflict")) {
                            logout();
                            onMain(new Runnable() {
                                @Override
                                public void run() {
                                    for (ConnectionListener listener : connectionListeners) {
                                        listener.onDisConnected("conflict");
                                    }
                                }
                            });
                            break;
                        }
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                deliver(answer.optJSONArray("m"), answer.optJSONArray("g"));
                            }
                        });
                    } catch (IOException e) {
                        // the server is not reachable now: try again
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
        poller.setDaemon(true);
        poller.start();
    }

    private void deliver(JSONArray messages, JSONArray groupEvents) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; messages != null && i < messages.length(); i++) {
            try {
                EMMessage message = EMMessage.fromJSON(messages.getJSONObject(i));
                boolean single = message.getChatType() == EMMessage.ChatType.Chat;
                getConversation(single ? message.getFrom() : message.getTo()).addMessage(message);
                ids.add(message.getMsgId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (EMChat.getInstance().appInited) {
            unannounced.addAll(ids);
            if (!announcing) {
                announce();
            }
        }
        for (int i = 0; groupEvents != null && i < groupEvents.length(); i++) {
            JSONObject event = groupEvents.optJSONObject(i);
            for (GroupReomveListener listener : EMGroupManager.getInstance().listeners) {
                if ("destroy".equals(event.optString("e"))) {
                    listener.onGroupDestroy(event.optString("gi"), event.optString("gn"));
                } else {
                    listener.onUserRemoved(event.optString("gi"), event.optString("gn"));
                }
            }
        }
    }

    /**
     * One ordered broadcast per message; the next is sent from a later turn of the main looper, so
     * that a receiver is never handed a second broadcast before it has run the first.
     */
    private void announce() {
        final String id = unannounced.poll();
        announcing = id != null;
        if (id == null) {
            return;
        }
        Intent intent = new Intent(getNewMessageBroadcastAction());
        intent.putExtra("msgid", id);
        EMChat.getInstance().context.sendOrderedBroadcast(intent, null);
        onMain(new Runnable() {
            @Override
            public void run() {
                announce();
            }
        });
    }

    private static JSONObject request(DefaultHttpClient client, HttpUriRequest request) throws Exception {
        return new JSONObject(EntityUtils.toString(client.execute(request).getEntity(), "UTF-8"));
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

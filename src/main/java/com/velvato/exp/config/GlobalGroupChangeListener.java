/*
 * Relays group-destroyed and user-removed events from EMGroupManager to registered ChatGroupStatus
 * listeners. One lazily created instance attaches a single SDK listener in its constructor and
 * passes each event to every registered listener in list order.
 */
package com.velvato.exp.config;

import com.easemob.chat.EMGroupManager;
import com.easemob.chat.GroupReomveListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalGroupChangeListener {
    /**
     * Copy-on-write lets listeners register or unregister during a relay; the loop walks a
     * snapshot, so such changes apply from the next event.
     */
    List<ChatGroupStatus> chatGroupstatus = new CopyOnWriteArrayList<ChatGroupStatus>();

    GroupReomveListener groupChangeListner = new GroupReomveListener() {

        @Override
        public void onGroupDestroy(String groupId, String gorupName) {
            if (chatGroupstatus != null) {
                for (ChatGroupStatus status : chatGroupstatus) {
                    status.groupDestory(groupId, gorupName);
                }
            }
        }

        @Override
        public void onUserRemoved(String groupId, String gorupName) {
            if (chatGroupstatus != null) {
                for (ChatGroupStatus status : chatGroupstatus) {
                    status.userRemoved(groupId, gorupName);
                }
            }
        }

    };

    private GlobalGroupChangeListener() {
        EMGroupManager.getInstance().addGroupChangeListener(groupChangeListner);
    }

    public static GlobalGroupChangeListener getInstance() {
        return GlobalGroupChangeListenerHolder.INSTANCE;
    }

    public void registerChatGroupStatus(ChatGroupStatus status) {
        if (chatGroupstatus == null) {
            chatGroupstatus = new CopyOnWriteArrayList<ChatGroupStatus>();
        }
        // Removing first keeps one entry per listener, and a repeat registration moves that
        // listener to the end of the notification order.
        chatGroupstatus.remove(status);
        chatGroupstatus.add(status);
    }

    public void unRegisterChatGroupStatus(ChatGroupStatus status) {
        if (chatGroupstatus != null && chatGroupstatus.contains(status)) {
            chatGroupstatus.remove(status);
        }
    }


    /**
     * Detaches the SDK listener, but the holder keeps this instance, so a later getInstance will
     * not reattach it.
     */
    public void destory() {
        EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListner);
    }

    public static final class GlobalGroupChangeListenerHolder {
        /**
         * The holder class is initialised once, on the first getInstance call, so creation is lazy
         * and thread safe.
         */
        private static final GlobalGroupChangeListener INSTANCE = new GlobalGroupChangeListener();
    }


    public interface ChatGroupStatus {
        void userRemoved(String groupId, String groupName);

        void groupDestory(String groupId, String groupName);
    }
}

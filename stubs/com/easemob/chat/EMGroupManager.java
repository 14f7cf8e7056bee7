// Stand-in for the Easemob chat SDK: holds the group listeners that EMChatManager's poll
// calls when the chat server reports a group event.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();
    final List<GroupReomveListener> listeners = new CopyOnWriteArrayList<GroupReomveListener>();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void addGroupChangeListener(GroupReomveListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(GroupReomveListener listener) {
        listeners.remove(listener);
    }
}

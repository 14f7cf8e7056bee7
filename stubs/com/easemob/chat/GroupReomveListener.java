// Stand-in for the Easemob chat SDK: group events (the group was dissolved, or this user was
// removed from it), as the chat server reports them in its poll answer.
package com.easemob.chat;

public interface GroupReomveListener {
    void onGroupDestroy(String groupId, String groupName);

    void onUserRemoved(String groupId, String groupName);
}

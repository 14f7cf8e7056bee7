// Stand-in for the Easemob chat SDK options. The stand-in posts no notifications of its own,
// so turning them off has nothing to do.
package com.easemob.chat;

public class EMChatOptions {
    public void setNotificationEnable(boolean enable) {
    }

    public void setShowNotificationInBackgroud(boolean show) {
    }
}

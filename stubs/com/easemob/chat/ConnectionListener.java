// Stand-in for the Easemob chat SDK: connection events; a disconnect reason holding "conflict"
// means the same user logged in elsewhere.
package com.easemob.chat;

public interface ConnectionListener {
    void onConnecting(String progress);

    void onConnected();

    void onReConnecting();

    void onReConnected();

    void onDisConnected(String errorString);
}

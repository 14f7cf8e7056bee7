/*
 * Callbacks a chat screen offers to its message rows and helpers: tracking which voice message is
 * playing by id, handling avatar taps and commands, filling a TextView with a member name, and
 * reaching its ChatFragment and group member data.
 */
package com.velvato.exp.interfaces;

import android.content.Intent;
import android.widget.TextView;

import com.velvato.exp.fragment.ChatFragment;

/**
 * 封装目前使用到的ChatActicity的声明的方法
 *
 */

public interface IChatActivity {

    /**
     * 设置正播放语音的id
     * @param currentPlayingMsgId
     */
    public void setPlayMsgId(String currentPlayingMsgId);

    /**
     * 得到正在播放语音的id
     * @return
     */
    public String getPlayMsgId();

    /**
     * 接入头像点击事件
     * @param userName
     */
    public void onAvatarClick(String userName);

    /**
     * 响应点击事件
     * @param id  点击控件的id
     * @param data
     */
    public void onCommand(int id, Intent data);

    public void loadMemberName(TextView tv, String uri);

    public ChatFragment getFragment();

    public void getGroupMemberInfo();
}

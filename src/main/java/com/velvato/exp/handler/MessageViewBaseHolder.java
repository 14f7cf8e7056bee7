/*
 * Holds the seven widget references of one chat message row: avatar, certification frame, name,
 * custom container, text, send progress and send-status icon. The fields are package-private and
 * start null.
 */
package com.velvato.exp.handler;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * description:聊天中基类ViewHolder
 *         包含所有聊天中的控件
 */
public class MessageViewBaseHolder {
   SimpleDraweeView mHeadIv;      //头像
   FrameLayout mCertifyFl;        //认证
   TextView mNameTv;              //名字
   LinearLayout mItemLl;          //类型为自定义的
   TextView mTextTv;              //类型为文字的
   ProgressBar mSendPb;           //发送进度
   ImageView mSendStatuIv;        //发送状态
}

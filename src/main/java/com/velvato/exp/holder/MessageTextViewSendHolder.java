/*
 * Holds the seven widget references of a sent text message row in package-private fields that
 * start null. The parent classes here declare no fields, so these are the holder's only state.
 */
package com.velvato.exp.holder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * description: 聊天中的发送文字类型中的ViewHolder
 */
public class MessageTextViewSendHolder extends MessageViewSendHolder{
    SimpleDraweeView mHeadIv;      //头像
    FrameLayout mCertifyFl;        //认证
    TextView mNameTv;              //名字
    LinearLayout mItemLl;          //类型为自定义的
    TextView mTextTv;              //类型为文字的
    ProgressBar mSendPb;           //发送进度
    ImageView mSendStatuIv;        //发送状态
}

/*
 * Hosts a ChatNotificationUsrFragment that lists notification messages, and refreshes it when a
 * new-message broadcast arrives. A clicked message is marked read, then routed by its integer "nt"
 * attribute. Types 1001, 1002 and 10 go to a contact-operation flow, 9 goes to pass-verification,
 * and 7 opens the payment detail for the message's "tn" trade number. Any other value starts
 * nothing. In both contact flows, a "u" user uri starting with "e" is sent to LawyerActivity with
 * the rest of the uri parsed as a numeric id.
 */
package com.velvato.exp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.velvato.common.utils.LogUtil;
import com.velvato.exp.R;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.fragment.ChatNotificationUsrFragment;
import com.velvato.gstonechat.IChatNotificationActivity;

public class ChatNotificationActivity extends BaseActivity implements IChatNotificationActivity
{

    ChatNotificationUsrFragment notificationFragment;

    @Override
    public void resetNavigation()
    {
        centralTitle.setText(getResources().getString(R.string.chat_notification));
    }

    @Override
    protected int setConentViewLayoutId()
    {
        return R.layout.activity_chat_notification;
    }

    @Override
    protected void initView()
    {
        notificationFragment = new ChatNotificationUsrFragment();

        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        // The commit goes through even if the activity state has already been saved, so the
        // fragment may not be restored afterwards.
        tran.add(R.id.fragment_container, notificationFragment).show(notificationFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void initData()
    {
    }

    @Override
    protected boolean handleSelfMsg(Message msg)
    {
        return false;
    }

    @Override
    protected void handleBroadCastReceiver(Context context, Intent intent)
    {
        LogUtil.e("TASK", "&=HANDLEBROADCASTRECEIVER=============================>>>");
        // Only the new-message action triggers a refresh. Other actions and a null intent do
        // nothing.
        if (intent != null)
        {
            String action = intent.getAction();

            if (action.equals(EMChatManager.getInstance().getNewMessageBroadcastAction()))
            {
                // 消息
                notificationFragment.refresh();
            }
        }
    }

    @Override
    public void onChatItemClick(EMMessage chat)
    {
        try
        {
            // A message without "nt" reads as 0, which matches no case, so nothing is opened.
            int tradeType = chat.getIntAttribute("nt", 0);
            // The message is marked read before dispatch, even when its type is not handled.
            chat.setUnread(false);
            switch (tradeType)
            {
                case 1001:
                case 1002:
                case 10:
                    goContactsOperationActivity(chat);
                    break;
                case 9:
                    goContactPassVerificationActivity(chat);
                    break;
                case 7:
                    String tradeNo = chat.getStringAttribute("tn", "");
                    goChargingDetailActivity(tradeNo);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void goChargingDetailActivity(String tradeNo)
    {
        Intent intent = new Intent(this, PaymentDetailActivity.class);
        intent.putExtra("trade_no", tradeNo);
        startActivity(intent);
    }

    private void goContactPassVerificationActivity(EMMessage chat)
    {
        ContactInfo contactInfo = new ContactInfo();
        try
        {
            // If reading an attribute throws EaseMobException, the catch below is reached and no
            // screen is started.
            contactInfo.setUsr_uri(chat.getStringAttribute("u"));
            contactInfo.setPhoneNumber("");
            contactInfo.setType(-1);
            contactInfo.setName(chat.getStringAttribute("nm"));
            contactInfo.setMsgId(chat.getMsgId());
            Intent intent;
            // For a uri like "e42", substring(1) gives "42" and the id extra is 42.
            if (contactInfo.getUsr_uri().startsWith("e"))
            {// 律师
                intent = new Intent(getApplicationContext(), LawyerActivity.class);
                intent.putExtra("id", Integer.parseInt(contactInfo.getUsr_uri().substring(1)));
                // The lawyer screen here always gets OperationNum 4 and fromWhere 2.
                intent.putExtra("OperationNum", 4);
                intent.putExtra("fromWhere", 2);
            }
            else
            {
                intent = new Intent(getApplicationContext(), ContactPassVerificationActivity.class);
            }
            // In this flow, both the lawyer and the verification screens receive the ContactInfo.
            intent.putExtra("ContactInfo", contactInfo);
            startActivity(intent);
        }
        catch (EaseMobException e)
        {
            e.printStackTrace();
        }

    }

    private void goContactsOperationActivity(EMMessage chat)
    {
        ContactInfo contactInfo = new ContactInfo();
        try
        {
            contactInfo.setUsr_uri(chat.getStringAttribute("u"));
            contactInfo.setPhoneNumber("");
            contactInfo.setType(-1);
            contactInfo.setName(chat.getStringAttribute("nm"));
            contactInfo.setMsgId(chat.getMsgId());
            contactInfo.setInFriendList(true);
            contactInfo.setRegistered(true);
            // "nt" is read again here because this helper receives only the message.
            int tradeType = chat.getIntAttribute("nt", 0);

            Intent intent;
            // On the lawyer branch only id and OperationNum are attached. The ContactInfo is put
            // only on the ordinary-user intent.
            if (contactInfo.getUsr_uri().startsWith("e"))
            {// 律师
                intent = new Intent(getApplicationContext(), LawyerActivity.class);
                intent.putExtra("id", Integer.parseInt(contactInfo.getUsr_uri().substring(1)));
                // The trade type is taken from the message's "nt" attribute.
                if (tradeType == 1000)
                {
                    intent.putExtra("OperationNum", 1);
                }
                else
                {
                    intent.putExtra("OperationNum", 0);
                }
            }
            else
            {// 普通用户
                Intent tmpIntent = new Intent(getApplicationContext(), ContactsOperationActivity.class);
                intent = new Intent(getApplicationContext(), ContactsOperationActivity.class);

                // Types 1001 and 1002 add state 0. Type 10 reaches the screen with no state extra.
                if (tradeType == 1001 || tradeType == 1002)
                {
                    contactInfo.setInFriendList(true);
                    intent.putExtra("state", 0);
                }
                contactInfo.setRegistered(true);
                intent.putExtra("ContactInfo", contactInfo);
            }
            startActivity(intent);
        }
        catch (EaseMobException e)
        {
            e.printStackTrace();
        }

    }
}

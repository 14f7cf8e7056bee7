/*
 * A search screen over the chat list. Each edit of the search box passes the typed text to a
 * ChatAllHistorySearchFragment. While the box is empty, a tappable overlay stays visible, and
 * tapping it closes the screen. A high-priority receiver for new-message broadcasts refreshes the
 * fragment and stops the broadcast from going further. When a conversation or group is picked, the
 * keyboard is hidden and the matching group chat is opened.
 */
package com.velvato.exp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.exp.R;
import com.velvato.exp.fragment.ChatAllHistorySearchFragment;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Tools;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.data.ChatGroupInfo;

import java.util.Timer;
import java.util.TimerTask;

public class ChatHistorySearchActivity extends FragmentActivity implements IChatHistoryActivity
{

	private EditText				txtSearch;

	private ChatAllHistorySearchFragment	hisFragment;

	private NewMessageBroadcastReceiver	receiver;

	private View vBackground, vLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history_search);

		getWindow().setSoftInputMode(240);

		initialize();

		openSoftBoard();
	}

	/**
	 * The keyboard is opened 900 ms later on the Timer's own background thread, which gives the
	 * layout time to be shown first. The Timer is never cancelled.
	 */
	private void openSoftBoard()
	{
		// 延时打开软键盘
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				Tools.openSoftKeyboard(txtSearch);
			}
		}, 900);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// initialize already registers the receiver during onCreate, so the first onResume finds
		// it non-null and skips. After onPause has cleared it to null, the receiver is registered
		// again here.
		if (receiver == null)
		{
			registerMsgReceiver();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Any exception from unregistering, for example when the receiver is null or not
		// registered, is ignored, and the field is nulled either way.
		try
		{
			unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
		}
		receiver = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// onPause has usually cleared the field already, so this only unregisters a receiver that
		// is still set.
		if (receiver != null)
		{
			try
			{
				unregisterReceiver(receiver);
				receiver = null;
			}
			catch (Exception e)
			{
			}
		}
	}

	private void initialize()
	{
		try
		{
			txtSearch = (EditText) findViewById(R.id.txtSearch);
			txtSearch.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// An empty box shows the overlay over a transparent container. Any text hides
					// the overlay and paints the container white. The fragment is searched in both
					// cases, including with "".
					String text = s.toString();
					if (text == null || "".equals(text))
					{
						vLayer.setVisibility(View.VISIBLE);
						vBackground.setBackgroundColor(0);
					}
					else
					{
						vLayer.setVisibility(View.GONE);
						vBackground.setBackgroundColor(Color.parseColor("#FFFFFF"));
					}
					// hisFragment and vLayer are assigned further down in initialize. This is fine
					// because the watcher only runs on later edits.
					hisFragment.search(s.toString());
				}
			});
			View vCancel = findViewById(R.id.tvCancel);
			vCancel.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The keyboard is hidden before finishing so it does not stay open over the
					// previous screen.
					AndroidUtil.setInputmethodHide(ChatHistorySearchActivity.this, txtSearch);
					finish();
				}
			});
			vBackground = findViewById(R.id.fragment_container);
			vLayer = findViewById(R.id.vLayer);
			vLayer.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();
				}

			});
			hisFragment = new ChatAllHistorySearchFragment();
			registerMsgReceiver();
			showChatHistoryView();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void registerMsgReceiver()
	{
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// This is an ordered broadcast, so priority 3 lets this receiver run before receivers with
		// a lower priority. abortBroadcast in onReceive then keeps those from getting it.
		intentFilter.setPriority(3);
		registerReceiver(receiver, intentFilter);
	}

	private void showChatHistoryView()
	{
		try
		{
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			// The fragment is added into the same container whose background the text watcher
			// switches.
			tran.add(R.id.fragment_container, hisFragment).show(hisFragment).commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Refresh adapter of message list.
			hisFragment.refresh();
			// 记得把广播给终止掉
			abortBroadcast();
		}
	}
	
	@Override
	public void onChatItemClick(EMConversation chat) {
		// The conversation's user name is the only thing passed on as the chat target.
		AndroidUtil.setInputmethodHide(this, txtSearch);
		String username = chat.getUserName();
		IntentUtils.goGroupChatActivity(this,  username);
	}

	@Override
	public void onCommand(int comId, Intent intent) {
		
	}

	@Override
	public void onChatGroupItemClick(ChatGroupInfo group) {
		AndroidUtil.setInputmethodHide(this, txtSearch);
		// Group chats are opened with both the group id and its name.
		IntentUtils.goGroupChatActivity(this, group.getGroupId(), group.getGroupName());
	}

}

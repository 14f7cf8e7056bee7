package com.velvato.exp.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.velvato.exp.R;
import com.velvato.exp.db.LocalDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群文件：群 "groupID" 的会话中发过的文件（不含图片），最新的在前；点开用DocViewerActivity查看
 */
public class GroupDocActivity extends BaseActivity {
	private List<EMMessage> docs = new ArrayList<EMMessage>();

	@Override
	public void resetNavigation() {
		centralTitle.setText(R.string.screensb_group_doc);
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_group_doc;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		List<String> names = new ArrayList<String>();
		for (EMMessage message : LocalDataManager.getInstance(this).queryChatMessageByGroupIdAsc(
				getIntent().getStringExtra("groupID"))) {
			if (message.getIntAttribute("mt", -1) == 1
					&& !message.getStringAttribute("mm", "").startsWith("image/")) {
				docs.add(0, message);
				names.add(0, message.getStringAttribute("fn", ""));
			}
		}
		ListView listView = (ListView) findViewById(R.id.lv_group_doc);
		listView.setEmptyView(findViewById(R.id.tv_group_doc_empty));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMMessage message = docs.get(position);
				Intent intent = new Intent(GroupDocActivity.this, DocViewerActivity.class);
				intent.putExtra("filename", message.getStringAttribute("fn", ""));
				intent.putExtra("name", message.getStringAttribute("on", ""));
				intent.putExtra("open", true);
				startActivity(intent);
			}
		});
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}
}

/*
 * Displays a document named by intent extras and offers forwarding it to a chat group, opening it
 * in another app and, when opened with the open flag, saving it through MyDocumentActivity.
 * Forwarding starts ChatAllGroupActivity for a result; onActivityResult takes the chosen group id.
 * buildMsg turns the names into a text message with document attributes, emConnection starts a
 * chat login if needed, and sendMsgToServer posts the message over HTTP and stores it locally on
 * success. With the open flag, a local receiver for DOWN_SUCCESS enables the save button with the
 * downloaded path.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.FileUtils;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.JSONCallback;
import com.velvato.common.net.NetHttpClient;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.CustomProgressDialog;
import com.velvato.exp.R;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.Tools;
import com.velvato.gstonechat.GStoneChatCallback;
import com.velvato.gstonechat.broadcast.IBroadcastRecvHandler;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.velvato.gstonechat.widget.DocViewer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class DocViewerActivity extends Activity implements IBroadcastRecvHandler.RecvCallBack {
	
	private String TAG = "DocViewerActivity";
	
	/**
	 * Outer reference used inside anonymous callbacks, where this would mean the callback.
	 */
	private DocViewerActivity mActivity = this;
	
	/**
	 * Used both as the request code for the group picker and as the view-extra value that hides
	 * the forward button.
	 */
	private static final int FORWARD_DOC = 1;
	
	private String docName;
	
	private String filename;
	
	/**
	 * Value of the view extra, or -1 when it is absent.
	 */
	private int view;
	
	private DocViewer docViewer;

	private View tvOpenOther;

	private View tvForward;
	
	/**
	 * Set from the open extra. It gates the save button, the DOWN_SUCCESS receiver and the
	 * receiver's unregistration.
	 */
	boolean openDoc;
	
	private TextView tvSign;
	
	private View line;
	
	IBroadcastRecvHandler iBroadcastRecv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_viewer);
		initialize();
		if(openDoc){
			IntentFilter iFilter = new IntentFilter("DOWN_SUCCESS");
			iBroadcastRecv = new IBroadcastRecvHandler(this);
			// Registered with LocalBroadcastManager, so only broadcasts sent through the
			// in-process manager reach onReceive.
			LocalBroadcastManager.getInstance(this).registerReceiver(iBroadcastRecv, iFilter);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters under the same openDoc condition used for registration, so the receiver is
		// removed only when it was added.
		if(iBroadcastRecv != null){
			if(openDoc){
				LocalBroadcastManager.getInstance(this).unregisterReceiver(iBroadcastRecv);
			}
		}
	}

	private void initialize() {
		docViewer = (DocViewer) findViewById(R.id.docViewer);

		tvForward = findViewById(R.id.tvForward);
		tvForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardDoc();
			}
		});
		tvOpenOther = findViewById(R.id.tvOpenOther);
		tvOpenOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFileInOtherApp();
			}
		});
		docName = getIntent().getStringExtra("name");
		filename = getIntent().getStringExtra("filename");
		LogUtil.e("DOC", "&FILENAME=========*******======="+filename);
		this.view = getIntent().getIntExtra("view", -1);
		openDoc = getIntent().getBooleanExtra("open", false);
		// A view extra equal to FORWARD_DOC hides the forward control.
		if (FORWARD_DOC == view) {
			tvForward.setVisibility(View.GONE);
		}
		
		if(openDoc){
			add2MyDoc();
		}

		// Without a name nothing is displayed, but the buttons stay wired.
		if (docName != null) {
			docViewer.setCurrentTask(false);
			docViewer.displayDocFile(docName);
		}
	}
	/**
	 * Shows the save button and its divider. A non-empty docName makes the button usable at once;
	 * otherwise it stays disabled and gray until onReceive enables it with the downloaded path.
	 */
	void add2MyDoc(){
		tvSign = (TextView)findViewById(R.id.tvSign);
		line = findViewById(R.id.line);
		tvSign.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		tvSign.setText("保存");
		if(!Tools.isEmpty(docName)){
			tvSign.setOnClickListener(new IOnClickListener(docName,this));
		}else{
			tvSign.setEnabled(false);
			tvSign.setTextColor(Color.GRAY);
		}
	}

	/**
	 * Checks connectivity first. The picker's answer arrives in onActivityResult under request
	 * code FORWARD_DOC.
	 */
	private void forwardDoc() {
		if(!Tools.isConnection(this)){
			ToastUtils.makeText(this, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
			return;
		}
		Intent intent = new Intent(this, ChatAllGroupActivity.class);
		startActivityForResult(intent, FORWARD_DOC);
	}

	private void doMessageForward(String groupId) {
		Log.e("BUG", "doMessageForward DOCvIEW docName="+docName+
				"\nfilename="+filename);
		// buildMsg returns null for names without a dot or with an unlisted extension; the forward
		// is then reported as failed.
		EMMessage message = buildMsg(docName, filename);
		if (message == null) {
			ToastUtils.makeText(mActivity, "转发失败");
			return;
		}
		emConnection();
		sendMsgToServer(groupId, message);
	}
	
	/**
	 * Starts a chat login only when the chat manager reports no connection, using the current
	 * user's token passed through TextUtil.toMD5String as the password. The call is not awaited
	 * and both callbacks are empty, so sendMsgToServer runs whether or not the login succeeds.
	 */
	private void emConnection(){
		if (!EMChatManager.getInstance().isConnected()) {
			AppUser user = AppContext.getCurrentUser();
            String mpwd = TextUtil.toMD5String(user.getToken());
            GStoneChatLib.getInstance().login(user.getUri(), mpwd, new GStoneChatCallback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onFail() {
                }
            });
		}
	}
	
	/**
	 * Tags the message with a new random id and isFromServer=1, addresses it to the group,
	 * serializes it with ChatMessageUtils and posts the JSON to Config.getSendMsgUrl(). On success
	 * the message is marked SUCCESS and read, then inserted into LocalDataManager. An exception
	 * while building the request is only logged, with no toast.
	 */
	private void sendMsgToServer(String groupId, final EMMessage message){
		try {
			String msgId = UUID.randomUUID().toString();
			message.setAttribute("mi", msgId);
			message.setAttribute("isFromServer",1);
            message.setTo(groupId);
            LogUtil.i(TAG, "sendMsgToServer0");
			JSONObject json = ChatMessageUtils.toJSONObject(message);
			LogUtil.i(TAG, "sendMsgToServer json:" + json.toString());
			NetHttpClient netHttp = NetHttpClient.create(true);
			String url = Config.getSendMsgUrl();
			netHttp.putJsonObject(json);
			netHttp.post(mActivity, url, new JSONCallback() {
				@Override
				public void onSuccess(JSONObject res) {
					message.status = EMMessage.Status.SUCCESS;
					ChatMessageUtils.setMessageReadAndStatus(message);
					LocalDataManager.getInstance(mActivity).insertChatMessage(message);
					ToastUtils.makeText(mActivity, "转发成功");
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					ToastUtils.makeText(mActivity, "转发失败");
				}
				@Override
				public void onFailure(int errorCode) {
					ToastUtils.makeText(mActivity, "转发失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up docName in MyFileStorage and hands the file to FileUtils.openFile. Any exception
	 * thrown here is only logged.
	 */
	private void openFileInOtherApp() {
		try {
			File file = MyFileStorage.getMyFile(this, docName);
			FileUtils.openFile(file, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the mime attribute from the lowercased text after the last dot: doc, docx, xls, xlsx,
	 * ppt and pptx all map to application/msword, and pdf maps to application/pdf. For example,
	 * "Plan.PDF" gives "pdf" and a message, while "notes.txt" gives null. The result is a
	 * single-chat TXT message whose body is fileName, with the sender name, mt=1, both names and
	 * the mime as attributes.
	 */
	private EMMessage buildMsg(String objectName, String fileName) {
		EMMessage message = null;
		int lastDotIdx = objectName.lastIndexOf('.');
		if (lastDotIdx >= 0) {
			String extension = objectName.substring(lastDotIdx + 1).toLowerCase(Locale.getDefault());
			Log.v("extension", extension);
			String mime = null;
			if (extension.equals("doc") || extension.equals("docx")
			        || extension.equals("xls") || extension.equals("xlsx")
			        || extension.equals("ppt") || extension.equals("pptx")) {
				mime = "application/msword";
			} else if (extension.equals("pdf")) {
				mime = "application/pdf";
			}
			
			if (mime != null) {
				message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.setAttribute("nm", AppContext.getCurrentUser().getName());
				message.setChatType(EMMessage.ChatType.Chat);
				message.setAttribute("mt", 1);
				message.setAttribute("fn", fileName);
				message.setAttribute("on", objectName);
				message.setAttribute("mm", mime);
				TextMessageBody bodyObj = new TextMessageBody(fileName);
				message.addBody(bodyObj);
			}
		}
		return message;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();
		String fpath = intent.getStringExtra("fpath");
		LogUtil.e("DOC", "&=FPATH&&======>>>>>"+fpath);
		if(!Tools.isEmpty(act)){
			if(act.equals("DOWN_SUCCESS")){
				tvSign.setEnabled(true);
				line.setVisibility(View.VISIBLE);
				tvSign.setVisibility(View.VISIBLE);
				tvSign.setTextColor(Color.parseColor("#80000000"));
				tvSign.setOnClickListener(new IOnClickListener(fpath, DocViewerActivity.this));
			}
		}
	}
	
	
	/**
	 * Save action: opens MyDocumentActivity with the stored path as fpath and from_save_cmd set to
	 * true.
	 */
	class IOnClickListener implements View.OnClickListener{
		
		String filePath;
		
		CustomProgressDialog loading;
		
		public IOnClickListener(String filePath,Context context){
			this.filePath = filePath;
			this.loading = new CustomProgressDialog(context, "");
		}
		
		@Override
		public void onClick(View view) {
			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("fpath", filePath);
			maps.put("from_save_cmd", true);
			Tools.activityJump(DocViewerActivity.this, MyDocumentActivity.class, false, maps);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and super is called only in that branch. Case 1 is
		// FORWARD_DOC; a missing or empty group_id reports the forward as failed.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
                    try {
                        String groupId = data.getStringExtra("group_id");
                        if (!TextUtils.isEmpty(groupId)) {
                            doMessageForward(groupId);
                        } else {
                            ToastUtils.makeText(mActivity, "转发失败");
                        }

                    } catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}

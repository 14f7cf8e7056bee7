/*
 * Lists the signed-in user's stored documents from the server. From this list the user can open,
 * rename, forward, delete and upload documents, or, in choose mode, pick one and hand its names
 * back to the caller. Every list change goes through bindDocuments, which reloads the whole list
 * into a fresh adapter. Uploads first push the file to cloud storage and then register the
 * returned object name with the document service. Context-menu actions store the tapped item in
 * shared fields (position, data, docName, filename) that later dialog, result and forward
 * callbacks read, so an action must start from the menu before those callbacks run. A receiver
 * registered while resumed reloads the list when a matching notice arrives in the "admin"
 * conversation.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.net.JSONCallback;
import com.velvato.common.net.NetHttpClient;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.utils.FileSizeUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.CustomProgressDialog;
import com.velvato.exp.R;
import com.velvato.exp.adapter.DocumentsAdapter;
import com.velvato.exp.config.Config;
import com.velvato.exp.data.DocumentData;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.ExDialog;
import com.velvato.exp.dialogs.SearchDialog;
import com.velvato.exp.widget.TipsDialog;
import com.velvato.gstonechat.GStoneChatCallback;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch extras select the mode. "choose" returns the tapped document, "bid" equal to 1 returns
 * only its object name, and with neither a tap opens the viewer. "from_save_cmd" with "fpath" also
 * opens the save dialog at start.
 */
public class MyDocumentActivity extends Activity implements OnClickListener {
	private MyDocumentActivity mActivity = this;
	Context mContext = this;
	private String TAG = "MyDocumentActivity";
	private TextView tv_uploadDoc;
	CustomProgressDialog loading; // 弹出框
	private DocumentsAdapter adapter;
	private ListView lv;
	/**
	 * Index of the row whose context menu was last used; it stays -1 until then, and the rename
	 * duplicate check skips this index.
	 */
	private int position = -1;
	/**
	 * When true the activity only picks a document, so the upload prompt, web-login button and
	 * context menu are hidden.
	 */
	private boolean chooseDoc = false;
	/**
	 * Request code for the file explorer; its "path" extra is uploaded in onActivityResult.
	 */
	private final static int REQUEST_EX = 1;
	private TipsDialog tip_dialog;
	/**
	 * Item targeted by the last context-menu action; the rename dialog and delete confirmation
	 * read it after the menu has closed.
	 */
	DocumentData data;
	private PopupWindow popupwindow;
	private boolean isShow = false;
	private ProgressBar circleProgressBar;
	/**
	 * Name the item had when renaming started; it is compared with the new name so that an
	 * unchanged name sends no request.
	 */
	private String rename;

	/**
	 * Page size sent as "c" with every list request, so page 0 holds up to 10000 documents.
	 */
	private static int count = 10000;

	/**
	 * Context menu item ids, matched in onContextItemSelected.
	 */
	private final static int FILE_RENAME = 0;
	private final static int FILE_FORWARD = 1;
	private final static int FILE_UPLOAD = 2;
	private final static int FILE_DELETE = 3;
	/**
	 * Request code for the group picker; its "group_id" result starts the forward.
	 */
	private final static int FORWARD_DOC = 4;
	private final static int DOC = 5;
	/**
	 * Shared by the scanner and the web-login screen; onActivityResult sends the "result" extra of
	 * either one to finishScan.
	 */
	private final static int LOGIN_WEB_REQUEST = 5;

	/**
	 * Set by the forward menu action and read later by doMessageForward and doForwardDoc, after
	 * the group picker returns.
	 */
	private String docName; // Object name
	private String filename; // doc name
	private String selectedfileName;
	private String selectedObjectName;

	private SearchDialog dialog;
	/**
	 * Created fresh for each save-dialog confirmation; uploadOSS fills it and posts it to the UI
	 * thread, so it must exist before uploadOSS runs.
	 */
	IRunnable task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydocument);

		chooseDoc = getIntent().getBooleanExtra("choose", false);
		initActionBar();
		initSearchDialog();

		lv = (ListView) findViewById(R.id.lv_document);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A negative id marks a row with no backing document, so such taps are ignored.
				if (id < 0) {
					return;
				}
				try {
					// Choose mode returns the display name as "fn" and the object name as "on" to
					// the caller, then closes.
					if (chooseDoc) {
						DocumentData item = (DocumentData) parent
								.getItemAtPosition(position);
						Intent intent = new Intent();
						intent.putExtra("fn", item.getDoc_name());
						intent.putExtra("on", item.getObj_name());
						setResult(RESULT_OK, intent);
						finish();
					} else if (getIntent().hasExtra("bid")) {
						// With "bid" equal to 1, this first tap only installs a listener that
						// returns the object name as "on", and the next tap on a row performs the
						// return. A "bid" with any other value makes taps do nothing.
						if (getIntent().getIntExtra("bid", -1) == 1) {
							lv.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									if (id < 0) {
										return ;
									}
									DocumentData item = (DocumentData) parent
											.getItemAtPosition(position);
									Intent intent = new Intent();
									intent.putExtra("on", item.getObj_name());
									setResult(RESULT_OK, intent);
									finish();
								}
							});
						}
					}else{
						// Default mode opens the viewer with the display name as "filename" and
						// the object name as "name".
						DocumentData item = (DocumentData) parent
								.getItemAtPosition(position);
						Intent intent = new Intent();
						intent.putExtra("filename", item.getDoc_name());
						intent.putExtra("name", item.getObj_name());
						goDocViewerActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		circleProgressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
		tv_uploadDoc = (TextView) findViewById(R.id.tv_uploadDoc);
		if (chooseDoc) {
			tv_uploadDoc.setVisibility(View.GONE);
		}
		// Opens the file explorer dialog rooted at /sdcard; the chosen path comes back under
		// REQUEST_EX.
		tv_uploadDoc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("explorer_title",
						getString(R.string.dialog_read_from_dir));
				intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
				intent.setClass(MyDocumentActivity.this, ExDialog.class);
				startActivityForResult(intent, REQUEST_EX);
			}
		});

		// The list stays empty until bindDocuments gets the server response.
		lv.setAdapter(null);
		if (!chooseDoc) {
			// The menu is built only outside choose mode; its item ids are the FILE_* constants
			// handled by onContextItemSelected.
			lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenuInfo menuInfo) {
					AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
					menu.setHeaderTitle("操作");
					menu.add(0, FILE_RENAME, 0, "重命名");
					menu.add(0, FILE_FORWARD, 0, "转发");
					menu.add(0, FILE_UPLOAD, 0, "上传");
					menu.add(0, FILE_DELETE, 0, "删除");
				}

			});
		}

		// Loads page 0 asynchronously, so the save dialog below may open before the list arrives.
		bindDocuments(0);
		Intent intent = getIntent();
		boolean isSavCommond = intent.getBooleanExtra("from_save_cmd", false);
		String fpath = intent.getStringExtra("fpath");
		if (isSavCommond) {
			// fpath is either a local file path or an already-stored object name; openSave2MyDoc
			// tells them apart.
			openSave2MyDoc(fpath);
		}
	}

	// 文档
	public void goDocViewerActivity(Intent data) {
		// Copies every extra of the given intent onto the viewer intent.
		Intent intent = new Intent(this, DocViewerActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	/* 上传文档 */
	void uploadDoc(String filename, String filePath, String saveName) {
		// Registers an already-stored object with the document list. The first argument is sent as
		// "on", the display name as "dn" and a readable size from FileSizeUtil as "size".
		try {
			LogUtil.e("YEAH", "&fName=============>=" + filename);
			String url = "https://app.example/exp/Doc.do?v=2.2.2";
			RequestParams params = new RequestParams();
			String fileSize = FileSizeUtil.getAutoFileOrFilesSize(filePath);
			// With no save name, the display name is the last path segment; for example
			// "/sdcard/docs/plan.pdf" gives "plan.pdf".
			if (Tools.isEmpty(saveName)) {
				int index = filePath.lastIndexOf("/");
				String name = filePath.substring(index + 1);
				params.put("dn", name);
			} else {
				params.put("dn", saveName);
			}
			params.put("on", filename);
			params.put("size", fileSize);

			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(mActivity, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						// Reloads the whole list so the new entry appears.
						bindDocuments(0);
						ToastUtils.makeText(getApplicationContext(), "上传成功",
								Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(),
							Utility.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replaces the action bar with a custom view holding a back button, the title and a right-hand
	 * web-version button.
	 */
	private void initActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_my_custom);
		View customView = bar.getCustomView();
		TextView tv = (TextView) customView
				.findViewById(R.id.actionbar_custom_tv);
		tv.setText(R.string.my_document);
		View actionLeft = customView.findViewById(R.id.actionbar_custom_back);
		actionLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView actionRight = (TextView) customView
				.findViewById(R.id.actionbar_custom_right_tv);
		if (chooseDoc) {
			actionRight.setVisibility(View.GONE);
		} else {
			actionRight.setVisibility(View.VISIBLE);
		}
		actionRight.setText("转网页版");
		// Starts the QR scanner; its "result" extra comes back under LOGIN_WEB_REQUEST and is
		// passed to finishScan.
		actionRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						MipcaActivityCapture.class);
				startActivityForResult(intent, LOGIN_WEB_REQUEST);
			}
		});
	}
	/**
	 * Passes the scanned code, the request code as "type" and the current user's uid as a string
	 * to the web-login screen.
	 */
	private void goWebLoginActivity(String QRString) {
		Intent intent = new Intent(this, LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		intent.putExtra("type", LOGIN_WEB_REQUEST);
		String uid = Integer
				.toString(AppContext.getCurrentUser().getUid());
		intent.putExtra("value", uid);
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}
	/**
	 * Reports the scanned code as "si" to the scan-finish endpoint and opens the web-login screen
	 * only after the server accepts it; on failure it shows the mapped error text.
	 */
	private void finishScan(final String QRString) {
		try {
			final String url = Config.getScanFinishUrl();
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			RequestParams params = new RequestParams();
			params.put("si", QRString);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					goWebLoginActivity(QRString);
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(),
							Utility.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info gives the tapped row, which is stored in position and data before any
		// branch runs, so the dialogs and callbacks started here can use it later.
		try {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
					.getMenuInfo();
			position = info.position;
			data = adapter.getItem(position);
			// Every action needs the network; without it nothing runs and false is returned.
			if (!Tools.isConnection(getApplicationContext())) {
				ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接",
						Toast.LENGTH_LONG);
				return false;
			}
			switch (item.getItemId()) {
			case FILE_RENAME:
				adapter.getItem(position);
				rename = "";
				rename = data.getDoc_name();
				showRemarkDialog(rename);
				break;
			case FILE_FORWARD:// 转发
				// Stored in fields because the forward itself happens only after the group picker
				// returns in onActivityResult.
				docName = data.getObj_name();// uuid
				filename = data.getDoc_name();// doc_name
				selectedfileName = data.getDoc_name();
				selectedObjectName = data.getObj_name();
				forwardDoc();
				break;
			// Starts the same file explorer as the upload prompt; the tapped row plays no part in
			// the upload.
			case FILE_UPLOAD:// 上传
				Intent intent = new Intent();
				intent.putExtra("explorer_title",
						getString(R.string.dialog_read_from_dir));
				intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
				intent.setClass(this, ExDialog.class);
				startActivityForResult(intent, REQUEST_EX);
				break;
			case FILE_DELETE:// 删除
				// Shows a confirmation dialog; itemsOnClick performs the delete when OK is
				// pressed.
				String tipText = "是否删除该文件?";
				tip_dialog = new TipsDialog(this, R.style.PayStyleDialog,
						tipText, true, itemsOnClick);
				tip_dialog.show();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a handled action, the return value still comes from the superclass.
		return super.onContextItemSelected(item);
	}
	/**
	 * Shows an edit dialog for the new name, validates the input and, once it is accepted, sends
	 * the rename.
	 */
	private void showRemarkDialog(String name) {
		Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_del_doc, null);
		TextView textView = (TextView) view.findViewById(R.id.dialog_del_doc);
		final EditText ReMark = (EditText) view.findViewById(R.id.et_reMarkName);
		ReMark.setText(name);
		// Preselects the part before the last dot so that typing replaces only the base name; for
		// example "report.pdf" selects characters 0 to 6, "report".
		if (name.contains(".")) {
			Selection.setSelection(ReMark.getText(), 0, ReMark.getText()
					.toString().lastIndexOf("."));
		}
		// MyInputFilter is given the value 100; its effect on input is defined in that class.
		ReMark.setFilters(new InputFilter[] { new MyInputFilter(100,
				getApplicationContext()) });
		ReMark.setVisibility(View.VISIBLE);
		textView.setText("请为该文件输入新名称");
		builder.setView(view);
		// The buttons are added with no listener, and the positive one gets its own listener after
		// show. A listener set directly on the button view does not close the dialog, so invalid
		// input leaves it open for correction.
		builder.setPositiveButton("确定", null).setNegativeButton(
				"取消", null);
		final AlertDialog alertDialog = builder.create();

		alertDialog.show();
		// getButton returns the buttons only once the dialog has been shown, hence this order.
		Button btpositiv = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btpositiv.setTextColor(0xFF43B0E2);
		btpositiv.setTextSize(18);
		btpositiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String reMarkName = ReMark.getText().toString().trim();
				if (Tools.isEmpty(reMarkName)) {
					ToastUtils.makeText(getApplicationContext(), "文件名称不能为空", Toast.LENGTH_SHORT);
				} else {
					// Util.checkRegisterInput decides which characters are allowed; the toast text
					// describes that rule to the user.
					boolean isRemarkName = Util.checkRegisterInput(reMarkName);
					if (!isRemarkName) {
						ToastUtils
								.makeText(getApplicationContext(),
										"文件名只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头",
										0);
					} else {
						// Rejects a name exactly equal (case-sensitive) to any other document's
						// name. The row being renamed is skipped, so keeping its own name passes.
						if (adapter != null && adapter.list != null) {
							for (int i = 0; i < adapter.list.size(); i++) {
								if (i != position) {
									DocumentData docData = adapter.list.get(i);
									String docName = docData.getDoc_name();
									if (docName.equals(reMarkName)) {
										ToastUtils.makeText(
												getApplicationContext(),
												"文件名已存在");
										return;
									}
								}
							}
						}
						alertDialog.dismiss();
						// An unchanged name closes the dialog without a request. Otherwise the
						// local item is renamed at once, and resetName refreshes the list view on
						// success.
						if (!rename.equals(reMarkName)) {
							resetName(data.getDoc_id(), reMarkName);
							data.setDoc_name(reMarkName);
						}
					}
				}
			}
		});
		Button btnegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btnegative.setTextColor(0xFF43B0E2);
		btnegative.setTextSize(18);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A popup flagged as shown is dismissed when the window regains focus, and the flag is
		// cleared.
		if (isShow && hasFocus) {
			isShow = false;
			popupwindow.dismiss();
		}
	}
	/**
	 * Prepares the search dialog with no title, anchored to the top and as wide as the display; it
	 * is only built here, not shown.
	 */
	private void initSearchDialog() {
		dialog = new SearchDialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_search);
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		WindowManager manager = getWindowManager();
		Display d = manager.getDefaultDisplay();
		lp.width = d.getWidth();
		dialogWindow.setAttributes(lp);
	}
	/**
	 * 删除确认对话框的按钮点击
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		// Handles the delete confirmation buttons; OK deletes the item that the context menu
		// stored in data.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_tip_ok:
				deleteDoc(data.getDoc_id());
				tip_dialog.dismiss();
				break;
			case R.id.btn_tip_cancle:
				tip_dialog.dismiss();
				break;
			}
		}
	};
	/**
	 * Fetches one page of documents and replaces the adapter with a new one built from the
	 * response's "s" array, so the list mirrors the server rather than being patched locally.
	 */
	private void bindDocuments(final int page) {
		try {
			String url = "https://app.example/exp/DocList.do?v=2.2.2" + "&p=" + page + "&c="
					+ count;
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {

						JSONArray arr = json.getJSONArray("s");
						adapter = new DocumentsAdapter(MyDocumentActivity.this,
								arr);
						// An empty list hides the ListView and shows the upload prompt, except in
						// choose mode, where the prompt stays hidden.
						if (adapter.getCount() == 0) {
							if (chooseDoc) {
								tv_uploadDoc.setVisibility(View.GONE);
							} else {
								tv_uploadDoc.setVisibility(View.VISIBLE);
							}
							lv.setVisibility(View.GONE);
						} else {
							tv_uploadDoc.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
						}
						lv.setAdapter(adapter);
					} catch (JSONException e) {
						// A parse failure leaves the previous adapter in place.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(MyDocumentActivity.this,
							Utility.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts the document id and new name as a JSON body. It only refreshes the view on success,
	 * because the caller has already changed the item's name.
	 */
	private void resetName(int doc_id, String doc_name) {
		if (!Tools.isConnection(getApplicationContext())) {
			ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接",
					Toast.LENGTH_LONG);
		} else {
			try {
				String url = "https://app.example/exp/Doc.do?v=2.2.2";
				RequestParams params = new RequestParams();
				params.put("di", doc_id);
				params.put("dn", doc_name);
				params.setUseJsonStreamer(true);
				GStoneHttpClient client = new GStoneHttpClient();
				client.setEnableAuthorization(true);
				client.post(this, url, params, new IJSONCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						try {
							// Redraws the rows from the adapter's existing items.
							adapter.notifyDataSetChanged();
							ToastUtils.makeText(getApplicationContext(),
									"更改成功！", Toast.LENGTH_SHORT);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int code, String description) {
						ToastUtils.makeText(MyDocumentActivity.this,
								Utility.getErrorCodeDescription(code),
								Toast.LENGTH_SHORT);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts only the document id; on success the list is reloaded from the server, which drops the
	 * deleted row.
	 */
	private void deleteDoc(int doc_id) {
		try {
			String url = "https://app.example/exp/Doc.do?v=2.2.2";
			RequestParams params = new RequestParams();
			params.put("di", doc_id);
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					bindDocuments(0);
					ToastUtils.makeText(getApplicationContext(), "删除成功",
							Toast.LENGTH_SHORT);
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(MyDocumentActivity.this,
							Utility.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the group picker; the chosen id returns as "group_id" under FORWARD_DOC.
	 */
	private void forwardDoc() {
		Intent intent = new Intent(this, ChatAllGroupActivity.class);
		startActivityForResult(intent, FORWARD_DOC);
	}

	/**
	 * Builds a document message from the names stored by the forward action and sends it to the
	 * chosen group.
	 */
	private void doMessageForward(final String groupId) {
		Log.e("BUG", "doMessageForward docName=" + docName + "\nfilename="
				+ filename);
		// buildMsg returns null for objects whose extension is not recognised; the forward is then
		// reported as failed.
		EMMessage message = buildMsg(docName, filename);
		if (message == null) {
			ToastUtils.makeText(mActivity, "转发失败");
			return;
		}

		// When the chat client is disconnected, a login is started with the MD5 of the user token.
		// The send below goes over HTTP and does not wait for that login.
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

		sendMsgToServer(groupId, message);
	}

	/**
	 * Tags the message with a random id as "mi" and with isFromServer 1, addresses it to the
	 * group, serialises it with ChatMessageUtils and posts the JSON to the send-message endpoint.
	 */
	private void sendMsgToServer(final String groupId, final EMMessage message) {
		try {
			String msgId = UUID.randomUUID().toString();
			message.setAttribute("mi", msgId);
			message.setAttribute("isFromServer", 1);
			message.setTo(groupId);
			LogUtil.i(TAG, "sendMsgToServer0");
			final JSONObject json = ChatMessageUtils.toJSONObject(message);
			LogUtil.i(TAG, "sendMsgToServer json:" + json.toString());
			NetHttpClient client = NetHttpClient.create(true);
			String url = com.velvato.common.config.Config.getSendMsgUrl();
			client.putJsonObject(json);
			client.post(mActivity, url, new JSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// On success the message is marked sent and added to the local conversation,
					// so it shows in that group's history.
					EMConversation conversation = EMChatManager.getInstance()
							.getConversation(groupId);
					message.status = EMMessage.Status.SUCCESS;
					conversation.addMessage(message);
					ToastUtils.makeText(mActivity, "转发成功");
				}
				@Override
				public void onFailure(int code, String description) {
					// Both failure callbacks show the same text.
					ToastUtils.makeText(mActivity, "转发失败");
				}
				@Override
				public void onFailure(int err) {
					ToastUtils.makeText(mActivity, "转发失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Creates a group of type 99 whose member list is the two given uris, then builds the document
	 * message and opens the group chat with it.
	 */
	private void tansmitDoc(String myUri, final String hisUri, final String name, final String objectName, final String fileName) {
		String url = "https://app.example/exp/CreateGroup.do?v=2.2.2";
		RequestParams params = new RequestParams();
		final int groupType = 99;
		params.put("t", Integer.valueOf(groupType));

		ArrayList<String> uriList = new ArrayList<String>();
		uriList.add(myUri);
		uriList.add(hisUri);
		JSONArray uriJsonArray = new JSONArray(uriList);
		params.put("ml", uriJsonArray);
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					Log.v("json", json.toString());
					// optLong yields 0 when "gi" is missing.
					final long group_id = json.optLong("gi");
					Log.v("objectName", objectName);
					Log.v("fileName", fileName);
					EMMessage message = buildMsg(objectName, fileName);
					// No chat is opened when the object name has an unrecognised extension.
					if (message != null) {
						IntentUtils.goGroupChatActivity(
								MyDocumentActivity.this,
								String.valueOf(group_id), name, message);
					}
				}

				@Override
				public void onFailure(int code, String description) {
				}
			});

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a text message whose body is the display name. Its attributes carry the sender name,
	 * "mt" 1, both names and a MIME type chosen from the object name's extension.
	 */
	private EMMessage buildMsg(String objectName, String fileName) {
		EMMessage message = null;
		String mime = null;
		// The extension is taken after the last dot and lowercased; for example "a1b2.DOCX" gives
		// "docx". A name with no dot yields null.
		int index = objectName.lastIndexOf('.');
		if (index >= 0) {
			String extension = objectName.substring(index + 1).toLowerCase(
					Locale.getDefault());
			Log.v("extension", extension);
			// Only the listed office extensions map to "application/msword", and only "pdf" maps
			// to "application/pdf". Any other extension leaves mime null and the method returns
			// null.
			if (extension.equals("doc") || extension.equals("docx")
					|| extension.equals("xls") || extension.equals("xlsx")
					|| extension.equals("ppt")) {
				mime = "application/msword";
			} else if (extension.equals("pdf")) {
				mime = "application/pdf";
			}
			if (mime != null) {
				message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.setAttribute("nm", AppContext
						.getCurrentUser().getName());
				message.setChatType(EMMessage.ChatType.Chat);
				message.setAttribute("mt", 1);
				message.setAttribute("fn", fileName);
				message.setAttribute("on", objectName);
				message.setAttribute("mm", mime);
				TextMessageBody body = new TextMessageBody(fileName);
				message.addBody(body);
			}
		}

		return message;
	}
	/**
	 * Posts type 4 with the stored object name as "ri", the display name as "d" and a one-element
	 * "rl" array holding the selection. It then opens the group chat whose id comes back as "gi".
	 */
	void doForwardDoc(String selection) {
		try {
			JSONArray arr = new JSONArray();
			arr.put(selection);
			String url = Config.getInviteReviewUrl();

			RequestParams params = new RequestParams();
			params.put("t", 4);
			params.put("ri", docName);
			params.put("d", filename);
			params.put("rl", arr);

			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						IntentUtils.goGroupChatActivity(
								MyDocumentActivity.this, json.getString("gi"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int code, String description) {
					ToastUtils
							.makeText(getApplicationContext(),
									Utility.getErrorCodeDescription(code),
									Toast.LENGTH_LONG);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		// Both popup buttons only dismiss the popup and clear the flag.
		switch (v.getId()) {
		case R.id.pop_btn1:
			popupwindow.dismiss();
			isShow = false;
			break;
		case R.id.pop_btn2:
			popupwindow.dismiss();
			isShow = false;
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		// The receiver is registered on resume and removed on pause, so list refreshes from chat
		// notices happen only while the activity is in the foreground.
		super.onResume();
		registerRefreshNewInfoReceiver();
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterRefreshNewInfoReceiver();
	}
	private void registerRefreshNewInfoReceiver() {
		try {
			// Registration happens only when the chat client reports a login; otherwise receiver
			// stays null and unregistering does nothing.
			if (GStoneChatLib.getIsLogined()) {
				receiver = new RefreshNewInfoBroadcastReceiver();
				IntentFilter filter = new IntentFilter(EMChatManager
						.getInstance().getNewMessageBroadcastAction());
				// Priority 10 lets this receiver take the ordered broadcast ahead of
				// lower-priority receivers and stop it in refreshInfo.
				filter.setPriority(10);
				registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterRefreshNewInfoReceiver() {
		try {
			// Clearing the field keeps a second pause from unregistering twice.
			if (receiver != null) {
				this.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {

		}
	}

	private RefreshNewInfoBroadcastReceiver receiver;

	/**
	 * Runs on each new-message broadcast while registered.
	 */
	private class RefreshNewInfoBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshInfo();
		}
	}

	/**
	 * Acts only when the latest message of the "admin" conversation has "nt" equal to 12; a
	 * missing attribute counts as 0.
	 */
	private void refreshInfo() {
		EMConversation conv = EMChatManager.getInstance().getConversation(
				"admin");
		try {
			if (conv != null && conv.getMsgCount() != 0
					&& conv.getLastMessage().getIntAttribute("nt", 0) == 12) {
				if (!Tools.isConnection(getApplicationContext())) {
					ToastUtils.makeText(getApplicationContext(),
							"当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
				} else {
					bindDocuments(0);
					// Aborting stops lower-priority receivers from getting this broadcast once the
					// list has been reloaded.
					receiver.abortBroadcast();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a display name for fpath, then either uploads a local file or registers fpath as an
	 * existing object name.
	 */
	void openSave2MyDoc(final String fpath) {

		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_del_doc, null);

		TextView textView = (TextView) view.findViewById(R.id.dialog_del_doc);
		final EditText ReMark = (EditText) view.findViewById(R.id.et_reMarkName);
		ReMark.setVisibility(View.VISIBLE);
		textView.setText("请填写你要上传的文件的名称");
		builder.setView(view);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String savName = ReMark.getText().toString();

						// An empty name shows a prompt and the dialog closes anyway, because this
						// is the standard dialog button handler.
						if (Tools.isEmpty(savName)) {
							ToastUtils.makeText(mContext, "请输入文件名称");
						} else {
							// A new progress dialog and result task are created for each
							// confirmation, so uploadOSS posts to the current task.
							loading = null;
							loading = new CustomProgressDialog(mContext, "");
							task = null;
							task = new IRunnable();

							// Without network nothing is sent. A path naming an existing file is
							// uploaded first; anything else is treated as an already-stored object
							// name and registered directly.
							if (!Tools.isConnection(getApplicationContext())) {
								ToastUtils.makeText(getApplicationContext(),
										"当前网络不可用，请检查网络连接",
										Toast.LENGTH_LONG);
							} else if (new File(fpath).isFile()) {
								uploadOSS(fpath, savName);
							} else {
								downloadMyDocument(fpath, savName);
							}
						}
					}
				}).setNegativeButton("取消", null);

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		Button btpositiv = alertDialog
				.getButton(DialogInterface.BUTTON_POSITIVE);
		btpositiv.setTextColor(0xFF43B0E2);
		btpositiv.setTextSize(18);
		Button btnegative = alertDialog
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		btnegative.setTextColor(0xFF43B0E2);
		btnegative.setTextSize(18);
		// The keyboard is opened 300 ms later on the timer thread, giving the dialog time to
		// appear.
		final Timer iTimer = new Timer();
		iTimer.schedule(new TimerTask() {
			public void run() {
				Tools.openSoftKeyboard(ReMark);
			};
		}, 300);
	}

	/**
	 * Needs loading and task to be set by openSave2MyDoc first. The storage callbacks fill task
	 * and post it to the UI thread: type 100 with the object name on success, type -1 on failure,
	 * and type -2 when starting the upload throws.
	 */
	void uploadOSS(final String filePath, final String savName) {
		try {
			if (loading != null && !loading.isShowing()) {
				loading.show();
			}

			Log.v("DOC", "=========uploadOSS==============" + filePath);
			MyFileStorage.uploadFile(mContext, filePath, new SaveCallback() {
				@Override
				public void onProgress(String arg0, int arg1, int arg2) {
					Log.v("DOC", "============onProgress");
				}
				@Override
				public void onFailure(String arg0, OSSException arg1) {
					Log.v("上传文件", "失败");
					// des is not set here, so IRunnable shows the generic failure text.
					task.type = -1;
					runOnUiThread(task);

					Log.v("DOC", "============ERROR");
				}
				@Override
				public void onSuccess(String objectName) {
					Log.v("DOC", "============OK");
					LogUtil.e("DOC", "&=onclick _ objectName=>>" + objectName);
					task.des = objectName;
					task.fPath = filePath;
					task.savName = savName;
					task.type = 100;
					runOnUiThread(task);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			task.type = -2;
			runOnUiThread(task);
		} catch (OSSException e) {
			e.printStackTrace();
			task.type = -2;
			runOnUiThread(task);
		}
	}

	/**
	 * Registers an uploaded object using the file's own name as its display name.
	 */
	void uploadDoc(String filename, String filePath) {
		try {
			LogUtil.e("YEAH", "&fName=============>=" + filename);
			uploadDoc(filename, filePath, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_EX:
				final String fPath = data.getStringExtra("path");
				LogUtil.e("YEAH", "&=fPath--->" + fPath);
				final Uri fileurl = Uri.fromFile(new File(fPath));
				final String md5 = Utility.getMD5(fPath);
				// The suffix is empty when the chosen path contains no '.'.
				final String fSuffix = fPath.lastIndexOf(".") >= 0 ? fPath
						.substring(fPath.lastIndexOf(".")) : "";

				if (!Tools.isConnection(getApplicationContext())) {
					ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接",
							Toast.LENGTH_LONG);
				} else {
					File file = new File(fPath);
					// Only an existing zero-length file is refused; otherwise the upload starts.
					if (file.exists() && file.length() <= 0) {
						ToastUtils.makeText(getApplicationContext(), "不能上传空文档",
								Toast.LENGTH_LONG);
						break;
					}
					try {
						MyFileStorage.uploadFile(getApplicationContext(),
								fPath, new SaveCallback() {
									@Override
									public void onProgress(String arg0,
											int byteCount, int totalSize) {
										// Computes the percentage in whole numbers; for example
										// 512 of 2048 bytes gives 25. The bar hides at 100.
										final int p = (byteCount * 100)
												/ totalSize;
										// Storage callbacks run off the UI thread, so view changes
										// are posted with runOnUiThread.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												circleProgressBar.setMax(100);
												circleProgressBar
														.setVisibility(View.VISIBLE);
												circleProgressBar
														.setProgress(p);
												if (p == 100) {
													circleProgressBar
															.setVisibility(View.GONE);
												}
											}
										});
									}

									@Override
									public void onFailure(String arg0,
											OSSException arg1) {
										Log.v("上传文件", "失败");
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												circleProgressBar
														.setVisibility(View.GONE);
												// The failure text depends on whether the network is
												// reachable at that moment.
												if (!Tools
														.isConnection(getApplicationContext())) {
													ToastUtils
															.makeText(
																	getApplicationContext(),
																	"当前网络不可用，请检查网络连接",
																	Toast.LENGTH_LONG);
												} else {
													ToastUtils
															.makeText(
																	getApplicationContext(),
																	"上传文件失败",
																	Toast.LENGTH_LONG);
												}

											}
										});
									}

									@Override
									public void onSuccess(final String objectName) {
										Log.v("LXC", "OK");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												LogUtil.e("YEAH",
														"&objectName="
																+ objectName);
												// The returned object name is registered with the
												// document service, which reloads the list on
												// success.
												uploadDoc(objectName, fPath);
											}
										});
									}
								});
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OSSException e) {
						e.printStackTrace();
					}
				}
				break;
			// An empty or missing group id counts as a failed forward.
			case FORWARD_DOC:
				String groupId = data.getStringExtra("group_id");
				if (!TextUtils.isEmpty(groupId)) {
					doMessageForward(groupId);
				} else {
					ToastUtils.makeText(mActivity, "转发失败");
				}
				break;
			case LOGIN_WEB_REQUEST:
				// The scanner returns the decoded text as "result".
				String QRString = data.getStringExtra("result");
				finishScan(QRString);
				break;
			default:
				break;
			}
		}
	}

	/** 将已上传的文件登记到我的文档 */
	private void downloadMyDocument(String ossName, String fileName) {
		// Registers an existing object under a display name by posting "dn" and "on" with no size;
		// success reloads the list.
		try {
			String url = "https://app.example/exp/Doc.do?v=2.2.2";
			RequestParams params = new RequestParams();
			params.put("dn", fileName);
			params.put("on", ossName);

			LogUtil.i(TAG, params.toString());
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					bindDocuments(0);

					ToastUtils.makeText(getApplicationContext(), "上传成功");
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(),
							ErrorCode.getErrorCodeDescription(code));
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Result handler for the save-dialog upload, posted to the UI thread. type selects the
	 * outcome, and the other fields carry the data needed for type 100.
	 */
	class IRunnable implements Runnable {
		int type = -1;
		String des;
		String fPath;
		String savName;

		@Override
		public void run() {
			// The progress dialog is closed for every outcome.
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			switch (type) {
			case -1:
				// For type -1, a non-empty des is shown as the message; otherwise a generic
				// failure text appears.
				if (Tools.isEmpty(des)) {
					ToastUtils.makeText(getApplicationContext(), "添加到我的文档失败了!");
				} else {
					ToastUtils.makeText(getApplicationContext(), des);
				}
				break;
			case 0:
				ToastUtils.makeText(getApplicationContext(), "添加到我的文档成功!");
				break;
			case 100:
				// On success the object is registered under the name typed in the dialog.
				uploadDoc(des, fPath, savName);
				break;
			// Any other type, including -2 from a failed start, shows a generic upload error.
			default:
				ToastUtils.makeText(getApplicationContext(), "上传异常!");
				break;
			}
		}
	}
}

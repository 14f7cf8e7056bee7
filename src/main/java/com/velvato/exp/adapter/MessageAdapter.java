/*
 * Renders a chat conversation's EMMessage list as list rows. Each message gets one of 25 row
 * layouts, chosen from its EMMessage type, its direction and an optional integer "mt" attribute;
 * the row then shows text, pictures, voice clips, file cards, paid-service cards or coupon cards.
 * getItemViewType and createViewByMessage apply the same mapping, so a recycled row always has the
 * layout its message needs; getView builds or reuses a ViewHolder and hands the row to one handle*
 * method per kind. Outgoing messages whose status is none of SUCCESS, FAIL or INPROGRESS are sent
 * during binding through sendMsgInBackground, after an upload for pictures and voice. Payment
 * state for fee and coupon cards comes from the message attribute first, then a local order table,
 * then a server query, which the unpaid map throttles per message id.
 */
package com.velvato.exp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Status;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.easemob.util.LatLng;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velvato.common.base.BaseListAdapter;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.net.AfinalHttpQuiet;
import com.velvato.common.net.JSONCallback;
import com.velvato.common.net.NetHttpClient;
import com.velvato.common.net.OnRequestListener;
import com.velvato.common.net.RequestHandler;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ParserCustomFileName;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.activity.AlertDialog;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.db.MessageOrder;
import com.velvato.exp.fragment.ChatFragment;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.interfaces.IChatActivity;
import com.velvato.exp.listener.VoicePlayClickListener;
import com.velvato.exp.widget.ContentPopup;
import com.velvato.gstonechat.GStoneChatCallback;
import com.velvato.gstonechat.data.OrderInfo;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.velvato.common.utils.CurrencyUtils;
import com.velvato.gstonechat.util.SmileUtils;
import com.velvato.gstonechat.widget.PayStyleDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息列表adapter
 */
public class MessageAdapter extends BaseListAdapter<EMMessage> {

    private static final String TAG = "MessageAdapter";
    public static final String VIDEO_DIR = "chat/video";
    public static final String IMAGE_DIR = "chat/image/";
    public static final String VOICE_DIR = "chat/audio/";
    /**
     * 86,400,000 ms is 24 hours. Both payment-status callbacks add it to the current time to get
     * the order expiry when a message has no "et" attribute.
     */
    private static final long default_expired_time = 86400000L;

    /**
     * Handed to every VoicePlayClickListener that handleVoiceMessage creates.
     */
    private String tousername;
    private LayoutInflater inflater;

    /**
     * Maps a payment message id to the time, in ms, of its last server reply that said unpaid. A
     * message whose entry is 3000 ms old or less skips a new status query. A paid reply removes
     * the entry. An id with no entry is queried at once.
     */
    private HashMap<String, Long> unpaid = new HashMap<String, Long>();

    /**
     * These values are the view-type ids that getItemViewType returns. They must stay within 0..24
     * because getViewTypeCount reports 25 and the list recycles rows by id. getExItemViewType also
     * writes several of these ids as bare literals (2, 5, 10, 11, 14 to 21), so renumbering a
     * constant means updating those literals too.
     */
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
    private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
    private static final int MESSAGE_TYPE_SENT_VOICE = 6;
    private static final int MESSAGE_TYPE_RECV_VOICE = 7;
    private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
    private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
    private static final int MESSAGE_TYPE_SENT_FILE = 10;
    private static final int MESSAGE_TYPE_RECV_FILE = 11;
    private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;
    private static final int MESSAGE_TYPE_SENT_EX_REPRESENT = 14;
    private static final int MESSAGE_TYPE_RECV_EX_REPRESENT = 15;
    private static final int MESSAGE_TYPE_SENT_EX_DRAW = 16;
    private static final int MESSAGE_TYPE_RECV_EX_DRAW = 17;
    private static final int MESSAGE_TYPE_SENT_EX_OTHER = 18;
    private static final int MESSAGE_TYPE_RECV_EX_OTHER = 19;
    private static final int MESSAGE_TYPE_SENT_TENDER = 20;
    private static final int MESSAGE_TYPE_RECV_TENDER = 21;
    private static final int MESSAGE_TYPE_SYSTEM = 22;
    private static final int MESSAGE_TYPE_SENT_COUPON = 23;
    private static final int MESSAGE_TYPE_RECV_COUPON = 24;
    /**
     * Thumbnail bounds in pixels, passed to MyFileStorage.getMyImage when a received picture is
     * still downloading.
     */
    private static int THUMB_IMG_WIDTH = 150;
    private static int THUMB_IMG_HEIGHT = 150;
    /**
     * Gallery list with one entry per png or jpeg "mt" 1 message, in list order. Each entry is the
     * local "file" path when that file exists, otherwise the "on" name. getPictureList rebuilds
     * it, and showImageView's click handler searches it for the start index.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * The three member maps are keyed by the sender id: the "f" attribute, or getFrom when "f" is
     * absent. They hold the display name, the head image path, and a certification level where 2
     * shows the badge. setMemberInfoMap replaces all three.
     */
    private HashMap<String, String> mNameMap = new HashMap<String, String>();
    private HashMap<String, String> mHeadPathMap = new HashMap<String, String>();
    private HashMap<String, Integer> mCertifyhMap = new HashMap<String, Integer>();
    /**
     * context and activity are the same object. activity is cast to IChatActivity, and for one
     * reply code to ChatActivity, each time a click or reply needs it.
     */
    private Context context;
    private Activity activity;
    /**
     * Ids of messages whose send request is in flight. sendMsgInBackground skips ids already
     * present, so rebinding a row during a send does not post the message twice. An id is removed
     * on reply, on error, and in updateSendedView.
     */
    private HashSet<String> mSendMsgIdSet = new HashSet<String>();
    private boolean mClickPicture = false;
    private boolean mClickFile = false;
    private boolean mClickVoice = false;

    /**
     * Any message posted here just refreshes the whole list. sendPictureMessage posts one 2000 ms
     * after a successful upload, so the row is redrawn again two seconds later.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }

    };
    /**
     * Time of the last click attempt. isCanClick reads it to drop a click that comes within 2000
     * ms of the one before.
     */
    private long mCurrentClickTime;
    /**
     * When false, set by setNoOnLongClick, a long press on a text, picture or file row shows no
     * popup. The press is still consumed.
     */
    private boolean mIsOnLongClick = true;

    /**
     * ctx is cast to Activity at once, so a non-Activity context throws ClassCastException here.
     * Click handlers later cast it to IChatActivity, so the activity must implement that too.
     */
    public MessageAdapter(Context ctx) {
        super(ctx);
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        activity = (Activity) ctx;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取item类型数
     */
    @Override
    public int getViewTypeCount() {
        // 25 covers ids 0 through 24, where 24 is MESSAGE_TYPE_RECV_COUPON. A new row kind above
        // 24 needs this count raised, or recycling will mix layouts.
        return 25;
    }

    /**
     * Maps an "mt" code to a view-type id. For code 1, the "mm" MIME decides: png or jpeg gives a
     * picture row (5 received, 2 sent), and any other value, including a missing one, gives a file
     * row (11 or 10). Other codes: 9 gives 15/14, 8 gives 17/16, 99 gives 19/18, 2 gives 21/20, 12
     * gives voice, 20 gives the system row whatever the direction, 13 gives coupon, and anything
     * else gives plain text. createViewByExMessage and initExHolderView must switch on the same
     * codes.
     */
    private int getExItemViewType(int exMsgType, EMMessage message) {
        int viewType = 5;
        if (1 == exMsgType) {
            String mimeType = message.getStringAttribute("mm", null);
            if ("image/png".equals(mimeType)) {
                viewType = message.direct == EMMessage.Direct.RECEIVE ? 5 : 2;
            } else if ("image/jpeg".equals(mimeType)) {
                viewType = message.direct == EMMessage.Direct.RECEIVE ? 5 : 2;
            } else if ("application/msword".equals(mimeType)) {
                viewType = message.direct == EMMessage.Direct.RECEIVE ? 11 : 10;
            } else if ("application/pdf".equals(mimeType)) {
                viewType = message.direct == EMMessage.Direct.RECEIVE ? 11 : 10;
            } else {
                viewType = message.direct == EMMessage.Direct.RECEIVE ? 11 : 10;
            }
        } else {
            // Worked examples: code 8 on a received message gives 17 (MESSAGE_TYPE_RECV_EX_DRAW).
            // An unlisted code such as 5 on a sent message falls through to MESSAGE_TYPE_SENT_TXT
            // (1).
            viewType = 9 == exMsgType ? (message.direct == EMMessage.Direct.RECEIVE ? 15 : 14) : (8 == exMsgType ? (message.direct == EMMessage.Direct.RECEIVE ? 17 : 16) : (99 == exMsgType ? (message.direct == EMMessage.Direct.RECEIVE ? 19 : 18) : (2 == exMsgType ? (message.direct == EMMessage.Direct.RECEIVE ? 21 : 20) : (12 == exMsgType ? (message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE) : (20 == exMsgType ? MESSAGE_TYPE_SYSTEM : (13 == exMsgType
                    ? (message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_COUPON : MESSAGE_TYPE_SENT_COUPON) : ((message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT))))))));
        }
        return viewType;
    }

    /**
     * Text messages are mapped through "mt" when it is present. Without "mt", the "is_voice_call"
     * flag picks between plain text and call-record rows. Image, location, voice, video and file
     * messages map by type and direction. Any other EMMessage type yields -1.
     */
    @Override
    public int getItemViewType(int position) {
        EMMessage message = getList().get(position);
        int viewType = 0;
        if (message.getType() == EMMessage.Type.TXT) {
            // 根据消息类型显示item
            int msg_type = -1;
            try {
                // If reading "mt" throws, msg_type stays -1 and the message is treated as one
                // without an "mt" code.
                msg_type = message.getIntAttribute("mt", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A message whose "f" attribute equals the current user's uri is rewritten to SEND, so
            // it is drawn on the sender side. This changes the message object itself. getView
            // repeats the same check, so both methods agree on direction.
            String forward = message.getStringAttribute("f", null);
            if (forward != null && forward.equals(AppContext.getCurrentUser().getUri())) {
                message.direct = EMMessage.Direct.SEND;
            }
            if (-1 != msg_type) {
                viewType = getExItemViewType(msg_type, message);
            } else {
                // "is_voice_call" only splits text messages that have no "mt" code. Those with the
                // flag get the call-record layouts (ids 12/13).
                if (!message.getBooleanAttribute("is_voice_call", false)) {
                    viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
                } else {
                    viewType = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
                }
            }
        } else
            viewType = message.getType() == EMMessage.Type.IMAGE ? (message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE) : (message.getType() == EMMessage.Type.LOCATION ? (message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION) : (message.getType() == EMMessage.Type.VOICE ? (message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE) : (message.getType() == EMMessage.Type.VIDEO ? (message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO) : (message.getType() == EMMessage.Type.FILE ? (message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE) : -1))));
        return viewType;
    }


    /**
     * Inflates the layout that matches getExItemViewType's id for the same code, with no parent.
     * Each layout must contain the view ids that initExHolderView looks up for that code.
     */
    private View createViewByExMessage(int exMsgType, EMMessage message) {
        View view = null;
        if (1 == exMsgType) {
            String mimeType = message.getStringAttribute("mm", null);
            if ("image/png".equals(mimeType)) {
                view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_picture,
                        null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_picture, null);
            } else if ("image/jpeg".equals(mimeType)) {
                view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_picture,
                        null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_picture, null);
            } else if ("application/msword".equals(mimeType)) {
                view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_file_ex,
                        null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_file_ex, null);
            } else if ("application/pdf".equals(mimeType)) {
                view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_file_ex,
                        null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_file_ex, null);
            } else {
                view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_file_ex,
                        null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_file_ex, null);
            }
        } else {
            // Code 2 gives the tender layouts, 9 represent, 8 draw, 99 service, 12 voice, 20 a
            // single system layout for both directions, 13 coupon, and any other code the plain
            // message layouts.
            view = 2 == exMsgType ? (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_tender,
                    null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_tender, null)) : (9 == exMsgType ? (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_represent,
                null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_represent, null)) : (8 == exMsgType ? (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_draw,
                null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_draw, null)) : (99 == exMsgType ? (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_service,
                null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_service, null)) : (12 == exMsgType ? (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_voice,
                null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_voice, null)) : (20 == exMsgType ? inflater.inflate(R.layout.row_system_msg,
                null) : (13 == exMsgType ?  (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_coupon, null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_coupon, null)) : (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_message,
                null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_message, null))))))));
        }
        return view;
    }

    /**
     * A message with an "mt" code is passed to createViewByExMessage. Every message without one
     * gets the plain sent or received message layout, whatever its EMMessage type. The chosen
     * layout must match getItemViewType for the same message.
     */
    private View createViewByMessage(EMMessage message, int position) {
        int msg_type = -1;
        try {
            msg_type = message.getIntAttribute("mt", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = null;
        if (-1 != msg_type) {
            view = createViewByExMessage(msg_type, message);
        } else {
            view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(com.velvato.exp.R.layout.row_received_message,
                    null) : inflater.inflate(com.velvato.exp.R.layout.row_sent_message, null);
        }
        return view;
    }


    /**
     * Caches the views that the matching handle* method will use. The head image and certification
     * frame are looked up for every code first. Each branch then sets only the fields its layout
     * provides, and fields it skips stay null. A lookup exception is printed and leaves the holder
     * partly filled.
     */
    private void initExHolderView(int exMsgType, EMMessage message, ViewHolder holder, View convertView) {
        try {
            holder.head_iv = ((SimpleDraweeView) convertView.findViewById(com.velvato.exp.R.id.iv_userhead));
            holder.addCertifyFl = (FrameLayout) convertView.findViewById(com.velvato.exp.R.id.add_certify_fl);
            if (1 == exMsgType) {
                String mimeType = message.getStringAttribute("mm", null);
                if ("image/png".equals(mimeType)) {
                    holder.pictureIv = ((SimpleDraweeView) convertView.findViewById(com.velvato.exp.R.id.iv_sendPicture));
                    holder.tv = ((TextView) convertView.findViewById(com.velvato.exp.R.id.percentage));
                    holder.pb = ((ProgressBar) convertView.findViewById(com.velvato.exp.R.id.progressBar));
                    holder.staus_iv = ((ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status));
                    holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
                } else if ("image/jpeg".equals(mimeType)) {
                    holder.pictureIv = ((SimpleDraweeView) convertView.findViewById(com.velvato.exp.R.id.iv_sendPicture));
                    holder.tv = ((TextView) convertView.findViewById(com.velvato.exp.R.id.percentage));
                    holder.pb = ((ProgressBar) convertView.findViewById(com.velvato.exp.R.id.progressBar));
                    holder.staus_iv = ((ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status));
                    holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
                } else if ("application/msword".equals(mimeType)) {
                    holder.pb = (ProgressBar) convertView.findViewById(com.velvato.exp.R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status);
                    // In the file card, the title view shows the "fn" name and the description
                    // view shows the size parsed from the object name.
                    holder.tv_file_name = (TextView) convertView.findViewById(com.velvato.exp.R.id.tv_svc_title);
                    holder.ll_container = ((LinearLayout) convertView.findViewById(com.velvato.exp.R.id.lay_container));
                    holder.tv_file_size = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_svc_desc));
                    holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
                } else if ("application/pdf".equals(mimeType)) {
                    holder.pb = (ProgressBar) convertView.findViewById(com.velvato.exp.R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status);
                    holder.tv_file_name = (TextView) convertView.findViewById(com.velvato.exp.R.id.tv_svc_title);
                    holder.ll_container = ((LinearLayout) convertView.findViewById(com.velvato.exp.R.id.lay_container));
                    holder.tv_file_size = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_svc_desc));
                    holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
                } else {
                    // Unlike the Word and PDF branches, this one leaves tv_file_size null.
                    // handleFileExMessage checks it for null before writing the size.
                    holder.pb = (ProgressBar) convertView.findViewById(com.velvato.exp.R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status);
                    holder.tv_file_name = (TextView) convertView.findViewById(com.velvato.exp.R.id.tv_svc_title);
                    holder.ll_container = ((LinearLayout) convertView.findViewById(com.velvato.exp.R.id.lay_container));
                    holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
                }
            } else if (2 == exMsgType) {
                // Tender, represent and draw cards bind through ll_container, and their title view
                // becomes tv_file_name.
                holder.pb = (ProgressBar) convertView.findViewById(com.velvato.exp.R.id.pb_sending);
                holder.staus_iv = (ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status);
                holder.tv_file_name = (TextView) convertView.findViewById(com.velvato.exp.R.id.tv_svc_title);
                holder.ll_container = ((LinearLayout) convertView.findViewById(com.velvato.exp.R.id.lay_container));
                holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
            } else if (9 == exMsgType) {
                holder.pb = (ProgressBar) convertView.findViewById(com.velvato.exp.R.id.pb_sending);
                holder.staus_iv = (ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status);
                holder.tv_file_name = (TextView) convertView.findViewById(com.velvato.exp.R.id.tv_svc_title);
                holder.ll_container = ((LinearLayout) convertView.findViewById(com.velvato.exp.R.id.lay_container));
                holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
            } else if (8 == exMsgType) {
                holder.pb = (ProgressBar) convertView.findViewById(com.velvato.exp.R.id.pb_sending);
                holder.staus_iv = (ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status);
                holder.tv_file_name = (TextView) convertView.findViewById(com.velvato.exp.R.id.tv_svc_title);
                holder.ll_container = ((LinearLayout) convertView.findViewById(com.velvato.exp.R.id.lay_container));
                holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
            } else if (99 == exMsgType) {
                holder.pb = (ProgressBar) convertView.findViewById(com.velvato.exp.R.id.pb_sending);
                holder.staus_iv = (ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status);
                holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
                holder.ll_container = ((LinearLayout) convertView.findViewById(com.velvato.exp.R.id.lay_container));
            } else if (12 == exMsgType) {
                // In a voice row, lay_chat is the tap target for playback, iv_voice is the speaker
                // icon, tv_length shows the duration, and iv_unread_voice is the unheard marker.
                holder.voiceRl = ((RelativeLayout) convertView.findViewById(com.velvato.exp.R.id.lay_chat));
                holder.iv = ((ImageView) convertView.findViewById(com.velvato.exp.R.id.iv_voice));

                holder.head_iv = ((SimpleDraweeView) convertView.findViewById(com.velvato.exp.R.id.iv_userhead));
                holder.addCertifyFl = (FrameLayout) convertView.findViewById(com.velvato.exp.R.id.add_certify_fl);
                holder.tv = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_length));
                holder.pb = (ProgressBar) convertView.findViewById(com.velvato.exp.R.id.pb_sending);
                holder.staus_iv = (ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status);
                holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
                holder.iv_read_status = ((ImageView) convertView.findViewById(com.velvato.exp.R.id.iv_unread_voice));
            } else if (20 == exMsgType) {
                // The system layout provides only item_text. It has no progress, status or head
                // views, so those fields stay null.
                holder.tv = ((TextView) convertView.findViewById(R.id.item_text));
            } else if (13 == exMsgType ) {
                holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.tv_userId = ((TextView) convertView.findViewById(R.id.tv_userid));
				holder.ll_container = ((LinearLayout) convertView.findViewById(R.id.lay_container));
            } else {
                holder.pb = (ProgressBar) convertView.findViewById(com.velvato.exp.R.id.pb_sending);
                holder.staus_iv = (ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status);
                holder.tv = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_chatcontent));
                holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
                // Call-record rows also cache the call icon in iv.
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    holder.iv = ((ImageView) convertView.findViewById(com.velvato.exp.R.id.iv_call_icon));
                    holder.tv = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_chatcontent));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取item view
     */
    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Binding order: read "mt" and the sender, flip the user's own forwarded messages to SEND,
        // build or reuse the holder, bind the name and receipts, dispatch to a handle* method,
        // then bind the head image, the resend tap and the timestamp.
        final EMMessage message = getItem(position);
        LogUtil.i(TAG, "message:" + message.toString());
        final ChatType chatType = message.getChatType();
        LogUtil.i(TAG, "message chatType:" + chatType.toString());
        int msg_type = -1;
        try {
            msg_type = message.getIntAttribute("mt", -1);
            LogUtil.i(TAG, "message msg_type:" + msg_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String from = message.getFrom();
        String nickname = message.getStringAttribute("nm", from);
        LogUtil.i(TAG, "message from:" + from + " nickname:" + nickname);
        // username is "f" when present, otherwise getFrom. It is the key into the member maps, and
        // it is compared with the current user's uri to decide whose avatar and name to show.
        final String username = message.getStringAttribute("f", null) == null ? from : message.getStringAttribute("f", null);

        String forward = message.getStringAttribute("f", null);
        // This must run before any direction check below. It matches the rewrite in
        // getItemViewType.
        if (forward != null && forward.equals(AppContext.getCurrentUser().getUri())) {
            message.direct = EMMessage.Direct.SEND;
        }
        if (TextUtils.isEmpty(forward)) {
            LogUtil.i(TAG, "message from:" + from + " nickname:" + nickname);
        }

        ViewHolder holder;
        // A convertView reaches here only for the same view type, so a reused holder already has
        // fields for this layout. For a new row, messages with an "mt" code go through
        // initExHolderView, and plain TXT rows look up their text views. Any other message gets an
        // empty holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createViewByMessage(message, position);
            if (-1 != msg_type) {
                initExHolderView(msg_type, message, holder, convertView);
            } else {
                // init view
                if (message.getType() == EMMessage.Type.TXT) {
                    try {
                        holder.pb = (ProgressBar) convertView.findViewById(com.velvato.exp.R.id.pb_sending);
                        holder.staus_iv = (ImageView) convertView.findViewById(com.velvato.exp.R.id.msg_status);
                        holder.head_iv = (SimpleDraweeView) convertView.findViewById(com.velvato.exp.R.id.iv_userhead);
                        holder.addCertifyFl = (FrameLayout) convertView.findViewById(com.velvato.exp.R.id.add_certify_fl);
                        holder.tv = (TextView) convertView.findViewById(com.velvato.exp.R.id.tv_chatcontent);
                        holder.tv_userId = ((TextView) convertView.findViewById(com.velvato.exp.R.id.tv_userid));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row may now show another sender.
        if (holder.head_iv != null) {
            holder.head_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IChatActivity chatActivity = ((IChatActivity) activity);
                    chatActivity.onAvatarClick(username);
                }
            });
        }
        if (holder.tv_userId != null) {
            // The user's own messages hide the name line. For others, the name from mNameMap is
            // shown when it is non-empty, otherwise the "nm" attribute, which itself falls back to
            // getFrom.
            if (username.equals(AppContext.getCurrentUser().getUri())) {
                holder.tv_userId.setVisibility(View.GONE);
            } else {
                holder.tv_userId.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mNameMap.get(username))) {
                    holder.tv_userId.setText(mNameMap.get(username));
                } else {
                    holder.tv_userId.setText(nickname);
                }
            }
        }
        // Read and delivered receipts apply only to sent messages outside group chats. Acked shows
        // tv_ack and hides tv_delivered; otherwise tv_ack is hidden and tv_delivered follows
        // isDelivered. Both views are looked up on every bind because not every layout has them.
        if (message.direct == EMMessage.Direct.SEND && chatType != ChatType.GroupChat) {
            holder.tv_ack = (TextView) convertView.findViewById(com.velvato.exp.R.id.tv_ack);
            holder.tv_delivered = (TextView) convertView.findViewById(com.velvato.exp.R.id.tv_delivered);
            if (holder.tv_ack != null) {
                if (message.isAcked) {
                    if (holder.tv_delivered != null)
                        holder.tv_delivered.setVisibility(View.INVISIBLE);
                    holder.tv_ack.setVisibility(View.VISIBLE);

                } else {
                    holder.tv_ack.setVisibility(View.INVISIBLE);
                    if (holder.tv_delivered != null) {
                        if (message.isDelivered) {
                            holder.tv_delivered.setVisibility(View.VISIBLE);
                        } else {
                            holder.tv_delivered.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } else {
            if ((message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.LOCATION) && !message.isAcked && chatType != ChatType.GroupChat
                    && !message.getBooleanAttribute("is_voice_call", false)) {
            }

        }
        // Only TXT messages get content binding. Other EMMessage types, and text call records
        // without an "mt" code, get only the common parts: name, receipts, head image and
        // timestamp.
        switch (message.getType()) {
            // 根据消息type显示item
            case TXT:
                if (-1 != msg_type) {
                    handleExTextMessage(msg_type, message, holder, position, convertView);
                } else {
                    if (!message.getBooleanAttribute("is_voice_call", false)) {
                        handleTextMessage(message, holder, position);
                    }
                }
                break;
            default:
                break;
        }
        try {
            // The badge is hidden first and then shown again only for a certified current user, or
            // for a member whose certification level is 2. This resets what a recycled row showed
            // before. The user's own avatar comes from the current user; others come from
            // mHeadPathMap. Both decode at 100×100 and reuse the drawee's old controller.
            if (holder.head_iv != null) {
                holder.addCertifyFl.setVisibility(View.GONE);
                if (username.equals(AppContext.getCurrentUser().getUri())) {
                    if (AppContext.getCurrentUser().isCertified()) {
                        holder.addCertifyFl.setVisibility(View.VISIBLE);
                    }
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(GstoneUtil.getHeadUri(AppContext.getCurrentUser().getAvatarPath()))
                            .setResizeOptions(new ResizeOptions(100, 100))
                            .setLocalThumbnailPreviewsEnabled(true)
                            .build();
                    PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setOldController(holder.head_iv.getController()).build();
                    holder.head_iv.setController(controller);
                    holder.head_iv.setAspectRatio(1.0f);
                } else {
                    if (mCertifyhMap.get(username) != null && mCertifyhMap.get(username) == 2) {
                        holder.addCertifyFl.setVisibility(View.VISIBLE);
                    }
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(GstoneUtil.getHeadUri(mHeadPathMap.get(username)))
                            .setResizeOptions(new ResizeOptions(100, 100))
                            .setLocalThumbnailPreviewsEnabled(true)
                            .build();
                    PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setOldController(holder.head_iv.getController()).build();
                    holder.head_iv.setController(controller);
                    holder.head_iv.setAspectRatio(1.0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On sent messages other than system messages, tapping the status icon opens the
        // AlertDialog activity through the chat fragment, with request code 5 and this row's
        // position. It does so only for TXT messages.
        if (message.direct == EMMessage.Direct.SEND && 20 != msg_type) {
            // 如果是发送的消息并且不是系统消息，设置重发点击事件
            View statusView = convertView.findViewById(com.velvato.exp.R.id.msg_status);
            if (statusView != null) {
                // 重发消息
                statusView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IChatActivity chatActivity = ((IChatActivity) activity);
                        ChatFragment fragment = chatActivity.getFragment();
                        Intent resendIntent = new Intent(activity, AlertDialog.class);
                        resendIntent.putExtra("msg", activity.getString(R.string.confirm_resend));
                        resendIntent.putExtra("title", activity.getString(R.string.resend));
                        resendIntent.putExtra("cancel", true);
                        resendIntent.putExtra("position", position);
                        if (message.getType() == EMMessage.Type.TXT) {
                            fragment.startActivityForResult(resendIntent, 5);
                        }
                    }
                });
            }
        }

        // The timestamp shows on the first row, and on any row that DateUtils.isCloseEnough does
        // not call close to the previous message; otherwise it is hidden. Every row layout must
        // contain a timestamp view, because it is used without a null check.
        TextView timestamp = (TextView) convertView.findViewById(com.velvato.exp.R.id.timestamp);
        if (position == 0) {
            timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            // 两条消息时间离得如果稍长，显示时间
            if (DateUtils.isCloseEnough(message.getMsgTime(), getList().get(position - 1).getMsgTime())) {
                timestamp.setVisibility(View.GONE);
            } else {
                timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                timestamp.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * 扩展类型消息
     *
     */
    private void handleExTextMessage(int exMsgType, EMMessage message, ViewHolder holder, int position, View convertView) {
        // Dispatch follows the same codes as getExItemViewType. Code 1 with png or jpeg goes to
        // the picture binder; any other MIME, including a missing one, goes to the file card.
        if (1 == exMsgType) {
            String mimeType = message.getStringAttribute("mm", null);
            if ("image/png".equals(mimeType)) {
                handleImageMessage(message, holder, position, convertView);
            } else if ("image/jpeg".equals(mimeType)) {
                handleImageMessage(message, holder, position, convertView);
            } else {
                handleFileExMessage(message, holder, position, convertView, mimeType);
            }
        } else if (2 == exMsgType) {
            handleExTenderMessage(message, holder, position, convertView);
        } else if (9 == exMsgType) {
            handleExRepresentMessage(message, holder, position, convertView);
        } else if (8 == exMsgType) {
            handleExDrawMessage(message, holder, position, convertView);
        } else if (99 == exMsgType) {
            handleExOtherMessage(message, holder, position, convertView);
        } else if (12 == exMsgType) {
            handleVoiceMessage(message, holder, position, convertView);
        } else if (20 == exMsgType) {
            handleSystemMessage(message, holder, position, convertView);
        } else if (13 == exMsgType) {
            handleExCouponMessage(message, holder, position, convertView);
        } else {
            handleTextMessage(message, holder, position);
        }
    }

    /**
     * 文本消息
     */
    private void handleTextMessage(EMMessage message, ViewHolder holder,
                                   int position) {
        // SmileUtils turns emoji codes in the body into image spans. The touch listener returns
        // false, so the long-press listener below still fires. The popup is anchored where the
        // finger went down.
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
        // 设置内容
        holder.tv.setText(span, BufferType.SPANNABLE);
        // Shared by this bind's touch and long-press listeners: index 0 holds the raw screen x and
        // index 1 the raw y of the last ACTION_DOWN.
        final int[] viewPsion = new int[2];
        holder.tv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    viewPsion[0] = (int) event.getRawX();
                    viewPsion[1] = (int) event.getRawY();
                    Log.i("touch_pos", "x" + event.getRawX() + "y" + event.getRawY());
                }
                return false;
            }
        });
        holder.tv.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (mIsOnLongClick) {
                    Intent intent = new Intent();
                    // The position and the TXT ordinal tell ContentPopup which row was pressed and
                    // what kind of content it holds.
                    intent.putExtra("position", position);
                    intent.putExtra("type", Type.TXT.ordinal());

                    ContentPopup popupWin = new ContentPopup(activity, holder.tv, intent);
                    popupWin.showPopupwindow(viewPsion);
                }

                return true;
            }
        });
        // 发送消息
        setMessageStatus(message, holder);
    }

    /**
     * 图片消息
     */
    private void handleImageMessage(EMMessage message, final ViewHolder holder, final int position, View convertView) {
        LogUtil.i(TAG, "image url: handleImageMessage");
        // "on" is the remote object name and "file" the local path of a picture picked on this
        // device. Either may be null, and showImageView handles both.
        final String objectName = message.getStringAttribute("on", null);
        final String filePath = message.getStringAttribute("file", null);
        final int[] viewPsion = new int[2];
        holder.pb.setTag(position);
        // The touch listener records the press point for the popup and returns false, so the click
        // that opens the gallery still fires.
        holder.pictureIv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mClickPicture = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    viewPsion[0] = (int) event.getRawX();
                    viewPsion[1] = (int) event.getRawY();
                    Log.i("touch_pos", "x" + event.getRawX() + "y" + event.getRawY());
                }
                return false;
            }
        });
        holder.pictureIv.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mIsOnLongClick) {
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    intent.putExtra("type", Type.IMAGE.ordinal());

                    ContentPopup popupWin = new ContentPopup(activity, holder.pictureIv, intent);
                    popupWin.showPopupwindow2(viewPsion);
                }
                mClickPicture = false;
                return true;
            }
        });

        // A received picture still INPROGRESS shows download progress and a cached thumbnail. Any
        // other received state hides the progress views and loads the image through showImageView.
        if (message.direct == EMMessage.Direct.RECEIVE) {
            if (message.status == EMMessage.Status.INPROGRESS) {
                // receiving image, show progress bar
                LogUtil.i(TAG, "image url: INPROGRESS");
                showDownloadImageProgress(message, holder);
            } else {
                LogUtil.i(TAG, "image url: net");
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                showImageView(holder.pictureIv, filePath, objectName, message, position);
            }
        } else { // send out picture
            LogUtil.i(TAG, "image url: net");
            showImageView(holder.pictureIv, filePath, objectName, message, position);
            LogUtil.i("TASK", "message.status=====" + message.status);
            try {
                // A sent picture is always displayed first. SUCCESS hides every progress view;
                // FAIL shows the status icon, which is the resend tap; INPROGRESS shows the bar
                // and the percentage. Any other status, such as CREATE, starts sendPictureMessage,
                // which uploads and then sends.
                switch (message.status) {
                    case SUCCESS: // 发送成功
                        holder.pb.setVisibility(View.GONE);
                        holder.tv.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.GONE);
                        break;
                    case FAIL: // 发送失败
                        holder.pb.setVisibility(View.GONE);
                        holder.tv.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.VISIBLE);
                        break;
                    case INPROGRESS: // 发送中
                        holder.staus_iv.setVisibility(View.GONE);
                        holder.pb.setVisibility(View.VISIBLE);
                        holder.tv.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // 发送消息
                        LogUtil.i("TASK", "-----sendPictureMessage>>>------");
                        sendPictureMessage(message, holder);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void handleVoiceMessage(EMMessage message, ViewHolder holder, int position, View convertView) {
        LogUtil.i(TAG, "handleVoiceMessage handleVoiceMessage: handleVoiceMessage");
        try {
            // "d" is the clip length, shown with a trailing double quote; for example, d = 12
            // displays as 12". A missing "d" shows 0".
            holder.tv.setText(new StringBuilder(String.valueOf(message.getIntAttribute("d", 0))).append("\"").toString());
            holder.voiceRl.setOnClickListener(new VoicePlayClickListener(message, holder.iv, holder.iv_read_status, this, activity, tousername));
            // If this message is the one playing now (its id matches getPlayMsgId and
            // VoicePlayClickListener.isPlaying is set), the icon becomes an animation started
            // here. A row scrolled back into view therefore keeps animating. Otherwise the static
            // icon for the direction is shown.
            if (((IChatActivity) activity).getPlayMsgId() != null && ((IChatActivity) activity).getPlayMsgId().equals(message.getMsgId()) && VoicePlayClickListener.isPlaying) {
                if (message.direct == Direct.RECEIVE) {
                    holder.iv.setImageResource(R.anim.voice_from_icon);
                } else {
                    holder.iv.setImageResource(R.anim.voice_to_icon);
                }
                AnimationDrawable voiceAnimation = (AnimationDrawable) holder.iv.getDrawable();
                voiceAnimation.start();
            } else {
                if (message.direct == Direct.RECEIVE) {
                    holder.iv.setImageResource(R.drawable.chatfrom_voice_playing);
                } else {
                    holder.iv.setImageResource(R.drawable.chatto_voice_playing);
                }
            }

            // "on" is the remote object name and "localPath" the file recorded for the clip. An
            // empty localPath never exists, so such a message goes straight to the cache lookup
            // below.
            String fileName = message.getStringAttribute("on", "");
            String filePath = message.getStringAttribute("localPath", "");
            LogUtil.i(TAG, "handleVoiceMessage objectname: " + fileName + " | status:" + message.status);
            File voiceFile = new File(filePath);
            // Messages still in CREATE state skip this block, so an outgoing clip that has not
            // been uploaded is never downloaded.
            if (!voiceFile.exists() && message.status != EMMessage.Status.CREATE) {
                File ofile = null;
                try {
                    ofile = MyFileStorage.getMyFile(context, fileName);
                    LogUtil.i(TAG, "MyFileStorage.getMyFile(context, objectName) ");
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.i(TAG, "MyFileStorage.getMyFile IOException ");
                }
                if (ofile == null || !ofile.exists()) {
                    // A clip found neither at localPath nor in MyFileStorage is marked INPROGRESS,
                    // in memory only, which starts the download below. When a cached copy exists,
                    // the status is unchanged and the progress bar is hidden.
                    message.status = EMMessage.Status.INPROGRESS;
                }
                LogUtil.i(TAG, "handleVoiceMessage objectname: " + fileName + " | status2:" + message.status);
                if (message.status == EMMessage.Status.INPROGRESS) {
                    holder.pb.setVisibility(View.VISIBLE);

                    System.err.println("!!!! back receive");
                    try {
                        MyFileStorage.downloadFile(context, fileName,
                                new SaveCallback() {

                                    @Override
                                    public void onSuccess(String obejctKey) {
                                        // Callbacks arrive off the UI thread, so view and status
                                        // updates are posted to it. Success sets SUCCESS and
                                        // refreshes the list; failure only hides the progress bar
                                        // and leaves the status INPROGRESS.
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                message.status = EMMessage.Status.SUCCESS;
                                                holder.pb.setVisibility(View.INVISIBLE);

                                                MessageAdapter.this.notifyDataSetChanged();
                                                LogUtil.i(TAG, "downloadFile objectname: " + message.getStringAttribute("on", "") + " | status3:" + message.status);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(String key,
                                                          OSSException e) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                LogUtil.i(TAG, "downloadFile onFailure: " + message.getStringAttribute("on", "") + " | status3:" + message.status);
                                                holder.pb.setVisibility(View.INVISIBLE);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onProgress(String arg0,
                                                           int arg1, int arg2) {
                                        LogUtil.i(TAG, "downloadFile onProgress: " + message.getStringAttribute("on", "") + " | status3:" + message.status);

                                    }

                                });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.pb.setVisibility(View.INVISIBLE);
                }
            }

            // For received clips the unheard marker follows isListened; nothing else is bound for
            // them.
            if (message.direct == EMMessage.Direct.RECEIVE) {
                if (message.isListened()) {
                    // 隐藏自己未播放这条语音消息的标志
                    holder.iv_read_status.setVisibility(View.INVISIBLE);
                } else {
                    holder.iv_read_status.setVisibility(View.VISIBLE);
                }

                System.err.println("it is receive msg");
            } else {
                // until here, deal with send voice msg
                switch (message.status) {
                    case SUCCESS: // 发送成功
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.GONE);

                        break;
                    case FAIL: // 发送失败
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.VISIBLE);
                        break;
                    case INPROGRESS: // 发送中
                        holder.pb.setVisibility(View.VISIBLE);
                        holder.staus_iv.setVisibility(View.GONE);
                        break;
                    default:
                        // 上传语音文件后发送消息
                        try {
                            File file = new File(message.getStringAttribute("localPath", ""));
                            if (file.exists()) {
                                // Set before the upload starts, so a rebind during the upload
                                // lands in the INPROGRESS case and does not upload again.
                                message.status = EMMessage.Status.INPROGRESS;
                                MyFileStorage.uploadFile(context, message.getStringAttribute("localPath", ""), new SaveCallback() {

                                    @Override
                                    public void onSuccess(String objectKey) {
                                        LogUtil.i(TAG, "uploadFile onSuccess: " + message.getStringAttribute("on", "") + " | status3:" + message.status);
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {

                                                // The key must be stored before sendMsgInBackground
                                                // serializes the message, because the receiver
                                                // fetches the clip by that name.
                                                message.setAttribute("on", objectKey);
                                                sendMsgInBackground(message, holder);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(String arg0,
                                                          OSSException arg1) {
                                        LogUtil.i(TAG, "uploadFile onFailure: " + message.getStringAttribute("on", "") + " | status3:" + message.status);
                                        // On upload failure the status becomes FAIL before the UI
                                        // post. updateSendedView stores it and shows the failure
                                        // toast.
                                        message.status = EMMessage.Status.FAIL;
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                LogUtil.i("MessageAdapterpicture", "uploadDocument onFailure");
                                                holder.pb.setVisibility(View.GONE);
                                                updateSendedView(message, holder);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onProgress(String arg0,
                                                           int arg1, int arg2) {
                                        LogUtil.i(TAG, "uploadFile onProgress: " + message.getStringAttribute("on", "") + " | status3:" + message.status);

                                    }
                                });
                            }
                        } catch (IOException e) {
                            message.status = EMMessage.Status.FAIL;
                            e.printStackTrace();
                        } catch (OSSException e) {
                            message.status = EMMessage.Status.FAIL;
                            e.printStackTrace();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 文件消息
     */
    private void handleFileExMessage(EMMessage message, final ViewHolder holder, final int position, View convertView, String mimeType) {
        try {
            LogUtil.i(TAG, "handleFileExMessage");
            // "fn" is the display name. "on" is the object name, and its extension picks the
            // bubble background: "report.xlsx" gives "xlsx" and the Excel drawable. Because
            // lastIndexOf must be greater than 0, a name with no dot, or only a leading dot such
            // as ".pdf", gets the generic file drawable.
            final String filename = message.getStringAttribute("fn", "");
            final String docName = message.getStringAttribute("on", "");

            String extension = "";
            if (docName != null && docName.lastIndexOf('.') > 0) {
                extension = docName.substring(docName.lastIndexOf('.') + 1);
            }
            int resId = 0;
            if ("doc".equals(extension) || "docx".equals(extension)) {
                if (message.direct == EMMessage.Direct.SEND) {
                    resId = R.drawable.chat_to_word;
                } else {
                    resId = R.drawable.chat_from_word;
                }
            } else if ("xls".equals(extension) || "xlsx".equals(extension)) {
                if (message.direct == EMMessage.Direct.SEND) {
                    resId = R.drawable.chat_to_excel;
                } else {
                    resId = R.drawable.chat_from_excel;
                }
            } else if ("ppt".equals(extension) || "pptx".equals(extension)) {
                if (message.direct == EMMessage.Direct.SEND) {
                    resId = R.drawable.chat_to_ppt;
                } else {
                    resId = R.drawable.chat_from_ppt;
                }
            } else if ("pdf".equals(extension)) {
                if (message.direct == EMMessage.Direct.SEND) {
                    resId = R.drawable.chat_to_pdf;
                } else {
                    resId = R.drawable.chat_from_pdf;
                }
            } else {
                if (message.direct == EMMessage.Direct.SEND) {
                    resId = R.drawable.chat_to_file;
                } else {
                    resId = R.drawable.chat_from_file;
                }
            }
            holder.ll_container.setBackgroundResource(resId);
            final int[] viewPsion = new int[2];
            // Records the press point for the popup and returns false, so click and long press
            // still fire.
            holder.ll_container.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mClickFile = true;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        viewPsion[0] = (int) event.getRawX();
                        viewPsion[1] = (int) event.getRawY();
                        Log.i("touch_pos", "x" + event.getRawX() + "y" + event.getRawY());
                    }
                    return false;
                }
            });
            // Opens the file through onCommand(11) with open set to true. isCanClick drops a tap
            // that comes within 2000 ms of the previous click attempt on any row.
            holder.ll_container.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isCanClick()) {
                        String objectName = message.getStringAttribute("on", "");
                        String filename = message.getStringAttribute("fn", "");
                        IChatActivity chatActivity = (IChatActivity) activity;
                        Intent itn = new Intent();
                        itn.putExtra("filename", filename);
                        itn.putExtra("name", objectName);
                        itn.putExtra("open", true);
                        chatActivity.onCommand(11, itn);
                    }
                }
            });
            // The long-press popup receives the file name, the object name, the position and the
            // FILE ordinal. Like the other long presses, it is always consumed.
            holder.ll_container.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (mIsOnLongClick) {
                        String objectName = message.getStringAttribute("on", "");
                        String filename = message.getStringAttribute("fn", "");
                        Intent intent = new Intent();
                        intent.putExtra("filename", filename);
                        intent.putExtra("name", objectName);
                        intent.putExtra("position", position);
                        intent.putExtra("type", Type.FILE.ordinal());

                        ContentPopup popupWin = new ContentPopup(activity, holder.ll_container, intent);
                        popupWin.showPopupwindow(viewPsion);

                        Log.e(TAG, "1docName=" + objectName + "\nfilename=" + filename);
                    }
                    mClickFile = false;
                    return true;
                }
            });
            holder.tv_file_name.setText(filename);
            // The size text is parsed from the object name by ParserCustomFileName. It is set only
            // when "on" is non-empty and the layout has a size view.
            if (docName != null && !docName.equals("") && holder.tv_file_size != null) {
                ParserCustomFileName parserCustomFileName = new ParserCustomFileName(docName);
                String fileSize = parserCustomFileName.getFileSizeWithUnit();
                holder.tv_file_size.setText(fileSize);
            }
            setMessageStatus(message, holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleExTenderMessage(EMMessage message, ViewHolder holder, int position, View convertView) {
        // The tender layout must contain tv_view inside lay_container, because it is used without
        // a null check.
        TextView tvView = (TextView) holder.ll_container.findViewById(R.id.tv_view);
        tvView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                IChatActivity chatActivity = ((IChatActivity) activity);
                // "ti" and "tn" are read at tap time, so the command always carries the message's
                // current values.
                int tenderId = message.getIntAttribute("ti", 0);
                String tenderName = message.getStringAttribute("tn", "");

                Intent data = new Intent();
                data.putExtra("msgId", message.getMsgId());
                data.putExtra("tenderId", tenderId);
                data.putExtra("tenderName", tenderName);
                // Handed to the activity as command 21 with the message id, tender id and tender
                // name.
                chatActivity.onCommand(21,
                        data);

            }

        });
        // tv_file_name is the card's title view here, set by initExHolderView's code 2 branch.
        holder.tv_file_name.setText(message.getStringAttribute("tn", ""));
        setMessageStatus(message, holder);
    }

    private void handleActiveFeeItem(final ViewHolder holder, final EMMessage message, final View vPay) {
        // Payment state for coupon cards with a pay button. vPay's tag holds the RequestHandler
        // from an earlier bind of this recycled row, and it is cancelled before new work starts.
        Object requestHandler = vPay.getTag();
        if (requestHandler != null) {
            ((RequestHandler) requestHandler).cancel();
        }
        // Only the user whose uri equals "du" ever sees the pay button.
        final String destId = message.getStringAttribute("du", "");
        final NetHttpClient client = NetHttpClient.create(true);
        vPay.setVisibility(View.GONE);
        try {
            // "mi" overrides the message id as the payment key, which lets a forwarded copy share
            // its order with the original message id it names.
            final String msgId = message.getStringAttribute("mi", message.getMsgId());
            int paid = message.getIntAttribute("paid", 0);
            LogUtil.i(TAG, "handleActiveFeeItem paid old: " + paid);
            // 从本地数据库读取支付状态
            if (1 != paid) {
                MessageOrder dao = new MessageOrder();
                OrderInfo orderInfo = dao.get(context, AppContext.getCurrentUser().getUid(), msgId);
                if (null != orderInfo) {
                    paid = orderInfo.getStatus();
                    orderInfo.getExpiredtime();
                    message.setAttribute("paid", paid);
                }
            }
            //支付成功
            if (1 == paid) {
                holder.ll_container.setEnabled(false);
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    vPay.setVisibility(View.GONE);
                }
            }
            //未支付
            else if (-1 == paid) {
                // Throttle: if the last unpaid reply came at time t, a rebind at t+2000 keeps paid
                // at -1 and sends nothing. A rebind at t+3500 sets paid to 0, restamps the entry,
                // and queries again. An id with no entry is queried at once.
                if (unpaid.containsKey(msgId)) {
                    if (new Date().getTime() - unpaid.get(msgId) > 3000) {
                        paid = 0;
                        unpaid.put(msgId, new Date().getTime());
                    }
                } else {
                    paid = 0;
                }
                // The pay button is shown only on a received card addressed to the current user
                // via "du".
                if (message.direct == EMMessage.Direct.RECEIVE && AppContext.getCurrentUser().getUri().equals(destId)) {
                    vPay.setVisibility(View.VISIBLE);
                    vPay.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each "mt" code reads its name and fee from its own attributes: 8
                            // uses "fn" and "p", 9 uses "cn" and "p", 13 uses "n" and "af" and
                            // sets activate, and 99 uses "sn" and "p". The fee stays a string
                            // here.
                            int mt = message.getIntAttribute("mt", 0);
                            String forward = message.getStringAttribute("f", message.getFrom());
                            System.out.println("forward=" + forward);
                            IChatActivity chatActivity = ((IChatActivity) activity);
                            String svcName = "";
                            String fee = "";
                            boolean activate = false;
                            Intent data = new Intent();
                            switch (mt) {
                                case 8:
                                    svcName = message.getStringAttribute("fn", "");
                                    fee = message.getStringAttribute("p", "0");
                                    break;
                                case 9:
                                    svcName = message.getStringAttribute("cn", "");
                                    fee = message.getStringAttribute("p", "0");
                                    break;
                                case 13:
                                    Log.v("coupon_msg", message.toString());
                                    svcName = message.getStringAttribute("n", "");
                                    fee = message.getStringAttribute("af", "0");
                                    activate = true;
                                    break;
                                case 99:
                                    svcName = message.getStringAttribute("sn", "");
                                    fee = message.getStringAttribute("p", "0");
                                    break;
                            }
                            data.putExtra("msgId", msgId);
                            data.putExtra("couponID", msgId);
                            data.putExtra("svcName", svcName);
                            data.putExtra("tradeType", 14);
                            // substring(1) drops the first character of the sender id. An empty
                            // "f" value would throw StringIndexOutOfBoundsException inside this
                            // click.
                            data.putExtra("destId", forward.substring(1));
                            data.putExtra("to", message.getTo());
                            data.putExtra("fee", fee);
                            data.putExtra("activate", activate);
                            chatActivity.onCommand(99,
                                    data);

                        }

                    });
                }
            }
            LogUtil.i(TAG, "handleActiveFeeItem paid new: " + paid);

            // paid is 0 only for a message with no known state, or an unpaid one whose throttle
            // window has passed. The request body is {"mi":[msgId]}.
            if (paid == 0) {
                JSONObject jsonObject = new JSONObject();
                JSONArray mi = new JSONArray();
                mi.put(msgId);
                jsonObject.put("mi", mi);

                String url = Config.getTraeStatusUrl();

                client.putJsonObject(jsonObject);
                RequestHandler handler = client.post(context, url, new JSONCallback() {

                    @Override
                    public void onGetResponse(HttpEntity entity) {
                        // onGetResponse records the result in the local order table. The code
                        // takes the "s" field of the first element of the "s" array: 0 or 6 is
                        // stored as status 1, and any other value as -1. For example,
                        // {"s":[{"s":6}]} stores 1.
                        super.onGetResponse(entity);
                        try {
                            int status = getJSONObject().getJSONArray("s").getJSONObject(0).getInt("s");

                            OrderInfo orderInfo = new OrderInfo();
                            orderInfo.setMsgId(msgId);

                            if (0 == status || 6 == status) {
                                orderInfo.setStatus(1);
                            } else {
                                orderInfo.setStatus(-1);
                            }

                            // "et" is read as epoch milliseconds in a string. A non-numeric value
                            // makes parseLong throw; the catch below takes it, and that order is
                            // not saved.
                            String sDate = message.getStringAttribute("et", String.valueOf(new Date().getTime() + default_expired_time));
                            long lExpiredTime = Long.parseLong(sDate);
                            orderInfo.setExpiredtime(lExpiredTime);

                            MessageOrder dao = new MessageOrder();
                            dao.add(context, AppContext.getCurrentUser().getUid(), orderInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject job) {
                        try {
                            int status = job.getJSONArray("s").getJSONObject(0).getInt("s");
                            // A paid reply clears the throttle entry, marks the message paid,
                            // hides the receiver's pay button and disables the card. Any other
                            // status stamps the throttle time, marks the message -1, and shows the
                            // pay button to the "du" user.
                            if (0 == status || 6 == status) {
                                unpaid.remove(msgId);
                                message.setAttribute("paid", 1);
                                if (message.direct == EMMessage.Direct.RECEIVE) {
                                    vPay.setVisibility(View.GONE);
                                }
                                holder.ll_container.setEnabled(false);
                            } else {
                                unpaid.put(msgId, new Date().getTime());
                                message.setAttribute("paid", -1);
                                if (message.direct == EMMessage.Direct.RECEIVE && AppContext.getCurrentUser().getUri().equals(destId)) {
                                    vPay.setVisibility(View.VISIBLE);
                                    vPay.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            int mt = message.getIntAttribute("mt", 0);
                                            String forward = message.getStringAttribute("f", message.getFrom());
                                            System.out.println("forward=" + forward);
                                            IChatActivity chatActivity = ((IChatActivity) activity);
                                            String svcName = "";
                                            String fee = "";
                                            boolean activate = false;
                                            Intent data = new Intent();
                                            switch (mt) {
                                                case 8:
                                                    svcName = message.getStringAttribute("fn", "");
                                                    fee = message.getStringAttribute("p", "0");
                                                    break;
                                                case 9:
                                                    svcName = message.getStringAttribute("cn", "");
                                                    fee = message.getStringAttribute("p", "0");
                                                    break;
                                                case 13:
                                                    svcName = message.getStringAttribute("n", "");
                                                    fee = message.getStringAttribute("af", "0");
                                                    activate = true;
                                                    break;
                                                case 99:
                                                    svcName = message.getStringAttribute("sn", "");
                                                    fee = message.getStringAttribute("p", "0");
                                                    break;
                                            }
                                            data.putExtra("msgId", msgId);
                                            data.putExtra("couponID", msgId);
                                            data.putExtra("svcName", svcName);
                                            data.putExtra("tradeType", 14);
                                            data.putExtra("destId", forward.substring(1));
                                            data.putExtra("to", message.getTo());
                                            data.putExtra("fee", fee);
                                            data.putExtra("activate", activate);
                                            chatActivity.onCommand(99,
                                                    data);

                                        }

                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request leaves every state as it was, so a later bind asks again
                    // once the throttle allows.
                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                    }

                });

                // Kept so the next bind of this row can cancel the request before it starts
                // another.
                vPay.setTag(handler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleFeePaidItem(final EMMessage message, final ViewHolder holder) {
        // Paid-state background for represent, draw and other-service cards. It always starts with
        // the unpaid background and no click listener. After that, "paid" is taken from the
        // message attribute, the local order table, or the server via getPayStatus, with the same
        // 3000 ms throttle as coupons. The pay tap is attached only by setCardStatus, after a
        // server reply says unpaid.
        if (message.direct == EMMessage.Direct.RECEIVE) {
            holder.ll_container.setBackgroundResource(R.drawable.fee_unpaid_from);
        } else {
            holder.ll_container.setBackgroundResource(R.drawable.fee_unpaid);
        }

        final TextMessageBody txtBody = (TextMessageBody) message.getBody();
        holder.ll_container.setOnClickListener(null);
        // Clearing the tag makes any reply still pending for this row's previous message fail the
        // client check in getPayStatus, so that reply cannot repaint the card.
        holder.ll_container.setTag(null);
        try {
            // "mi" overrides the message id as the payment key, with getMsgId as the fallback.
            String msgId = message.getStringAttribute("mi", message.getMsgId());
            LogUtil.i(TAG, " msgid: " + msgId);
            int paid = message.getIntAttribute("paid", 0);
            LogUtil.i(TAG, "handleFeePaidItem paid old: " + paid);
            // 从本地数据库读取支付状态
            if (1 != paid) {
                MessageOrder dao = new MessageOrder();
                OrderInfo orderInfo = dao.get(context, AppContext.getCurrentUser().getUid(), msgId);
                if (null != orderInfo) {
                    paid = orderInfo.getStatus();
                    orderInfo.getExpiredtime();
                    message.setAttribute("paid", paid);
                }
            }
            //支付成功
            if (1 == paid) {
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    holder.ll_container.setBackgroundResource(R.drawable.fee_paid_from);
                } else {
                    holder.ll_container.setBackgroundResource(R.drawable.fee_paid);
                }
            }
            //未支付
            else if (-1 == paid) {
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    holder.ll_container.setBackgroundResource(R.drawable.fee_unpaid_from);
                } else {
                    holder.ll_container.setBackgroundResource(R.drawable.fee_unpaid);
                }
                // 距上次查询超过3秒时重新从服务器获取支付状态
                if (unpaid.containsKey(msgId)) {
                    if (new Date().getTime() - unpaid.get(msgId) > 3000) {
                        paid = 0;
                        unpaid.put(msgId, new Date().getTime());
                    }
                } else {
                    // An id with no throttle entry has had no unpaid reply in this adapter yet, so
                    // it is queried at once.
                    paid = 0;
                }
            }

            LogUtil.i(TAG, "handleFeePaidItem paid new: " + paid);

            if (paid == 0) {
                //从服务器获取支付状态流程
                getPayStatus(message, holder, txtBody, msgId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPayStatus(final EMMessage message, final ViewHolder holder, final TextMessageBody txtBody, final String msgId)
            throws JSONException, UnsupportedEncodingException {
        // Posts {"mi":[msgId]} to the trade-status URL. A reply is applied only while
        // ll_container's tag still holds this same client. It then stores an OrderInfo (0 or 6
        // stored as status 1, anything else -1) and repaints: paid cards get the paid background,
        // and unpaid ones are throttled and sent to setCardStatus. Load errors are ignored.
        final AfinalHttpQuiet client = new AfinalHttpQuiet(context);
        JSONObject jsonObject = new JSONObject();
        JSONArray mi = new JSONArray();
        mi.put(msgId);
        jsonObject.put("mi", mi);

        String url = Config.getTraeStatusUrl();
        client.requestNetworkPost(context, jsonObject.toString(), url,
                new OnRequestListener() {

                    @Override
                    public void loadDataSuccess(final String strResult) {
                        try {
                            // This identity check drops a reply meant for a card that a recycled
                            // row no longer shows.
                            AfinalHttpQuiet tagClient = (AfinalHttpQuiet) holder.ll_container.getTag();
                            if (tagClient == client) {
                                int status = new JSONObject(strResult).getJSONArray("s").getJSONObject(0).getInt("s");

                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.setMsgId(msgId);

                                if (0 == status || 6 == status) {
                                    orderInfo.setStatus(1);
                                } else {
                                    orderInfo.setStatus(-1);
                                }

                                // The expiry defaults to now plus 24 hours when the message has no
                                // "et" attribute.
                                String sDate = message.getStringAttribute("et", String.valueOf(new Date().getTime() + default_expired_time));
                                long lExpiredTime = Long.parseLong(sDate);
                                orderInfo.setExpiredtime(lExpiredTime);

                                MessageOrder dao = new MessageOrder();
                                dao.add(context, AppContext.getCurrentUser().getUid(), orderInfo);

                                if (0 == status || 6 == status) {
                                    unpaid.remove(msgId);
                                    message.setAttribute("paid", 1);
                                    if (message.direct == EMMessage.Direct.RECEIVE) {
                                        holder.ll_container.setBackgroundResource(R.drawable.fee_paid_from);
                                    } else {
                                        holder.ll_container.setBackgroundResource(R.drawable.fee_paid);
                                    }
                                } else {
                                    unpaid.put(msgId, new Date().getTime());
                                    message.setAttribute("paid", -1);
                                    setCardStatus(message, holder, txtBody, msgId);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void loadDataError(Throwable error,
                                              int errorNo, String strMsg) {

                    }
                });

        // Set after the request is issued. loadDataSuccess compares against it, and
        // handleFeePaidItem clears it on every bind.
        holder.ll_container.setTag(client);

    }

    private void setCardStatus(final EMMessage message, final ViewHolder holder, final TextMessageBody txtBody, final String msgId) {
        //未支付处理流程
        if (message.direct == EMMessage.Direct.RECEIVE) {
            holder.ll_container.setBackgroundResource(R.drawable.fee_unpaid_from);
        } else {
            holder.ll_container.setBackgroundResource(R.drawable.fee_unpaid);
        }
        if (message.direct == EMMessage.Direct.RECEIVE && AppContext.getCurrentUser().getUserType() == 0) {
            holder.ll_container.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setPayClick(message, txtBody, msgId);
                }

            });
        }
    }

    private void setPayClick(final EMMessage message, final TextMessageBody txtBody, final String msgId) {
        // tradeType is 99 unless "pt" is 1, which makes it 6. The service name comes from "fn",
        // "cn" or "sn" for codes 8, 9 and 99, and stays empty for any other code.
        int mt = message.getIntAttribute("mt", 0);
        int tradeType = 99;
        int payType = message.getIntAttribute("pt", 0);
        if (payType == 1) {
            tradeType = 6;
        }
        String forward = message.getStringAttribute("f", message.getFrom());
        IChatActivity chatActivity = ((IChatActivity) activity);
        String svcName = "";
        switch (mt) {
            case 8:
                svcName = message.getStringAttribute("fn", "");
                break;
            case 9:
                svcName = message.getStringAttribute("cn", "");
                break;
            case 99:
                svcName = message.getStringAttribute("sn", "");
                break;
        }
        Intent data = new Intent();

        PaymentParameter paymentParameter = new PaymentParameter();
        paymentParameter.setMsgID(msgId);
        paymentParameter.setServiceName(svcName);
        paymentParameter.setTradeType(tradeType);
        // The destination id is the sender id minus its first character, parsed as an int: for
        // example, "u42" gives 42. A non-numeric remainder throws NumberFormatException out of
        // this click. The fee "p" must parse as a float, and a missing one gives 0.
        paymentParameter.setDestinationID(Integer.parseInt(forward.substring(1)));
        paymentParameter.setChatGroupId(message.getTo());
        paymentParameter.setFee(Float.parseFloat(message.getStringAttribute("p", "0")));
        paymentParameter.setDescription(txtBody.getMessage());
        paymentParameter.setDestinationType(2);

        // The whole payment request travels to the activity as one PaymentParameter under command
        // 99.
        data.putExtra("payment_parameter", paymentParameter);
        chatActivity.onCommand(99,
                data);
    }

    private void handleExRepresentMessage(EMMessage message, ViewHolder holder, int position, View convertView) {
        // Represent card: the title comes from the body text, the name from "cn", and the fee from
        // "p" formatted by CurrencyUtils. The pay-flow line shows the second fixed label when "pt"
        // is 2 and the first otherwise, with a missing "pt" read as 1.
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        TextView tvSvcTitle = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_title);
        TextView tvSvcName = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_name);
        TextView tvPay = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_fee);
        TextView tvPayFlow = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_fee_pay_flow);

        // Called before the texts are set. It resets the background and the click listener that a
        // recycled row may still hold.
        handleFeePaidItem(message, holder);
        tvSvcTitle.setText(txtBody.getMessage());
        tvSvcName.setText(message.getStringAttribute("cn", ""));
        String payTypeTitle = "全流程资金监管";
        if (2 == message.getIntAttribute("pt", 1)) {
            payTypeTitle = "直接支付";
        }
        tvPayFlow.setText(payTypeTitle);
        tvPayFlow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the pay-flow line opens PayStyleDialog with the finances text when "pt"
                // is 1, and with the direct-pay text for any other value.
                int payType = message.getIntAttribute("pt", 1);
                if (payType == 1) {

                    PayStyleDialog dialog = new PayStyleDialog(activity, R.style.PayStyleDialog, activity.getResources().getString(R.string.pay_type_finances), true);
                    dialog.show();
                } else {
                    PayStyleDialog dialog = new PayStyleDialog(activity, R.style.PayStyleDialog, activity.getResources().getString(R.string.pay_type_direct_pay), true);
                    dialog.show();
                }
            }
        });
        // "p" must parse as a float; a missing value is read as "0" and shows a zero amount.
        float value = Float.parseFloat(message.getStringAttribute("p", "0"));
        String sValue = CurrencyUtils.formatCurrency(activity, value);
        tvPay.setText(sValue);
        setMessageStatus(message, holder);
    }

    private void handleExDrawMessage(EMMessage message, ViewHolder holder, int position, View convertView) {
        // Draw card: it binds like the represent card, but the service name comes from "fn".
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        TextView tvSvcTitle = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_title);
        TextView tvSvcName = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_name);
        TextView tvPay = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_fee);
        TextView tvPayFlow = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_fee_pay_flow);

        handleFeePaidItem(message, holder);
        tvSvcTitle.setText(txtBody.getMessage());
        String payTypeTitle = "全流程资金监管";
        if (2 == message.getIntAttribute("pt", 1)) {
            payTypeTitle = "直接支付";
        }
        tvPayFlow.setText(payTypeTitle);
        tvPayFlow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int payType = message.getIntAttribute("pt", 1);
                if (payType == 1) {

                    PayStyleDialog dialog = new PayStyleDialog(activity, R.style.PayStyleDialog, activity.getResources().getString(R.string.pay_type_finances), true);
                    dialog.show();
                } else {
                    PayStyleDialog dialog = new PayStyleDialog(activity, R.style.PayStyleDialog, activity.getResources().getString(R.string.pay_type_direct_pay), true);
                    dialog.show();
                }
            }
        });
        tvSvcName.setText(message.getStringAttribute("fn", ""));
        float value = Float.parseFloat(message.getStringAttribute("p", "0"));
        String cost = CurrencyUtils.formatCurrency(activity, value);
        tvPay.setText(cost);
        setMessageStatus(message, holder);
    }

    /**
     * Other-service card. An absent "p" counts as 0.
     */
    private void handleExOtherMessage(EMMessage message, ViewHolder holder, int position, View convertView) {
        // Unlike the represent and draw cards, the title is a fixed string resource rather than
        // the body text, and payment state is bound after the texts.
        TextView tvSvcTitle = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_title);
        TextView tvSvcName = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_name);
        TextView tvFee = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_fee);

        TextView tvPayFlow = (TextView) holder.ll_container.findViewById(com.velvato.exp.R.id.tv_svc_fee_pay_flow);

        final String svcName = message.getStringAttribute("sn", "");
        final String price = message.getStringAttribute("p", "0");
        tvSvcTitle.setText(R.string.service_other);
        tvSvcName.setText(svcName);
        String cost = CurrencyUtils.formatCurrency(context, Float.parseFloat(price));
        tvFee.setText(cost);

        String payTypeTitle = "全流程资金监管";
        if (2 == message.getIntAttribute("pt", 1)) {
            payTypeTitle = "直接支付";
        }
        tvPayFlow.setText(payTypeTitle);
        tvPayFlow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int payType = message.getIntAttribute("pt", 1);
                if (payType == 1) {

                    PayStyleDialog dialog = new PayStyleDialog(activity, R.style.PayStyleDialog, activity.getResources().getString(R.string.pay_type_finances), true);
                    dialog.show();
                } else {
                    PayStyleDialog dialog = new PayStyleDialog(activity, R.style.PayStyleDialog, activity.getResources().getString(R.string.pay_type_direct_pay), true);
                    dialog.show();
                }
            }
        });

        handleFeePaidItem(message, holder);
        setMessageStatus(message, holder);
    }

    /**
     * Status views for sent messages only; received rows are left untouched. INPROGRESS shows both
     * the progress bar and the status icon. Any other status, such as CREATE, starts
     * sendMsgInBackground, so the first bind of a new outgoing message is what sends it.
     */
    private void setMessageStatus(EMMessage message, ViewHolder holder) {
        if (message.direct == EMMessage.Direct.SEND) {
            switch (message.status) {
                case SUCCESS: // 发送成功
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                case FAIL: // 发送失败
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS: // 发送中
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    break;
                default:
                    // 发送消息
                    sendMsgInBackground(message, holder);
            }
        }
    }

    private void handleExCouponMessage(EMMessage message,
                                       final ViewHolder holder, int position, View convertView) {
        // Coupon card: the kind comes from "t" (default 2). Kind 1 shows the title "n", the type
        // and conditions views, and the activation cost "af", and its payment state is bound by
        // handleActiveFeeItem. Every other kind hides those views and the pay button and marks the
        // card selected. "view more" sends command 5 with the coupon id, the kind and the sender
        // uri.
        TextView tvSvcTitle = (TextView) holder.ll_container
                .findViewById(R.id.tv_svc_title);
        View layCondition = holder.ll_container.findViewById(R.id.layCondition);
        TextView tvSvcType = (TextView) holder.ll_container.findViewById(R.id.tv_svc_type);
        TextView tvFee = (TextView) holder.ll_container
                .findViewById(R.id.tv_svc_fee);
        TextView tvActiveCost = (TextView) holder.ll_container
                .findViewById(R.id.tv_active_cost);
        TextView tvPeriod = (TextView) holder.ll_container
                .findViewById(R.id.tv_period);
        View vPay = holder.ll_container.findViewById(R.id.tv_pay);
        TextView tv_vmore = (TextView) holder.ll_container
                .findViewById(R.id.tv_viewmore);
        // "t" is stored as a string, so a non-numeric value throws NumberFormatException here.
        int type = Integer.parseInt(message.getStringAttribute("t", String.valueOf(2)));
        final String msgId = message.getStringAttribute("mi", message.getMsgId());
        final String forward = message.getStringAttribute("f", message.getFrom());
        final Intent intent = new Intent();
        intent.putExtra("couponId", msgId);
        intent.putExtra("type", type);
        intent.putExtra("uri", forward);
        // Re-enabled on every bind because handleActiveFeeItem disables paid cards, and this row
        // may be recycled from one of them.
        holder.ll_container.setEnabled(true);

        if (1 == type) {
            // The initial pay-button visibility comes from "du". handleActiveFeeItem then hides
            // the button first and shows it again only while the card is unpaid.
            if (message.direct == EMMessage.Direct.RECEIVE && message.getStringAttribute("du", "").equals(AppContext.getCurrentUser().getUri())) {
                vPay.setVisibility(View.VISIBLE);
            } else {
                vPay.setVisibility(View.GONE);
            }
            handleActiveFeeItem(holder, message, vPay);
            holder.ll_container.setSelected(false);

            tv_vmore.setTextColor(Color.rgb(0x00, 0x85, 0x80));

            tvSvcTitle.setVisibility(View.VISIBLE);
            tvSvcTitle
                    .setText(message.getStringAttribute("n", ""));
            tvSvcType.setVisibility(View.VISIBLE);
            layCondition.setVisibility(View.VISIBLE);

            // The activation cost comes from "af" inserted into a formatted string resource; a
            // missing value shows "0".
            tvActiveCost.setText(context.getResources().getString(
                    R.string.active_cost_format,
                    message.getStringAttribute("af", "0")));
        } else {
            vPay.setVisibility(View.GONE);
            holder.ll_container.setSelected(true);
            tv_vmore.setTextColor(Color.rgb(0x79, 0x34, 0x2C));

            tvSvcTitle.setVisibility(View.GONE);
            tvSvcType.setVisibility(View.GONE);
            layCondition.setVisibility(View.GONE);
        }
        tv_vmore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                IChatActivity chatActivity = ((IChatActivity) activity);
                chatActivity.onCommand(5, intent);
            }
        });
        // "c" is shown as raw text, without currency formatting.
        tvFee.setText(message.getStringAttribute("c", "0"));
        // "st" and "et" are epoch milliseconds stored as strings; only the end date is displayed,
        // formatted as year-month-day in the default locale.
        long start = Long.parseLong(message.getStringAttribute("st", "0"));
        long end = Long.parseLong(message.getStringAttribute("et", "0"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date startDate = new Date(start);
        format.format(startDate);
        Date endDate = new Date(end);
        String e = format.format(endDate);
        tvPeriod.setText(e);
        // On sent cards the pay button is always hidden, whatever the payment branch above did.
        // The status views then follow the message status, and any status outside the three listed
        // sends the message.
        if (message.direct == EMMessage.Direct.SEND) {
            vPay.setVisibility(View.GONE);
            switch (message.status) {
                case SUCCESS: // 发送成功
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                case FAIL: // 发送失败
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS: // 发送中
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                default:
                    // 发送消息
                    sendMsgInBackground(message, holder);
            }
        }
    }

    private void handleSystemMessage(final EMMessage message,
                                     final ViewHolder holder, final int position, View convertView) {
        try {
            // Shows the body text with emoji spans in item_text. Any exception is logged and the
            // row is left without text.
            TextMessageBody txtBody = (TextMessageBody) message.getBody();
            Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
            // 设置内容
            holder.tv.setText(span, BufferType.SPANNABLE);
        } catch (Exception e) {
            LogUtil.e("YEAH", "&@#$%^=UN_TOP_LEVEL_EXCEPTION");
            e.printStackTrace();
        }
        // The system layout has no status views, so only the default case acts: an unsent outgoing
        // system message is sent from here.
        if (message.direct == EMMessage.Direct.SEND) {
            switch (message.status) {
                case SUCCESS: // 发送成功
                    break;
                case FAIL: // 发送失败
                    break;
                case INPROGRESS: // 发送中
                    break;
                default:
                    // 发送消息
                    sendMsgInBackground(message, holder);
            }
        }
    }

    /**
     * 发送消息方法
     */
    public void sendMsgInBackground(final EMMessage message,
                                    final ViewHolder holder) {
        // Messages already in flight are skipped, so repeated binds during a send do nothing.
        if (!mSendMsgIdSet.contains(message.getMsgId())) {
            // Rows without a progress bar, such as system rows, skip the visual reset.
            if (holder.pb != null) {
                //刚开始发送的时候隐藏
                holder.staus_iv.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
            }
            //发送前检查与环信服务器的连接
            if (!EMChatManager.getInstance().isConnected()) {
                final AppUser myInfo = AppContext.getCurrentUser();
                String mpwd = TextUtil.toMD5String(myInfo.getToken());
                GStoneChatLib.getInstance().login(myInfo.getUri(), mpwd, new GStoneChatCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
            //设置为发送中状态
            message.status = EMMessage.Status.INPROGRESS;
            JSONObject job = null;
            try {
                // Adding the id before the request is what blocks duplicate sends. "isFromServer"
                // is set to 1 before serialization, so the posted JSON carries it.
                mSendMsgIdSet.add(message.getMsgId());
                message.setAttribute("isFromServer", 1);
                job = ChatMessageUtils.toJSONObject(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String url = Config.getSendMsgUrl();
            final AfinalHttpQuiet httpQuiet = new AfinalHttpQuiet(context);
            if (holder.staus_iv != null) {
                holder.staus_iv.setTag(httpQuiet);
            }

            httpQuiet.requestNetworkPost(context, job.toString(), url, new OnRequestListener() {

                @Override
                public void loadDataSuccess(String sResult) {
                    // A missing or unparsable "c" leaves code at 1000, so such replies count as
                    // success.
                    int code = 1000;
                    try {
                        JSONObject response = new JSONObject(sResult);
                        if (response.has("c")) {
                            code = response.optInt("c");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e(TAG, "loadDataSuccess:" + message.getMsgId() + "| status:" + message.status.name());
                    // The id is removed before branching, so the 1016 path also frees it.
                    mSendMsgIdSet.remove(message.getMsgId());
                    // Reply code 1016 calls removeChat on a ChatActivity and leaves the message
                    // status as it is; any other code marks it SUCCESS.
                    if (code == 1016) {
                        if (activity instanceof ChatActivity) {
                            ChatActivity currentActivity = (ChatActivity) activity;
                            currentActivity.removeChat();
                        }
                    } else {
                        message.status = EMMessage.Status.SUCCESS;
                        updateSendedView(message, holder);
                    }
                }

                @Override
                public void loadDataError(Throwable error,
                                          int errorNo, String strMsg) {
                    mSendMsgIdSet.remove(message.getMsgId());
                    LogUtil.e(TAG, "loadDataError:" + message.getMsgId() + "| status:" + message.status.name());
                    // Errors mark FAIL, and updateSendedView stores the status, shows the failure
                    // toast and refreshes the list.
                    message.status = EMMessage.Status.FAIL;
                    updateSendedView(message, holder);
                }
            });
        }
    }

    // 从网上下载到本地
    private void showDownloadImageProgress(final EMMessage message, final ViewHolder holder) {
        // Shows the progress views, then shows a cached 150×150 thumbnail of the "on" object when
        // one exists and hides progress. A download starts either way; on success the thumbnail is
        // decoded again and set on the UI thread. Download failures are ignored.
        System.err.println("!!! show download image progress");

        if (holder.pb != null)
            holder.pb.setVisibility(View.VISIBLE);
        if (holder.tv != null)
            holder.tv.setVisibility(View.VISIBLE);
        final String filename = message.getStringAttribute("on", null);
        try {
            final Bitmap bmp = MyFileStorage.getMyImage(context, filename, THUMB_IMG_WIDTH,
                    THUMB_IMG_HEIGHT);
            if (bmp != null) {
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                holder.pictureIv.setImageBitmap(bmp);
            }
            MyFileStorage.downloadImage(context, filename, new SaveCallback() {

                @Override
                public void onSuccess(String objectKey) {
                    final Bitmap bmp = MyFileStorage.getMyImage(context, filename,
                            THUMB_IMG_WIDTH, THUMB_IMG_HEIGHT);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            holder.pictureIv.setImageBitmap(bmp);
                        }
                    });

                }

                @Override
                public void onFailure(String arg0, OSSException arg1) {

                }

                @Override
                public void onProgress(String arg0, int arg1, int arg2) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送图片
     */
    private void sendPictureMessage(final EMMessage message,
                                    final ViewHolder holder) {
        // Resets the row to 0%, then uploads the "file" picture. On success it sends the message
        // and schedules a list refresh 2000 ms later. On failure it marks FAIL and refreshes
        // through updateSendedView. Without a local file it skips the upload and sends straight
        // away.
        try {
            message.getTo();
            holder.staus_iv.setVisibility(View.GONE);
            holder.pb.setVisibility(View.VISIBLE);
            holder.tv.setVisibility(View.VISIBLE);
            holder.tv.setText("0%");
            System.currentTimeMillis();
            String filePath = message.getStringAttribute("file", null);
            LogUtil.i("MessageAdapterpicture ", "file path:" + filePath);
            final File file = filePath != null ? new File(filePath) : null;

            if (file != null && file.exists()) {
                LogUtil.i("MessageAdapterpicture2", "file null");
                Uri.fromFile(file);
                // Set before the upload so a rebind meanwhile lands in handleImageMessage's
                // INPROGRESS case and does not upload twice.
                message.status = EMMessage.Status.INPROGRESS;
                MyFileStorage.uploadChatPicture(context, filePath,
                        new SaveCallback() {

                            @Override
                            public void onSuccess(String objectKey) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        LogUtil.i("MessageAdapterpicture", "uploadDocument success");
                                        sendMsgInBackground(message, holder);
                                        mHandler.sendEmptyMessageDelayed(0, 2000);

                                    }
                                });

                            }

                            @Override
                            public void onFailure(String arg0, OSSException arg1) {
                                message.status = EMMessage.Status.FAIL;
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        LogUtil.i("MessageAdapterpicture", "uploadDocument onFailure");
                                        holder.pb.setVisibility(View.GONE);
                                        holder.tv.setVisibility(View.GONE);
                                        updateSendedView(message, holder);
                                    }
                                });

                            }

                            @Override
                            public void onProgress(String arg0, int arg1, int arg2) {
                                // Integer percent of bytes done; for example, 30 of 120 gives 3000
                                // / 120 = 25, shown as "25%".
                                final int progress = arg1 * 100 / arg2;
                                message.status = EMMessage.Status.INPROGRESS;
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        LogUtil.i("MessageAdapterpicture", "uploadDocument onProgress");

                                        holder.tv.setText(new StringBuilder(String
                                                .valueOf(progress)).append("%")
                                                .toString());

                                    }
                                });
                            }
                        });
            } else {
                // 本地图片文件不存在时直接发送消息
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                // SUCCESS here is replaced by INPROGRESS in sendMsgInBackground and set again from
                // the server reply.
                message.status = EMMessage.Status.SUCCESS;
                LogUtil.i("MessageAdapterpicture", "file null");
                sendMsgInBackground(message, holder);

            }
        } catch (Exception e) {
            // Any exception before or during the upload call marks the message FAIL. No view is
            // refreshed here; the next bind shows the resend icon.
            message.status = EMMessage.Status.FAIL;
            e.printStackTrace();
        }
    }


    private void updateSendedView(final EMMessage message,
                                  final ViewHolder holder) {
        // Frees the id for resending, stores the new status through LocalDataManager, then posts
        // the toast and the full-list refresh to the UI thread. It may be called from any thread.
        mSendMsgIdSet.remove(message.getMsgId());
        LocalDataManager ldm = LocalDataManager.getInstance(activity);
        ldm.updateChatMessageStatus(message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.status == Status.FAIL) {
                    ToastUtils.makeText(activity, new StringBuilder(activity.getString(R.string.send_fail)).append(activity.getString(R.string.connect_failuer_toast)).toString(), Toast.LENGTH_SHORT);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 显示图片
     */
    private boolean showImageView(SimpleDraweeView iv, String filePath, String remoteDir,
                                  final EMMessage message, int positoion) {

        // Binds one picture: the click opens the gallery, the view size is derived, and the image
        // is loaded through Fresco from a remote URL built from the object name. Size data comes
        // from ParserCustomFileName on that name; width 0 means the name gave none. It always
        // returns false.
        LogUtil.i(TAG, "image filePath:" + filePath + " | remoteDir:" + remoteDir);
        try {
            iv.setClickable(true);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCanClick()) {
                        int photoPosition = 0;

                        // The gallery index is looked up the same way getPictureList filled
                        // images: the local path if it exists, otherwise the object name. A
                        // missing entry gives -1.
                        if (!TextUtils.isEmpty(filePath)) {
                            if (new File(filePath).exists()) {
                                photoPosition = images.indexOf(filePath);
                            } else {
                                photoPosition = images.indexOf(remoteDir);
                            }
                        } else {
                            photoPosition = images.indexOf(remoteDir);
                        }

                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("photo_path_list", images);
                        intent.putExtra("photo_position", photoPosition);
                        intent.putExtra("photo_type", 0);
                        intent.putExtra("photo_default_resid", R.drawable.default_image);

                        ((IChatActivity) activity).onCommand(12, intent);
                    }

                }
            });
            ParserCustomFileName parserFileName = new ParserCustomFileName(remoteDir);
            int width = parserFileName.getImgWidth();
            int height = parserFileName.getImgHeight();
            String size = parserFileName.getFileSizeWithUnit();
            LogUtil.i(TAG, "width:" + width + "|height:" + height + "| size:" + size);
            String url = null;
            //当图片的宽高比超过1：5时进行压缩
            if (width > 0 && height > 0 && (width / height > 5 || height / width > 5)) {
                url = "http://img.example/data/imgcompress?on=" + remoteDir + "&w=" + "300" + "&h=" + "300";
            } else {
                url = "http://files.example/" + remoteDir + "@0e_300w_1l_70Q.jpg";
            }
            LogUtil.i(TAG, "image url:" + url);
            Uri uri = Uri.parse(url);
            // The URL is kept in the tag so the postprocessor can tell whether this view still
            // shows the same image when decoding finishes.
            iv.setTag(url);
            // With no size in the name, the image is fetched in full and a postprocessor sizes the
            // view from the decoded bitmap.
            if ((width == 0)) {
                final String s = url;
                class MyPostprocessor extends BasePostprocessor {
                    @Override
                    public void process(final Bitmap bitmap) {
                        LogUtil.i(TAG, "w:" + bitmap.getWidth() + " | h:" + bitmap.getHeight());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped when the recycled view now shows another URL, so a late
                                // decode does not resize the wrong picture.
                                if (iv.getTag().equals(s)) {
                                    WindowManager wm = activity.getWindowManager();

                                    Display d = wm.getDefaultDisplay();
                                    int screenWidth = d.getWidth();
                                    // The scale factor is screen width / 1000. On a 1080 px screen
                                    // a 400×300 bitmap becomes 432×324, and the ratio rounds to
                                    // 1.33. Each side is then raised to at least 100 px, so a
                                    // 50×50 bitmap becomes 100×100, while the aspect ratio keeps
                                    // its pre-floor value.
                                    float sc = screenWidth * 1.0f / 1000;
                                    int w = (int) (bitmap.getWidth() * sc);
                                    int h = (int) (bitmap.getHeight() * sc);
                                    float scale = w * 1.0f / (h * 1.0f);

                                    //保留两位小数
                                    BigDecimal b = new BigDecimal(scale);
                                    float newScale = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                                    w = w < 100 ? 100 : w;
                                    h = h < 100 ? 100 : h;
                                    RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(w, h);

                                    if (message.direct == EMMessage.Direct.RECEIVE) {
                                        iv.setBackgroundResource(R.drawable.chatfrom_bg);
                                    } else {
                                        iv.setBackgroundResource(R.drawable.chatto_bg);
                                    }
                                    iv.setLayoutParams(ivLp);
                                    iv.setAspectRatio(newScale);
                                }
                            }
                        });
                    }
                }
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setPostprocessor(new MyPostprocessor())
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build();
                PipelineDraweeController controller = (PipelineDraweeController)
                        Fresco.newDraweeControllerBuilder()
                                .setOldController(iv.getController())
                                .setImageRequest(request)
                                .build();
                iv.setController(controller);
                iv.setAspectRatio(1.0f);
            } else {
                final int MAX_WIDTH = 500;
                final int MAX_HEIGHT = 500;

                final int THUMB_MAX_WIDTH = 200;
                final int THUMB_MAX_HEIGHT = 200;

                final int MAX_MAX_WIDTH = 350;
                final int MAX_MAX_HEIGHT = 350;

                final int PICTURE_MAX_WIDTH = 150;
                final int PICTURE_MAX_HEIGHT = 150;

                RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // GstoneUtil.getScaleWidthAndHeight receives the parsed size, the 1000 reference
                // width and four pairs of bounds, and returns width then height for the layout.
                int swh[] = GstoneUtil.getScaleWidthAndHeight(activity, 1000,
                        width, height, MAX_WIDTH, MAX_HEIGHT, THUMB_MAX_WIDTH, THUMB_MAX_HEIGHT,
                        MAX_MAX_WIDTH, MAX_MAX_HEIGHT, PICTURE_MAX_WIDTH, PICTURE_MAX_HEIGHT);
                ivLp.width = swh[0];
                ivLp.height = swh[1];

                if (message.direct == EMMessage.Direct.RECEIVE) {
                    iv.setBackgroundResource(R.drawable.chatfrom_bg);
                } else {
                    iv.setBackgroundResource(R.drawable.chatto_bg);
                }
                //当图片的宽高比超过1：5时进行压缩
                if (width / height > 5 || height / width > 5) {
                    final int CUSTOM_WIDTH = GstoneUtil.getMappingScreenSize(activity, 1000, 500, 350);
                    final int CUSTOM_HEIGHT = GstoneUtil.getMappingScreenSize(activity, 1000, 500, 350);
                    width = CUSTOM_WIDTH;
                    height = CUSTOM_HEIGHT;
                    ivLp.width = CUSTOM_WIDTH;
                    ivLp.height = CUSTOM_HEIGHT;
                }
                iv.setLayoutParams(ivLp);
                if (message.direct == EMMessage.Direct.SEND) {
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        LogUtil.i(TAG, "2width:" + width + "|height:" + height + "| size:" + size);
                        // For a sent picture with a local path, Fresco tries the local file first
                        // (decoded at 100×100) and falls back to the remote image. The picture can
                        // show before the upload completes.
                        ImageRequest request2 = ImageRequestBuilder
                                .newBuilderWithSource(Uri.fromFile(file))
                                .setResizeOptions(new ResizeOptions(100, 100))
                                .setLocalThumbnailPreviewsEnabled(true)
                                .build();
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(uri)
                                .setResizeOptions(new ResizeOptions(ivLp.width, ivLp.height))
                                .build();
                        ImageRequest[] requests = {request2, request};
                        PipelineDraweeController controller = (PipelineDraweeController)
                                Fresco.newDraweeControllerBuilder()
                                        .setFirstAvailableImageRequests(requests)
                                        .setOldController(iv.getController())
                                        .build();
                        iv.setController(controller);
                        // The aspect ratio uses the parsed size, or the square size for very long
                        // or tall images; the 1.0f factor keeps the division in floating point.
                        iv.setAspectRatio(1.0f * width / height);
                    } else {
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(uri)
                                .setResizeOptions(new ResizeOptions(ivLp.width, ivLp.height))
                                .build();
                        PipelineDraweeController controller = (PipelineDraweeController)
                                Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(request)
                                        .setOldController(iv.getController())
                                        .build();
                        iv.setController(controller);
                        iv.setAspectRatio(1.0f * width / height);
                    }
                } else {
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .setResizeOptions(new ResizeOptions(ivLp.width, ivLp.height))
                            .build();
                    PipelineDraweeController controller = (PipelineDraweeController)
                            Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(request)
                                    .setOldController(iv.getController())
                                    .build();
                    iv.setController(controller);
                    iv.setAspectRatio(1.0f * width / height);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The given maps themselves are stored, not copies, so later changes by the caller appear on
     * the next bind. The refresh redraws names, head images and badges at once.
     */
    public void setMemberInfoMap(HashMap<String, String> nameMap, HashMap<String, String> headMap, HashMap<String, Integer> certifyMap) {
        mNameMap = nameMap;
        mHeadPathMap = headMap;
        mCertifyhMap = certifyMap;
        notifyDataSetChanged();
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        return null;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {

    }

    /**
     * One-way switch: no method in this class turns long-press popups back on.
     */
    public void setNoOnLongClick() {
        mIsOnLongClick = false;
    }

    /**
     * Cached in each row's tag by getView. Which fields are set depends on the layout chosen by
     * initExHolderView or the plain-text branch. tv_ack and tv_delivered are looked up again on
     * every bind of a sent one-to-one message.
     */
    public static class ViewHolder {
        ImageView iv;
        TextView tv;
        ProgressBar pb;
        LinearLayout container_status_btn;
        ImageView staus_iv;
        SimpleDraweeView head_iv;
        FrameLayout addCertifyFl;
        SimpleDraweeView pictureIv;
        TextView tv_file_name;
        TextView tv_file_size;
        TextView tv_file_download_state;
        ImageView playBtn;
        TextView timeLength;
        TextView size;
        LinearLayout ll_container;
        ImageView iv_read_status;
        // 显示已读回执状态
        TextView tv_ack;
        // 显示送达回执状态
        TextView tv_delivered;
        RelativeLayout voiceRl;
        TextView tv_userId;
    }

    class MapClickListener implements OnClickListener {

        LatLng location;
        String address;

        public MapClickListener(LatLng loc, String address) {
            location = loc;
            this.address = address;

        }

        @Override
        public void onClick(View v) {
        }

    }

    /**
     * Returns true only when more than 2000 ms have passed since the previous call. Every call,
     * even a refused one, restarts the window: taps at 0, 1500 and 3000 ms let only the first
     * through, and a tap at 5500 ms passes. The window is shared by file and picture taps on all
     * rows.
     */
    private boolean isCanClick() {
        boolean canClick = false;
        if (System.currentTimeMillis() - mCurrentClickTime > 2000) {
            mCurrentClickTime = System.currentTimeMillis();
            canClick = true;
        } else {
            mCurrentClickTime = System.currentTimeMillis();
            canClick = false;
        }
        return canClick;
    }

    /**
     * Every appendData overload adds through the base class and then rebuilds images, so gallery
     * indexes follow the new list order.
     */
    @Override
    public void appendData(List<EMMessage> data) {
        super.appendData(data);
        getPictureList();
    }

    @Override
    public void appendData(EMMessage data) {
        super.appendData(data);
        getPictureList();
    }

    @Override
    public void appendData(int postion, List<EMMessage> data) {
        super.appendData(postion, data);
        getPictureList();
    }

    @Override
    public void appendData(int position, EMMessage data) {
        super.appendData(position, data);
        getPictureList();
    }

    /**
     * Walks the whole list and collects only "mt" 1 messages with a png or jpeg MIME. For each, it
     * adds the "file" path when it is non-empty and exists, otherwise the "on" name, which may be
     * null. For example, text, a png with an existing local file, and a jpeg without one give
     * [localPath, objectName].
     */
    private void getPictureList() {
        images.clear();
        List<EMMessage> list = getList();
        for (int i = 0; i < list.size(); i++) {
            EMMessage msg = list.get(i);
            int msg_type = msg.getIntAttribute("mt", -1);
            if (1 == msg_type) {
                String mimeType = msg.getStringAttribute("mm", null);
                String filename = msg.getStringAttribute("on", null);

                if ("image/png".equals(mimeType)) {
                    String localPath = msg.getStringAttribute("file", "");
                    if (!TextUtils.isEmpty(localPath)) {
                        if (new File(localPath).exists()) {
                            images.add(localPath);
                        } else {
                            images.add(filename);
                        }
                    } else {
                        images.add(filename);
                    }
                } else if ("image/jpeg".equals(mimeType)) {
                    String localPath = msg.getStringAttribute("file", "");
                    if (!TextUtils.isEmpty(localPath)) {
                        if (new File(localPath).exists()) {
                            images.add(localPath);
                        } else {
                            images.add(filename);
                        }
                    } else {
                        images.add(filename);
                    }
                }
            }
        }
    }
}

/*
 * Renders a grid of group chat members for a preview page or an editable page, plus special add,
 * remove and empty tiles chosen by each item's show type. The base list adapter calls
 * createConvertView to inflate a cell and cache its views, then freshConvertView, which passes the
 * item to handleMemberType to bind name, avatar and click handlers. Delete mode lives in a static
 * field on ChildGroupMembersActivity, so this adapter, any other instance and that activity all
 * read and write one shared flag. setShowDeleteButton changes that flag and redraws the grid.
 * Member taps, add requests and confirmed deletions leave through the OnGroupMemberAdapterClick2
 * listener.
 */
package com.velvato.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velvato.common.base.BaseListAdapter;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.exp.R;
import com.velvato.exp.activity.ChildGroupMembersActivity;
import com.velvato.exp.widget.TipsDialog;
import com.velvato.gstonechat.data.MemberInfo;

public class GroupMemberAdapter extends BaseListAdapter<MemberInfo> {
    private static String TAG = GroupMemberAdapter.class.getSimpleName();
    /**
     * Set from the constructor's context by a cast, so the adapter must be built with an Activity
     * or construction throws ClassCastException.
     */
    private Activity activity;
    /**
     * 0表示群聊预览界面，1表示可编辑群聊界面
     */
    private int which_page = 0;
    /**
     * Body text for the delete confirmation dialog; a null or empty value makes the dialog use a
     * built-in message instead.
     */
    private String mDeleteMsg;

    /**
     * Holds the member whose delete icon was tapped until the dialog's confirm button hands it to
     * the listener.
     */
    private MemberInfo deleteMemberInfo;
    /**
     * Only the most recently created dialog is kept; deleteOnClickListener dismisses this one.
     */
    private TipsDialog deleteDialog;

    private OnGroupMemberAdapterClick2 mGroupMemberAdapterClick2;

    public GroupMemberAdapter(Context context, int which_page, String deleteMsg, OnGroupMemberAdapterClick2 clickListener) {
        super(context);
        LogUtil.i(TAG, "GroupMemberAdapter");
        this.activity = (Activity) context;
        this.which_page = which_page;
        this.mDeleteMsg = deleteMsg;
        this.mGroupMemberAdapterClick2 = clickListener;
    }

    public int getShowType() {
        return this.which_page;
    }

    /**
     * Writes the shared static flag and calls notifyDataSetChanged, so every visible cell rebinds
     * and shows or hides its delete icon.
     */
    public void setShowDeleteButton(int isShow) {
        LogUtil.i(TAG, "setShowDeleteButto: " + isShow);
        ChildGroupMembersActivity.SHOW_DELETE_BUTTON = isShow;
        this.notifyDataSetChanged();
    }

    /**
     * Reads the same static field the setter writes, so a change made by another adapter instance
     * or by the activity shows up here.
     */
    public int getShowDeleteButton() {
        LogUtil.i(TAG, "setShowDeleteButto: " + ChildGroupMembersActivity.SHOW_DELETE_BUTTON);
        return ChildGroupMembersActivity.SHOW_DELETE_BUTTON;
    }

    /**
     * ViewHolder缓存类
     *
     */
    static class ViewHolder {
        public TextView tvName;
        public SimpleDraweeView ivAvatar;
        public ImageView deleteIv;
        public FrameLayout addCertifyFl;
    }

    /**
     * Inflates against the parent with attachToRoot false so the list attaches the view itself;
     * the holder is stored as the tag so later rebinds skip the view lookups.
     */
    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View convertView = LayoutInflater.from(activity).inflate(
                R.layout.item_group_chat_member, parent, false);
        holder.tvName = (TextView) convertView
                .findViewById(R.id.tv_chat_more_name);
        holder.ivAvatar = (SimpleDraweeView) convertView
                .findViewById(R.id.civ_chat_more_avator);
        holder.addCertifyFl = (FrameLayout) convertView.findViewById(R.id.add_certify_fl);
        holder.deleteIv = (ImageView) convertView
                .findViewById(R.id.cb_chat_delete);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void freshConvertView(int position, View convertView,
                                    ViewGroup parent) {
        LogUtil.i(TAG, "position: " + position);
        final MemberInfo item = getItem(position);
        // Relies on createConvertView having stored a ViewHolder as this view's tag.
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        handleMemberType(item, holder);
    }

    /**
     * Cells are recycled, so each branch sets the name, avatar, delete icon visibility and click
     * listener again rather than trusting earlier state. Any exception is caught and printed, so a
     * bad item leaves a partly bound cell instead of crashing the list.
     */
    private void handleMemberType(final MemberInfo item, final ViewHolder holder) {
        try {
            // Hidden first because only a normal member with certification status 2 turns it back
            // on.
            holder.addCertifyFl.setVisibility(View.GONE);
            // 若是添加类型
            if (item.getShowType() == 1) {
                holder.tvName.setText("");
                holder.ivAvatar.setImageURI(GstoneUtil.getLoacalResUri(activity,R.drawable.btn_customer_add));
                holder.deleteIv.setVisibility(View.GONE);
                // In delete mode a tap on the add tile only leaves delete mode. Otherwise the
                // preview page (0) opens the full member list and the editable page asks the host
                // to add a member.
                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ChildGroupMembersActivity.SHOW_DELETE_BUTTON == 1) {
                            setShowDeleteButton(GroupMemberAdapter.CANCEL_DELETE_BUTTON);
                        } else {
                            if (GroupMemberAdapter.this.which_page == 0) {
                                if (mGroupMemberAdapterClick2 != null) {
                                    mGroupMemberAdapterClick2.onClickGoToChildGroupMemberActivity();
                                }
                            } else {
                                if (mGroupMemberAdapterClick2 != null) {
                                    mGroupMemberAdapterClick2.onClickAddMember();
                                }
                            }
                        }
                    }
                });
            }
            // 若是删除类型
            else if (item.getShowType() == 2) {
                holder.tvName.setText("");
                holder.ivAvatar.setImageURI(GstoneUtil.getLoacalResUri(activity,R.drawable.btn_customer_min));
                holder.deleteIv.setVisibility(View.GONE);
                // Toggles delete mode: 0 becomes 1, and any other value becomes 0.
                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ChildGroupMembersActivity.SHOW_DELETE_BUTTON == 0) {
                            setShowDeleteButton(GroupMemberAdapter.SHOW_DELETE_BUTTON);
                        } else {
                            setShowDeleteButton(GroupMemberAdapter.CANCEL_DELETE_BUTTON);
                        }
                    }
                });
            } else if (item.getShowType() == 3) {
                holder.tvName.setText("");
                holder.ivAvatar.setImageURI(GstoneUtil.getLoacalResUri(activity,R.drawable.btn_empty_member));
                holder.deleteIv.setVisibility(View.GONE);
                // On the preview page this opens the member list. On the editable page it only
                // cancels delete mode when that mode is on, and does nothing otherwise.
                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GroupMemberAdapter.this.which_page == 0) {
                            if (mGroupMemberAdapterClick2 != null) {
                                mGroupMemberAdapterClick2.onClickGoToChildGroupMemberActivity();
                            }
                        } else {
                            if (ChildGroupMembersActivity.SHOW_DELETE_BUTTON == 1) {
                                setShowDeleteButton(GroupMemberAdapter.CANCEL_DELETE_BUTTON);
                            }
                        }
                    }
                });
            }
            // 其它都是普通类型
            else {
                holder.tvName.setText("");
                holder.tvName.setText(item.getName());

                // The member matched by this fixed name gets a bundled avatar and skips remote
                // loading and the certification badge.
                if("小绿".equals(item.getName())) {
                    holder.ivAvatar.setImageURI(GstoneUtil.getLoacalResUri(activity,R.drawable.customer_service_avator));
                } else {
                    if(item.getCertifiStatus() == 2) {
                        holder.addCertifyFl.setVisibility(View.VISIBLE);
                    }

                    // Asking for 100x100 lets the pipeline decode a smaller bitmap for the small
                    // avatar view.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(GstoneUtil.getHeadUri(item.getHeadPath()))
                            .setResizeOptions(new ResizeOptions(100, 100))
                            .setLocalThumbnailPreviewsEnabled(true)
                            .build();

                    // 设置旧的Controller
                    PipelineDraweeController controller =
                            (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(request)
                                    .setOldController(holder.ivAvatar.getController())
                                    .build();
                    // Passing the recycled view's old controller lets the builder reuse it instead
                    // of creating a new one on each rebind.
                    holder.ivAvatar.setController(controller);
                    // An aspect ratio of 1 keeps the avatar square whatever the image's own shape.
                    holder.ivAvatar.setAspectRatio(1);
                }

                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In delete mode taps on ordinary members are ignored, but the fixed-name
                        // member still forwards its tap.
                        if (ChildGroupMembersActivity.SHOW_DELETE_BUTTON == 0 || "小绿".equals(item.getName())) {
                            mGroupMemberAdapterClick2.onClickItemMember(item);
                        }
                    }
                });

                // Delete icons show only on the editable page (1) while delete mode is 1. The icon
                // is hidden first and then shown for every member except the fixed-name one and
                // the current user, whose mid equals the logged-in user's uri.
                if (GroupMemberAdapter.this.which_page == 1 && ChildGroupMembersActivity.SHOW_DELETE_BUTTON == 1) {
                    holder.deleteIv.setVisibility(View.GONE);
                    // 不允许删除默认助手和自己
                    if ("小绿".equals(item.getName()) || item.getMid().equals(AppContext.getCurrentUser().getUri())) {
                    } else {
                        holder.deleteIv.setVisibility(View.VISIBLE);
                        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Recorded before the dialog opens, because the confirm callback
                                // has no other way to know which member was chosen.
                                deleteMemberInfo = item;

                                // TextUtils.isEmpty is true for both null and "", so either one
                                // selects the fallback message.
                                if (TextUtils.isEmpty(mDeleteMsg)) {
                                    deleteDialog = new TipsDialog(activity, R.style.PayStyleDialog, "被移除的客户仍在您的通讯录中", true, deleteOnClickListener);
                                } else {
                                    deleteDialog = new TipsDialog(activity, R.style.PayStyleDialog, mDeleteMsg, true, deleteOnClickListener);
                                }
                                deleteDialog.show();
                            }
                        });
                    }
                } else {
                    holder.deleteIv.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnGroupMemberAdapterClick2 {
        public void onClickDeleteMember2(MemberInfo item);

        public void onClickItemMember(MemberInfo item);

        public void onClickAddMember();

        public void onClickMinusMember();

        public void onClickGoToChildGroupMemberActivity();
    }

    /**
     * Dispatches on the dialog button's view id. Confirm dismisses the dialog and then reports
     * deleteMemberInfo, cancel only dismisses, and any other id is ignored.
     */
    private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_tip_ok:
                    deleteDialog.dismiss();
                    if (mGroupMemberAdapterClick2 != null) {
                        mGroupMemberAdapterClick2.onClickDeleteMember2(deleteMemberInfo);
                    }
                    break;

                case R.id.btn_tip_cancle:
                    deleteDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The same 1 and 0 values the shared flag is compared against elsewhere in this class.
     */
    private final static int SHOW_DELETE_BUTTON = 1;
    private final static int CANCEL_DELETE_BUTTON = 0;
}

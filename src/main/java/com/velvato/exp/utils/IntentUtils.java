/*
 * Launches the app's screens from an Activity or Context by building explicit Intents with the
 * extras each target screen reads. The group-chat overloads all end in the six-argument
 * goGroupChatActivity at the bottom. goFriendInfoActivity sends the current user to the self
 * screen and anyone else to the contact screen. goActivityWithChickLogin checks login state before
 * delegating to gotoActivity. Nothing is kept between calls; each method builds and starts its own
 * Intent.
 */
package com.velvato.exp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.LogUtil;
import com.velvato.exp.R;
import com.velvato.exp.activity.BigPhotoActivity;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.ContactsOperationActivity;
import com.velvato.exp.activity.LawyerActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.PhotoViewerActivity;
import com.velvato.exp.activity.RequireLoginDialogFragment;
import com.velvato.exp.activity.UserInfoActivity;
import com.velvato.exp.data.ContactInfo;

import java.util.ArrayList;
import java.util.Set;

public final class IntentUtils {

	/**
	 * Each shorter overload supplies the missing arguments: a null title, a null message, position
	 * -1 and isQuestionOrder false.
	 */
	public static void goGroupChatActivity(Activity activity, String groupId) {
		goGroupChatActivity(activity, groupId, null, null);
	}

	public static void goGroupChatActivity(Activity activity, String groupId, String title) {
		goGroupChatActivity(activity, groupId, title, null);
	}

	public static void goGroupChatActivity(Activity activity, String groupId, EMMessage message) {
		goGroupChatActivity(activity, groupId, null, message);
	}

	public static void goGroupChatActivity(Activity activity, String groupId, String title, EMMessage message) {
		goGroupChatActivity(activity, groupId, title, message, -1);
	}

	public static void goGroupChatActivity(Activity activity, String groupId, String title, EMMessage message, int position) {
		goGroupChatActivity(activity, groupId, title, message, position, false);
	}

	/**
	 * Package-private, unlike its neighbours; it passes the id under "uid", while the
	 * LawyerActivity launches in this class use "id".
	 */
	static void goUserInfoActivity(Activity activity, int userId) {
		Intent intent = new Intent(activity, UserInfoActivity.class);
		intent.putExtra("uid", userId);
		activity.startActivity(intent);

	}

	public static void goExpertInfoActivity(Activity activity, int userId) {
		Intent intent = new Intent(activity, LawyerActivity.class);
		intent.putExtra("id", userId);
		activity.startActivity(intent);
	}

	/**
	 * Starts LawyerActivity with no "id" extra, the same screen that goExpertInfoActivity and
	 * gotoLawyerActivity open with an id.
	 */
	public static void goSelfInfoActivity(Activity activity) {
		Intent intent = new Intent(activity, LawyerActivity.class);
		activity.startActivity(intent);
	}

	public static void goFriendInfoActivity(Activity activity, String mid) {
		// Throws NullPointerException if mid is null. A uri equal to the current user's goes to
		// the self screen instead of the contact screen.
		if (mid.equals(AppContext.getCurrentUser().getUri())) {
			IntentUtils.goSelfInfoActivity(activity);
		} else {
			// Builds a minimal ContactInfo: the uri, an empty phone number, registered set to true
			// and friend status taken from the address-book id set.
			ContactInfo ci = new ContactInfo();
			ci.setUsr_uri(mid);
			ci.setPhoneNumber("");
			Set<String> list = MainActivity.getAddressBookIdsSet(activity);
			if (list.contains(mid)) {
				ci.setInFriendList(true);
			} else {
				ci.setInFriendList(false);
			}
			ci.setRegistered(true);

			Intent intent = new Intent(activity, ContactsOperationActivity.class);
			intent.putExtra("from", "chat_activity");
			intent.putExtra("ContactInfo", ci);
			activity.startActivity(intent);
		}
	}

	public static void goAvatarPhotoViewerActivity(Context context, int position, String uri) {

		// Whatever position the caller passes, the viewer gets a one-element list and index 0,
		// with type 3 and the default avatar drawable as extras.
		ArrayList<String> photos = new ArrayList<String>();
		String AvatarUrl = uri;
		photos.add(AvatarUrl);
		Intent intent = new Intent(context, BigPhotoActivity.class);
		intent.putExtra("photo_type", 3);
		intent.putExtra("photo_position", 0);
		intent.putExtra("photo_path_list", photos);
		intent.putExtra("photo_default_resid", R.drawable.default_avatar);
		context.startActivity(intent);
	}

	public static void goActivityWithChickLogin(final Activity activity, final Class<?> target) {
		// When logged out, only the login dialog is shown and the target activity is not started.
		if (!AppContext.isLogined()) {
			new RequireLoginDialogFragment().show(activity.getFragmentManager());
		} else {
			IntentUtils.gotoActivity(activity, target);
		}

	}

	public static void gotoActivity(final Activity activity, final Class<?> target) {
		Intent intent = new Intent(activity, target);
		activity.startActivity(intent);
	}

	public static void goPhotoViewerActivity(Activity activity, int index, ArrayList<String> imgPathList) {
		Intent intent = new Intent(activity, PhotoViewerActivity.class);
		intent.putExtra("pos", index);
		intent.putExtra("photos", imgPathList);
		activity.startActivity(intent);
	}

	public static void gotoLawyerActivity(final Activity activity, int uid) {
		Intent intent = new Intent(activity, LawyerActivity.class);
		intent.putExtra("id", uid);
		activity.startActivity(intent);
	}

	public static void goGroupChatActivity(Activity activity, String groupId, String title, EMMessage message, int position, boolean isQuestionOrder) {
		Intent intent = new Intent(activity, ChatActivity.class);
		// Only the default position -1 adds FLAG_ACTIVITY_CLEAR_TOP, so an existing ChatActivity
		// in the task has the activities above it closed; any other position starts without that
		// flag.
		if (position == -1) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// The value 2 in chatType goes with every launch here; position and question_page are
		// always sent, while title and message are sent only when present, and an empty title
		// counts as absent.
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", groupId);
		LogUtil.e("JULY", "position=========" + position);
		intent.putExtra("position", position);
		intent.putExtra("question_page", isQuestionOrder);

		if (!TextUtils.isEmpty(title)) {
			intent.putExtra("title", title);
		}
		if (message != null) {
			intent.putExtra("message", message);
		}
		activity.startActivity(intent);
	}

}

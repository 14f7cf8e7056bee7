/*
 * Drives the client section of the home screen. It adds friends to the default client group
 * through the multi-select screen and opens that group's chat. It removes a member from the full
 * member grid, then creates, renames and deletes a child group through its dialogs. Finally it
 * reads the user's QR card back with ZXing. Screens started for a result are built by
 * nextForResult, and their result is handed back to the caller with receiveResult, because each
 * activity is built on its own.
 */
package com.velvato.exp.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velvato.exp.R;
import com.velvato.exp.activity.AddressBookSelectActivity;
import com.velvato.exp.activity.ChatActivity;
import com.velvato.exp.activity.ChildGroupMembersActivity;
import com.velvato.exp.activity.MainActivity;

import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The home tab's client group, its members, child groups and the user's own QR card. */
public class ClientsTest extends ContactsKit {

    /**
     * Collects the names shown in the cells, skipping cells with no tv_chat_more_name view or with
     * empty text. This way add or delete cells in the same container are not counted.
     */
    static List<String> names(ViewGroup cells) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView name = cells.getChildAt(i).findViewById(R.id.tv_chat_more_name);
            if (name != null && name.getText().length() > 0) names.add(name.getText().toString());
        }
        return names;
    }

    static <T extends Activity> T nextForResult(Activity from, Class<T> type, int request) {
        // startActivityForResult records the intent in both the for-result queue and the plain
        // started queue. The second call drops it from the plain queue so a later next() does not
        // pick it up again.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        assertEquals(request, started.requestCode);
        return start(type, started.intent);
    }

    /**
     * Types the name into the latest add-or-update dialog and confirms it; an empty name is used
     * to reach the error toast.
     */
    static void confirmGroupDialog(String name) {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.dialog_add_or_update_et)).setText(name);
        d.findViewById(R.id.dialog_add_or_update_confirm_tv).performClick();
    }

    @Test
    public void clientGroupMembersChildGroupsAndCard() throws Exception {
        ChildGroupMembersActivity.SHOW_DELETE_BUTTON = 0; // delete mode left on by member screens of earlier tests
        JSONObject me = user("吴律师", false);
        befriend(me, user("郑客户", true));
        befriend(me, user("冯客户", true));
        MainActivity main = login(me);
        ViewGroup row = main.findViewById(R.id.my_client_fragment_default_group_rl);
        // Before anything is added, the row holds two cells once loading has finished.
        waitFor(() -> row.getChildCount() == 2);

        // The second cell's avatar opens the friend selector with request code 4.
        row.getChildAt(1).findViewById(R.id.civ_chat_more_avator).performClick();
        AddressBookSelectActivity select = nextForResult(main, AddressBookSelectActivity.class, 4);
        ListView friends = select.findViewById(R.id.lv_address_book_select);
        // Only rows the list has laid out as children are ticked; with two friends that is every
        // row.
        for (int i = 0; i < friends.getChildCount(); i++) {
            ((CheckBox) friends.getChildAt(i).findViewById(R.id.cb_linkman)).setChecked(true);
        }
        clickBar(select, R.id.lv_right_tv);
        // The selector's own intent is passed as the request, so Robolectric matches it to request
        // code 4 and calls main's onActivityResult.
        shadowOf(main).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // After both clients are added there are three named cells, the first being "小绿".
        waitFor(() -> names(row).size() == 3);
        assertEquals("小绿", names(row).get(0));
        row.getChildAt(0).findViewById(R.id.civ_chat_more_avator).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat it opens belongs to a backend group whose type is 4.
        assertEquals(4, BackendData.group(chat.getStringExtra("groupId")).getInt("type"));

        click(main, R.id.my_client_fragment_default_group_title_rl);
        ChildGroupMembersActivity clients = nextForResult(main, ChildGroupMembersActivity.class, 110);
        ViewGroup grid = clients.findViewById(R.id.child_group_member_gv);
        waitFor(() -> names(grid).size() == 2);
        // The fourth cell's avatar is tapped, then the main looper is idled. This lets the work
        // the tap posted run before the first cell's delete box is clicked and the tip dialog
        // confirmed.
        grid.getChildAt(3).findViewById(R.id.civ_chat_more_avator).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        grid.getChildAt(0).findViewById(R.id.cb_chat_delete).performClick();
        dialog().findViewById(R.id.btn_tip_ok).performClick();
        // One member is left of the two.
        waitFor(() -> names(grid).size() == 1);

        click(main, R.id.my_client_fragment_add_group_tv);
        // An empty name creates no group and only gives the toast.
        confirmGroupDialog("");
        assertEquals("分组名称不能为空", toast());
        confirmGroupDialog("常年顾问");
        ViewGroup groups = main.findViewById(R.id.my_client_fragment_child_group_ll);
        waitFor(() -> groups.getChildCount() == 1);
        groups.getChildAt(0).performLongClick();
        // The long-press dialog's left item opens the rename dialog; its right item, used further
        // down, opens the delete confirmation.
        dialog().findViewById(R.id.child_group_long_click_left_tv).performClick();
        confirmGroupDialog("顾问单位");
        waitFor(() -> "顾问单位".equals(((TextView) groups.getChildAt(0).findViewById(R.id.item_child_group_name_tv)).getText().toString()));
        groups.getChildAt(0).performClick();
        ChildGroupMembersActivity group = nextForResult(main, ChildGroupMembersActivity.class, 110);
        assertEquals("顾问单位", ((TextView) group.getActionBar().getCustomView().findViewById(R.id.action_title)).getText().toString());
        groups.getChildAt(0).performLongClick();
        dialog().findViewById(R.id.child_group_long_click_right_tv).performClick();
        dialog().findViewById(R.id.dialog_add_or_update_confirm_tv).performClick();
        waitFor(() -> groups.getChildCount() == 0);

        click(main, R.id.my_client_fragment_my_barcode_tv);
        // The card's bitmap is copied into ARGB pixels and decoded with ZXing's QR reader. The
        // text must equal the scan URL that ScanTest.card builds for this user.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog().findViewById(R.id.my_barcode_qr_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String card = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(ScanTest.card(me), card);
    }
}

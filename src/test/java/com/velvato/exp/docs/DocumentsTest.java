/*
 * Covers the documents screen opened from the home tab. The first test uploads a file picked
 * through ExDialog, views it, opens it in another app, renames and deletes it, then re-uploads a
 * file with no extension. The second test feeds the screen an empty file and three rejected names
 * and checks the toast for each one. Results are checked both on screen and in BackendData's docs
 * list and object store.
 */
package com.velvato.exp.docs;

import static com.velvato.exp.docs.DocsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velvato.exp.AppTestBase;
import com.velvato.exp.R;
import com.velvato.exp.activity.DocViewerActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.activity.MyDocumentActivity;
import com.velvato.exp.data.DocumentData;
import com.velvato.exp.widget.ExDialog;
import com.velvato.stubs.backend.BackendData;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/** My documents from the home tab: upload, view, open elsewhere, rename, delete. */
public class DocumentsTest extends AppTestBase {

    @Test
    public void uploadViewRenameAndDeleteADocument() throws Exception {
        JSONObject me = user("韩律师", 1);
        File contract = file("Download/合同.pdf", "%PDF 合同正文");
        MainActivity main = start(me);
        // On the main screen this id belongs to a view that opens the documents screen when
        // clicked.
        main.findViewById(R.id.lv_document).performClick();
        MyDocumentActivity docs = next(main, MyDocumentActivity.class);
        // The upload button is not used until it becomes visible.
        waitFor(() -> docs.findViewById(R.id.tv_uploadDoc).getVisibility() == View.VISIBLE);

        docs.findViewById(R.id.tv_uploadDoc).performClick();
        ExDialog explorer = next(docs, ExDialog.class);
        // ExDialog is driven as a ListActivity, so pick can walk its listing down to the file.
        pick(explorer, contract);
        result(docs, explorer);
        ListView list = rows(docs.findViewById(R.id.lv_document), 1);
        assertEquals("上传成功", toast());
        // The uploaded document is the last entry of the docs list, and its "on" key points at the
        // stored bytes.
        JSONObject stored = BackendData.list("docs").getJSONObject(BackendData.list("docs").length() - 1);
        assertEquals("合同.pdf", stored.getString("dn"));
        assertEquals("%PDF 合同正文", new String(BackendData.object(stored.getString("on")), "UTF-8"));

        tap(list, 0);
        DocViewerActivity viewer = next(docs, DocViewerActivity.class);
        // The viewer's text starts with the uploaded document's object key, which identifies the
        // file it shows.
        waitFor(() -> text(viewer.findViewById(R.id.docViewer)).startsWith(stored.getString("on")));
        viewer.findViewById(R.id.tvOpenOther).performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity();
        // Opening in another app starts an ACTION_VIEW intent whose type follows the ".pdf" name.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());

        menu(list, 0, "重命名");
        AlertDialog rename = (AlertDialog) dialog();
        ((EditText) rename.findViewById(R.id.et_reMarkName)).setText("租赁合同.pdf");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "更改成功！".equals(toast()));
        // stored is the entry object inside the docs list, so the rename must change its "dn" in
        // place for this to hold.
        assertEquals("租赁合同.pdf", stored.getString("dn"));

        menu(list, 0, "删除");
        dialog().findViewById(R.id.btn_tip_ok).performClick();
        // With no documents left, the list is hidden instead of left empty.
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals("删除成功", toast());
        // Checks the whole docs list's text, so no remaining entry may still carry the deleted
        // key.
        assertEquals(false, BackendData.list("docs").toString().contains(stored.getString("on")));

        // A name with no extension, to check that the upload keeps the bare name as the document
        // name.
        File plain = file("Download/合同", "合同正文");
        docs.findViewById(R.id.tv_uploadDoc).performClick();
        ExDialog again = next(docs, ExDialog.class);
        pick(again, plain);
        result(docs, again);
        // The list is shown again and must hold exactly the one new row.
        rows(list, 1);
        assertEquals("上传成功", toast());
        assertEquals("合同", ((DocumentData) list.getItemAtPosition(0)).getDoc_name());
    }

    @Test
    public void mistakesTheScreenCatches() throws Exception {
        JSONObject me = user("韩律师", 1);
        // Seeded in this order; the last assertion shows that row 0 is the second document, so
        // renaming row 0 to the first one's name clashes.
        doc(me, "答辩状.doc", "e1_S1.doc", "1");
        doc(me, "证据目录.xls", "e2_S1.xls", "2");
        // An empty file, which the upload must refuse.
        File empty = file("Download/空白.doc", "");
        MainActivity main = start(me);
        main.findViewById(R.id.lv_document).performClick();
        MyDocumentActivity docs = next(main, MyDocumentActivity.class);
        ListView list = rows(docs.findViewById(R.id.lv_document), 2);

        // Upload is also offered from a row's long-press menu, and it leads to the same file
        // explorer.
        menu(list, 0, "上传");
        ExDialog explorer = next(docs, ExDialog.class);
        pick(explorer, empty);
        result(docs, explorer);
        assertEquals("不能上传空文档", toast());

        menu(list, 0, "重命名");
        AlertDialog rename = (AlertDialog) dialog();
        EditText name = rename.findViewById(R.id.et_reMarkName);
        // Each pair is a name typed into the dialog and the toast it must cause: a name already
        // taken, a single space, and a name starting with '#'.
        String[][] cases = {{"答辩状.doc", "文件名已存在"}, {" ", "文件名称不能为空"},
                {"#答辩状", "文件名只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(c[1], toast());
            // A rejected name leaves the dialog open, so the same dialog is reused for the next
            // case.
            assertEquals(true, rename.isShowing());
        }
        // After all three rejections the row keeps its name.
        assertEquals("证据目录.xls", ((DocumentData) list.getItemAtPosition(0)).getDoc_name());
    }
}

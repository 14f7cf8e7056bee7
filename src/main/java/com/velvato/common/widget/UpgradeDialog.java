/*
 * A dialog fragment that shows an upgrade prompt. Its title is built from the "ver" argument, its
 * list has one row per line of the "text" argument, and it has OK and Cancel buttons. onCreateView
 * inflates the layout, configures the dialog window, wires the buttons and binds the list from
 * getArguments. Each button dismisses first and then calls the listener set by the matching
 * setter, if there is one. Cancelling the dialog, as opposed to closing it through a button, sets
 * GStoneHttpClient.needShow to true.
 */
package com.velvato.common.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.R;
import com.velvato.common.net.GStoneHttpClient;

//版本更新对话框
public class UpgradeDialog  extends DialogFragment {
    private View thisView, vCancel, vOK;
    private TextView tvTitle;
    private ListView lv;
    private View.OnClickListener onOKClick, onCancelClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.dialog_upgrade, container, false);

        initializeActionBar();
        initialize();

        return thisView;
    }

    private void initializeActionBar() {
        // Runs inside onCreateView, before the fragment installs its view as the dialog content,
        // which requestWindowFeature requires.
        Dialog dialog = getDialog();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        dialog.getWindow().setGravity(Gravity.CENTER);//在中央
        dialog.setCanceledOnTouchOutside(false);//点击外面不消失
    }

    private void initialize() {
        tvTitle = (TextView) thisView.findViewById(R.id.tvTitle);
        lv = (ListView) thisView.findViewById(R.id.lvItems);

        //确定
        vOK = thisView.findViewById(R.id.tvOK);
        vOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭
                dismiss();

                // The listener runs after dismiss(), so it cannot rely on the dialog still being
                // shown.
                if (onOKClick != null) {
                    onOKClick.onClick(v);
                }
            }
        });

        //取消
        vCancel = thisView.findViewById(R.id.tvCancel);
        vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭
                dismiss();

                if (onCancelClick != null) {
                    onCancelClick.onClick(v);
                }
            }
        });

        bindListView();
    }

    private void bindListView()
    {
        Bundle args = getArguments();
        // Without arguments the dialog closes right away, even though the buttons are already
        // wired.
        if(args == null){
            dismiss();
        } else {
            // 设置标题
            tvTitle.setText(String.format("%1$s v%2$s", getString(R.string.upgrade), args.getString("ver")));

            String text = args.getString("text",null);
            // The resource id 0 is never used, because getView inflates its own row layout.
            DialogItemAdapter adapter = new DialogItemAdapter(getDialog().getContext(), 0, text);
            lv.setAdapter(adapter);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        GStoneHttpClient.needShow = true;
    }

    public void setOnOKClickListener(View.OnClickListener onclick) {
        onOKClick = onclick;
    }

    public void setOnCancelClickListener(View.OnClickListener onclick) {
        onCancelClick = onclick;
    }

    private class DialogItemAdapter extends ArrayAdapter<String> {
        private String[] arr;
        public DialogItemAdapter(Context context, int resource, String text) {
            super(context, resource);
            // Splits on LF or CRLF, so "a\r\nb\nc" gives three rows. split drops trailing empty
            // strings, so a final newline adds no blank row.
            arr = text.split("\\r?\\n");
        }

        @Override
        public int getCount() {
            return arr.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Recycled rows are reused, and only new ones are inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_upgrade, parent, false);
                }

                TextView tvText = (TextView)convertView.findViewById(R.id.item_text);

                tvText.setText(arr[position]);
            }catch(Exception e){
                e.printStackTrace();
            }
            return convertView;
        }
    }

}

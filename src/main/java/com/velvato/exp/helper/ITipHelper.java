/*
 * Shows a reusable tip dialog and handles its two buttons: the cancel-id button dismisses it and
 * opens ModifyLowyerInfoActivity, and the ok-id button only dismisses it. toCertify is the entry
 * point that records the activity used for that jump, and destory clears it.
 */
package com.velvato.exp.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velvato.exp.R;
import com.velvato.exp.activity.ModifyLowyerInfoActivity;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.widget.TipsDialog;

public class ITipHelper implements View.OnClickListener{
    /**
     * Created on first use and reused on later calls, so it stays tied to the first activity
     * passed in.
     */
    TipsDialog  toCertifyLogical;
    private Activity mContext;
    public void toCertify(Activity context){
        mContext = context;
        onReceive(context, null);
    }
    public void tipInit(Activity context){
        toCertifyLogical = new TipsDialog(context);
    }
    /**
     * Called directly, this does not set mContext, so the cancel-id button only dismisses unless
     * toCertify ran earlier. Nothing shows while the activity is finishing, and any exception is
     * only printed.
     */
    public void onReceive(Activity context, Intent intent) {
        if(context != null) {
            try {
                if (toCertifyLogical == null) {
                    tipInit(context);
                }
                if(!context.isFinishing()) {
                    toCertifyLogical.show();
                    toCertifyLogical.tv.setText("请完善您的注册信息，成为加V律师之后才能继续操作");
                    toCertifyLogical.btn_cancle.setText("立即去完善");
                    toCertifyLogical.btn_ok.setText("以后再说");
                    // Hands this helper to the dialog so that the two button ids are handled in
                    // onClick below.
                    toCertifyLogical.cancelClick(this).comeOnClick(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_tip_cancle:
                if(toCertifyLogical != null && toCertifyLogical.isShowing()){
                    toCertifyLogical.dismiss();
                }
                if(mContext!= null && !mContext.isFinishing()) {
                    Tools.activityJump(mContext, ModifyLowyerInfoActivity.class, false);
                }
                break;
            case R.id.btn_tip_ok:
                if(toCertifyLogical != null && toCertifyLogical.isShowing()){
                    toCertifyLogical.dismiss();
                }
                break;
        }
    }
    public void destory(){
        if(mContext != null){
            mContext = null;
        }
    }
}

/*
 * Walks the phone change from Settings. BindingPhoneEveActivity must first get the number already
 * bound. BindingPhoneActivity then takes a new number and an SMS code for it and returns to
 * SettingActivity. After AppContext.init runs again, both the current user and a rebuilt Settings
 * screen must show the new number.
 */
package com.velvato.exp.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velvato.common.context.AppContext;
import com.velvato.exp.R;
import com.velvato.exp.activity.BindingPhoneActivity;
import com.velvato.exp.activity.BindingPhoneEveActivity;
import com.velvato.exp.activity.SettingActivity;
import com.velvato.stubs.backend.BackendData;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Change the bound phone from Settings; the new number survives a restart. */
public class PhoneTest extends AccountFlow {

    @Test
    public void changePhoneKeepsNewNumberAfterRestart() throws Exception {
        String pn = newPhone(), newPn = newPhone();
        user(pn, "secret1");
        Activity settings = settings(logIn(pn, "secret1"));
        click(settings, R.id.setting_binding_phone_ll);
        BindingPhoneEveActivity check = next(settings, BindingPhoneEveActivity.class);
        type(check, R.id.binding_phone_input_et, newPn);
        click(check, R.id.binding_phone_input_btn);
        assertEquals("请正确输入已绑定的手机号", toast());
        type(check, R.id.binding_phone_input_et, pn);
        click(check, R.id.binding_phone_input_btn);
        BindingPhoneActivity bind = next(check, BindingPhoneActivity.class);

        // Replacing the first digit with 2 keeps the length, yet the number is refused with the
        // invalid-number toast before any code is sent.
        type(bind, R.id.binding_phone_intput_etd, "2" + newPn.substring(1));
        click(bind, R.id.binding_phone_getSMCode_Btn);
        assertEquals("请输入合法的手机号码", toast());
        type(bind, R.id.binding_phone_intput_etd, newPn);
        String code = smsCode(bind, R.id.binding_phone_getSMCode_Btn, newPn);
        type(bind, R.id.binding_phone_input_SMCode_et, code);
        click(bind, R.id.binding_phone_btn);
        waitToast("绑定成功");
        Intent back = shadowOf(bind).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(newPn, BackendData.userByPhone(newPn).getString("pn"));

        AppContext.init(ctx, 2);
        assertEquals(newPn, AppContext.getCurrentUser().getPn());
        Activity again = Robolectric.buildActivity(SettingActivity.class, back).setup().get();
        // The mask keeps the first three characters and everything from index 10 on, with seven
        // stars between; an 11-digit 13812345678 would show as 138*******8.
        assertEquals(newPn.substring(0, 3) + "*******" + newPn.substring(10),
                text(again, R.id.setting_binding_phone_tv_cellphone));
    }
}

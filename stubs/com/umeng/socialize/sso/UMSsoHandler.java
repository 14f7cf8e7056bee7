// Stand-in for the Umeng share SDK: a platform's single-sign-on handler. Social sign-in is not
// available in the stand-in, so none is ever handed out (SocializeConfig.getSsoHandler gives null).
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}

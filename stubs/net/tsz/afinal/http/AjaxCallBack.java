// Stand-in for afinal's request callback: called on the main thread with the response body.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}

// Stand-in for the afinal library's AjaxCallBack, which no registry serves: the progress, success and failure callbacks of a download.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}

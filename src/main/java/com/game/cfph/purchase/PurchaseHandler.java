/*
 * Handler that, for message code 10000 (posted by PurchaseListener when SDK initialisation
 * finishes), shows the message text in a long toast and then closes PurchaseManager's shared
 * progress dialog; other codes are ignored.
 */
package com.game.cfph.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public final class PurchaseHandler extends Handler {
	private Context context;

	public PurchaseHandler(Context context) {
		this.context = context;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		int what = message.what;
		System.out.println("what =================================== " + what);
		switch (what) {
		case 10000:
			String result = (String) (message.obj);
			Toast.makeText(context, "\u521d\u59cb\u5316\uff1a" + result, 1)
					.show();
			PurchaseManager.dismissProgress();
			break;
		}
	}

}

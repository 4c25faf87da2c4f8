/*
 * Answers each pay call at once: FAILED with a toast, or PAID once after answerNextPaid, which the
 * call then clears.
 */
package com.gamemenu.engine;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the SMS billing SDK the purchase menu pays through. It sends nothing and charges
 * nothing: every payment is answered unpaid (FAILED), with a toast saying so, unless a test's own
 * call to answerNextPaid set the next answer.
 */
public final class Billing {
	private static final String TAG = "Billing";
	public static final int PAID = 1;
	public static final int FAILED = 2;

	/** The SDK's answer to a payment: the result and the payment's parts, parts[0] its code. */
	public interface Listener {
		void onResult(int result, String[] parts);
	}

	private static boolean nextPaid;

	/** Asks to pay for the item with this payment code; the answer goes to the listener. */
	public static void pay(Context context, String code, Listener listener) {
		int result = nextPaid ? PAID : FAILED;
		nextPaid = false;
		Log.d(TAG, "pay " + code + ": " + (result == PAID ? "paid" : "unpaid"));
		if (result != PAID) {
			Toast.makeText(context, "Not paid: billing is a stand-in", Toast.LENGTH_SHORT).show();
		}
		listener.onResult(result, new String[] {code});
	}

	/** For a test only: the next payment is answered paid. */
	public static void answerNextPaid() {
		nextPaid = true;
	}
}

package com.garvevio.payment;

import android.content.DialogInterface;
import android.view.KeyEvent;

// 返回实现
final class DialogKeyListener implements DialogInterface.OnKeyListener {

    private PaymentFragment owner;

    DialogKeyListener(PaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Returning true consumes Back so the dialog stays open while web history remains; false
        // leaves Back to the dialog. Only the key-up goes back, so one press goes back one page.
        if (keyCode == KeyEvent.KEYCODE_BACK && owner.canGoBackInWebView()) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                owner.mWebView.goBack();
            return true;
        }
        return false;
    }
}

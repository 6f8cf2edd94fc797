package com.garvevio.payment.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garvevio.payment.PaymentUtils;

/**
 * Notices of the SDK: whether the v7 toolbar is present, and the prompt to install the store app.
 */
public final class QooToast {
    private QooToast() {
    }

    public static boolean hasV7ClassPath() {
        try {
            Class.forName("androidx.appcompat.widget.Toolbar");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Shows the notice that the store app is missing; its button opens the download page.
     */
    public static void showDownloadGarveVio(final Context context) {
        boolean zh = PaymentUtils.isChinaRegion();
        new AlertDialog.Builder(context)
                .setTitle(zh ? PaymentUtils.noticeTitleZh : PaymentUtils.noticeTitle)
                .setMessage(zh ? PaymentUtils.msgInstallGarveVioZh : PaymentUtils.msgInstallGarveVio)
                .setPositiveButton(zh ? PaymentUtils.installLabelZh : PaymentUtils.installLabel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PaymentUtils.downloadUrl()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        })
                .show();
    }
}

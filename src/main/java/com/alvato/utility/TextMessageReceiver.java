package com.alvato.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.alvato.fragment.OTP;

/**
 * Receives android.provider.Telephony.SMS_RECEIVED while the OTP step has it enabled and puts the
 * message text into the OTP field.
 */
public class TextMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        String format = intent.getStringExtra("format");
        // A long text arrives in several parts, joined here in order.
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            body.append(SmsMessage.createFromPdu((byte[]) pdu, format).getMessageBody());
        }
        // Ignored with no OTP screen (a new process leaves OTP.otp null) or when it is not the code text.
        if (OTP.otp != null && body.toString().startsWith("Your OTP for AlvaTo is:"))
            OTP.updateMessageBox(body.toString());
    }
}

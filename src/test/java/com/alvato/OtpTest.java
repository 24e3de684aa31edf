/*
 * Drives the account-setup activity through its OTP step against the server reached through call
 * and server. Each test launches the activity and logs a number in on screen to reach the OTP
 * fragment. It then enters the code by typing it, by delivering a broadcast SMS, or wrongly, and
 * checks which fragment follows and what the server reports. SMS delivery goes through sms, which
 * builds a raw PDU with deliverPdu, broadcasts it and idles the main looper so the receivers run
 * before the next assertion.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvato.activity.AccountSetup;
import com.alvato.fragment.AddVehicle;
import com.alvato.fragment.Login;
import com.alvato.fragment.OTP;
import com.alvato.fragment.RefferalCode;
import com.alvato.utility.SharedPreferencesMethod;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the OTP fragment verifies the code sent by SMS, typed or received, and leads on. */
public class OtpTest extends SetupTest
{
    /**
     * The first login of a number stops at the referral step, while a second login of the same
     * number goes straight to add-vehicle. After that second login the wallet call answers Invalid
     * Token for the token saved by the first one.
     */
    @Test
    public void typedCodeLeadsToReferralFirstThenAddVehicle() throws Exception
    {
        AccountSetup activity = launch();
        OTP otp = loginOnScreen(activity, "9876500301");
        // The number is shown with the +91 prefix and a space before the ten digits typed on the
        // login screen.
        assertEquals("+91 9876500301", ((TextView) otp.getView().findViewById(R.id.fr_otp_ctv_mobile_no)).getText().toString());
        type(otp, R.id.fr_otp_cet_code, code("9876500301"));
        shown(activity, RefferalCode.class);
        // The token is read only after the referral fragment is shown, so verification has already
        // stored it.
        String token = SharedPreferencesMethod.getString(context, "user_token");
        assertEquals("successfully", call("/user.php/wallet", null, token).getString("message"));
        // A non-empty gcm_registration_id shows that the first login also left a registration id
        // in preferences.
        assertFalse(SharedPreferencesMethod.getString(context, "gcm_registration_id").isEmpty());

        // The same activity is sent back to its login fragment, so the second login reuses it
        // rather than relaunching.
        activity.displayFragment(AccountSetup.LOGIN);
        otp = loginOnScreen(activity, "9876500301");
        type(otp, R.id.fr_otp_cet_code, code("9876500301"));
        shown(activity, AddVehicle.class);
        assertEquals("Invalid Token", call("/user.php/wallet", null, token).getString("message"));
    }

    @Test
    public void codeArrivingBySmsFillsTheFieldAndVerifies() throws Exception
    {
        // OTP.otp is static, so clearing it makes the first SMS below arrive while no OTP fragment
        // exists, and that delivery must pass without effect or failure.
        OTP.otp = null; // a new process, with no OTP screen yet
        sms("Hi, call me at 5");
        AccountSetup activity = launch();
        OTP otp = loginOnScreen(activity, "9876500302");
        TextView field = otp.getView().findViewById(R.id.fr_otp_cet_code);
        // A message that does not hold the server's code leaves the field empty and keeps the OTP
        // screen.
        sms("Hi, call me at 5");
        assertEquals("", field.getText().toString());
        // server.lastSms returns the exact text the server sent, so this delivery carries the real
        // code, fills the field and verifies without a tap.
        sms(server.lastSms("9876500302"));
        shown(activity, RefferalCode.class);
        assertEquals(code("9876500302"), field.getText().toString());
    }

    @Test
    public void wrongCodeSendAgainAndEditNumber() throws Exception
    {
        String phone = "9876500303";
        AccountSetup activity = launch();
        OTP otp = loginOnScreen(activity, phone);
        String first = server.lastSms(phone);
        // Types whichever of 1111 and 2222 differs from the real code, so the code is certainly
        // wrong; for example, if the code is 1111 it types 2222.
        type(otp, R.id.fr_otp_cet_code, code(phone).equals("1111") ? "2222" : "1111");
        waitFor(() -> activity.getString(R.string.otp_msg).equals(dialogMessage()));

        // Send again must clear the field, finish its request so the progress dialog closes, and
        // cause a new SMS for the number.
        click(otp, R.id.fr_otp_ctv_send_again);
        assertEquals("", ((TextView) otp.getView().findViewById(R.id.fr_otp_cet_code)).getText().toString());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(first, server.lastSms(phone));

        // Edit number leads back to the Login fragment.
        click(otp, R.id.fr_otp_ctv_edit_no);
        shown(activity, Login.class);
    }

    /** Delivers an SMS with the text, as the phone broadcasts it. */
    private void sms(String text)
    {
        // The pdus extra holds an array with one PDU byte array and the format is 3gpp, as in the
        // telephony SMS broadcast; idling the main looper runs the receivers before the caller
        // asserts.
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu(text)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU carrying the text in the 7-bit default alphabet, as a phone gets it. */
    private static byte[] deliverPdu(String text)
    {
        // The header bytes are used as given; only the last one varies, carrying the character
        // count cast to a byte.
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x00, 0x52, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, (byte) text.length()};
        // Each character takes 7 bits, so the body needs the bit count rounded up to whole bytes:
        // 16 characters give 112 bits and (112 + 7) / 8 = 14 bytes.
        byte[] pdu = new byte[head.length + (text.length() * 7 + 7) / 8];
        System.arraycopy(head, 0, pdu, 0, head.length);
        for (int i = 0; i < text.length(); i++)
        {
            // bit is where character i starts in the packed body, and at is the byte holding that
            // start; for i = 1, bit is 7 and at is the first body byte.
            int bit = i * 7, at = head.length + bit / 8;
            // The compound |= narrows the shifted int to a byte, so bits pushed above the eighth
            // are dropped here and written into the next byte below.
            pdu[at] |= text.charAt(i) << (bit % 8);
            // Seven bits starting at offset o end at bit o + 6, so they cross into the next byte
            // only when o is above 1. For i = 2, the offset is 6: the low 2 bits stay here and the
            // upper 5 go in via >> 2.
            if (bit % 8 > 1)
                pdu[at + 1] |= text.charAt(i) >> (8 - bit % 8);
        }
        return pdu;
    }
}

/*
 * Takes incoming SMS broadcasts, rebuilds each message from its PDUs and joins their bodies into
 * one string. It then sends that text inside the app as a local "otp" intent under the "message"
 * extra.
 */
package in.gov.telvelor.ants.antspathik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MySMSBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            final Object[] pdusObj = (Object[]) bundle.get("pdus");
            SmsMessage[] messages = new SmsMessage[pdusObj.length];
            String msgbody="";
            for (int i = 0; i < messages.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                // Each PDU body is wrapped in CRLF and appended. One broadcast goes out once all
                // parts of a multipart SMS are joined.
                msgbody+="\r\n";
                msgbody+= messages[i].getMessageBody().toString();
                msgbody+="\r\n";
                messages[i].getOriginatingAddress();
            }
            // Only receivers registered with LocalBroadcastManager for action "otp" get this
            // intent. If the PDU array is empty, they get an empty string.
            Intent msgintent = new Intent("otp");
            msgintent.putExtra("message", msgbody);
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgintent);

        }
    }

}

/*
 * Displays the outcome of a ticket cancellation from five string extras of the starting intent. It
 * makes no service call of its own and only copies those values into labels under the shared
 * drawer.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.os.Bundle;
import android.widget.TextView;

import in.gov.telvelor.ants.antspathik.R;

/** Shows a done cancellation: the ticket, the cancellation reference and time, the seats and the refund. */
public class CancelTicketConfirmationActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_ticket_confirmation);
        // setUpDrawer looks up the toolbar and drawer in the layout, so it must follow
        // setContentView. A missing extra leaves its label empty, but the refund label then reads
        // the rupee sign followed by "null", because string concatenation turns a null into that
        // text.
        setUpDrawer("Ticket Cancellation");
        ((TextView) findViewById(R.id.textViewTicketNumber)).setText(getIntent().getStringExtra("STRING_ticketNumber"));
        ((TextView) findViewById(R.id.textViewCancelRefNo)).setText(getIntent().getStringExtra("STRING_CancelRefNo"));
        ((TextView) findViewById(R.id.textViewCancelDateTime)).setText(getIntent().getStringExtra("STRING_CancelDateTime"));
        ((TextView) findViewById(R.id.textViewCancelSeats)).setText(getIntent().getStringExtra("STRING_CancelSeats"));
        ((TextView) findViewById(R.id.textViewRefundAmount)).setText("\u20B9 " + getIntent().getStringExtra("STRING_RefundAmount"));
    }
}

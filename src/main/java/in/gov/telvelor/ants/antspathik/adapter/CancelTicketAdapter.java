/*
 * Shows each BookingInfo in the list as a row of the cancel ticket layout, with its ticket number,
 * journey and booking dates, bus type, times and stations. Each call inflates a fresh row and
 * fills it from the item at that position, partly through getters and partly by reading the
 * busServiceTypeName and departureTime fields directly.
 */
package in.gov.telvelor.ants.antspathik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.BookingInfo;

import java.util.List;

public class CancelTicketAdapter extends ArrayAdapter<BookingInfo>
{
	private List<BookingInfo> ticketList;
	private Context context;
	
	public CancelTicketAdapter (List<BookingInfo> ticketList, Context context)
	{
		super(context,R.layout.custom_cancelticket_list, ticketList);
		this.ticketList = ticketList;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View view,ViewGroup parent)
	{
		// Inflated with no parent, so attachToRoot has no effect and the layout's root parameters
		// are not applied; the recycled view argument is not used.
		View ticketListViewItem = LayoutInflater.from(context).inflate(R.layout.custom_cancelticket_list, null,true);
		
		TextView TextViewTicketNumber = (TextView) ticketListViewItem.findViewById(R.id.TextViewTicketNumber);
		TextView TextViewJourneyDate = (TextView) ticketListViewItem.findViewById(R.id.TextViewJourneyDate);
		TextView TextViewBusType = (TextView) ticketListViewItem.findViewById(R.id.TextViewBusType);
		TextView TextViewDeparture = (TextView) ticketListViewItem.findViewById(R.id.TextViewDeparture);
		TextView TextViewArrival = (TextView) ticketListViewItem.findViewById(R.id.TextViewArrival);
		TextView TextViewSourceDestination = (TextView) ticketListViewItem.findViewById(R.id.TextViewSourceDestination);
		TextView TextViewBookingDate = (TextView) ticketListViewItem.findViewById(R.id.TextViewBookingDate);
		
		BookingInfo ticketInfo = ticketList.get(position);
		
		TextViewTicketNumber.setText(ticketInfo.getTicketNo());
		TextViewJourneyDate.setText(ticketInfo.getJourneyDate());
		TextViewBusType.setText(ticketInfo.busServiceTypeName);
		TextViewDeparture.setText(ticketInfo.departureTime);
		TextViewArrival.setText(ticketInfo.getArrivalTime());
		// Joins the two stations with a spaced dash, so source A and destination B give "A - B";
		// string concatenation prints a null end as null.
		TextViewSourceDestination.setText(ticketInfo.getSource() + " - " + ticketInfo.getDestination());
		TextViewBookingDate.setText(ticketInfo.getBookingDateTime());
		
		return ticketListViewItem;
	}
	
}

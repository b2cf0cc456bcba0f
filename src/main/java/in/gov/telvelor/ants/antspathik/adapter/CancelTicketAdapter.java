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
		// A new row is inflated for every position, and recycling is not used.
		View ticketListViewItem = LayoutInflater.from(context).inflate(R.layout.custom_cancelticket_list, null,true);
		
		TextView TextViewTicketNumber = (TextView) ticketListViewItem.findViewById(R.id.TextViewTicketNumber);
		TextView TextViewJourneyDate = (TextView) ticketListViewItem.findViewById(R.id.TextViewJourneyDate);
		TextView TextViewBusType = (TextView) ticketListViewItem.findViewById(R.id.TextViewBusType);
		TextView TextViewDeparture = (TextView) ticketListViewItem.findViewById(R.id.TextViewDeparture);
		TextView TextViewArrival = (TextView) ticketListViewItem.findViewById(R.id.TextViewArrival);
		TextView TextViewSourceDestination = (TextView) ticketListViewItem.findViewById(R.id.TextViewSourceDestination);
		TextView TextViewBookingDate = (TextView) ticketListViewItem.findViewById(R.id.TextViewBookingDate);
		
		BookingInfo ticketInfo = ticketList.get(position);
		
		TextViewTicketNumber.setText(ticketInfo.getName());
		TextViewJourneyDate.setText(ticketInfo.getJourneyDate());
		// The ticket fields are shown in labels with other names, for example the token goes into
		// the bus-type view. Which value lands in which view is decided only by these calls.
		TextViewBusType.setText(ticketInfo.token);
		TextViewDeparture.setText(ticketInfo.code);
		TextViewArrival.setText(ticketInfo.getTime());
		// The seat number and fare are joined as "seat - fare" in one view.
		TextViewSourceDestination.setText(ticketInfo.getSeatNo() + " - " + ticketInfo.getFare());
		TextViewBookingDate.setText(ticketInfo.getType());
		
		return ticketListViewItem;
	}
	
}

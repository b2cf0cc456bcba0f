/*
 * Renders each JourneyInfo in the list as one row of the rate-us ticket layout. Each call inflates
 * a new row and fills six text views from the item at that position, partly through getters and
 * partly by reading the bookingRef and journeyDate fields directly.
 */
package in.gov.telvelor.ants.antspathik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.JourneyInfo;

import java.util.List;

public class RateUsTicketAdapter extends ArrayAdapter<JourneyInfo>
{
	private List<JourneyInfo> ticketList;
	private Context context;
	
	public RateUsTicketAdapter (List<JourneyInfo> ticketList, Context context)
	{
		super(context,R.layout.custom_rateusticket_list, ticketList);
		this.ticketList = ticketList;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View view,ViewGroup parent)
	{
		View ticketListViewItem = LayoutInflater.from(context).inflate(R.layout.custom_rateusticket_list, null,true);
		
		TextView TextViewTicketNumber = (TextView) ticketListViewItem.findViewById(R.id.TextViewTicketNumber);
		TextView TextViewJourneyDate = (TextView) ticketListViewItem.findViewById(R.id.TextViewJourneyDate);
		TextView TextViewBusType = (TextView) ticketListViewItem.findViewById(R.id.TextViewBusType);
		TextView TextViewDeparture = (TextView) ticketListViewItem.findViewById(R.id.TextViewDeparture);
		TextView TextViewArrival = (TextView) ticketListViewItem.findViewById(R.id.TextViewArrival);
		TextView TextViewSourceDestination = (TextView) ticketListViewItem.findViewById(R.id.TextViewSourceDestination);
		
		JourneyInfo ticketInfo = ticketList.get(position);
		
		// The values follow the code, not the view ids: the ticket number view shows the from
		// station, the journey date view the to station, bus type the booking reference, departure
		// the journey date and arrival the departure time.
		TextViewTicketNumber.setText(ticketInfo.getFromStation());
		TextViewJourneyDate.setText(ticketInfo.getToStation());
		TextViewBusType.setText(ticketInfo.bookingRef);
		TextViewDeparture.setText(ticketInfo.journeyDate);
		TextViewArrival.setText(ticketInfo.getDepartureTime());
		// Seat and bus number share one view with a spaced dash, so seat 12 on bus 7 gives "12 -
		// 7".
		TextViewSourceDestination.setText(ticketInfo.getSeatNo() + " - " + ticketInfo.getBusNo());
	
		return ticketListViewItem;
	}

}

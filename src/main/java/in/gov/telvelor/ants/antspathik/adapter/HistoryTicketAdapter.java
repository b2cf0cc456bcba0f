/*
 * Binds each BookingHistoryItem to a row of the history ticket layout, showing ticket number,
 * journey date, bus type with its stations, times, booking date, service code and status. The
 * whole binding runs inside one try, and any exception during inflation or binding makes getView
 * return null instead of a row.
 */
package in.gov.telvelor.ants.antspathik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.BookingHistoryItem;

import java.util.List;

public class HistoryTicketAdapter extends ArrayAdapter<BookingHistoryItem>
{
	private List<BookingHistoryItem> ticketList;
	private Context context;
	
	public HistoryTicketAdapter (List<BookingHistoryItem> ticketList, Context context)
	{
		super(context,R.layout.custom_historyticket_list, ticketList);
		this.ticketList = ticketList;
		this.context = context;
	}

	@Override
	public View getView(int position, View view,ViewGroup parent)
	{
		try
		{
			// The recycled view argument is not used; each call inflates a new row.
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View ticketListViewItem = layoutInflater.inflate(R.layout.custom_historyticket_list, null,true);
			
			TextView TextViewTicketNumber = (TextView) ticketListViewItem.findViewById(R.id.TextViewTicketNumber);
			TextView TextViewJourneyDate = (TextView) ticketListViewItem.findViewById(R.id.TextViewJourneyDate);
			TextView TextViewBusType = (TextView) ticketListViewItem.findViewById(R.id.TextViewBusType);
			TextView TextViewDeparture = (TextView) ticketListViewItem.findViewById(R.id.TextViewDeparture);
			TextView TextViewArrival = (TextView) ticketListViewItem.findViewById(R.id.TextViewArrival);
			TextView TextViewBookingDate = (TextView) ticketListViewItem.findViewById(R.id.TextViewBookingDate);
			TextView TextViewServiceCode = (TextView) ticketListViewItem.findViewById(R.id.TextViewServiceCode);
			TextView TextViewTicketStatus = (TextView) ticketListViewItem.findViewById(R.id.TextViewTicketStatus);
			
			// position must be within ticketList; otherwise get throws and the catch returns null.
			BookingHistoryItem ticketInfo = ticketList.get(position);
			
			TextViewTicketNumber.setText(ticketInfo.getTicketNumber());
			TextViewJourneyDate.setText(ticketInfo.getJourneyDate());
			// Bus type and stations share one label, so type Express from X to Y reads "Express (X
			// - Y)".
			TextViewBusType.setText(ticketInfo.getBusType()+" ("+ticketInfo.getFromStation()+" - "+ticketInfo.getToStation()+")");
			TextViewDeparture.setText(ticketInfo.getDepartureTime());
			TextViewArrival.setText(ticketInfo.getArrivalTime());
			TextViewBookingDate.setText(ticketInfo.getBookingDate());
			TextViewServiceCode.setText(ticketInfo.getServiceCode());
			TextViewTicketStatus.setText(ticketInfo.getTicketStatus());
			return ticketListViewItem;
		}
		catch(Exception e)
		{
			e.toString();
			e.toString();
			return null;
		}
	}
}

/*
 * Renders each ReservationInfo in the list as one row of the track bus ticket layout. Each call
 * inflates a new row, ignoring the recycled view, and fills eight text views from the getters of
 * the item at that position; position must be within ticketList or get throws.
 */
package in.gov.telvelor.ants.antspathik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.ReservationInfo;

import java.util.List;

public class TrackBusTicketAdapter extends ArrayAdapter<ReservationInfo>
{
	private List<ReservationInfo> ticketList;
	private Context context;
	
	public TrackBusTicketAdapter (List<ReservationInfo> ticketList, Context context)
	{
		super(context,R.layout.custom_trackbusticket_list, ticketList);
		this.ticketList = ticketList;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View view,ViewGroup parent)
	{
		View ticketListViewItem = LayoutInflater.from(context).inflate(R.layout.custom_trackbusticket_list, null,true);
		
		TextView TextViewGPSYN = (TextView) ticketListViewItem.findViewById(R.id.TextViewGPSYN);
		TextView TextViewDepartureTime = (TextView) ticketListViewItem.findViewById(R.id.TextViewDepartureTime);
		TextView TextViewBusNumber = (TextView) ticketListViewItem.findViewById(R.id.TextViewBusNumber);
		TextView TextViewTicketNumber = (TextView) ticketListViewItem.findViewById(R.id.TextViewTicketNumber);
		TextView TextViewBusType = (TextView) ticketListViewItem.findViewById(R.id.TextViewBusType);
		TextView TextViewJourneyDate = (TextView) ticketListViewItem.findViewById(R.id.TextViewJourneyDate);
		TextView TextViewFromStation = (TextView) ticketListViewItem.findViewById(R.id.TextViewFromStation);
		TextView TextViewToStation = (TextView) ticketListViewItem.findViewById(R.id.TextViewToStation);
		
		ReservationInfo ticketInfo = ticketList.get(position);
		
		// The values follow the code, not the view ids: GPSYN shows the boarding point, departure
		// time the fare, bus number the route and journey date the passenger name.
		TextViewGPSYN.setText(ticketInfo.getBoardingPoint());
		TextViewDepartureTime.setText(ticketInfo.getFare());
		TextViewBusNumber.setText(ticketInfo.getRoute());
		TextViewTicketNumber.setText(ticketInfo.getTicketNo());
		TextViewJourneyDate.setText(ticketInfo.getPassengerName());
		// Bus type shows the status, and the from and to station views show age and gender.
		TextViewBusType.setText(ticketInfo.getStatus());
		TextViewFromStation.setText(ticketInfo.getAge());
		TextViewToStation.setText(ticketInfo.getGender());
	
		return ticketListViewItem;
	}

}

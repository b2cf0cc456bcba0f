/*
 * Turns each BusService in the list into a row of the custom bus list layout, filling eight text
 * views from its getters and styling the action label and row background by booking status.
 * busList is the same list handed to ArrayAdapter, so the item count and the items read here come
 * from one source.
 */
package in.gov.telvelor.ants.antspathik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.BusService;

import java.util.List;

public class BusListAdapter extends ArrayAdapter<BusService>
{
	private List<BusService> busList;
	private Context context;
	
	public BusListAdapter (List<BusService> busList, Context context)
	{
		super(context,R.layout.custom_bus_list, busList);
		this.busList = busList;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View view,ViewGroup parent)
	{
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and the recycled view argument is not used, so no
		// view state carries over between positions.
		View busListViewItem = layoutInflater.inflate(R.layout.custom_bus_list, null,true);
		
		TextView TextViewBusServiceCode = (TextView) busListViewItem.findViewById(R.id.TextViewBusServiceCode);
		TextView TextViewBusType = (TextView) busListViewItem.findViewById(R.id.TextViewBusType);
		TextView TextViewBusRoute = (TextView) busListViewItem.findViewById(R.id.TextViewBusRoute);
		TextView TextViewBusSeatAvailability = (TextView) busListViewItem.findViewById(R.id.TextViewBusSeatAvailability);
		TextView TextViewDeparture = (TextView) busListViewItem.findViewById(R.id.TextViewDeparture);
		TextView TextViewArrival = (TextView) busListViewItem.findViewById(R.id.TextViewArrival);
		TextView TextViewFare = (TextView) busListViewItem.findViewById(R.id.TextViewFare);
		TextView TextViewJourneyType = (TextView) busListViewItem.findViewById(R.id.TextViewJourneyType);
		TextView TextViewButton = (TextView) busListViewItem.findViewById(R.id.TextViewButton);
		LinearLayout llMain = (LinearLayout) busListViewItem.findViewById(R.id.llMain);
		
		// position must be within busList, as get throws otherwise.
		BusService busService = busList.get(position);
		
		TextViewBusServiceCode.setText(busService.getServiceCode());
		TextViewBusType.setText(busService.getBusType());
		TextViewBusRoute.setText(busService.getRoute());
		TextViewBusSeatAvailability.setText(busService.getSeatAvailability());
		TextViewDeparture.setText(busService.getDepartureTime());
		TextViewArrival.setText(busService.getArrivalTime());
		TextViewFare.setText(busService.getFare());
		TextViewJourneyType.setText(busService.getJourneyType());
		
		// The status is trimmed and compared ignoring case, so " y" counts as Y and shows BOOK NOW
		// on a white row. Any other value, including empty, hides the label and uses the drawable
		// background. A null status throws here.
		if(busService.getBookingStatus().trim().equalsIgnoreCase("Y"))
		{
			TextViewButton.setText(" BOOK NOW ");
			TextViewButton.setBackgroundResource(R.drawable.button_border);
			llMain.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		else
		{
			TextViewButton.setText("CLOSED");
			TextViewButton.setVisibility(View.GONE);
			llMain.setBackgroundResource(R.drawable.bbbb);
		}
		
		return busListViewItem;
	}
}

/*
 * Binds SeatItem objects to rows of a caller-chosen layout, each row showing a title, a bitmap and
 * a subtitle. A new view is inflated only when none is offered for recycling, and its three child
 * views are cached in a ViewHolder tag, so later calls skip the lookups.
 */
package in.gov.telvelor.ants.antspathik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.SeatItem;

import java.util.ArrayList;

public class ItemArrayAdapter extends ArrayAdapter<SeatItem>
{
	Context context;
	int layoutResource;
	ArrayList<SeatItem> items=new ArrayList<>();
	
	public ItemArrayAdapter(Context context, int layoutResource, ArrayList<SeatItem> items)
	{
		super(context, layoutResource, items);
		this.layoutResource = layoutResource;
		this.context = context;
		this.items=items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;
		
		if (view == null)
		{
			// The context is cast to Activity to get its inflater, so the adapter must be built
			// with an Activity or this cast throws.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Inflated against parent without attaching, so the row takes the parent's layout
			// parameters and the list view attaches it itself.
			view = inflater.inflate(layoutResource, parent, false);
			
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.item_text);
			holder.image = (ImageView) view.findViewById(R.id.item_image);
			holder.imageName = (TextView) view.findViewById(R.id.item_imgName);
			
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		
		SeatItem item = items.get(position);
		
		holder.text.setText(item.getTitle());
		holder.image.setImageBitmap(item.getImage());
		holder.imageName.setText(item.getSubtitle());
		
		return view;
	}
	
	/**
	 * Holds the child views of one row. Every view inflated here carries one as its tag, which is
	 * what lets the cast in the else branch succeed.
	 */
	static class ViewHolder
	{
		TextView imageName;
		ImageView image;
		TextView text;
	}
}

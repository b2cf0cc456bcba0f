/*
 * Loads a bus service's seat layout and then opens the seat selection screen. onCreate reads the
 * journey date, service code, journey type and booking token from the station shared preferences
 * and fires two Volley POST requests: one for the total row and column count, one for the per-seat
 * table. Each reply is unwrapped from its XML string element, checked for the 0 and 1 status
 * replies, parsed and copied into static fields of GuestBusLayoutActivity. The callback then sets
 * its own loaded flag and calls openSeatScreen. Any failure shows a warning whose Ok button goes
 * to the dashboard.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvelor.ants.antspathik.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class seat_target extends Activity
{
	/**
	 * Parallel arrays filled by loadLayoutTable, one entry per element of the layout JSON array,
	 * so index i of every array describes the same seat cell.
	 */
	String[] rowNumbers			= null;
	String[] columnNumbers		= null;
	String[] seatNumbers 		= null;
	String[] seatExists		= null;
	String[] travellerTypeCodes	= null;
	String[] seatAvailableOnlineBooking	= null;
	String[] seatStatuses	= null;
	
	/**
	 * Static, so the counts from the latest row and column reply are shared by every instance of
	 * this activity.
	 */
	static int rows=0;
	static int columns=0;
	
	long startTime=0;
	
	/**
	 * Each flag is set only on its request's success path, and openSeatScreen needs both to be
	 * true. Nothing here resets them, so within one instance they only go from false to true.
	 */
	boolean rowColumnLoaded = false, layoutLoaded = false;
	
	public seat_target()
	{
		new ArrayList<>();
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_target);
        
        // A missing key comes back as null, and the trim calls in the two load methods then throw;
        // their outer catch turns that into the common warning.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE);
		
		String journeyDate = sharedPreferences.getString("journeyDate", null);
		String serviceCode = sharedPreferences.getString("busServiceCode", null);
		String journeyType = sharedPreferences.getString("busJourneyType", null);
		String token	= sharedPreferences.getString("bookingToken", null);
		
        // loadRowColumn is called with the service code and the booking token, which become
        // serviceCode and token in the posted body.
        loadRowColumn(serviceCode,token);
        // Both requests are queued at once and their order is not fixed, so the layout screen
        // opens only once both have answered.
        loadLayoutTable(serviceCode, journeyDate, journeyType, token);
	}
	
	/**
	 * Posts the service code and token to the TotalRowCol endpoint under service_path and expects
	 * a reply such as 5-4 inside an XML string wrapper. It shows its own progress dialog, which
	 * whichever callback runs dismisses.
	 */
	public void loadRowColumn(final String serviceCode, final String token)
	{
		final String expText = getResources().getString(R.string.exception_common_text);
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		String url;
		try
		{
			// Post params to be sent to the server
			final String paramValue = "serviceCode="+serviceCode.trim()+"&&token="+token.trim();
			
			RequestQueue queue 	= 	Volley.newRequestQueue(seat_target.this);
			url 				= 	getResources().getString(R.string.service_path)+"/TotalRowCol";
			
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
			{
				@SuppressLint("LongLogTag")
				@Override
				public void onResponse(String response)
				{
					// Dismissed before any parsing, so the dialog closes whatever the reply holds.
					progressDialog.dismiss();
					try
					{
						// Strips the XML declaration and opening string element that the service
						// wraps around its value, then the closing tag, leaving only the payload.
						// If the wrapper differs, for example by a line ending, it stays in the
						// text and later parsing fails into the catch.
						String result	= response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">", "");
						result	= result.replace("</string>", "");
						
						Log.d("Seat_Target_Act_Api", " Response in loadRowColumn > "+result);
						
						// A bare 0 means a general failure and 1 a session timeout. Both stop here
						// without setting rowColumnLoaded, so the seat screen is not opened.
						if(result.equalsIgnoreCase("0"))
						{
							showWarning(expText);
							
							return;
						}
						else if(result.equalsIgnoreCase("1"))
						{
							showWarning("Session Timeout.\n"+expText);
							
							return;
						}
						
						// For a reply of 5-4 the split gives rows 5 and columns 4. A reply with no
						// dash makes rowAndColumn[1] throw, and a non-numeric part makes parseInt
						// throw; both land in the Throwable catch below.
						String[] rowAndColumn 	= 	result.split("-");
						
						rows 				= 	Integer.parseInt(rowAndColumn[0]);
						columns 			= 	Integer.parseInt(rowAndColumn[1]);
						
						// Sending total rows and columns for Seat layout to generate
						GuestBusLayoutActivity.rowCount	=	rows;
						GuestBusLayoutActivity.columnCount	=	columns;
						
						// Set only after the counts are stored, so GuestBusLayoutActivity, which
						// reads its grid size from those static fields, has them before
						// openSeatScreen can start it.
						rowColumnLoaded = true;
						openSeatScreen();
					}
					catch (Throwable t)
					{
						showWarning(expText);
						Log.e("My App", "Could not parse malformed JSON: \""+response+"\"");
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					Log.e("VOLLEY", error.toString());
					
					progressDialog.dismiss();
					
					// Every error type, whether timeout, no connection, auth, server or network,
					// ends the same way: the dialog is dismissed and the common warning is shown.
					if(error instanceof TimeoutError)
					{
					} 
					else if(error instanceof NoConnectionError)
					{
					} 
					else if (error instanceof AuthFailureError)
					{
					} 
					else if (error instanceof ServerError)
					{
					} 
					else if (error instanceof NetworkError)
					{
					}
					
					showWarning(expText);
				}
			}
			)
			{
				// Overrides the body so that the form-style string goes out as its UTF-8 bytes,
				// for example serviceCode=S1&&token=T1.
				@Override
				public byte[] getBody()
				{
					try
					{
						return paramValue == null ? null : paramValue.getBytes("utf-8");
					}
					catch (UnsupportedEncodingException uee)
					{
						VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", paramValue, "utf-8");
						showWarning(expText);
						return null;
					}
				}
				
				// Supplies HTTP Basic authorization built from the credentialService string
				// resource. NO_WRAP keeps the Base64 text on one line, because a header value
				// can't hold a line break.
				public Map<String, String> getHeaders()
				{
					Map<String, String>  params = new HashMap<String, String>();
					String cred = getResources().getString(R.string.credentialService);
					String auth = "Basic " + Base64.encodeToString(cred.getBytes(), Base64.NO_WRAP);
					params.put("Authorization", auth);
					
					return params;
					
				}
			};
			
			Volley.newRequestQueue(this);
			
			// No retry policy is set on this request, so it keeps Volley's default timeout and
			// retry count, unlike loadLayoutTable.
			queue.add(stringRequest);
		}
		catch(Throwable t)
		{
			// Reached when building the request throws, for example on a null service code or
			// token. No request is sent and rowColumnLoaded stays false.
			progressDialog.dismiss();
			showWarning(expText);
		}
	}
	
	/**
	 * Posts the service code, journey date, journey type and token to SeatLayoutTable and expects
	 * a JSON array with one object per seat cell, after the same XML unwrapping and 0 and 1 checks
	 * as loadRowColumn.
	 */
	public void loadLayoutTable(final String serviceCode, final String journeyDate, final String journeyType, final String token)
	{
		final String expText = getResources().getString(R.string.exception_common_text);
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		String url;
		
		try
		{
			// Post params to be sent to the server
			final String paramValue = "serviceCode="+serviceCode.trim()+"&&journeyDate="+journeyDate.trim()+"&&journeyType="+journeyType.trim()+"&&token="+token.trim();
			
			RequestQueue queue 	= 	Volley.newRequestQueue(this);
			url 				= 	getResources().getString(R.string.service_path)+"/SeatLayoutTable";
			
			Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
			{
				@SuppressLint("LongLogTag")
				@Override
				public void onResponse(String response)
				{
					progressDialog.dismiss();
					
				try
				{
					String result	= response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">", "");
					result	= result.replace("</string>", "");
					
					Log.d("Seat_Target_Act_Api", "Response in loadLayoutTable > "+result);
					
					// Check if the server's response is 0 -- Warning
					if(result.equalsIgnoreCase("0"))
					{
						showWarning(expText);
						
						return;
					}
					else if(result.equalsIgnoreCase("1"))
					{
						showWarning("Session Timeout\n"+expText);
						
						return;
					}
					
				    // A reply that is neither 0, 1 nor a JSON array throws JSONException here and
				    // goes to the outer catch.
				    JSONArray jsonArray = new JSONArray(result);
					
					// Check if the total number of the elements in the array received after parsing the data is not less than 1
					if(jsonArray.length() < 1)
					{
						// An empty array is treated as a failure, so layoutLoaded stays false.
						showWarning(expText);
							
						return;
					}

					// Initializations
					rowNumbers	= new String[jsonArray.length()];
					columnNumbers = new String[jsonArray.length()];
					seatNumbers = new String[jsonArray.length()];
					seatExists =  new String[jsonArray.length()];
					travellerTypeCodes =  new String[jsonArray.length()];
					seatAvailableOnlineBooking =  new String[jsonArray.length()];
					seatStatuses =  new String[jsonArray.length()];

					// Each object is read for seven keys; getString also turns numbers into text.
					// A missing key shows the warning but the loop goes on, so that index keeps
					// the values read before the failing key and null for the rest, and the screen
					// can still open.
					for (int i = 0; i < jsonArray.length(); i++)
					{
						try
						{
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							
							rowNumbers[i] = jsonObject.getString("ROWNUMBER");
							columnNumbers[i] = jsonObject.getString("COLNUMBER");
							seatNumbers[i] =  jsonObject.getString("SEATNO");
							seatExists[i] = jsonObject.getString("SEATYN");
							travellerTypeCodes[i] = jsonObject.getString("TRAVELLERTYPECODE");
							seatAvailableOnlineBooking[i] = jsonObject.getString("SEATAVAILFORONLBOOKING");
							seatStatuses[i] = jsonObject.getString("STATUS");
						}
						catch (JSONException e)
						{
							showWarning(expText);
							e.printStackTrace();
						}
					}
					
					// Only five arrays are handed over. The row and column number arrays stay
					// here, and the grid size comes from loadRowColumn. Traveller type codes go to
					// seatGenderCodes, online booking availability to seatBlockFlags and statuses
					// to seatQuotaCodes.
					GuestBusLayoutActivity.seatNumbers		= seatNumbers;
					GuestBusLayoutActivity.seatExistsFlags		= seatExists;
					GuestBusLayoutActivity.seatGenderCodes		= travellerTypeCodes;
					GuestBusLayoutActivity.seatBlockFlags		= seatAvailableOnlineBooking;
					GuestBusLayoutActivity.seatQuotaCodes		= seatStatuses;
					
					layoutLoaded = true;
					openSeatScreen();
					
				} catch (Throwable t) {
					// Any other failure in this callback ends here with layoutLoaded still false.
					showWarning(expText);
					Log.e("My App", "Could not parse malformed JSON: \""+response+"\"");
				}
			}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					Log.e("VOLLEY", error.toString());
					
					progressDialog.dismiss();
					
					if(error instanceof TimeoutError)
					{
					}
					else if(error instanceof NoConnectionError)
					{
					}
					else if (error instanceof AuthFailureError)
					{
					}
					else if (error instanceof ServerError)
					{
					}
					else if (error instanceof NetworkError)
					{
					}
					
					showWarning(expText);
				}
			}) {
				public byte[] getBody()
				{
					try
					{
						return paramValue == null ? null : paramValue.getBytes("utf-8");
					}
					catch (UnsupportedEncodingException uee)
					{
						VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", paramValue, "utf-8");
						showWarning(expText);
						return null;
					}
				}
				
				public Map<String, String> getHeaders()
				{
					Map<String, String>  params = new HashMap<String, String>();
					String cred = getResources().getString(R.string.credentialService);
					String auth = "Basic " + Base64.encodeToString(cred.getBytes(), Base64.NO_WRAP);
					params.put("Authorization", auth);
					
					return params;
				}
			};
			
			// DefaultRetryPolicy takes the first timeout in milliseconds, the retry count and a
			// backoff multiplier. With 50000, 1 and 1.0 there is one retry, and its timeout grows
			// by 50000 times 1.0 to 100 seconds.
			int socketTimeout = 50000; // 50 seconds
			DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
			
			stringRequest.setRetryPolicy(policy);
			queue.add(stringRequest);
		}
		catch(Throwable t)
		{
			progressDialog.dismiss();
			showWarning(expText);
		}
	}

	// Opens the seat screen when both the row and column totals and the layout table are in
	public void openSeatScreen()
	{
		// Called from both success callbacks. The first to finish finds the other flag false and
		// does nothing, and the second starts GuestBusLayoutActivity. Volley delivers both
		// callbacks on the main thread, so the flags are not read concurrently.
		if(rowColumnLoaded && layoutLoaded)
		{
			Intent intent = new Intent(seat_target.this, GuestBusLayoutActivity.class);
			startActivity(intent);
		}
	}
	
	// This method will create a Alert Dialog Box to show a custom Warning message to the user as per the parameter message passed
	public void showWarning(final String message)
	{
		// The dialog can't be cancelled, so the user must tap Ok, which opens the dashboard
		// without finishing this activity. If both requests fail, two dialogs stack.
		AlertDialog.Builder builder = new AlertDialog.Builder(seat_target.this);
		builder.setTitle("Warning...!");
		builder.setMessage(message).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog,final int id)
			{
				Intent intent = new Intent(seat_target.this, DashboardSideMenuActivity.class);
				startActivity(intent);
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	
		Date getTime = new Date();
		getTime.getTime();
	}
}

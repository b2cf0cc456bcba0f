package in.gov.telvelor.ants.antspathik.network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The reply arrives as one raw String, since RetrofitClient uses the scalars converter. The caller
 * splits it.
 */
public interface CancelTicketApi {
    /** Cancels the given seats ("12,13") of a ticket; the reply is ticketNo,cancelRefNo,dateTime,refundAmount. */
    @FormUrlEncoded
    @POST("cancelTicket")
    Call<String> cancelTicket(@Field("userId") String userId, @Field("ticketNo") String ticketNo,
                              @Field("seats") String seats, @Field("token") String token);
}

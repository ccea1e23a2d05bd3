/*
 * Retrofit endpoint that POSTs a string map, such as the messaging token, as the request body.
 */
package ir.tellezo.app.twa;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {
    @POST("update-user-fcm-token")
    Call<Void> updateToken(@Body Map<String, String> token);
}

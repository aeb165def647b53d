/*
 * Sends form-encoded POST requests through the injected OkHttp client and turns the JSON reply
 * into a typed object. Base URLs and the media type come from Settings, and Gson parses the
 * payload. The result reaches callers as an RxJava Observable that fires one request per
 * subscription.
 */
package com.mitanor.domain.services.network;

import com.google.gson.Gson;
import com.mitanor.domain.settings.Settings;

import io.reactivex.Observable;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

@Singleton
public class NetworkServiceImp implements NetworkService {
  private OkHttpClient mOkHttpClient;
  private Settings mSettings;
  Gson mGson;

  @Inject
  public NetworkServiceImp(OkHttpClient okHttpClient, Settings settings, Gson gson) {
    mOkHttpClient = okHttpClient;
    mSettings = settings;
    mGson = gson;
  }

  /* Posts form-encoded data to the API and emits the object found under
   * dt.<key> of the response, parsed into the given class, then completes.
   * */
  @Override
  public <T> Observable<T> post(Class<T> clazz, boolean isPartnerAPI, final String url,
                                final String data, final String key) {
    // The relative url is appended to one of two bases; for example, isPartnerAPI false with url
    // "login" gives API_URL + "login".
    final String finalUrl;
    if (isPartnerAPI) {
      finalUrl = mSettings.API_URL_PARTNER + url;
    } else {
      finalUrl = mSettings.API_URL + url;
    }

    // Nothing is sent until subscription. Each subscriber builds and enqueues its own request, and
    // emissions arrive on OkHttp's callback thread.
    return Observable.create(emitter -> {
      RequestBody requestBody = RequestBody.create(mSettings.FORM_URL_ENCODED, data);
      Request request = new Request
          .Builder()
          .url(finalUrl)
          .post(requestBody)
          .build();

      mOkHttpClient.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          emitter.onError(e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          try {
            String strRes = response.body().string();
            JSONObject jsonRes = new JSONObject(strRes);

            String result = "";
            // Only err == 0 reads the payload; any other value leaves result empty, which becomes
            // the "Request failed (-1)" error. A missing err, dt or key object throws a
            // JSONException that is caught below.
            if (jsonRes.getInt("err") == 0) {
              JSONObject dt = jsonRes.getJSONObject("dt");
              JSONObject dataJson = dt.getJSONObject(key);
              result = dataJson.toString();
            }
            if (result != null && !result.isEmpty()) {
              T pojo = mGson.fromJson(result, clazz);
              emitter.onNext(pojo);
              emitter.onComplete();
            } else {
              emitter.onError(new Exception("Request failed (-1)"));
            }
          } catch (Exception e) {
            // Body reading, JSON parsing and Gson failures all end the stream with that exception
            // instead of escaping the callback.
            emitter.onError(e);
          }
        }
      });
    });
  }
}

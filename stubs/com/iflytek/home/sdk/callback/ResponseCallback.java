// Stand-in for the iFLYOS home SDK's ResponseCallback, written from the app's calls: the answer of a
// service request.
package com.iflytek.home.sdk.callback;

import retrofit2.Call;
import retrofit2.Response;

public interface ResponseCallback {
    void onResponse(Response<String> response);

    void onFailure(Call<String> call, Throwable t);
}

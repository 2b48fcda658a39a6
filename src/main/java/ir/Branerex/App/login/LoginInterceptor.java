package ir.Branerex.App.login;

import android.text.TextUtils;

import ir.Branerex.App.ui.Splash;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class LoginInterceptor implements Interceptor {

    // Passes the request on, with the log-in's "JWT <token>" as its Authorization when there is one.
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!TextUtils.isEmpty(Splash.errorMessage))
            request = request.newBuilder().header("Authorization", Splash.errorMessage).build();
        return chain.proceed(request);
    }
}

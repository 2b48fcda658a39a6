/*
 * OkHttp interceptor that forwards the chain's current request and returns whatever response the
 * rest of the chain produces.
 */
package ir.Branerex.App.login;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

class LoginInterceptor implements Interceptor {

    // Nothing adds this interceptor; it passes each request on unchanged.
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}

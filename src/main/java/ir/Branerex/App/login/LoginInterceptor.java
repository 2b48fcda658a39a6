package ir.Branerex.App.login;

import okhttp3.Interceptor;

class LoginInterceptor implements Interceptor {
}

package ir.Branerex.App.login;

import okhttp3.u;

class LoginInterceptor implements u {
}

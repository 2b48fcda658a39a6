/*
 * Requests the registration fragments send to their host: resend a code, validate it, register
 * names, and finish registration with a password and token.
 */
package ir.Branerex.App.login;

public interface RegisterListener {

    void resendToken(String mobileNumber);

    void onValidateCode(String mobileNumber, String token, String code);

    void registerUser(String mobileNumber, String name, String family);

    void verifyRegistration(String mobileNumber, String name, String family, String password, String token);
}

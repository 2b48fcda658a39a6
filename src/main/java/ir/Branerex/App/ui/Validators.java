/*
 * Static checks for form input: character-set filters, a non-empty alphanumeric check, email,
 * Iranian mobile number and a ten-digit national code with a mod-11 check digit. Every method
 * returns a boolean and holds no state. The character filters use Pattern.matches, which must
 * match the whole string, and their patterns end in *, so an empty string passes them. The email
 * check is built on the Latin-with-symbols filter.
 */
package ir.Branerex.App.ui;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class Validators {
    /**
     * Accepts only ASCII letters, digits, space, hyphen and the listed punctuation, so any
     * non-Latin letter makes it return false.
     */
    public static boolean isLatinWithSymbols(String text){ return Pattern.matches("^[a-zA-Z !@#%^&*()_+/.,<>:\"|0-9-]*$", text); }
    /**
     * Uses the same pattern as isLatinWithSymbols, so the two always agree.
     */
    public static boolean isValidEnglishInput(String text){ return Pattern.matches("^[a-zA-Z !@#%^&*()_+/.,<>:\"|0-9-]*$", text); }
    public static boolean isLettersOnly(String text) { return Pattern.matches("^[a-zA-Z]*$", text); }
    public static boolean containsNoLatinLetters(String text){ return Pattern.matches("^[^a-zA-Z]*$", text); }
    /**
     * The allowed letters are the Persian alphabet, plus the same space, punctuation and ASCII
     * digits as the Latin filter; Latin letters fail.
     */
    public static boolean isPersianInput(String text){ return Pattern.matches("^[ آابپتثجچحخدذرزژسشصضطظعغفقکگلمنوهی !@#%^&*()_+/.,<>:\"|0-9-]*$", text); }
    public static boolean isAlphanumericText(String str){
        // An empty string is rejected here explicitly, unlike the other character filters.
        if(str.length() == 0)
            return false;
        return Pattern.matches("[a-zA-Z 0-9-]*$", str);
    }
    public static boolean isValidEmail(String email){
        if(TextUtils.isEmpty(email))
            return false;
        // Non-Latin characters are rejected before the platform email pattern runs, so an address
        // must pass both checks.
        if(!isLatinWithSymbols(email))
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    public static boolean isValidIranMobile(String phoneNumber){
        boolean isValid = false;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, "IR");
            // The number is parsed with IR as the default region, so a local form without a
            // country code can parse, and it must be both valid and of MOBILE type.
            isValid = phoneUtil.isValidNumber(number) && phoneUtil.getNumberType(number) == PhoneNumberUtil.PhoneNumberType.MOBILE;
        } catch (NumberParseException ignore) {
            isValid = false;
        }
        // numbers written with a leading "+" are rejected
        if(isValid && phoneNumber.startsWith("+"))
            isValid = false;
        return isValid;
    }
    /**
     * Any exception, such as a null code or a non-digit character failing Integer.parseInt, is
     * caught and gives false.
     */
    public static boolean isValidNationalCode(String code) {
        try {
            if (code.length() != 10) {
                return false;
            }
            // Each of these eleven strings passes the checksum below (for ten repeated digits d
            // the sum is 54d, leaving the check digit equal to d), so they have to be rejected by
            // name.
            List<String> wrongs = Arrays.asList("0000000000", "1111111111", "2222222222", "3333333333", "4444444444",
                    "5555555555", "6666666666", "7777777777", "8888888888", "9999999999",
                    "1234567891");
            if (wrongs.contains(code)) {
                return false;
            }
            // weighted sum of the first nine digits, checked mod 11 against the last digit
            int sum = 0;
            for  (int i=0; i<9; i++){
                // Weights run from 10 for the first digit down to 2 for the ninth; for 0013542419
                // the sum is 101.
                sum += Integer.parseInt(String.valueOf(code.charAt(i))) * (10-i);
            }
            int lastDigit = Integer.parseInt(String.valueOf(code.charAt(9)));
            int mod = sum % 11;
            // A remainder below 2 must equal the last digit; otherwise the last digit must be 11
            // minus the remainder, as in 101 % 11 = 2 giving check digit 9.
            return ((mod < 2 && lastDigit == mod) || (mod >= 2 && 11 - mod == lastDigit));
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Checks the mobile, national code and email validators against pairs of accepted and refused
 * strings.
 */
package ir.Branerex.App.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    @Test
    public void iranMobileMustBeAMobileNumberWrittenWithoutPlus() {
        assertTrue(Validators.isValidIranMobile("09121234567"));
        // The same number in +98 form is refused.
        assertFalse(Validators.isValidIranMobile("+989121234567"));
        assertFalse(Validators.isValidIranMobile("02112345678"));
        assertFalse(Validators.isValidIranMobile("0912"));
    }

    @Test
    public void nationalCodeChecksTheCheckDigitAndTheBlockedCodes() {
        // These two codes differ only in the last, check digit, so exactly one of them passes.
        assertTrue(Validators.isValidNationalCode("0000000019"));
        assertFalse(Validators.isValidNationalCode("0000000018"));
        // Ten equal digits are refused, which the test name puts down to the blocked codes.
        assertFalse(Validators.isValidNationalCode("1111111111"));
        assertFalse(Validators.isValidNationalCode("12345"));
    }

    @Test
    public void emailMustBeLatinAndWellFormed() {
        assertTrue(Validators.isValidEmail("sara@example.com"));
        assertFalse(Validators.isValidEmail("سارا@example.com"));
        assertFalse(Validators.isValidEmail(""));
    }
}

/*
 * Sign-in base with field length limits, patterns for user names, passwords and e-mail addresses,
 * a whole-string matcher for them, and an MD5 hex digest helper.
 */
package com.obbetra.wiccacalendar;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseSignInActivity extends BaseActivity {

    protected static final int ERROR_USER = 1;
    protected static final int GENERIC_ERROR = -1;

    protected static final String LOGIN_ACTION = "2";
    protected static final String REGISTRA_ACTION = "1";


    protected static final int LIMIT_USER = 10;
    protected static final int LIMIT_PASSWORD = 50;
    protected static final int LIMIT_CODE = 5;
    protected static final int LIMIT_MAIL = 50;

    protected static final String NOME_PATTERN = "[A-Za-z0-9.-]{3,10}";
    protected static final String PASSWORD_PATTERN = "[A-Za-z0-9.-]{5,}";
    protected static final String EMAIL_PATTERN = "^[A-Za-z0-9._%+-][A-Za-z0-9._%+-]+@[A-Za-z0-9.-][A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";


    protected boolean validateText(String text, String initPattern) {
        CharSequence inputStr = text;

        Pattern pattern = Pattern.compile(initPattern);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    protected String getMD5(String in) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] data = digest.digest(in.getBytes());
        // Signum 1 keeps the number positive, but toString(16) drops leading zeros, so a digest
        // whose first byte is zero comes out 30 digits long and the loop pads it back to 32.
        String hash = new BigInteger(1, data).toString(16);
        while (hash.length() < 32) { //40 for SHA-1, 32 for MD5
            hash = "0" + hash;
        }
        return hash;
    }
}

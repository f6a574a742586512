/*
 * Parses a registration reply into per-field validation states, the final registration state and
 * the new user's id, name, icon and cookie id. Each state is an int read from a JSON key "1" to
 * "5", and a missing key gives -1. The warning methods turn a state into a message by indexing a
 * string array resource, treating states 0 and -1 as nothing to report and returning null for
 * them. analyse must run first, since all states start at 0 and so yield no warnings.
 */
package com.dorrorel.kc.bean;

import android.content.Context;
import android.content.res.Resources;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.basic.SimpleSubstance;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSetSubstance extends SimpleSubstance{

    public static int REGISTER_STATE_OK = 1;

    /**
     * These strings are the JSON keys under which the reply reports the username, password, cell
     * phone, verification and final commit states.
     */
    public static String REGISTER_USERNAME_MASK = "1";
    public static String REGISTER_PASSWORD_MASK = "2";
    public static String REGISTER_CELLPHONE_MASK = "3";
    public static String REGISTER_VERIFICATION_MASK = "4";
    public static String REGISTER_COMMIT_MASK = "5";

    private String uid;
    private String uname;
    private String uicon;
    private String cookieId;

    /**
     * A 1-based index into the username warning array, or 0 or -1 when there is nothing to report;
     * the other state fields follow the same rule with their own arrays.
     */
    private int userNameState;

    private int passwordState;

    private int cellPhoneState;

    private int verificationState;

    private int registerState;

    public int getUserNameState() {
        return userNameState;
    }

    public void setUserNameState(int userNameState) {
        this.userNameState = userNameState;
    }

    public int getPasswordState() {
        return passwordState;
    }

    public void setPasswordState(int passwordState) {
        this.passwordState = passwordState;
    }

    public int getCellPhoneState() {
        return cellPhoneState;
    }

    public void setCellPhoneState(int cellPhoneState) {
        this.cellPhoneState = cellPhoneState;
    }

    public int getVerificationState() {
        return verificationState;
    }

    public void setVerificationState(int verificationState) {
        this.verificationState = verificationState;
    }

    public int getRegisterState() {
        return registerState;
    }

    public void setRegisterState(int registerState) {
        this.registerState = registerState;
    }

    public String getCookieId() {
        return cookieId;
    }

    public void setCookieId(String cookieId) {
        this.cookieId = cookieId;
    }

    public String getUicon() {
        return uicon;
    }

    public void setUicon(String uicon) {
        this.uicon = uicon;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUserNameWarning(Context ctx) {
        String string = null;
        int state;
        // For a legal state n the message is warings[n - 1], so state 3 picks index 2; the state
        // must lie between 1 and the array length or indexing throws
        // ArrayIndexOutOfBoundsException.
        if (isStateLegal(userNameState)) {
            state = userNameState;
            // Resources are loaded on every call, so a non-null Context is needed each time.
            Resources resources = ctx.getResources();
            String[] warings = resources.getStringArray(R.array.text_username_warning);
            // State 8 shares the message at index 6.
            if (state == 8) {
                string = warings[6];
            } else {
                string = warings[state - 1];
            }
        }
        return string;
    }

    public String getPasswordWarning(Context ctx) {
        String string = null;
        int state;
        if (isStateLegal(passwordState)) {
            state = passwordState;
            Resources resources = ctx.getResources();
            String[] warings = resources.getStringArray(R.array.text_password_warning);
            // Same 1-based mapping as the username warning, e.g. state 1 reads index 0, with no
            // special cases.
            string = warings[state - 1];
        }
        return string;
    }

    public String getCellPhoneWarning(Context ctx) {
        String string = null;
        int state;
        if (isStateLegal(cellPhoneState)) {
            state = cellPhoneState;
            Resources resources = ctx.getResources();
            String[] warings = resources.getStringArray(R.array.text_cellphone_warning);
            string = warings[state - 1];
        }
        return string;
    }

    public String getVerificationWarning(Context ctx) {
        String string = null;
        int state;
        if (isStateLegal(verificationState)) {
            state = verificationState;
            Resources resources = ctx.getResources();
            String[] warings = resources.getStringArray(R.array.text_veri_warning);
            string = warings[state - 1];
        }
        return string;
    }

    /**
     * Only 0, the value before analyse, and -1, the value for an absent key, count as no state;
     * every other value, including other negatives, is used as an index.
     */
    private boolean isStateLegal(int state) {
        return state != -1 && state != 0;
    }

    @Override
    public String toString() {
        return "RegisterSetSubstance{" +
                "uid='" + uid + '\'' +
                ", uname='" + uname + '\'' +
                ", uicon='" + uicon + '\'' +
                ", cookieId='" + cookieId + '\'' +
                '}';
    }

    @Override
    public RegisterSetSubstance analyse(Object... args) throws JSONException {
        String jsonStr = (String) args[0];
        // The text must be a JSON object; malformed text throws JSONException.
        JSONObject jsonObject = new JSONObject(jsonStr);

        // Unlike the states, a missing status becomes 0 rather than -1.
        setStatus(jsonObject.isNull("status")?0:jsonObject.getInt("status"));
        setMessage(jsonObject.isNull("msg")?"":jsonObject.getString("msg"));
        setUserNameState(jsonObject.isNull(REGISTER_USERNAME_MASK)?-1:jsonObject.getInt(REGISTER_USERNAME_MASK));
        setPasswordState(jsonObject.isNull(REGISTER_PASSWORD_MASK)?-1:jsonObject.getInt(REGISTER_PASSWORD_MASK));
        setCellPhoneState(jsonObject.isNull(REGISTER_CELLPHONE_MASK)?-1:jsonObject.getInt(REGISTER_CELLPHONE_MASK));
        setVerificationState(jsonObject.isNull(REGISTER_VERIFICATION_MASK)?-1:jsonObject.getInt(REGISTER_VERIFICATION_MASK));
        setRegisterState(jsonObject.isNull(REGISTER_COMMIT_MASK)?-1:jsonObject.getInt(REGISTER_COMMIT_MASK));
        // Identity fields stay null when absent, so callers check for null before using them; the
        // cookie id key is "CookieId" with a capital C.
        setUname(jsonObject.isNull("uname")?null:jsonObject.getString("uname"));
        setUid(jsonObject.isNull("uid")?null:jsonObject.getString("uid"));
        setCookieId(jsonObject.isNull("CookieId")?null:jsonObject.getString("CookieId"));
        setUicon(jsonObject.isNull("icon")?null:jsonObject.getString("icon"));

        return this;
    }
}

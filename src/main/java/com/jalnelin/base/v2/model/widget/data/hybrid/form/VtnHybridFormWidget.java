/*
 * Maps a hybrid form widget's JSON to per-field models for login, sign-up and OTP forms. Data-side
 * accessors look up a key under data inputFields and wrap that field's inner data object.
 * Meta-side accessors wrap the field object under meta inputFields directly, while title,
 * description and firebaseOTP are read straight from the meta root. Both inputFields lookups swap
 * in an empty JSONObject when a field is missing. Every accessor builds a new wrapper on each
 * call.
 */
package com.jalnelin.base.v2.model.widget.data.hybrid.form;

import com.jalnelin.base.v2.model.node.hybrid.form.VtnNodeHybridFormDataField;
import com.jalnelin.base.v2.model.node.hybrid.form.VtnNodeHybridFormMetaField;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class VtnHybridFormWidget extends VtnBaseWidget {

    public VtnHybridFormWidget(JSONObject widgetData) {
        super(widgetData);
    }

    // This container holds one entry per data-side form field, keyed by its JSON name, for example
    // email or verifyOTP.
    private JSONObject getDataInputFields(){
        return getJSONObjectDataItem("inputFields");
    }
    // Goes two levels deep, to inputFields[fieldKey].data. For key email and
    // {"email":{"data":{...}}}, the inner object is returned. If either level is missing or is not
    // an object, a new empty object comes back instead.
    private JSONObject getInputFieldData(String fieldKey){

        JSONObject fieldObj = getDataInputFields().optJSONObject(fieldKey);
        if(fieldObj == null) return new JSONObject();

        JSONObject fieldDataObj = fieldObj.optJSONObject("data");
        return (fieldDataObj == null) ? new JSONObject() : fieldDataObj;
    }

    private JSONObject getMetaInputFields(){
        return getJSONObjectMetaItem("inputFields");
    }
    // Unlike the data side, this stops one level higher and returns inputFields[fieldKey] itself,
    // or an empty object when it is absent or is not an object.
    private JSONObject getInputFieldMeta(String fieldKey){
        JSONObject fieldObj = getMetaInputFields().optJSONObject(fieldKey);
        return (fieldObj == null) ? new JSONObject() : fieldObj;
    }


    // form data
    public VtnNodeHybridFormDataField field_name(){ return new VtnNodeHybridFormDataField(getInputFieldData("name")); }
    // Each accessor passes its own JSON key, and the method name does not always match it. For
    // example, field_confirm_password reads confirmPassword while field_password_confirmation
    // reads password_confirmation, so these are two separate entries.
    public VtnNodeHybridFormDataField field_email(){ return new VtnNodeHybridFormDataField(getInputFieldData("email")); }
    public VtnNodeHybridFormDataField field_phoneNumber(){ return new VtnNodeHybridFormDataField(getInputFieldData("phoneNumber")); }
    public VtnNodeHybridFormDataField field_password(){ return new VtnNodeHybridFormDataField(getInputFieldData("password")); }
    public VtnNodeHybridFormDataField field_confirm_password(){ return new VtnNodeHybridFormDataField(getInputFieldData("confirmPassword")); }
    public VtnNodeHybridFormDataField field_privacyText(){ return new VtnNodeHybridFormDataField(getInputFieldData("privacyText")); }
    public VtnNodeHybridFormDataField field_link_socialLogin(){ return new VtnNodeHybridFormDataField(getInputFieldData("link_socialLogin")); }
    public VtnNodeHybridFormDataField field_link_forgotPassword(){ return new VtnNodeHybridFormDataField(getInputFieldData("link_forgotPassword")); }
    public VtnNodeHybridFormDataField field_link_createAccount(){ return new VtnNodeHybridFormDataField(getInputFieldData("link_createAccount")); }
    public VtnNodeHybridFormDataField field_link_facebook(){ return new VtnNodeHybridFormDataField(getInputFieldData("link_facebook")); }
    public VtnNodeHybridFormDataField field_action_facebook(){ return new VtnNodeHybridFormDataField(getInputFieldData("action_facebook")); }
    public VtnNodeHybridFormDataField field_link_gmail(){ return new VtnNodeHybridFormDataField(getInputFieldData("link_gmail")); }
    public VtnNodeHybridFormDataField field_action_gmail(){ return new VtnNodeHybridFormDataField(getInputFieldData("action_gmail")); }
    public VtnNodeHybridFormDataField field_link_termsLink(){ return new VtnNodeHybridFormDataField(getInputFieldData("link_termsLink")); }
    public VtnNodeHybridFormDataField field_countrySelection(){ return new VtnNodeHybridFormDataField(getInputFieldData("countrySelection")); }
    public VtnNodeHybridFormDataField field_action_sendOTP(){ return new VtnNodeHybridFormDataField(getInputFieldData("action_sendOTP")); }
    public VtnNodeHybridFormDataField field_action_validateOTPBtn(){ return new VtnNodeHybridFormDataField(getInputFieldData("action_validateOTPBtn")); }
    public VtnNodeHybridFormDataField field_action_resendOTPBtn(){ return new VtnNodeHybridFormDataField(getInputFieldData("action_resendOTPBtn")); }
    public VtnNodeHybridFormDataField field_verify_otp(){ return new VtnNodeHybridFormDataField(getInputFieldData("verifyOTP")); }
    public VtnNodeHybridFormDataField field_password_confirmation(){ return new VtnNodeHybridFormDataField(getInputFieldData("password_confirmation")); }

    // form meta
    public VtnNodeHybridFormMetaField meta_field_title(){ return new VtnNodeHybridFormMetaField(getJSONObjectMetaItem("title")); }
    // Meta accessors cover only some of the data fields. There is no meta accessor for name,
    // password or the OTP validate and resend actions, so reading those needs a new method here.
    public VtnNodeHybridFormMetaField meta_field_email(){ return new VtnNodeHybridFormMetaField(getInputFieldMeta("email")); }
    public VtnNodeHybridFormMetaField meta_field_phoneNumber(){ return new VtnNodeHybridFormMetaField(getInputFieldMeta("phoneNumber")); }
    public VtnNodeHybridFormMetaField meta_field_privacyText(){ return new VtnNodeHybridFormMetaField(getInputFieldMeta("privacyText")); }
    // Like title, description is read from the meta root and not from meta inputFields.
    public VtnNodeHybridFormMetaField meta_field_description(){ return new VtnNodeHybridFormMetaField(getJSONObjectMetaItem("description")); }
    public VtnNodeHybridFormMetaField meta_field_link_socialLogin(){ return new VtnNodeHybridFormMetaField(getInputFieldMeta("link_socialLogin")); }
    public VtnNodeHybridFormMetaField meta_field_link_forgotPassword(){ return new VtnNodeHybridFormMetaField(getInputFieldMeta("link_forgotPassword")); }
    public VtnNodeHybridFormMetaField meta_field_link_createAccount(){ return new VtnNodeHybridFormMetaField(getInputFieldMeta("link_createAccount")); }
    public VtnNodeHybridFormMetaField meta_field_link_facebook(){ return new VtnNodeHybridFormMetaField(getInputFieldMeta("link_facebook")); }
    public VtnNodeHybridFormMetaField meta_field_link_gmail(){ return new VtnNodeHybridFormMetaField(getInputFieldMeta("link_gmail")); }
    public VtnNodeHybridFormMetaField meta_field_action_sendOTP(){ return new VtnNodeHybridFormMetaField(getInputFieldMeta("action_sendOTP")); }

    // This only checks that the key exists in meta, whatever its value type is, whereas
    // meta_field_firebase_OTP reads it as an object.
    public boolean hasFirebaseOTPAuth(){ return getMeta().has("firebaseOTP"); }
    public VtnNodeHybridFormMetaField meta_field_firebase_OTP(){ return new VtnNodeHybridFormMetaField(getJSONObjectMetaItem("firebaseOTP")); }
}

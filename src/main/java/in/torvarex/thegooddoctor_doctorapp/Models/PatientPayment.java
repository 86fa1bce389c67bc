/*
 * Holds one payment record read from JSON by Gson, with server keys such as razor_pay_payment_id
 * and refunded_on mapped onto shorter field names; it offers only getters.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientPayment implements Serializable {
    @SerializedName("gd_patient")
    Patient patient;
    @SerializedName("gd_hospital")
    Hospital hospital;
    String status;
    int amount;
    @SerializedName("razor_pay_payment_id")
    String paymentId;
    @SerializedName("created_on")
    String createdOn;
    @SerializedName("refunded_on")
    String refundedOn;
    public Patient getPatient() {
        return patient;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public String getStatus() {
        return status;
    }

    public int getAmount() {
        return amount;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getRefundedOn() {
        return refundedOn;
    }
}

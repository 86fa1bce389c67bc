package in.torvarex.thegooddoctor_doctorapp.Models;

import java.io.Serializable;

/**
 * Payment request a doctor sends in an old (Firestore) chat. Mapped by Firestore as a bean, so it
 * keeps a no-arg constructor and a getter and setter per field. The amount is in paise.
 */
public class DoctorPayment implements Serializable {

    private String title;
    private String description;
    private int amount;

    public DoctorPayment() {
    }

    public DoctorPayment(String title, String description, int amount) {
        this.title = title;
        this.description = description;
        this.amount = amount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}

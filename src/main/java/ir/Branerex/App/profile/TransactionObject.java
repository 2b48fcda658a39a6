/*
 * A Serializable holder for one transaction row. TransactionListActivity's parser fills it,
 * supplying its own fallback values, and readers use the getters. The accessors pass values
 * straight through with no checks.
 */
package ir.Branerex.App.profile;

import java.io.Serializable;

public class TransactionObject implements Serializable {
    private String Id;
    private String description;
    private int amount;
    private int payTime;
    private int status;

    public int getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return Id;
    }

    public int getPayTime() {
        return payTime;
    }

    public int getStatus() {
        return status;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

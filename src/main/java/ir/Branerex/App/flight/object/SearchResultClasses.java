/*
 * Serializable holder for one fare class of a search result: its class code, fee, remaining count
 * and status text, with no validation.
 */
package ir.Branerex.App.flight.object;

import java.io.Serializable;

public class SearchResultClasses implements Serializable {
    private String classs;
    /**
     * fee and remain default to 0, so an unset value cannot be told apart from a real zero.
     */
    private int fee;
    private int remain;
    private String status;

    public String getClasss() {
        return classs;
    }

    public void setClasss(String classs) {
        this.classs = classs;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

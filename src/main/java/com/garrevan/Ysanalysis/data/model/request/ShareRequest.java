/*
 * Request body holding a single chainedAddress string for a share call.
 */
package com.garrevan.Ysanalysis.data.model.request;

public class ShareRequest {

    /**
     * 链接
     */
    private String chainedAddress;

    public ShareRequest() {
    }

    /**
     * Stores the link as given, with no null or format check.
     */
    public ShareRequest(String chainedAddress) {
        this.chainedAddress = chainedAddress;
    }

    public String getChainedAddress() {
        return chainedAddress;
    }

    public void setChainedAddress(String chainedAddress) {
        this.chainedAddress = chainedAddress;
    }

    @Override
    public String toString() {
        // Prints the link inside single quotes, so a null value shows as 'null'.
        return "ShareRequest{" +
                "chainedAddress='" + chainedAddress + '\'' +
                '}';
    }
}

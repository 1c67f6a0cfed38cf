/*
 * Read-only membership plan with id, title and price, the price kept as a string as received.
 */
package com.garrevan.Ysanalysis.data.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 会员套餐
 */
public class Pricing {

    @SerializedName("id")
    private Integer id;

    @SerializedName("title")
    private String title;

    @SerializedName("price")
    private String price;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // Quotes title and price, giving output such as Pricing{id=3, title='Month', price='9.9'}.
        return "Pricing{id=" + id + ", title='" + title + "', price='" + price + "'}";
    }
}

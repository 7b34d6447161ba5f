/*
 * Holds one entry of GoodsModel's attr list: name, sn and img Strings, two independent long
 * prices, price and newPrice, and an int stock.
 */
package com.lanvevio.master.models.task;

public class GoodsAttrListModel {

    private String name,sn,img;
    private long price,newPrice;
    /**
     * stock is an int here while GoodsModel keeps its own stock as a String, so copying between
     * them needs parsing or formatting.
     */
    private int stock;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public long getNewPrice() {
        return newPrice;
    }

    public long getPrice() {
        return price;
    }

    public String getSn() {
        return sn;
    }

    public int getStock() {
        return stock;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewPrice(long newPrice) {
        this.newPrice = newPrice;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }
}

// Stand-in for the aggregator framework (host of the channel plug-in): a game pay request.
package cc.dkmproxy.framework.bean;

public class AkPayParam {

    private float price;
    private String orderID;
    private String productName;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}

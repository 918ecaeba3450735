/*
 * Stand-in for the payment providers' SDKs (alipay and wft): the pay screen hands an order to it.
 * It answers unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
package standin;

/**
 * Unlike a provider SDK, nothing is sent; the answer rests on paid and a non-empty order.
 */
public final class BillingStandIn {
    private static volatile boolean paid;

    private BillingStandIn() {}

    /** Only a test's own call sets this. */
    public static void setPaid(boolean p) { paid = p; }

    /** Hands an order (provider "alipay": content + "&sign=" + sign; "wft": token id) to the provider; true when paid. */
    public static boolean pay(String provider, String order) { return paid && order != null && order.length() > 0; }
}

/*
 * Plain data holder with two public mutable string fields and no behaviour.
 */
package model;

/**
 * A point product as getProductIds lists it: its Play product id and its banner image.
 */
public class ProductItem {
    public String productId;
    public String imageUrl;
}

/*
 * Holds SKU details and purchases in two maps keyed by SKU. The maps are filled through the
 * package-private add methods and read back by SKU or as lists. Adding a second entry for the same
 * SKU replaces the first, so each SKU holds at most one purchase and one detail record.
 */
package com.caldanix.luca.activity.pay.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表示IAB库返回的未处理购买和SKU详细信息的集合
 */
public class Inventory{
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory(){ }

        // 返回商品或者订阅的详细信息
    public SkuDetails getSkuDetails(String sku) { return skuDetailsMap.get(sku); }

        // 返回购买
    public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }

    /** 检查库存中是否存在该SKU的购买 */
    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /** 检查库存中是否存在SKU详细信息 */
    public boolean hasSkuDetails(String sku) { return skuDetailsMap.containsKey(sku); }

    /**
     * 从库存中擦除一次购买
     * @param sku 要删除的产品的SKU
     */
    public void erasePurchase(String sku) {
        // An SKU that is not in the map leaves the inventory unchanged.
        if (purchaseMap.containsKey(sku)) purchaseMap.remove(sku);
    }

    /** 返回所有已购买商品的SKU列表 */
    List<String> getOwnedSkus() {
        // Returns a new list, so callers can change it without touching the inventory; its order
        // follows the HashMap and is not fixed.
        return new ArrayList<String>(purchaseMap.keySet());
    }

    /** 返回某种类型的所有已购买商品的SKU列表
     * @param itemType 要返回的项类型
     */
    List<String> getSkusOfType(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            // Every stored purchase needs a non-null item type, because equals is called on it;
            // e.g. asking for one type skips purchases of any other type.
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    /** 返回所有购买的列表 */
    List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}

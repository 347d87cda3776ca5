package jp.cyriria.host;

import java.util.Arrays;
import java.util.List;

/**
 * The products the stand-ins sell (the platform's product catalogue and the store's SKUs are not
 * rebuilt here), shared by the API stand-in's product lists and deposits and by the Google Play
 * billing stand-in's SKU details: id, type, amount of paid currency, price in yen, on sale.
 */
final class Catalogue {
    static final class Item {
        final String id;
        final String type;
        final int amount;
        final int price;
        final boolean onSale;

        Item(String id, String type, int amount, int price, boolean onSale) {
            this.id = id;
            this.type = type;
            this.amount = amount;
            this.price = price;
            this.onSale = onSale;
        }
    }

    static final List<Item> ITEMS = Arrays.asList(
            new Item("coin100", "consumable", 100, 120, true),
            new Item("coin550", "consumable", 550, 600, true),
            new Item("premium", "non-consumable", 0, 360, true),
            new Item("coin1200", "consumable", 1200, 1200, false));

    private Catalogue() {
    }

    /** The item with this id, or null. */
    static Item get(String id) {
        for (Item item : ITEMS) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }
}
